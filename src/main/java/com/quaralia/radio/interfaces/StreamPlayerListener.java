/*
 * Playback callbacks for a stop (with a STATUS_PLAYER reason), for buffering and for a start.
 */
package com.quaralia.radio.interfaces;

public interface StreamPlayerListener {

    public enum STATUS_PLAYER {
        defaults,
        error,
        completion,
        buffering
    }

    void onPlaybackStopped(final STATUS_PLAYER playerState);

    void onPlaybackBuffering();

    void onPlaybackStarted();

}
