/*
 * Common lifecycle of a stream player: init once, then play, pause, stop and isPlaying.
 */
package com.quaralia.radio.player;

import android.content.Context;

public abstract class StreamProvider {
    public abstract void init(Context context);

    public abstract void pause();

    public abstract void stop();

    public abstract void play(String uri);

    public abstract boolean isPlaying();
}
