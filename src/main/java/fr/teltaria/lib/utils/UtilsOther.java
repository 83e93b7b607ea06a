/*
 * Opens URLs in the app that handles them and hands out random ints from one shared generator.
 */
package fr.teltaria.lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Random;

public class UtilsOther {

    private static final Random random = new Random();

    /**
     * Opens the link in the app that handles it, usually the browser.
     */
    public static void openUrlLink(Activity activity, String url) {
        // startActivity throws ActivityNotFoundException when no app handles the URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static int getRandomInt() {
        // Any int, negatives included.
        return random.nextInt();
    }
}
