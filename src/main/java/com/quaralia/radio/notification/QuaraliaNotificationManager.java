package com.quaralia.radio.notification;

import android.content.Context;
import android.os.Build;

import fr.teltaria.lib.application.DeviceData;

/**
 * 
 * Class to provide Notification instance to other caller class. The main reason
 * for this class is to provide better compatibility accross all version of
 * Android
 * 
 * 
 */
public class QuaraliaNotificationManager {

	public static final String NOTIF_TITLE = "quaralia.com/radio";

	public static void init(Context context) {
		// Below Honeycomb the plain NotificationCompat version is used; from Honeycomb on, the
		// custom-layout one.
		if (DeviceData.get().getSdk() < Build.VERSION_CODES.HONEYCOMB) {
			QuaraliaOldOSNotification.create(context);
		} else {
			QuaraliaNotification.createInstance(context);
		}
	}

	public static void update(Context context, String promgramTxt,
			boolean isRunning) {
		if (DeviceData.get().getSdk() < Build.VERSION_CODES.HONEYCOMB) {
			QuaraliaOldOSNotification.update(context, promgramTxt);

		} else {
			/* check if notification has been instanciated */
			QuaraliaNotification notif = QuaraliaNotification.getInstance();
			notif.update(promgramTxt, isRunning);
		}
	}

	public static void cancel(Context context) {
		if (DeviceData.get().getSdk() < Build.VERSION_CODES.HONEYCOMB) {
			QuaraliaOldOSNotification.cancel(context);
		} else {
			if (QuaraliaNotification.getInstance() == null) {
				QuaraliaNotification.createInstance(context);
			}
			QuaraliaNotification.getInstance().cancel();
		}
	}
}
