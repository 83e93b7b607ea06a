package com.quaralia.android.sdk.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quaralia.android.sdk.app.QuaraliaSdkApp;

import fr.teltaria.volley.manager.QueryCallback;
import fr.teltaria.volley.manager.RequestBuilder;

import java.net.URLEncoder;

/**
 * Builds and starts the push registration request for this device, plus the helpers that produce
 * its device and account values.
 */
public class Queries {

    public static final String TAG = "Queries";
    public static final String PREF_LANGUAGE = "language_code";

    public static final String PUSH_URL_GET_FORMAT_ENABLED = "https://push.newsapp.example/push/register_gcm/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s";
    public static final String PUSH_URL_GET_FORMAT_DISABLED = "https://push.newsapp.example/push/register_gcm/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s";

    /**
     * Sends one GET with twelve values in a fixed order: package name, version code, device id,
     * gcmID, URL-encoded manufacturer_model, SDK level, the literal "NULL", URL-encoded account
     * list, the enabled/disabled word three times, then the language code. Any exception while
     * building is only printed, and then no request starts.
     */
    public static void pushRegistration(int id, boolean push_enabled, QueryCallback<ResultPush, Void> callback, Context ctx, String gcmID, String deprecatedAndroid) {
        // Stays -1 when the package lookup fails, so the URL still gets a value in that slot.
        int version = -1;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        }
        String format;
        String enabled_push;
        if (push_enabled) {
            format = PUSH_URL_GET_FORMAT_ENABLED;
            enabled_push = "enabled";
        } else {
            format = PUSH_URL_GET_FORMAT_DISABLED;
            enabled_push = "disabled";
        }

        try {
            // A null device id or gcmID is written by String.format as the text "null". The
            // language falls back to "en" when none is set.
            String url_push = String.format(format, ctx.getPackageName(), String.valueOf(version),
                    getAndroidID(ctx, deprecatedAndroid),
                    gcmID,
                    URLEncoder.encode(Build.MANUFACTURER + "_" + Build.MODEL, "UTF-8"),
                    String.valueOf(Build.VERSION.SDK_INT),
                    "NULL",
                    URLEncoder.encode(getGoogleAccounts(ctx), "UTF-8"),
                    enabled_push, enabled_push, enabled_push, QuaraliaSdkApp.get().getLanguage() != null ? QuaraliaSdkApp.get().getLanguage().getCode() : "en");

            // 0 = GET
            RequestBuilder rb = new RequestBuilder<>(0, url_push, null);
            rb.parserJson(ResultPush.class); // parseur
            rb.allowBeanCache(false); // on ne veux pas de cache
            rb.cacheTimeToLive(0); // on indique qu'il y à 0 seconde de cache
            rb.callback(callback); // on met le callback
            rb.id(id); // on met l'id
            rb.start(); // et on lance la requête

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Joins the names of all "com.google" accounts with ";". For example, two accounts give "a;b",
     * and no accounts give an empty string.
     */
    public static String getGoogleAccounts(Context ctx) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        AccountManager accMgr = AccountManager.get(ctx);
        Account[] accs = accMgr.getAccountsByType("com.google");
        for (Account acc : accs) {
            if (first) {
                first = false;
            } else result.append(";");
            result.append(acc.name);
        }
        return result.toString();
    }

    /**
     * Prefers ANDROID_ID unless it is null or equals deprecatedAndroid. Otherwise it uses "IMEI_"
     * plus the telephony device id. Returns null when neither is usable.
     */
    public static String getAndroidID(Context ctx, String deprecatedAndroid) {
        String androidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i(TAG, "androidId -> " + androidID);
        String publicId = null;
        if (androidID != null && (!androidID.equals(deprecatedAndroid))) {
            publicId = androidID;
            Log.i(TAG, "androidID(final) -> " + publicId);
        } else {

            TelephonyManager tm = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
            if (tm == null) {
                Log.e(TAG, "Erreur interne, push désactivé");
            } else {

                String deviceId = tm.getDeviceId();
                if (deviceId != null && !deviceId.equals("")) {
                    publicId = "IMEI_" + deviceId;
                    Log.i(TAG, "androidID(deviceId) -> " + deviceId);
                }
            }
        }
        return publicId;
    }

}
