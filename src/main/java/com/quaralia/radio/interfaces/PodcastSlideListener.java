/*
 * Callbacks for a podcast slider: one for a selected image's bitmap arriving, and one for a
 * podcast chosen, with its ids.
 */
package com.quaralia.radio.interfaces;

import android.graphics.Bitmap;

import com.quaralia.radio.data.model.Podcast;

public interface PodcastSlideListener {

    void selectedImageLoaded(Bitmap bmp);

    void podcastSelected(final int id, final int groupPodcastId, int sliderId,
                         Podcast selectedPodcast);
}
