/*
 * Posts, replaces and removes a plain notification through NotificationCompat, with NOTIF_TITLE as
 * its title and the program text as its content. create posts an empty entry whose tap opens
 * MainActivity through a built back stack. update rebuilds the entry with the given text and
 * points the tap at the app's launch intent instead. All three methods share the fixed id, so each
 * post replaces the last, and cancel clears whichever notification is showing; no state is kept
 * between calls.
 */
package com.quaralia.radio.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.quaralia.radio.R;
import com.quaralia.radio.ui.activities.MainActivity;

/**
 * Plain text notification for pre-Honeycomb devices, posted under the same id as
 * QuaraliaNotification.
 */
public class QuaraliaOldOSNotification {

	private static final int NOTIFICATION_ID = 586418431;

	public static void create(Context context) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_notif)
				.setContentTitle(QuaraliaNotificationManager.NOTIF_TITLE)
				.setContentText("");
		Intent resultIntent = new Intent(context, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// addParentStack adds the parent activities declared for MainActivity, so pressing back
		// from the opened screen follows that chain.
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public static void update(Context context, String programTitle) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
				context)
				.setContentTitle(QuaraliaNotificationManager.NOTIF_TITLE)
				.setContentText(programTitle)
				.setSmallIcon(R.drawable.ic_notif);

		PackageManager pm = context.getPackageManager();
		Intent appStartIntent = pm.getLaunchIntentForPackage(context
				.getPackageName());
		// REORDER_TO_FRONT brings an existing instance of the launch activity forward instead of
		// stacking a new one on top.
		appStartIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				appStartIntent, 0);

		mNotifyBuilder.setContentIntent(pendingIntent);

		// Built fresh on each call, so every field of the earlier post is replaced, not merged.
		mNotificationManager.notify(NOTIFICATION_ID, mNotifyBuilder.build());
	}

	public static void cancel(Context context) {
		NotificationManager notifManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.cancel(NOTIFICATION_ID);
	}

}
