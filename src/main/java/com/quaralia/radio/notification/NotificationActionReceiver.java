/*
 * Turns taps on notification buttons into player actions. onReceive reads the action extra and
 * takes the current fragment from the StreamMainController singleton before acting. It then runs
 * open, play or close whatever fragment is showing, and runs previous, next, delay15 or advance15
 * only when that fragment is a PodcastFragment. Any exception thrown while dispatching is printed
 * and swallowed, so a failed tap gives no error to the caller.
 */
package com.quaralia.radio.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.ui.activities.ResumerActivity;
import com.quaralia.radio.ui.fragments.PodcastFragment;
import com.quaralia.radio.ui.fragments.SoundAbleFragment;

import fr.teltaria.lib.utils.UtilsString;

/**
 * Handles button taps from the notification, dispatching on the notification_receiver_action extra
 * set by QuaraliaNotification.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent
				.getStringExtra("notification_receiver_action");
		if (!UtilsString.isNullOrEmpty(action)) {
			try {
				// Read once, before any action runs; the podcast checks below use this value.
				SoundAbleFragment fragment = StreamMainController.get()
						.getCurrentFragment();

				if (action.equals("open")) {
					Intent intentOpen = new Intent(context,
							ResumerActivity.class);
					context.startActivity(intentOpen);
				}
				else if (action.equals("play")) {
					StreamMainController.get().togglePlay();
				} else if (action.equals("close")) {
					// Toggles only when playing, because togglePlay on a stopped player would start
					// it; then removes the notification, which the stop has just updated.
					if (StreamMainController.get().isPlaying()) {
						StreamMainController.get().togglePlay();
					}
					QuaraliaNotificationManager.cancel(context);
				}

				// This chain runs separately from the first one, so the fragment type gates only
				// previous, next, delay15 and advance15; open, play and close match nothing here.
				if (fragment instanceof PodcastFragment) {
					PodcastFragment pFragment = (PodcastFragment) fragment;
					if (action.equals("previous")) {
						pFragment.getPodcastSlider().changePlayExternal(-1,
								true);
					} else if (action.equals("next")) {
						pFragment.getPodcastSlider().changePlayExternal(1, true);
					} else if (action.equals("delay15")) {
						// delay15 and advance15 pass -15 and 15 to seekBy.
						StreamMainController.get().seekBy(-15);
					}
					else if ( action.equals("advance15")){
						StreamMainController.get().seekBy(15);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Looks up this package first, so a failed lookup returns silently instead of starting the
	 * launch intent.
	 */
	private void openApp(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo("com.quaralia.radio", PackageManager.GET_ACTIVITIES);
			Intent launchIntent = pm
					.getLaunchIntentForPackage("com.quaralia.radio");
			context.startActivity(launchIntent);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
	}
}
