/*
 * Base fragment for the player screens. In onCreateView it reads the player type and a
 * first-screen flag from the arguments, binds three views (the audio controller, the banner
 * container and the background image) from the subclass layout, starts a banner ad chosen by
 * player type, and registers itself as the callback of the shared StreamMainController. Playback
 * callbacks from the controller are posted to the UI thread to update the audio controller's play
 * state, and they refresh the notification with the subclass's program name. Subclasses supply the
 * layout and program name and may call startIfFirst to auto-start the stream once.
 */
package com.quaralia.radio.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.R;
import com.quaralia.radio.application.Constant;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.data.model.Wor;
import com.quaralia.radio.interfaces.AudioControlled;
import com.quaralia.radio.interfaces.StreamPlayerListener;
import com.quaralia.radio.notification.QuaraliaNotificationManager;
import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.ui.activities.MainActivity;
import com.quaralia.radio.ui.views.AppImageView;
import com.quaralia.radio.ui.views.base.BaseAudioController;
import com.quaralia.radio.utils.Utils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public abstract class SoundAbleFragment extends Fragment implements AudioControlled, StreamPlayerListener {

    private static final String LOG_TAG = SoundAbleFragment.class.getSimpleName();
    /**
     * Fetched in onCreateView and handed out through getAudioManager, so it is null until the view
     * has been created.
     */
    private AudioManager audioManager;

    protected BaseAudioController audioController;
    protected AppImageView bgImage;
    protected Constant.TYPE_PLAYER typePlayer;
    private ViewGroup adBannerLayout;

    /**
     * Copied from the "FIRST_SCREEN" argument and cleared by startIfFirst, so the stream
     * auto-starts at most once per onCreateView.
     */
    private boolean mustStart;
    /**
     * The layout must contain audio_controller, adViewBanner and bg_image, because onCreateView
     * and the callbacks use them without null checks.
     */
    public abstract int getLayoutId();
    public abstract String getProgramName();

    /**
     * The cast assumes the host activity is a MainActivity; any other host throws
     * ClassCastException here.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);

        // getArguments() must be non-null and carry "INTENT_TYPE_PLAYER" before this runs, since
        // getAdID reads typePlayer when startBanner is called below.
        typePlayer = (Constant.TYPE_PLAYER) getArguments().getSerializable("INTENT_TYPE_PLAYER");
        mustStart = getArguments().getBoolean("FIRST_SCREEN", false);

        audioController = (BaseAudioController) rootView.findViewById(R.id.audio_controller);
        adBannerLayout = (ViewGroup) rootView.findViewById(R.id.adViewBanner);
        bgImage = (AppImageView) rootView.findViewById(R.id.bg_image);

        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Must come after typePlayer and adBannerLayout are assigned, because startBanner reads
        // both.
        startBanner();
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Makes this fragment the receiver of playback events; onResume repeats it so the fragment
        // in front gets them again after returning.
        StreamMainController.get().setCallback(this);
        audioController.setControlled(this);
        return rootView;
    }

    /**
     * Call from a subclass once it is ready to play; the flag reset makes later calls do nothing.
     */
    protected void startIfFirst() {
        if (mustStart) {
            StreamMainController.get().playStream();
            mustStart = false;
        }
    }

    /**
     * No banner is created when getAdID returns null. The size is chosen from the screen width in
     * dp, for example 1080 px at density 3.0 is 360 dp and gets BANNER, while 1536 px at density
     * 2.0 is 768 dp and gets LEADERBOARD.
     */
    protected void startBanner(){
        String adID = getAdID();
        if(adID != null){
            PublisherAdView mPublisherAdView = new PublisherAdView(getActivity());
            mPublisherAdView.setAdUnitId(adID);

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            float width = (float) metrics.widthPixels / metrics.density;
            if(width >= 728){
                mPublisherAdView.setAdSizes(AdSize.LEADERBOARD);
            } else {
                mPublisherAdView.setAdSizes(AdSize.BANNER);
            }

            PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();
            // The AdMob adapter receives the extras built by generateAdExtra, which subclasses can
            // override.
            publisherAdRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, generateAdExtra());
            publisherAdRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");

            // The view is added to the container before loading, so a loaded ad appears without
            // further work.
            adBannerLayout.addView(mPublisherAdView);

            mPublisherAdView.setAdListener(adListenerBanner);

            mPublisherAdView.loadAd(publisherAdRequestBuilder.build());
        }
    }

    /**
     * Maps the player type to an ad unit id; any other type, or a null typePlayer, gives null, and
     * then no banner is shown.
     */
    private String getAdID(){
        if(typePlayer == Constant.TYPE_PLAYER.RADIO){
            return "YOUR_RADIO_AD_UNIT_ID";
        } else if(typePlayer == Constant.TYPE_PLAYER.PODCAST){
            return "YOUR_PODCAST_AD_UNIT_ID";
        } else if(typePlayer == Constant.TYPE_PLAYER.EUROVIBES){
            return "YOUR_EUROVIBES_AD_UNIT_ID";
        }
        return null;
    }

    /**
     * Only logs each banner event; failures are not retried and the view stays in the layout.
     */
    private AdListener adListenerBanner = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.d(LOG_TAG, "onAdBannerFailedToLoad");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Log.d(LOG_TAG, "onAdBannerLeftApplication");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.d(LOG_TAG, "onAdBannerClosed");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.d(LOG_TAG, "onAdBannerOpened");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.d(LOG_TAG, "onAdBannerLoaded");
        }
    };

    /**
     * The language code is null when the SDK reports no language; version and OS values are fixed
     * strings.
     */
    protected Bundle generateAdExtra() {
        Bundle extras = new Bundle();
        extras.putString("app_ver", "3.2");
        Language lang = (Language) QuaraliaSdkApp.get().getLanguage();
        extras.putString("lng", lang != null ? lang.getCode() : null);
        extras.putString("deviceos", "android");
        return extras;
    }

    /**
     * Does nothing for a null bitmap or a detached fragment. The bitmap is shrunk to 35% before
     * blurring with radius 4 to cut the blur cost, for example 1000x800 becomes 350x280. The
     * activity is checked again on the worker thread because the fragment may detach while it
     * runs.
     */
    protected void mainImageSet(final Bitmap bmp) {
        if (bmp == null || getActivity() == null) return;
        new Thread() {
            @Override public void run() {
                float scaleBitmap = 0.35f;
                final Bitmap bitmapSmall = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * scaleBitmap), (int)(bmp.getHeight() * scaleBitmap), false);
                final Bitmap blurBitmap = Utils.fastblur(bitmapSmall, 4);

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bgImage.setImageBitmap(blurBitmap);
                        }
                    });
                }

            }
        }.start();

    }

    /**
     * The volume dialog appears only when playback is about to start and volume is off. The toggle
     * below still runs either way, so the stream starts behind the dialog, and the OK button has
     * no action.
     */
    @Override
    public void togglePlay() {
        if (!StreamMainController.get().isPlaying() && !Utils.volumeIsEnable(getActivity())) {
            TagQuaraliaManager.get().sendVolumePopup();
            (new AlertDialog.Builder(getActivity()))
                    .setTitle(Wor.ding().alert.volume_title)
                    .setMessage(Wor.ding().alert.volume_description)
                    .setPositiveButton(Wor.ding().button.ok, null)
                    .show();
        }
        StreamMainController.get().togglePlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "Fragment loaded " + getClass());
        // The controller's sound level and play icon are resynchronised here, since playback may
        // have changed while the fragment was paused.
        StreamMainController.get().setCallback(this);
        audioController.resetSoundLevel();
        audioController.setPlayStatus(StreamMainController.get().isPlaying(), true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * Buffering reports playing with the second flag false, while onPlaybackStarted passes true
     * for it.
     */
    @Override
    public void onPlaybackBuffering() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioController.setPlayStatus(true, false);
            }
        });
    }

    @Override
    public void onPlaybackStarted() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioController.setPlayStatus(true, true);

            }
        });

        // The notification is updated from the calling thread, unlike the view update posted
        // above.
        QuaraliaNotificationManager.update(getActivity(), getProgramName(), true);
    }

    @Override
    public void onPlaybackStopped(final STATUS_PLAYER status) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioController.setPlayStatus(false, true);
            }
        });
        QuaraliaNotificationManager.update(getActivity(), getProgramName(), false);

        // Only an error stop shows the request error dialog, on the UI thread like the views above,
        // since the player may call from its own thread. Any exception from it is printed and
        // ignored.
        if (status == STATUS_PLAYER.error)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Utils.displayRequestErrorDialog(getActivity(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }
    public Constant.TYPE_PLAYER getTypePlayer() {
        return typePlayer;
    }

    /**
     * Exposes the controller's reset for callers holding the fragment.
     */
    public void resetSoundLevel() {
        audioController.resetSoundLevel();
    }
}
