/*
 * Hosts the player fragment chosen by the launching intent. openMe picks the tablet or portrait,
 * podcast or radio subclass, and passes the player type, podcast and menu position as extras. It
 * then records the screen with the application and finishes the caller. The fragment is installed
 * through onNewIntent only when none is tagged "mainFragment", so a recreated activity keeps its
 * restored one. On the first screen after the splash, an interstitial is loaded and the rating
 * popup is checked.
 */
package com.quaralia.radio.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.R;
import com.quaralia.radio.application.Constant.TYPE_PLAYER;
import com.quaralia.radio.application.QuaraliaApplication;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.data.model.Podcast;
import com.quaralia.radio.ui.fragments.PodcastFragment;
import com.quaralia.radio.ui.fragments.RadioVibesFragment;
import com.quaralia.radio.ui.fragments.SoundAbleFragment;
import com.quaralia.radio.utils.Utils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import fr.teltaria.lib.application.DeviceData;

public class MainActivity extends DrawerActivity {

	private static final String	LOG_TAG				= MainActivity.class.getSimpleName();
	private PublisherInterstitialAd interstitial;

	private TYPE_PLAYER typePlayer;

	private AdListener adInterstitialListener = new AdListener() { // listener gérant les évènements liés à la pub
	// plein-écran
		@Override
		/**
		 * Triggered when interstitial ad is loaded (= ready to display)
		 */
		public void onAdLoaded() {
			// The interstitial is shown as soon as it finishes loading, with no further user
			// action.
			super.onAdLoaded();
			interstitial.show();
		}
	};

	public static void openMe(Activity activity, TYPE_PLAYER typePlayer, Podcast podcast, int menuLeftPos) {
		
		Intent intent;
		if (typePlayer == TYPE_PLAYER.PODCAST)
			intent = new Intent(activity, DeviceData.get().isTablet() ?  MainActivityPodcast.class: MainActivityPortraitPodcast.class);
		else
			intent = new Intent(activity, DeviceData.get().isTablet() ?  MainActivity.class: MainActivityPortrait.class);
		
		// CLEAR_TOP removes any activities above an existing instance of the target; together with
		// finishing the caller below, only one player screen stays in the stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		intent.putExtra("INTENT_TYPE_PLAYER", typePlayer);

		intent.putExtra("INTENT_PODCAST", podcast);

		intent.putExtra("INTENT_MENU_POS", menuLeftPos);

		activity.startActivity(intent);
		if (typePlayer == TYPE_PLAYER.EUROVIBES)
			TagQuaraliaManager.get().sendHomeEurovibes();
		// For radio and vibe screens the podcast is null, so only the player type is meaningful in
		// what is saved.
		QuaraliaApplication.get().saveOpenedScreen(typePlayer, podcast);

		activity.finish();

	}

	@Override
	public int getMenuDrawerSelectedId() {
		// Returns the position openMe stored, or -1 when that key is absent from the extras.
		return getIntent().getExtras().getInt("INTENT_MENU_POS", -1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment fragment = getSupportFragmentManager().findFragmentByTag("mainFragment");

		// After recreation the fragment manager has already restored the tagged fragment, and
		// replacing it would lose its state.
		if (fragment == null) {
			onNewIntent(getIntent());
		}

		// firstActivity is true only for the first main screen after the splash, because it is
		// cleared just below. Later screens therefore skip the ad and the rating popup.
		if (SplashscreenActivity.firstActivity) {
			startIntersticiel();
			Utils.checkNotationPopUp(this);
		}

		SplashscreenActivity.firstActivity = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		typePlayer = (TYPE_PLAYER) getIntent().getSerializableExtra("INTENT_TYPE_PLAYER");

		SoundAbleFragment fragment = null;
		// Any type other than PODCAST, including RADIO and EUROVIBES, gets RadioVibesFragment.
		switch (typePlayer) {
		case PODCAST:
			fragment = new PodcastFragment();
			break;

		default:
			fragment = new RadioVibesFragment();
			break;
		}

		Bundle args = getIntent().getExtras();
		// When called from onCreate, firstActivity is still true on the first screen because it is
		// cleared afterwards, so the fragment sees FIRST_SCREEN as true exactly once.
		args.putBoolean("FIRST_SCREEN", SplashscreenActivity.firstActivity);
		fragment.setArguments(args);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The tag is how onCreate and dispatchKeyEvent find this fragment later.
		ft.replace(R.id.main_activity, fragment, "mainFragment");

		ft.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sent on every pause, including when another player screen replaces this one.
		TagQuaraliaManager.get().sendBackgroundedApp();
	}

	/**
	 * The extras go to the ad request as network extras. The language code requires that a
	 * language was already chosen during the splash.
	 */
	private Bundle generateAdExtra() {
		Bundle extras = new Bundle();
		extras.putString("app_ver", "3.2");
		extras.putString("lng", ((Language) QuaraliaSdkApp.get().getLanguage()).getCode());
		extras.putString("deviceos", "android");
		return extras;
	}

	private void startIntersticiel() {
		String adUnitId = "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID";
		if (adUnitId != null) {
			// Cree une instance pour l'interstitiel et on assigne le listener
			interstitial = new PublisherInterstitialAd(this);
			interstitial.setAdUnitId(adUnitId);
			interstitial.setAdListener(adInterstitialListener);

			PublisherAdRequest adReq = new PublisherAdRequest.Builder()
				 
					 .addNetworkExtrasBundle(AdMobAdapter.class, generateAdExtra())
					 .build();
			interstitial.loadAd(adReq);
		}
	}

	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {

		SoundAbleFragment fragment = (SoundAbleFragment) getSupportFragmentManager().findFragmentByTag(
			"mainFragment");
		
		if(event.getAction() == KeyEvent.ACTION_UP){
			
			// On release of either volume key, the fragment rereads the sound level. The event is
			// still passed on below, so the system volume change happens as usual.
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				fragment.resetSoundLevel();
			}	
		}
		

		return super.dispatchKeyEvent(event);
	}
}
