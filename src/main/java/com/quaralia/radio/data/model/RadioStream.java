/*
 * Top-level languages response holding Eurovibe settings, podcast images and the language list,
 * parsed by Queries.getLanguages.
 */
package com.quaralia.radio.data.model;

import java.io.Serializable;
import java.util.List;

public class RadioStream implements Serializable {
    private Eurovibe eurovibes;
    private PodcastImages podcastimages;
    public List<Language> langdata;

    public Eurovibe getEurovibes() {
        return eurovibes;
    }

    public PodcastImages getPodcastimages() {
        return podcastimages;
    }
}
