/*
 * Callback that receives a loaded bitmap together with the podcast it belongs to.
 */
package com.quaralia.radio.interfaces;

import android.graphics.Bitmap;

import com.quaralia.radio.data.model.Podcast;

public interface ImagePodcastListener {

    void imagePodcastLoaded(final Podcast podcast, Bitmap bmp);
}
