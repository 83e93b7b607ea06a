/*
 * Opens an installed app, or else its market page through a market link.
 */
package fr.teltaria.lib.utils;

import android.app.Activity;
import android.content.Intent;

public class UtilsView {

    public static void openMyMarketPage(Activity activity) {
        openMarketPage(activity, activity.getPackageName());
    }

    /**
     * Opens the installed app, or its market page when it is not installed.
     */
    public static void installOrOpenApp(Activity activity, String packageName) {
        // null when the package is not installed or has no launcher activity.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null)
            activity.startActivity(launch);
        else
            openMarketPage(activity, packageName);
    }

    private static void openMarketPage(Activity activity, String packageName) {
        // Goes through openUrlLink, so an app that handles market links must be present.
        UtilsOther.openUrlLink(activity, "market://details?id=" + packageName);
    }
}
