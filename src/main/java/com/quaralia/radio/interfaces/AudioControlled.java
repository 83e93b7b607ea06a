/*
 * Contract for an object that exposes its AudioManager and toggles playback.
 */
package com.quaralia.radio.interfaces;

import android.media.AudioManager;

public interface AudioControlled {

    AudioManager getAudioManager();

    void togglePlay();
}
