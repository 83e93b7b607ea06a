// Push service stand-in for Google Play services and GCM (stubs/, see README): services present,
// register gives an id made from the sender and the app, unregister succeeds.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
