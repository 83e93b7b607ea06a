/*
 * Plays the current language's radio stream through one shared AACPlayer and keeps an optional
 * player screen informed. playStream and stopStream drive the player, but the playing flag is set
 * and cleared only by the player's callbacks, which also notify the listener. During user
 * playback, a Handler fetches on-air metadata from the server every 15 seconds until the polling
 * flag is cleared. A call-state listener stops playback when the phone rings and restarts it once
 * the line goes idle. init must run before any playback call, because it creates the player, the
 * handler and the telephony manager.
 */
package com.quaralia.radio.application;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.radio.data.Queries;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.data.model.Metadata;
import com.quaralia.radio.interfaces.RadioPlayerListener;
import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import fr.teltaria.volley.manager.QueryCallback;
import fr.teltaria.volley.manager.ResultInfo;

public class StreamManager implements PlayerCallback {

    private static StreamManager streamManager = null;

    /**
     * The radio stream player
     */
    private AACPlayer aacPlayer;

    /**
     * Watch playerbar state
     */
    private boolean isPlaying = false;

    /**
     * Should we update metadata
     */
    private boolean updatingMetadata = false;

    /**
     * Current context
     */
    private Context context;

    /**
     * Callback to the player
     *
     * @warning could be null
     */
    private RadioPlayerListener uiPlayerCallback;

    /**
     * This handler update metadata every X seconds
     *
     * @see METADATA_UPDATE_FREQUENCY
     */
    private Handler metadataPollerHandler;
    /**
     * Poll interval in milliseconds: 15 * 1000 gives 15 seconds between metadata requests.
     */
    public static final int METADATA_UPDATE_FREQUENCY = 15 * 1000;

    /**
     * Whether the current playback was started by an alarm
     */
    private boolean alarmPlaying = false;

    /**
     * Check state of {@link #updatingMetadata}; if it's true, get the metadata and schedule the next request.
     */
    private Handler.Callback metadataServerRequesting = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The flag is read as each message arrives, so stopUpdatingMetadata ends the chain at
            // the next tick without removing the queued message.
            if (updatingMetadata) {
                getMetadata();

                // Each fetch queues the next one, so polling goes on only while the flag stays
                // true.
                metadataPollerHandler.sendEmptyMessageDelayed(0,
                        StreamManager.METADATA_UPDATE_FREQUENCY);
            }

            return true;
        }
    };

    private TelephonyManager telephonyManager;
    /**
     * Set when a ringing call interrupts playback. While it is true, stopStream keeps the call
     * listener registered so that the idle state can restart the stream.
     */
    private boolean restartAfterPhoneCall = false;

    /**
     * Creates the shared instance on first use; init must still be called on it before playback.
     */
    public static StreamManager get() {
        if (streamManager == null) {
            streamManager = new StreamManager();
        }

        return streamManager;
    }

    public void init(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.aacPlayer = new AACPlayer(this, 1500, 700);
        // A Handler built without a Looper binds to the thread calling init, which therefore needs
        // one; poll messages run on that thread.
        this.metadataPollerHandler = new Handler(metadataServerRequesting);
    }

    public void setCallback(RadioPlayerListener mainCallback) {
        uiPlayerCallback = mainCallback;
    }

    /**
     * Does nothing while the flag says playing or when no language is set. alarmPlaying true skips
     * metadata polling and hides this playback from isPlaying().
     */
    public void playStream(boolean alarmPlaying) {
        if (!isPlaying && QuaraliaSdkApp.get().getLanguage() != null) {

            Language lang = (Language) QuaraliaSdkApp.get().getLanguage();
            final String streamUrl = lang.radio;

            // An empty radio URL returns without starting anything.
            if (!"".equals(streamUrl)) {
                aacPlayer.playAsync(streamUrl);
                this.alarmPlaying = alarmPlaying;

                if (!alarmPlaying) {
                    startUpdatingMetadata();
                }

                watchPhoneState();
            }
        }
    }

    /**
     * isPlaying stays true until the player calls playerStopped; this method does not clear it.
     */
    public void stopStream() {
        aacPlayer.stop();
        alarmPlaying = false;

        stopUpdatingMetadata();
        // During a phone-call pause the listener must stay registered to hear the line go idle.
        if (!restartAfterPhoneCall) {
            stopWatchPhoneState();
        }
    }

    /**
     * Decides from the flag the callbacks maintain, and always starts user playback, never alarm
     * playback.
     */
    public void togglePlay() {
        if (isPlaying) {
            stopStream();
        } else {
            playStream(false);
        }
    }

    /**
     * An alarm stream gives false here even while it plays.
     */
    public boolean isPlaying() {
        return isPlaying && !alarmPlaying;
    }

    /**
     * The flag is set before posting, so the first message fetches at once and starts the
     * 15-second chain.
     */
    public void startUpdatingMetadata() {
        updatingMetadata = true;

        // Start fetch metaData server task
        metadataPollerHandler.sendEmptyMessage(0);
    }

    /**
     * Only clears the flag; the queued message runs once more and then stops rescheduling.
     */
    public void stopUpdatingMetadata() {
        updatingMetadata = false;
    }

    /**
     * Metadata request on server. Called automatically by metadataPollerHandler.
     *
     * @see {@link #METADATA_UPDATE_FREQUENCY}
     */
    private void getMetadata() {

        Queries.getMetadata(((Language) QuaraliaSdkApp.get().getLanguage()).onair, new QueryCallback<Metadata, Void>() {

            @Override
            public void onQueryFinished(int idQuery, ResultInfo queryInfo, Metadata result,
                                        Void progression) {
                // Missing or empty responses are dropped, so the last shown metadata stays; so are
                // they when no player screen listens.
                if (result == null || result.list == null || result.list.isEmpty() || uiPlayerCallback == null) {
                    return;
                }

                // Entry 1, when there is one, supplies the previous title. Entry 0 supplies the
                // current title, the next title and the cover, in the listener's parameter order.
                uiPlayerCallback.onMetadataChannelReceived(result.list.size() > 1 ? result.list.get(1).chanson : "",
                        result.list.get(0).chanson, result.list.get(0).next,
                        result.list.get(0).pochette);
            }
        });

    }

    // AACPlayer callbacks

    @Override
    public void playerStarted() {
        // The flag becomes true only here, when the player reports a start, not when playStream is
        // called.
        isPlaying = true;
        if (uiPlayerCallback != null) {
            uiPlayerCallback.onPlaybackStarted();
        }
    }

    @Override
    public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs) {
    }

    @Override
    public void playerStopped(int i) {
        isPlaying = false;
        if (uiPlayerCallback != null) {
            uiPlayerCallback.onPlaybackStopped();
        }
    }

    @Override
    public void playerException(Throwable throwable) {
        // A player failure reaches the listener as a metadata channel error. It is then handled as
        // a stop with code -1, so the flag clears and onPlaybackStopped follows.
        if (uiPlayerCallback != null) {
            uiPlayerCallback.onMetadataChannelError();
        }
        playerStopped(-1);
    }

    /**
     * Metadata embedded in the stream is ignored; titles come from server polling instead.
     */
    @Override
    public void playerMetadata(String s, String s1) {
    }

    @Override
    public void playerAudioTrackCreated(AudioTrack audioTrack) {
    }


    // State watcher

    /**
     * Watch phone state
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only a ringing call during playback pauses the stream; the flag marks this pause to
            // be undone.
            if (state == TelephonyManager.CALL_STATE_RINGING && isPlaying) {
                restartAfterPhoneCall = true;
                stopStream();
            } else if (state == TelephonyManager.CALL_STATE_IDLE && restartAfterPhoneCall) {
                restartAfterPhoneCall = false;
                // The flag is cleared before restarting. The restart is user playback with
                // polling, even when an alarm stream was the one interrupted.
                playStream(false);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    private void watchPhoneState() {
        // Skipped when no telephony manager was obtained.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void stopWatchPhoneState() {
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

}
