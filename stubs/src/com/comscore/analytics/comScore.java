// Analytics stand-in for comScore (stubs/, see README): logs each event with its labels under the
// tag "comScore"; nothing is transmitted.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

import com.comscore.utils.TransmissionMode;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class comScore {

    public static final String TAG = "comScore";

    private static final Map<String, String> labels = new HashMap<>();
    private static String appName;
    private static String pixelURL;

    /**
     * Context, publisher secret, C2, transmission modes and keep-alive are all ignored here,
     * whereas the real comScore library needs them to send events.
     */
    public static void setAppContext(Context context) {
    }

    public static void setPublisherSecret(String secret) {
    }

    public static void setCustomerC2(String c2) {
    }

    public static void allowLiveTransmission(TransmissionMode mode) {
    }

    public static void allowOfflineTransmission(TransmissionMode mode) {
    }

    public static void setKeepAliveEnabled(boolean enabled) {
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setPixelURL(String url) {
        pixelURL = url;
    }

    /**
     * Labels sent with every later event; an event's own labels win.
     */
    public static void setLabels(HashMap<String, String> persistent) {
        labels.putAll(persistent);
    }

    public static void view(HashMap<String, String> eventLabels) {
        log("view", eventLabels);
    }

    public static void hidden(HashMap<String, String> eventLabels) {
        log("hidden", eventLabels);
    }

    public static void start(HashMap<String, String> eventLabels) {
        log("start", eventLabels);
    }

    public static void log(String type, Map<String, String> eventLabels) {
        Map<String, String> all = new TreeMap<>(labels);
        all.putAll(eventLabels);
        Log.i(TAG, type + " " + appName + " " + pixelURL + " " + all);
    }
}
