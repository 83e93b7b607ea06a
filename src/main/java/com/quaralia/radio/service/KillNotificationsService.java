/*
 * Keeps a service around so the app's notification can be cancelled when the user removes the
 * task. From SDK 14, onTaskRemoved cancels it. On older SDKs, where that callback does not exist,
 * onCreate cancels it instead. Bound clients receive a KillBinder that holds this service
 * instance.
 */
package com.quaralia.radio.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.quaralia.radio.notification.QuaraliaNotificationManager;

import fr.teltaria.lib.application.DeviceData;

public class KillNotificationsService extends Service {
	private final IBinder mBinder = new KillBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if its process is killed, without
		// redelivering the intent.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		// Below SDK 14, onTaskRemoved is never called, so creation is the only point where this
		// service cancels the notification.
		if (DeviceData.get().getSdk() < 14)
			QuaraliaNotificationManager.cancel(this);
		Log.d("SRV onCreate", "");
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		QuaraliaNotificationManager.cancel(this);
		Log.d("SRV onTaskRemoved", "");
		super.onTaskRemoved(rootIntent);
	}

	public class KillBinder extends Binder {
		public final Service service;

		public KillBinder(Service service) {
			this.service = service;
		}
	}
}
