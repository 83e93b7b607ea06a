/*
 * Wraps an Android MediaPlayer and keeps its own STATUS, because the position and seek calls are
 * only valid in some player states. play either loads a new URL with prepareAsync, resumes a
 * paused one or prepares again, and onPrepared then starts playback and applies a seek that was
 * held back. The MediaPlayer listener callbacks and the seek methods report buffering, started or
 * stopped through StreamMainController.setPlayStatus.
 */
package com.quaralia.radio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.quaralia.radio.interfaces.StreamPlayerListener.STATUS_PLAYER;

public class MediaPlayerStreamProvider extends StreamProvider implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {
    private static final String LOG_TAG = MediaPlayerStreamProvider.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    private String lastUrl;
    /**
     * Position in ms captured by pause, returned by getSeekTime while paused; 0 if pause was
     * called while not playing.
     */
    private int durationPaused = 0;

    public enum STATUS {
        paused,
        playing,
        stopped,
        intermediate,
        preparing
    }

    /**
     * Seek target in ms held until onPrepared; 0 means none, so a seek to 0 during preparing is
     * not kept.
     */
    private int delaySeek;
    private STATUS status;

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d(LOG_TAG, "MediaPlayer onInfo " + what + " " + extra);
        // Returning false marks the info event as not handled; it is only logged.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Log.d(LOG_TAG, "MediaPlayer onSeekComplete");
        // Reports started again, replacing the buffering status set by seekTo and seekBy.
        StreamMainController.get().setPlayStatus(true, STATUS_PLAYER.defaults);
    }

    public void seekTo(final int playTime) {
        // Seeking is only attempted where a prepared player allows it; in preparing or
        // intermediate the target waits for onPrepared, and when stopped it is dropped.
        if (status == STATUS.paused || status == STATUS.playing) {
            try {
                StreamMainController.get().setPlayStatus(true, STATUS_PLAYER.buffering);
                mediaPlayer.seekTo(playTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (status == STATUS.preparing || status == STATUS.intermediate)
            delaySeek = playTime;
    }

    public int getSeekTime() {
        // Paused returns the saved position, playing asks the player; every other state, or a
        // failing call, gives 0.
        if (status == STATUS.paused)
            return durationPaused;
        else if (status == STATUS.playing)
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return 0;
    }

    public int getMaxTime() {
        if (status == STATUS.paused || status == STATUS.playing)
            try {
                return mediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return 0;
    }

    public void play(String streamUrl) {
        // The first call, with lastUrl null, counts as a URL change.
        boolean urlChanged = true;
        try {
            try {
                urlChanged = this.lastUrl == null || !lastUrl.equals(streamUrl);
            } catch (Exception e) {
            }

            this.lastUrl = streamUrl;
            // Cleared on every play so a seek requested for an earlier load is not applied to this
            // one.
            this.delaySeek = 0;

            if (urlChanged) {
                status = STATUS.preparing;

                // lastUrl already holds streamUrl here, so for any non-null URL the player is
                // reset to idle, as setDataSource requires.
                if (lastUrl != null)
                    mediaPlayer.reset();

                StreamMainController.get().setPlayStatus(true, STATUS_PLAYER.buffering);
                mediaPlayer.setDataSource(streamUrl);
                mediaPlayer.prepareAsync();
            } else if (mediaPlayer.isPlaying()) {
                status = STATUS.playing;
                StreamMainController.get().setPlayStatus(true, STATUS_PLAYER.defaults);
            } else if (status == STATUS.paused) {
                status = STATUS.playing;
                mediaPlayer.start();
                StreamMainController.get().setPlayStatus(true, STATUS_PLAYER.defaults);
            } else {
                // Same URL, neither playing nor paused: prepare again. If the player state does
                // not allow it (completed or failed), reset and load the URL again.
                status = STATUS.preparing;
                StreamMainController.get().setPlayStatus(true, STATUS_PLAYER.buffering);
                try {
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(streamUrl);
                    mediaPlayer.prepareAsync();
                }
            }

        } catch (Exception e) {
            // Covers setDataSource and prepareAsync failures in any branch.
            e.printStackTrace();
            // The stream did not load: it stops rather than buffering on.
            status = STATUS.stopped;
            StreamMainController.get().setPlayStatus(false, STATUS_PLAYER.error);
        }
    }

    public void pause() {
        if (status == STATUS.playing)
            this.durationPaused = mediaPlayer.getCurrentPosition();
        else
            this.durationPaused = 0;
        // Set even when pausing from another state, so the next play with the same URL calls start
        // directly.
        status = STATUS.paused;
        mediaPlayer.pause();

        StreamMainController.get().setPlayStatus(false, STATUS_PLAYER.defaults);
    }

    public void stop() {
        status = STATUS.stopped;
        // After stop the player must be prepared again; play reaches that through its last branch,
        // since status is stopped.
        mediaPlayer.stop();
    }

    public void init(Context context) {
        // Must run before any other method; every other method uses the player created here.
        status = STATUS.stopped;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    public boolean isPlaying() {
        // A stream still preparing counts as playing, so the controller's togglePlay pauses it
        // rather than starting it again.
        return status == STATUS.preparing || status == STATUS.playing;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.d(LOG_TAG, "MediaPlayer onError " + what + " " + extra);
        // In these states the error is not handled; returning false makes MediaPlayer go on to
        // call onCompletion, which reports completion.
        if (status == STATUS.stopped || status == STATUS.paused || status == STATUS.intermediate)
            return false;
        // Returning true below marks the error handled, so onCompletion is not called for it.
        status = STATUS.stopped;

        StreamMainController.get().setPlayStatus(false, STATUS_PLAYER.completion);

        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(LOG_TAG, "MediaPlayer onCompletion");
        status = STATUS.stopped;
        StreamMainController.get().setPlayStatus(false, STATUS_PLAYER.completion);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(LOG_TAG, "MediaPlayer onPrepared");
        status = STATUS.playing;
        mediaPlayer.start();
        if (delaySeek != 0)
            mediaPlayer.seekTo(delaySeek);

        StreamMainController.get().setPlayStatus(true, STATUS_PLAYER.defaults);
    }

    public void seekBy(int timeStep) {
        if (mediaPlayer.isPlaying()) {
            int maxTime = mediaPlayer.getDuration();
            // timeStep is in seconds, positions in ms; at 55000 ms with step 10 and duration
            // 60000, 65000 is clamped to 60000, and at 5000 ms a step of -10 clamps -5000 to 0.
            int nextTime = mediaPlayer.getCurrentPosition() + timeStep * 1000;
            nextTime = Math.min(maxTime, Math.max(0, nextTime));
            StreamMainController.get().setPlayStatus(true, STATUS_PLAYER.buffering);
            mediaPlayer.seekTo(nextTime);
        }
    }
}
