// Stand-in for the app's fork of Volley (stubs/, see README): its debug log switch.
package com.android.volley;

public class VolleyLog {

    public static boolean DEBUG = false;

    public static void forceLog(boolean enabled) {
        DEBUG = enabled;
    }
}
