// Push service stand-in for Google Play services and GCM (stubs/, see README): services present,
// register gives an id made from the sender and the app, unregister succeeds.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        // The id is built on the device, whereas real GCM gets a registration id from its servers.
        return "gcm-" + String.join("-", senderIds) + "-" + context.getPackageName();
    }

    public void unregister() throws IOException {
    }
}
