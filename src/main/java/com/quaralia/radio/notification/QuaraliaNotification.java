/*
 * Builds and posts the ongoing player notification from custom RemoteViews layouts. A static
 * instance is created on demand from the DeviceData context. Its constructor posts an empty,
 * not-running notification at once, and each update rebuilds the whole notification and re-posts
 * it under the fixed id, replacing the one before. The play icon, and whether the expanded layout
 * with previous, next and seek buttons is attached, both depend on StreamMainController's current
 * player type. Each button carries a broadcast PendingIntent to NotificationActionReceiver, and a
 * tap on the body opens ResumerActivity.
 */
package com.quaralia.radio.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quaralia.radio.R;
import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.ui.activities.ResumerActivity;

import fr.teltaria.lib.application.DeviceData;

public class QuaraliaNotification extends Notification {

	/**
	 * Holds the last instance made; createInstance replaces it on each call, and getInstance
	 * builds one from the DeviceData context when none exists.
	 */
	private static QuaraliaNotification instance = null;

	public static QuaraliaNotification createInstance(Context ctx) {
		instance = new QuaraliaNotification(ctx);
		return instance;
	}

	public static QuaraliaNotification getInstance() {
		if (instance == null) {
			QuaraliaNotification.createInstance(DeviceData.get().getContext());
		}
		return instance;
	}

	/**
	 * Same id as QuaraliaOldOSNotification, so both paths post, replace and cancel the same
	 * notification slot.
	 */
	private static final int NOTIFICATION_ID = 586418431;

	private NotificationManager mNotificationManager;
	private Context ctx;

	@SuppressLint("NewApi")
	private QuaraliaNotification(Context ctx) {
		this.ctx = ctx;
		createNotifManager();
		// Posts an empty program line in the not-running state, so the notification shows as soon
		// as the instance exists.
		createBuilderAndNotify("", false);
	}

	private void createNotifManager() {
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) ctx.getSystemService(ns);

	}

	@SuppressLint("NewApi")
	private void createBuilderAndNotify(String programTxt, boolean isRunning) {
		int icon = R.drawable.ic_notif;

		CharSequence tickerText = "quaralia.com/radio";
		long when = System.currentTimeMillis();
		Builder builder = new Builder(ctx);

		Notification notification = builder.getNotification();
		notification.when = when;
		notification.tickerText = tickerText;
		notification.icon = icon;

		Intent open = new Intent(ctx, ResumerActivity.class);
		open.putExtra("notification_receiver_action", "open");
		// Request code 10 keeps this activity intent apart from the broadcast intents, which use
		// codes 1 to 6.
		PendingIntent pIntent = PendingIntent.getActivity(ctx, 10, open,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = pIntent;

		int playIcon;
		RemoteViews contentView = new RemoteViews(ctx.getPackageName(),
				R.layout.notif_layout);
		RemoteViews bigContentView = new RemoteViews(ctx.getPackageName(),
				R.layout.notif_layout_big);

		// While running, mp3 shows pause and any other player type shows stop; when not running,
		// every type shows play.
		if (isRunning) {
			if (StreamMainController.get().getCurrentPlayer() == StreamMainController.TYPE_PLAYER.mp3) {
				playIcon = android.R.drawable.ic_media_pause;
			}
			else{
				playIcon = R.drawable.ic_media_stop;
			}
			contentView.setImageViewResource(R.id.btn_play, playIcon);
			bigContentView.setImageViewResource(R.id.btn_play, playIcon);
		} else {
			contentView.setImageViewResource(R.id.btn_play,
					android.R.drawable.ic_media_play);
			bigContentView.setImageViewResource(R.id.btn_play,
					android.R.drawable.ic_media_play);
			// A stopped aac player blanks the program text, so update("Morning show", false) shows
			// an empty line; other player types keep the text.
			if ( StreamMainController.get().getCurrentPlayer() == StreamMainController.TYPE_PLAYER.aac ) {
				programTxt = "";
			}
		}
		contentView.setTextViewText(R.id.programme, programTxt);
		bigContentView.setTextViewText(R.id.programme, programTxt);

		setListeners(contentView);
		notification.contentView = contentView;

		// Only mp3 attaches the expanded layout, and it needs its own play and close bindings as
		// well as the podcast ones, because each RemoteViews carries its own click intents.
		if (StreamMainController.get().getCurrentPlayer() == StreamMainController.TYPE_PLAYER.mp3) {
			setListeners(bigContentView);
			setListenersPodcast(bigContentView);
			notification.bigContentView = bigContentView;
		}
		// The ongoing flag stops the user from swiping the notification away; the close button is
		// the path that removes it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Same id each time, so this replaces the earlier notification rather than adding another.
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	public void setListeners(RemoteViews view) {
		Intent play = new Intent(ctx, NotificationActionReceiver.class);
		play.putExtra("notification_receiver_action", "play");
		// The play and close intents differ only in their extra, which PendingIntent matching
		// ignores, so the distinct request codes 1 and 2 keep them from collapsing into one
		// PendingIntent.
		PendingIntent pPlay = PendingIntent.getBroadcast(ctx, 1, play,
				PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.btn_play, pPlay);

		Intent close = new Intent(ctx, NotificationActionReceiver.class);
		close.putExtra("notification_receiver_action", "close");
		PendingIntent pClose = PendingIntent.getBroadcast(ctx, 2, close,
				PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.btn_close, pClose);

	}

	public void setListenersPodcast(RemoteViews view) {
		// previous
		Intent intent = new Intent(ctx, NotificationActionReceiver.class);
		intent.putExtra("notification_receiver_action", "previous");
		// Codes 3 to 6 follow the same rule for previous, next, delay and advance; reusing a code
		// would let FLAG_UPDATE_CURRENT overwrite another button's action.
		PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 3, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.btn_previous, pIntent);

		// next
		Intent intentNext = new Intent(ctx, NotificationActionReceiver.class);
		intentNext.putExtra("notification_receiver_action", "next");
		pIntent = PendingIntent.getBroadcast(ctx, 4, intentNext,
				PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.btn_next, pIntent);

		// delay15
		Intent intentDelay = new Intent(ctx, NotificationActionReceiver.class);
		intentDelay.putExtra("notification_receiver_action", "delay15");
		pIntent = PendingIntent.getBroadcast(ctx, 5, intentDelay,
				PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.btn_delay, pIntent);

		// advance 15
		Intent intentAdvance = new Intent(ctx, NotificationActionReceiver.class);
		intentAdvance.putExtra("notification_receiver_action",
				"advance15");
		pIntent = PendingIntent.getBroadcast(ctx, 6, intentAdvance,
				PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.btn_advance, pIntent);

	}

	/**
	 * Recreates the manager if it is missing, then rebuilds the whole notification; nothing from
	 * the last post is kept.
	 */
	public void update(String programTitle, boolean isRunning) {

		if (mNotificationManager == null) {
			createNotifManager();
		}

		createBuilderAndNotify(programTitle, isRunning);
	}

	/**
	 * Uses a fresh NotificationManager rather than the field, and removes the shared id, which
	 * also clears a notification posted by QuaraliaOldOSNotification.
	 */
	public void cancel() {
		NotificationManager notifManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifManager.cancel(NOTIFICATION_ID);
	}

}
