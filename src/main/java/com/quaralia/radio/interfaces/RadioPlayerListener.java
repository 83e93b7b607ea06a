/*
 * Callbacks a player screen receives from StreamManager for playback start, stop, server metadata
 * and errors.
 */
package com.quaralia.radio.interfaces;

public interface RadioPlayerListener {

    void onPlaybackStarted();

    void onPlaybackStopped();

    void onMetadataChannelReceived(String previousTitle, String currentTitle,
                                   String nextTitle, String coverUrl);

    void onMetadataChannelError();
}
