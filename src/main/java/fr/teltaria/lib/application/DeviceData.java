/*
 * Holds screen and memory facts for the whole process in a lazily created singleton. init stores
 * the application context and the debug flag, then reinit reads the display metrics. Every other
 * call reads those fields or uses the stored context, so it depends on init having run first.
 * Sizes are in pixels and change only when reinit runs again.
 */
package fr.teltaria.lib.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Process-wide facts about the device: screen size and density, tablet flag, memory class, and the
 * app's default preferences. init must run once, from the Application, before any other call.
 */
public class DeviceData {

    /**
     * Static and public; init overwrites it with the flag it is given.
     */
    public static boolean DEBUG = false;

    /**
     * Memory class of the device, from the smallest to the largest.
     */
    public enum RAM_POWER {VERY_LOW, LOW, MEDIUM, LARGE, DO_ANYTHING}

    private static DeviceData instance;

    private Context context;
    private int deviceWidth;
    private int deviceHeight;
    private float scaleDensity;
    private boolean tablet;

    public static DeviceData get() {
        // Created on first use, but init still has to be called on that instance.
        if (instance == null)
            instance = new DeviceData();
        return instance;
    }

    public void init(Context context, boolean debug) {
        // Keeps the application context rather than the context given, so no activity is held for
        // the life of the process.
        this.context = context.getApplicationContext();
        DEBUG = debug;
        reinit();
    }

    /**
     * Reads the screen again, for example after a configuration change.
     */
    public void reinit() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel sizes in the orientation current at the last reinit.
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;
        scaleDensity = metrics.density;
        // the same rule as the layout-sw600dp resources
        tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        // Fetched through the stored context on each call; Utils keeps the rating popup's state in
        // these preferences.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getSdk() {
        return Build.VERSION.SDK_INT;
    }

    public boolean isTablet() {
        return tablet;
    }

    public int dipToPixels(float dip) {
        // The cast rounds down: 10 dp at density 1.5 gives 15 pixels, and 1 dp gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public float getScaleDensity() {
        return scaleDensity;
    }

    public int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        // Resolved from the activity's theme, so a theme with its own bar size gives its own
        // height. The result is 0 when the theme lacks the attribute.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        return 0;
    }

    /**
     * From the memory class in MB that the system gives each app.
     */
    public RAM_POWER getRamPower() {
        // The per-app heap limit in MB.
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The ranges are: under 32 VERY_LOW, 32 to 63 LOW, 64 to 127 MEDIUM, 128 to 255 LARGE, and
        // 256 or more DO_ANYTHING. For example, 96 gives MEDIUM.
        if (memoryClass < 32)
            return RAM_POWER.VERY_LOW;
        if (memoryClass < 64)
            return RAM_POWER.LOW;
        if (memoryClass < 128)
            return RAM_POWER.MEDIUM;
        if (memoryClass < 256)
            return RAM_POWER.LARGE;
        return RAM_POWER.DO_ANYTHING;
    }
}
