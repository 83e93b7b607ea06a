/*
 * Home screen that holds the player fragment, a music-volume slider, a banner ad and a one-time
 * interstitial. The slider follows the music stream volume at creation, on resume and on each
 * volume key release, and moving it sets that volume. After each load failure the banner retries
 * with a smaller fixed size, from the widest that fits the screen down to the standard banner, and
 * then stops retrying. The interstitial loads only while the splash screen's flag allows it,
 * clears that flag and shows as soon as it loads. Binding to KillNotificationsService leads the
 * service to be started.
 */
package com.quaralia.radio.ui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.quaralia.android.sdk.activity.DrawerBaseActivity;
import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.R;
import com.quaralia.radio.application.QuaraliaApplication;
import com.quaralia.radio.utils.Utils;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.service.KillNotificationsService;
import com.quaralia.radio.ui.fragments.PlayerFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;

public class HomeActivity extends DrawerActivity {

    private static final String LOG_TAG = HomeActivity.class.getSimpleName();

    private RelativeLayout adBannerLayout;
    private AdView adViewBanner;
    private InterstitialAd interstitial;

    private AudioManager audio;

    private SeekBar soundBar;

    /**
     * The same unit id serves both the banner and the interstitial.
     */
    private String adId = "/00000000/YOUR_AD_UNIT_ID";
    /**
     * Size last given to the banner; loadBannerAdSmart steps down from it on each failure.
     */
    private AdSize loaded_smart_size;
    /**
     * Set once the step-down reaches BANNER; later failures then leave the last banner in place.
     */
    private boolean stopPubRequest = false;


    /**
     * Called from another activity, it brings the existing HomeActivity to the front, clearing
     * activities above it and reusing the instance without animation. Called from HomeActivity
     * itself, it asks the player fragment to play instead.
     */
    public static void openMe(Activity from) {
        if (!(from instanceof HomeActivity)) {
            Intent returnHome = new Intent(from, HomeActivity.class);
            returnHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            returnHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            returnHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            from.startActivity(returnHome);
        } else {

            Fragment currentPlayer = ((HomeActivity) from).getSupportFragmentManager().
                    findFragmentById(R.id.player_fragment);

            // Nothing happens unless the fragment in the player slot is a PlayerFragment.
            if (currentPlayer instanceof PlayerFragment) {
                ((PlayerFragment) currentPlayer).playFromMenu();
            }

        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        initDrawer(drawerLayout, DrawerBaseActivity.DRAWER_ITEM.HOME_PAGE.ordinal());

        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        soundBar = (SeekBar) findViewById(R.id.seek_sound);
        // The maximum is the stream's maximum index, so each progress step maps to one volume
        // index.
        soundBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        soundBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The listener is attached after the initial progress is set, so setting it up writes no
        // volume.
        soundBar.setOnSeekBarChangeListener(seekChanged);

        initAdsAndTag();

        Utils.checkNotationPopUp(this);

        TagQuaraliaManager.get().sendHome();

        // BIND_AUTO_CREATE creates the service if needed; it is started later, in
        // onServiceConnected.
        bindService(new Intent(HomeActivity.this, KillNotificationsService.class), mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread because the volume may have changed while the screen was away.
        soundBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        TagQuaraliaManager.get().sendActivedApp();
    }

    @Override
    protected void onPause() {
        super.onPause();

        TagQuaraliaManager.get().sendBackgroundedApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service was started once bound, so it runs on without this binding.
        unbindService(mConnection);
    }

    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.d("SRV TEST onServiceDisconnected", "");
        }

        @Override
        public void onServiceConnected(final ComponentName name,
                                       final IBinder iservice) {
            // cast the IBinder and get the KillNotificationsService instance
            KillNotificationsService.KillBinder binder = (KillNotificationsService.KillBinder) iservice;
            KillNotificationsService mService = (KillNotificationsService) binder.service;

            // Starting the service through its own context keeps it running on its own, apart from
            // this binding.
            mService.startService(new Intent(HomeActivity.this, KillNotificationsService.class));
        }
    };


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The slider is reread on release of a volume key, once the press has changed the volume.
        // The event still goes on to super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                soundBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private SeekBar.OnSeekBarChangeListener seekChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is not checked, so setProgress calls made in code also write the volume,
            // with the value it already has. The flag 0 shows no system volume UI.
            int index = seekBar.getProgress();
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Ads
     */
    private CustomEventExtras generateAdExtra() {
        // Each ad request carries the app version, the language code and the OS name. The cast
        // assumes a language is already set.
        CustomEventExtras ev = new CustomEventExtras();
        ev.setExtra("app_ver", QuaraliaApplication.appVersion);
        ev.setExtra("lng", ((Language) QuaraliaSdkApp.get().getLanguage()).getCode());
        ev.setExtra("deviceos", "android");

        return ev;
    }

    private void initAdsAndTag() {
        // Create the banner AdView and load a request.
        adBannerLayout = (RelativeLayout) findViewById(R.id.adViewBanner);

        adViewBanner = new AdView(HomeActivity.this);
        adViewBanner.setAdUnitId(adId);
        adViewBanner.setAdSize(AdSize.SMART_BANNER);
        // SMART_BANNER is the starting point for the failure step-down.
        loaded_smart_size = AdSize.SMART_BANNER;

        adBannerLayout.addView(adViewBanner);
        adViewBanner.setAdListener(adListenerBanner);
        adViewBanner.loadAd(new AdRequest.Builder()
                .addNetworkExtras(generateAdExtra())
                .build());

        adBannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);


        // Loads at most once per time the splash screen sets the flag; clearing it makes later
        // HomeActivity instances skip the interstitial.
        if (SplashscreenActivity.canLaunchAd) {
            //Interstitial
            interstitial = new InterstitialAd(HomeActivity.this);
            interstitial.setAdUnitId(adId);
            interstitial.setAdListener(adInterstitialListener);
            interstitial.loadAd(new AdRequest.Builder()
                    .addNetworkExtras(generateAdExtra())
                    .build());

            SplashscreenActivity.canLaunchAd = false;
        }
    }

    private AdListener adListenerBanner = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.d(LOG_TAG, "onAdBannerFailedToLoad");
            // Once the step-down has reached BANNER, no more retries are made.
            if (stopPubRequest) {
                return;
            }

            // Each retry builds a new AdView, because an AdView's size can be set only once.
            adViewBanner = new AdView(HomeActivity.this);
            adViewBanner.setAdUnitId(adId);
            adViewBanner.setAdListener(adListenerBanner);
            // The size must be chosen before the view is added and loadAd is called.
            loadBannerAdSmart();

            adBannerLayout.removeAllViews();
            adBannerLayout.addView(adViewBanner);

            adViewBanner.loadAd(new AdRequest.Builder()
                    .addNetworkExtras(generateAdExtra())
                    .build());
        }

        // Example: 1600 px at density 2.0 is 800 dp, so the first failure gives LEADERBOARD, the
        // next FULL_BANNER, then BANNER with retries stopped. 800 px at density 2.0 is 400 dp and
        // goes straight to BANNER.
        private void loadBannerAdSmart() {
            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Width in density-independent pixels, compared with the ad widths 728 and 468.
            final float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

            if (loaded_smart_size == AdSize.SMART_BANNER) {
                if (dpWidth >= 728) {
                    adViewBanner.setAdSize(AdSize.LEADERBOARD);
                    loaded_smart_size = AdSize.LEADERBOARD;
                } else if (dpWidth >= 468) {
                    adViewBanner.setAdSize(AdSize.FULL_BANNER);
                    loaded_smart_size = AdSize.FULL_BANNER;
                } else {
                    adViewBanner.setAdSize(AdSize.BANNER);
                    loaded_smart_size = AdSize.BANNER;
                    stopPubRequest = true;
                }
            } else if (loaded_smart_size == AdSize.LEADERBOARD) {
                adViewBanner.setAdSize(AdSize.FULL_BANNER);
                loaded_smart_size = AdSize.FULL_BANNER;
            } else if (loaded_smart_size == AdSize.FULL_BANNER) {
                adViewBanner.setAdSize(AdSize.BANNER);
                loaded_smart_size = AdSize.BANNER;
                stopPubRequest = true;
            } else {
                adViewBanner.setAdSize(AdSize.BANNER);
                loaded_smart_size = AdSize.BANNER;
                stopPubRequest = true;
            }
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

    private AdListener adInterstitialListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The interstitial is shown as soon as it has loaded.
            interstitial.show();
        }
    };

}
