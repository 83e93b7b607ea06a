package com.quaralia.android.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.quaralia.android.sdk.data.Queries;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Lazily created singleton. initPush must supply the sender ID and android ID before registering;
 * androidId is sent with every registration call to the server.
 */
public class PushUtilities {

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private String SENDER_ID = null;

    private static final String TAG = PushUtilities.class.getSimpleName();


    private static PushUtilities pushInstance;

    private GoogleCloudMessaging gcm;
    private String androidId;
    private PushListener listener;

    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    public void initPush(String androidId, String SENDER_ID){

        this.androidId = androidId;
        this.SENDER_ID = SENDER_ID;

    }

    private PushUtilities() {
    }

    public static PushUtilities get() {
        if (pushInstance == null)
            pushInstance = new PushUtilities();
        return pushInstance;
    }

    /**
     * lopp accessible pour lancer / relancer le services gcm, dans le cas ou il n'y en a pas en cache
     * le code va tenter de se register, sinon il ne fera rien
     *
     * @param context
     */
    public void registerPush(Context context) {

        // A cached ID that is missing, empty or tied to another app version reads as null here, so
        // this triggers a fresh registration.
        if (checkPlayServices(context) && getRegistrationId(context) == null) {
            registerInBackground(context);
        }
    }

    /**
     * Boucle acccessible pour détruire le Gcm :
     * - annuler côté back
     * - appel le kill du service
     * - clean le preferences
     * Si rien n'est dans le cache, on ne fait rien.
     *
     * @param context
     */
    public void unregisterPush(Context context){

        if (checkPlayServices(context) && getRegistrationId(context) != null) {
            unregisterInBackground(context);
        }

    }



    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i(TAG, "Google Play Service recoverable error");

                // The resolution dialog needs an Activity. With an application context, such as
                // the one QuaraliaSdkApp passes, the error is only logged. 9000 is the request
                // code the Activity receives back.
                if (context instanceof Activity)
                    GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();

            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }


    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is null, the app needs to register.
     *
     * @return registration ID, or null if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, null);
        if (registrationId == null || registrationId.isEmpty()) {
            return null;
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return null;
        }
        return registrationId;
    }


    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(QuaraliaSdkApp.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    void registerInBackground(final Context context) {

        new AsyncTask<Void, Void, String>() {

            @Override protected String doInBackground(Void... arg0) {
                String regid = null;
                try {
                    // The GCM instance is created once and reused by both tasks.
                    if (gcm == null) gcm = GoogleCloudMessaging.getInstance(context);

                    // register blocks on the network, so it runs in doInBackground. The listener
                    // is therefore called on the worker thread, not the UI thread.
                    regid = gcm.register(SENDER_ID);

                    // The listener hears of success before the ID is stored. If storing throws,
                    // the task fails after the listener was told it succeeded.
                    if (listener != null) listener.onPushRegister(regid, true, null);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);


                } catch (IOException ex) {
                    if (listener != null) listener.onPushRegister(null, false, null);
                    ex.printStackTrace();
                }


                Log.d(TAG, "registerInBackground done with id: " + regid);
                return regid;
            }

            @Override protected void onPostExecute(String msg) {
                if (msg != null) {
                    // onPostExecute runs on the main thread and reports the new ID to the server
                    // only when registration returned one.
                    Queries.pushRegistration(0, true, null, context, msg, androidId);
                }
            }

        }.execute(null, null, null);

    }

    /**
     * Unregisters the application from GCM servers asynchronously.
     * <p/>
     * Clears the registration ID stored in the application's
     * shared preferences.
     */
    private void unregisterInBackground(final Context context) {

        new AsyncTask<Void, Void, String>() {

            @Override protected String doInBackground(Void... arg0) {
                String regid = null;
                try {
                    if (gcm == null) gcm = GoogleCloudMessaging.getInstance(context);

                    gcm.unregister();
                    // The ID is read after the GCM unregister call but before it is cleared, so
                    // the server is told which ID to drop. If the app version changed since
                    // storing, this is null and the server is not called.
                    regid = getRegistrationId(context);

                    // Passing null to putString removes the key, so pushIsEnable returns false
                    // afterwards.
                    storeRegistrationId(context, null);


                    if (listener != null) listener.onPushUnregister(true, null);

                } catch (IOException ex) {
                    if (listener != null) listener.onPushUnregister(false, null);
                    ex.printStackTrace();
                }


                Log.d(TAG, "unregisterInBackground done with id: " + regid);
                return regid;
            }

            @Override protected void onPostExecute(String msg) {
                if (msg != null) {
                    Queries.pushRegistration(0, false, null, context, msg, androidId);
                }
            }

        }.execute(null, null, null);

    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * True only while a non-empty ID stored for the current app version exists.
     */
    public boolean pushIsEnable(Context ctx) {
        return getRegistrationId(ctx) != null;
    }

    public interface PushListener {

        void onPushRegister(String pushId, boolean success, String error);

        void onPushUnregister(boolean success, String error);

    }

}
