/*
 * Plays a live stream through the aacdecoder AACPlayer and turns its callbacks into status reports
 * to StreamMainController. play starts decoding in the background, and playerStarted,
 * playerStopped and playerException later set isPlaying and report the result. The stopped flag,
 * set by stop and cleared by play, keeps errors that follow a deliberate stop from being reported.
 */
package com.quaralia.radio.player;

import android.content.Context;
import android.media.AudioTrack;

import com.quaralia.radio.interfaces.StreamPlayerListener.STATUS_PLAYER;
import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

public class AacStreamProvider extends StreamProvider implements PlayerCallback {
    /**
     * Created in init, so init must run before play or stop.
     */
    private AACPlayer aacPlayer;
    /**
     * Not cleared on stop, so replaying the same URL takes the short path in play without a
     * buffering report.
     */
    private String playingUrl;
    private boolean isPlaying;
    private boolean stopped;

    public void play(String streamUrl) {
        this.stopped = false;
        // Same URL: restart only if not already playing; a second call while playing does nothing.
        if (playingUrl != null && playingUrl.equals(streamUrl)) {
            if (!isPlaying)
                aacPlayer.playAsync(playingUrl);
            return;
        }
        // Buffering is reported at once; playerStarted later switches the UI to started.
        StreamMainController.get().setPlayStatus(true, STATUS_PLAYER.buffering);
        aacPlayer.playAsync(streamUrl);
        playingUrl = streamUrl;
    }

    public void pause() {
        // A live AAC stream has no resume position, so pause is a full stop and the next play
        // restarts the stream.
        stop();
    }

    public void stop() {
        this.stopped = true;
        aacPlayer.stop();
    }

    public void init(final Context context) {
        aacPlayer = new AACPlayer(this, 1500, 700);
        aacPlayer.setPlayerCallback(this);
        isPlaying = false;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public void playerStarted() {
        isPlaying = true;
        StreamMainController.get().setPlayStatus(true, STATUS_PLAYER.defaults);
    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {

    }

    @Override
    public void playerStopped(int perf) {
        isPlaying = false;
        // A negative perf argument is treated as a failed run and reported as error; any other
        // value is a normal stop.
        StreamMainController.get().setPlayStatus(false, perf < 0 ? STATUS_PLAYER.error : STATUS_PLAYER.defaults);
    }

    @Override
    public void playerException(Throwable t) {
        isPlaying = false;
        // After stop, the exception raised while shutting down is expected and is not reported.
        if (!stopped) {
            // IllegalStateException is reported as completion rather than error, so the UI treats
            // it as a stream that ended.
            if (t instanceof IllegalStateException) {
                StreamMainController.get().setPlayStatus(false, STATUS_PLAYER.completion);
            } else {
                StreamMainController.get().setPlayStatus(false, STATUS_PLAYER.error);
            }
            t.printStackTrace();
        }
    }

    @Override
    public void playerMetadata(String s, String s2) {

    }

    @Override
    public void playerAudioTrackCreated(AudioTrack paramAudioTrack) {

    }
}
