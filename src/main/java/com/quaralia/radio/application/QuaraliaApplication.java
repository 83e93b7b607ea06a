/*
 * Boots the shared managers at process start, keeps a static handle to itself, and caches podcast,
 * Eurovibe and podcast-image data in memory backed by Gson JSON in DeviceData's SharedPreferences.
 * Setters write through to preferences, while getters read back lazily on first access after a
 * restart. It also records the last opened screen and, on launch, reopens it through MainActivity,
 * falling back to the radio screen. A repeating inexact alarm broadcasts a podcast-update intent
 * every half hour, and a helper service is both bound and started.
 */
package com.quaralia.radio.application;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.crashlytics.android.Crashlytics;
import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.PushUtilities;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.R;
import com.quaralia.radio.alarm.AlarmManagerEn;
import com.quaralia.radio.application.Constant.TYPE_PLAYER;
import com.quaralia.radio.data.model.Eurovibe;
import com.quaralia.radio.data.model.Podcast;
import com.quaralia.radio.data.model.PodcastImages;
import com.quaralia.radio.data.model.PodcastList;
import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.service.KillNotificationsService;
import com.quaralia.radio.ui.activities.DrawerActivity;
import com.quaralia.radio.ui.activities.MainActivity;
import com.google.gson.Gson;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.volley.manager.HttpImageLoader;
import fr.teltaria.volley.manager.RequestBuilder;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class QuaraliaApplication extends Application {

	// static instance of this class
	public static QuaraliaApplication app;

	// the app's version name, read in onCreate
	public static String appVersion;

	// static method to access the instance from other classes
	public static QuaraliaApplication get() {
		// Returns null until onCreate has run, since app is only assigned there.
		return app;
	}

	/**
	 * In-memory caches, each filled lazily from preferences by its getter or replaced by its
	 * setter.
	 */
	private Eurovibe eurovibe;
	private PodcastList podcasts;
	private PodcastImages podcastImages;
	
	/**
	 * Only the activity registered through setCurrentActivity; savePodcastData asks it to refresh
	 * its menus when it is non-null.
	 */
	private DrawerActivity currentActivity;

	
	@Override
	public void onCreate() {
		// Assigned first so that get() returns this instance to any code run during the rest of
		// onCreate.
		app = this;
		
		// register crashlytics (Fabric)
		super.onCreate();
	    Fabric.with(this, new Crashlytics());
		try {
			// On NameNotFoundException the stack trace is printed and appVersion stays null.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
		DeviceData.get().init(this,false);
		StreamMainController.get().init(this);
		StreamManager.get().init(this);
		AlarmManagerEn.get().init(this);
		// Must run before TagQuaraliaManager.initData, as noted below.
		RequestBuilder.init(this);
		HttpImageLoader.get().initImageLoader(app);
		

		// configure the common lib with theme color and logo ID for the action bar
		QuaraliaSdkApp.get().init(getResources().getColor(R.color.radio_bg_actionbar), R.drawable.ern_actionbar, this);
		VolleyLog.forceLog(false);
		
		// inits Eurotag
		// warning : requires RequestBuilder.init
		TagQuaraliaManager.get().initData(this, getResources().getString(R.string.app_name), getResources().getString(R.string.srvn_value));
		
		// inits GCM 
		PushUtilities.get().initPush(getResources().getString(R.string.ANDROID_ID), getResources().getString(R.string.SENDER_ID));
		PushUtilities.get().registerPush(this);
		
		// inits service for notification cancellation at app removal from recents apps
		bindService(new Intent(this, KillNotificationsService.class), mConnection, Context.BIND_AUTO_CREATE);
		
		// podcast updating every 30 minutes
		Intent i = new Intent("com.quaralia.radio.podcastupdate");
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each start, so
		// a later onCreate replaces the alarm instead of adding a second one.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		// 1000 ms × 60 × 30 = 1,800,000 ms, used both as the first delay and as the repeat
		// interval.
		final long halfHour=1000*60*30;
		// ELAPSED_REALTIME counts from boot without waking the device, so a broadcast due while
		// asleep fires at the next wake; the inexact variant lets the system batch it.
		alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, halfHour, halfHour, alarmIntent);
	}
	
    /**
     * Once bound, the binder's service field starts KillNotificationsService as a started service
     * too, so its life no longer depends on this binding alone.
     */
    ServiceConnection mConnection = new ServiceConnection() {
		@Override public void onServiceConnected(ComponentName className, IBinder binder) {

			((KillNotificationsService.KillBinder) binder).service.startService(new Intent(QuaraliaApplication.this, KillNotificationsService.class));
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d("SRV TEST", "onServiceDisconnected");
		}
	};


    @Override
    public void onTerminate() {
        // app closed
        TagQuaraliaManager.get().sendClosedApp(0);
		// Sends a stop event describing the active player; any exception in the lookup is
		// swallowed so that super.onTerminate still runs.
		try {
			// send stop video
			StreamMainController streamMainController=StreamMainController.get();
			if(streamMainController!=null) {
				TYPE_PLAYER typeplayer = streamMainController.getStreamCallback().getTypePlayer();
				// With a PODCAST player the podcast flag is true and the program name is sent;
				// with RADIO both flags are false and the name is null.
				TagQuaraliaManager.get().sendStopVideo(false, 0, typeplayer == TYPE_PLAYER.EUROVIBES, typeplayer == TYPE_PLAYER.PODCAST, (typeplayer == TYPE_PLAYER.PODCAST) ? streamMainController.getStreamCallback().getProgramName() : null);
			}
		} catch(Exception e) {}
        super.onTerminate();
    }

    /**
	 * Use these methods to save and retrieve the current activity
	 */
	public DrawerActivity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(DrawerActivity currentFragment) {
		this.currentActivity = currentFragment;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// renitilaise the DeviceData object, because screen dimension have changed (if the device is a tablet)
		DeviceData.get().reinit();
	}

	/**
	 * Replaces the in-memory list, persists it under the key "PodcastList", then refreshes the
	 * registered activity's drawer menus, if any.
	 */
	public void savePodcastData(PodcastList pl) {
		podcasts=pl;
		save(podcasts,PodcastList.class);
		
		if(currentActivity!=null)
			currentActivity.updateMenus();
	}
	
	/**
	 * The preference key defaults to the class's simple name, so Eurovibe data lands under
	 * "Eurovibe" and the getters read that same key.
	 */
	private void save(Object o, Class clazz) {
		save(o, clazz, clazz.getSimpleName());
	}
	
	private void save(Object o, Class clazz, String name) {
		SharedPreferences sp = DeviceData.get().getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		Gson gs = new Gson();
		String str = gs.toJson(o, clazz);
		editor.putString(name, str);
		// apply writes to disk asynchronously; callers already hold the value in their field, so
		// readers in this process see it at once.
		editor.apply();
	}
	
	private <T> T retrieve(Class<T> clazz) {
		return retrieve(clazz, clazz.getSimpleName());
	}
	 
	/**
	 * Returns null when the key is absent, otherwise the Gson-decoded object of clazz.
	 */
	private <T> T retrieve(Class<T> clazz, String name) {
		SharedPreferences sp = DeviceData.get().getPreferences();
		String str = sp.getString(name,null);
		T retrieved = null;
		if (str != null) {
			Gson gs = new Gson();
			retrieved = gs.fromJson(str, clazz);
		}
		return retrieved;
	}
	
	/**
	 * Only checks the in-memory field, so it is false after a restart until getPodcasts or
	 * savePodcastData fills it, even if preferences hold a saved list.
	 */
	public boolean hasLoadedPodcasts() {
		return podcasts!=null;
	}
	public PodcastList getPodcasts() {
		// A null result, meaning nothing was saved yet, leaves the field null so the read is
		// retried on the next call.
		if (podcasts == null) {
			podcasts = retrieve(PodcastList.class);
		}
		return podcasts;
	}
	
	public Eurovibe getEurovibe() {
		if (eurovibe == null) {
			eurovibe = retrieve(Eurovibe.class);
		}
		return eurovibe;
	}
	
	public void setEurovibe(Eurovibe pEurovibe) {
		this.eurovibe = pEurovibe;
		save(this.eurovibe, Eurovibe.class);
	}
	
	public PodcastImages getPodcastImages() {
		if (podcastImages == null) {
			podcastImages = retrieve(PodcastImages.class);
		}
		return podcastImages;
	}
	
	public void setPodcastImages(PodcastImages pImg) {
		this.podcastImages = pImg;
		save(this.podcastImages, PodcastImages.class);
	}

	/**
	 * save the screen which has been opened, to go to it when the app is woken up
	 */
	public void saveOpenedScreen(TYPE_PLAYER tp, Podcast p) {
		// Fixed keys that openFirstScreen reads back; a null podcast is saved as well, for
		// instance alongside RADIO or EUROVIBES.
		save(p, Podcast.class, "SCREEN_PODCAST");
		save(tp, TYPE_PLAYER.class, "SCREEN_TYPE");
	}

	/**
	 * reopens the screen which has been opened before closing the app
	 */
	public void openFirstScreen(Activity activity) {
		Podcast p = retrieve(Podcast.class, "SCREEN_PODCAST");
		TYPE_PLAYER tp = retrieve(TYPE_PLAYER.class, "SCREEN_TYPE");
		// No saved type, as on a first launch, opens the radio screen at its menu index.
		if (tp == null) {
			MainActivity.openMe(activity,TYPE_PLAYER.RADIO, null, DrawerActivity.INDEX_MENU_RADIO);
		} else {
			switch (tp) {
				case EUROVIBES:
					MainActivity.openMe(activity, tp, null, DrawerActivity.INDEX_MENU_VIBE);
					break;
				case PODCAST:
					// The saved podcast must still be in the current language's list; equals
					// compares name and link_file, so a podcast renamed or relinked since saving
					// falls back to radio.
					boolean podcastExists = false;
					if (p != null && getPodcasts() != null) {
						List<Podcast> pList = getPodcasts().getPodcasts();
						if (pList != null && pList.contains(p)) {
							podcastExists = true;
						}
					}
					if (podcastExists) {
						// The menu index is the podcast block's base plus the podcast's position:
						// with the saved podcast third in the list, the index is
						// INDEX_MENU_PODCAST + 2.
						MainActivity.openMe(activity, tp, p, DrawerActivity.INDEX_MENU_PODCAST + getPodcasts().getPodcasts().indexOf(p));
						
						// send Eurotag
						TagQuaraliaManager.get().sendMenuPodcastSelected(p.getName());
					} else {
						MainActivity.openMe(activity, TYPE_PLAYER.RADIO, null, DrawerActivity.INDEX_MENU_RADIO);
					}
					break;
				case RADIO:
					MainActivity.openMe(activity, tp, null, DrawerActivity.INDEX_MENU_RADIO);
					break;
			}
		}
	}
}
