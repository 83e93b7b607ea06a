/*
 * Singleton that runs one stream at a time through either the MediaPlayer provider or the AAC
 * provider, chosen by the URL's ending. It holds one SoundAbleFragment that receives every status
 * the providers report through setPlayStatus, and it sends play, pause and stop analytics events.
 * While playback is active it listens to the phone call state, pausing on an incoming call and
 * playing again when the call ends. init must be called before any play, pause or stop, since it
 * creates both providers.
 */
package com.quaralia.radio.player;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.application.Constant;
import com.quaralia.radio.interfaces.StreamPlayerListener.STATUS_PLAYER;
import com.quaralia.radio.ui.fragments.SoundAbleFragment;

import fr.teltaria.lib.utils.UtilsString;

public class StreamMainController {
    private static final String LOG_TAG = StreamMainController.class.getSimpleName();
    private static StreamMainController instance;
    /**
     * The only receiver of status; reports are dropped while it is null.
     */
    private SoundAbleFragment streamCallback;

    public enum TYPE_PLAYER {mp3, aac}

    private String streamUrl;

    private AacStreamProvider aacPlayer;
    private MediaPlayerStreamProvider mp3Player;

    /**
     * Null after stopStream; seek and duration queries only answer for mp3.
     */
    private TYPE_PLAYER currentPlayer;

    private TelephonyManager telephonyManager;
    /**
     * True while a call interrupted playback; keeps the call listener registered through
     * pauseStream so the idle state can restart the stream.
     */
    private boolean restartAfterPhoneCall = false;

    public TYPE_PLAYER getCurrentPlayer() {
        return this.currentPlayer;
    }

    public void setStreamUrl(String streamUrl) {
        setStreamUrl(streamUrl, false);
    }

    public void setStreamUrl(String streamUrl, boolean playNow) {
        this.streamUrl = streamUrl;
        // Changing the URL while something is playing switches to the new stream at once.
        if (playNow || isPlaying())
            playStream();
    }

    public static StreamMainController get() {
        if (instance == null)
            instance = new StreamMainController();
        return instance;
    }

    public void init(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mp3Player = new MediaPlayerStreamProvider();
        aacPlayer = new AacStreamProvider();

        mp3Player.init(context);
        aacPlayer.init(context);
    }

    public void setCallback(SoundAbleFragment uiPlayerCallback) {
        this.streamCallback = uiPlayerCallback;
    }

    public void removeCallback(SoundAbleFragment uiPlayerCallback) {
        // Only the registered fragment can remove itself, so a late removal by an older fragment
        // leaves a newer registration in place.
        if (streamCallback == uiPlayerCallback)
            streamCallback = null;
    }

    public SoundAbleFragment getCurrentFragment() {
        return streamCallback;
    }

    public void playStream() {
        // Without a URL or an SDK language the call does nothing and no status is reported.
        if (UtilsString.isNullOrEmpty(streamUrl) || QuaraliaSdkApp.get().getLanguage() == null)
            return;
        Log.d(LOG_TAG, "playStream " + streamUrl);
        if (!isPlaying())
            watchPhoneState();

        // Plain suffix test: a URL ending "live.mp3" goes to MediaPlayer, one ending "stream.aac"
        // or anything else to AACPlayer; the other provider is stopped so only one plays.
        if (streamUrl.endsWith("mp3")) {
            aacPlayer.stop();
            mp3Player.play(streamUrl);
            currentPlayer = TYPE_PLAYER.mp3;
        } else {
            mp3Player.stop();
            aacPlayer.play(streamUrl);
            currentPlayer = TYPE_PLAYER.aac;
        }

        Constant.TYPE_PLAYER tp = streamCallback != null ? streamCallback.getTypePlayer() : null;
        // The seek time sent is 0 for AAC, since getSeekTime only reads the mp3 provider.
        TagQuaraliaManager.get().sendPlayEvent(false, getSeekTime(), tp == Constant.TYPE_PLAYER.EUROVIBES, tp == Constant.TYPE_PLAYER.PODCAST, tp == Constant.TYPE_PLAYER.PODCAST ? streamCallback.getProgramName() : null);
    }

    public void stopStream() {
        // Swallows the failure when no callback is registered, so the providers are still stopped.
        try {
            Constant.TYPE_PLAYER tp = streamCallback.getTypePlayer();
            TagQuaraliaManager.get().sendStopVideo(false, getSeekTime(), tp == Constant.TYPE_PLAYER.EUROVIBES, tp == Constant.TYPE_PLAYER.PODCAST, tp == Constant.TYPE_PLAYER.PODCAST ? streamCallback.getProgramName() : null);
        } catch (Exception e) {
        }

        mp3Player.stop();
        aacPlayer.stop();
        currentPlayer = null;

        // During a call pause the listener must stay registered to catch the return to idle.
        if (!restartAfterPhoneCall)
            stopWatchPhoneState();
    }

    public void pauseStream() {

        Constant.TYPE_PLAYER tp = streamCallback != null ? streamCallback.getTypePlayer() : null;
        TagQuaraliaManager.get().sendPauseEvent(false, getSeekTime(), tp == Constant.TYPE_PLAYER.EUROVIBES, tp == Constant.TYPE_PLAYER.PODCAST, tp == Constant.TYPE_PLAYER.PODCAST ? streamCallback.getProgramName() : null);

        mp3Player.pause();
        // Both providers are paused since either may be active; for AAC this is a full stop.
        aacPlayer.pause();

        if (!restartAfterPhoneCall)
            stopWatchPhoneState();
    }

    public void togglePlay() {
        if (isPlaying())
            pauseStream();
        else
            playStream();
    }

    public boolean isPlaying() {
        return aacPlayer.isPlaying()
                || mp3Player.isPlaying();
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only a ringing call that interrupts active playback sets the flag, so the idle state
            // resumes only streams this listener paused.
            if (state == TelephonyManager.CALL_STATE_RINGING && isPlaying()) {
                restartAfterPhoneCall = true;
                pauseStream();
            } else if (state == TelephonyManager.CALL_STATE_IDLE && restartAfterPhoneCall) {
                restartAfterPhoneCall = false;
                playStream();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    private void watchPhoneState() {
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void stopWatchPhoneState() {
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public void seekBy(int timeStep) {
        // Only the mp3 provider supports relative seeks; the analytics event is sent even when
        // nothing moves.
        mp3Player.seekBy(timeStep);
        TagQuaraliaManager.get().sendPressForward();
    }

    public void setPlayStatus(boolean isPlaying, STATUS_PLAYER status) {
        // Playing with buffering shows buffering, any other playing status shows started, and not
        // playing passes the status on to onPlaybackStopped.
        if (streamCallback != null)
            if (isPlaying && status == STATUS_PLAYER.buffering)
                streamCallback.onPlaybackBuffering();
            else if (isPlaying)
                streamCallback.onPlaybackStarted();
            else
                streamCallback.onPlaybackStopped(status);
    }

    public void seekTo(int seekTime) {
        mp3Player.seekTo(seekTime);
    }

    public int getSeekTime() {
        // Position in ms for mp3 playback, 0 for AAC or when nothing plays.
        return currentPlayer == TYPE_PLAYER.mp3 ? mp3Player.getSeekTime() : 0;
    }

    public SoundAbleFragment getStreamCallback() {
        return streamCallback;
    }

    public int getMaxTime() {
        return currentPlayer == TYPE_PLAYER.mp3 ? mp3Player.getMaxTime() : 0;
    }
}
