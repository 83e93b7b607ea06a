/*
 * Startup screen that loads, step by step, what the player screens need. The language request
 * stores languages, vibe and podcast images, then calls openNext. openNext checks in order for a
 * chosen language, loaded wordings and loaded podcasts, and starts the first missing step. Each
 * callback stores its result and calls openNext again. Once all are present, the first screen
 * opens, at least 500 ms after creation. Callbacks ignore results after destruction and
 * intermediate results. Null data shows the error dialog.
 */
package com.quaralia.radio.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.quaralia.android.sdk.activity.BaseActivity;
import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.android.sdk.fragment.LanguageDialog;
import com.quaralia.android.sdk.utils.LanguageModel;
import com.quaralia.radio.R;
import com.quaralia.radio.alarm.AlarmManagerEn;
import com.quaralia.radio.application.QuaraliaApplication;
import com.quaralia.radio.data.Queries;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.data.model.PodcastList;
import com.quaralia.radio.data.model.RadioStream;
import com.quaralia.radio.data.model.Wor;
import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.utils.Utils;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.volley.manager.QueryCallback;
import fr.teltaria.volley.manager.ResultInfo;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class SplashscreenActivity extends BaseActivity implements LanguageDialog.LanguageChangeListener {

	/**
	 * Raised in every onCreate here and cleared by MainActivity after its first creation.
	 */
	public static boolean firstActivity = true;
	/**
	 * Static: raised with firstActivity; HomeActivity loads its interstitial once and clears it.
	 */
	public static boolean canLaunchAd = true;
	private long startCreating;

	// *****************PODCASTS**************
	private QueryCallback<PodcastList, Void> callbackPodcast = new QueryCallback<PodcastList, Void>() {

		@Override
		public void onQueryFinished(int idQuery, ResultInfo queryInfo, PodcastList data, Void error) {
			// After destruction, or on an intermediate delivery, nothing happens. On a final
			// result, null data shows the error dialog; otherwise the list is saved and startup
			// continues.
			if (!isDestroyed && queryInfo.orderResult != Request.STATUS_RESULT.afterIntermediate) {
				if (data == null) {
					Utils.displayRequestErrorDialog(SplashscreenActivity.this, true);

				} else {
					QuaraliaApplication.get().savePodcastData(data);
					openNext();
				}
			}
		}
	};
	/**
	 * Used only when no languages are available; it closes the splash after the delay that
	 * openNext sets.
	 */
	private Handler handlerKill = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SplashscreenActivity.this.finish();
		};
	};

	/**
	 * Stops playback before starting the splash; callers such as DrawerActivity.onLangChanged
	 * finish themselves afterwards.
	 */
	public static void openMe(Activity activity) {
		StreamMainController.get().stopStream();
		Intent intent;
		if(DeviceData.get().isTablet())
			intent = new Intent(activity, SplashscreenActivity.class);
		else
			intent = new Intent(activity, SplashscreenPortraitActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Opened by a ringing alarm, in a new task; the ringing stops when this splash closes.
	 */
	public static void openMeAlarmWakeUp(Context context, int alarmId) {
		Intent intent = new Intent(context, DeviceData.get().isTablet() ? SplashscreenActivity.class : SplashscreenPortraitActivity.class);
		// Starting an activity from a context that is not an Activity requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(AlarmManagerEn.EXTRA_ALARM_ID, alarmId);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// online the first screen's own player takes over; offline the ringtone rang until the
		// dialog was dismissed
		if (getIntent().hasExtra(AlarmManagerEn.EXTRA_ALARM_ID))
			AlarmManagerEn.get().stopPlayingAlarm();
	}

	private Handler startWithDelay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Opens the first screen, then closes the splash so it is not left in the back stack.
			QuaraliaApplication.get().openFirstScreen(SplashscreenActivity.this);
			SplashscreenActivity.this.finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this);
		// Reset on each creation, so a restart through openMe again triggers the first-screen ad
		// and rating check.
		firstActivity = true;
		canLaunchAd = true;

		setContentView(R.layout.activity_splashscreen);

		// Creation time used by openNext to keep the splash visible for at least 500 ms.
		startCreating = System.currentTimeMillis();

		launchApp();

		TagQuaraliaManager.get().sendSplashscreen();

	}

	private void launchApp() {
		// Startup begins with the language and stream data request; every later step is chained
		// from its callback through openNext.
		Queries.getLanguages(languagesQueryCallback);
	}

	private QueryCallback<RadioStream, Void> languagesQueryCallback = new QueryCallback<RadioStream, Void>() {

		@Override
		public void onQueryFinished(int idQuery, ResultInfo queryInfo, RadioStream data, Void error) {

			if (!isDestroyed) {

				if (queryInfo.isSuccess() && data != null) {
					QuaraliaSdkApp.get().setAvailableLanguagesPersist((List) data.langdata, Language.typeList);
					QuaraliaApplication.get().setEurovibe(data.getEurovibes());
					QuaraliaApplication.get().setPodcastImages(data.getPodcastimages());

					// The request can succeed while no connection is active, for example from a
					// cached response. The no-connection dialog then closes the splash when
					// dismissed.
					if (!Utils.hasAnActiveConnection(SplashscreenActivity.this))
						showNoConnectionDialog();
					else
						openNext();

				} else
					Utils.displayRequestErrorDialog(SplashscreenActivity.this, true);
			}

		}
	};

	private void openNext() {
		// No language yet: if the available list is null or empty, the splash closes after 2500
		// ms. Otherwise the user is asked, and onLangChanged resumes startup. The else-if branches
		// below belong to this outer check.
		if (QuaraliaSdkApp.get().getLanguage() == null)
			if (QuaraliaSdkApp.get().getAvailableLanguages() == null
				|| QuaraliaSdkApp.get().getAvailableLanguages().size() == 0) {
				handlerKill.sendEmptyMessageDelayed(0, 2500);
			} else {
				QuaraliaSdkApp.get().askLanguage(this, this);
				return;
			}

		else if (!Wor.ding().isLoaded())
			Queries.loadWordings(1, (Language) QuaraliaSdkApp.get().getLanguage(), worCallback);

		else if (!QuaraliaApplication.get().hasLoadedPodcasts())
			Queries.getPodcasts(0, callbackPodcast);

		else {

			// Example: 200 ms after creation delta is 300, so the first screen opens 300 ms later.
			// At 600 ms delta is -100, so it opens at once.
			long delta = 500 - (System.currentTimeMillis() - startCreating);

			if (delta > 0 && delta < 1000)
				startWithDelay.sendEmptyMessageDelayed(0, delta);
			else
				startWithDelay.sendEmptyMessage(0);

		}

	}

	/**
	 * Used only by the no-connection dialog: it stores wordings without continuing startup and
	 * does not check for destruction.
	 */
	private QueryCallback<Wor, Void> worCallbackErrorPopup = new QueryCallback<Wor, Void>() {

		@Override
		public void onQueryFinished(int idQuery, ResultInfo queryInfo, Wor data, Void error) {
			if (data == null) {
				Utils.displayRequestErrorDialog(SplashscreenActivity.this, true);
			} else {
				Wor.setData(data);
			}
		}
	};

	private QueryCallback<Wor, Void> worCallback = new QueryCallback<Wor, Void>() {

		@Override
		public void onQueryFinished(int idQuery, ResultInfo queryInfo, Wor data, Void error) {
			if (!isDestroyed && queryInfo.orderResult != Request.STATUS_RESULT.afterIntermediate) {
				if (data == null) {
					Utils.displayRequestErrorDialog(SplashscreenActivity.this, true);

				} else {
					Wor.setData(data);
					openNext();
				}
			}
		}
	};

	private void showNoConnectionDialog() {
		// Dismissing the no-connection dialog closes the splash.
		showNoConnectionDialog(this, new Runnable() {

			@Override
			public void run() {
				SplashscreenActivity.this.finish();
			}
		});
	}

	private void showNoConnectionDialog(Context context, final Runnable actionOnDialogClose) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Not cancelable, so the dialog can only be closed through its button and its close action
		// always runs.
		builder.setCancelable(false).setIcon(R.drawable.ic_launcher_mini)
			.setPositiveButton(R.string.dialog_lang_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (actionOnDialogClose != null)
						actionOnDialogClose.run();
				}
			});

		// Without loaded wordings the dialog shows the bundled strings; the request only stores
		// wordings for later.
		builder.setTitle(Wor.ding().getOfflineTitle(context)).setMessage(Wor.ding().getOfflineDescription(context));
		if (!Wor.ding().isLoaded())
			Queries.loadWordings(1, (Language) QuaraliaSdkApp.get().getLanguage(), worCallbackErrorPopup);

		builder.show();
	}

	@Override
	public void onLangChanged(LanguageModel lang) {
		// Called once the user picks a language; openNext then moves on to loading wordings.
		openNext();
	}
}
