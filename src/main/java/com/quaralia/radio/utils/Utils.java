/*
 * Static helpers for the screens: network and volume checks, the error and offline dialogs, the
 * rating popup and a two-pass box blur with cached results. The rating popup keeps its count and
 * its done flag in DeviceData's default preferences, so they survive across launches.
 * DeviceData.init must therefore have run before checkNotationPopUp.
 */
package com.quaralia.radio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.R;
import com.quaralia.radio.data.model.Wor;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.lib.utils.UtilsView;

/**
 * Connection, dialogs, volume, rating popup and blur helpers shared by the screens.
 */
public class Utils {

	/**
	 * The rating popup shows once every RATE_LAUNCHES calls of checkNotationPopUp, until the user
	 * rates the app or answers never.
	 */
	public static final int RATE_LAUNCHES = 5;
	private static final String PREF_RATE_COUNT = "RATE_COUNT";
	private static final String PREF_RATE_DONE = "RATE_DONE";

	/**
	 * True only when an active network exists and reports itself connected; with no active network
	 * the result is false.
	 */
	public static boolean hasAnActiveConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean volumeIsEnable(Context context) {
		// Only the music stream's volume counts; zero means muted.
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
	}

	/**
	 * Counts this launch and shows the RATEME popup when the count reaches RATE_LAUNCHES. Rate, which
	 * opens the market page, and never end the popup for good; later starts the count again.
	 */
	public static void checkNotationPopUp(final Activity activity) {
		final SharedPreferences prefs = DeviceData.get().getPreferences();
		// Once the user has rated or answered never, both the popup and its counting stop for
		// good.
		if (prefs.getBoolean(PREF_RATE_DONE, false))
			return;
		int count = prefs.getInt(PREF_RATE_COUNT, 0) + 1;
		// Stored before the check, so every call counts even when no popup shows. Example: calls
		// one to four store 1 to 4 and return; the fifth call stores 5 and shows the popup.
		prefs.edit().putInt(PREF_RATE_COUNT, count).apply();
		if (count < RATE_LAUNCHES)
			return;

		// The popup's texts come from the loaded wording, not from string resources.
		final Wor.RATEME rateme = Wor.ding().rateme;
		new AlertDialog.Builder(activity).setTitle(rateme.title).setMessage(rateme.description)
			.setPositiveButton(rateme.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(PREF_RATE_DONE, true).apply();
					TagQuaraliaManager.get().sendRateYes();
					UtilsView.openMyMarketPage(activity);
				}
			})
			.setNeutralButton(rateme.later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Later starts a new round of RATE_LAUNCHES calls.
					prefs.edit().putInt(PREF_RATE_COUNT, 0).apply();
					TagQuaraliaManager.get().sendRateLater();
				}
			})
			.setNegativeButton(rateme.never, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(PREF_RATE_DONE, true).apply();
					TagQuaraliaManager.get().sendRateNo();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Cancelling changes no preference, so the count stays at 5 or more. The very next
				// call stores 6 and shows the popup again.
				public void onCancel(DialogInterface dialog) {
					TagQuaraliaManager.get().sendRateClose();
				}
			})
			.show();
		// Reported as shown once the dialog is up, whatever the answer turns out to be.
		TagQuaraliaManager.get().sendRateShow();
	}

	/**
	 * Tells that a request or the player failed; with finishOnOk, OK also closes the activity.
	 */
	public static void displayRequestErrorDialog(final Activity activity, final boolean finishOnOk) {
		// When OK finishes the activity the dialog cannot be cancelled, so OK is the only way out.
		new AlertDialog.Builder(activity).setCancelable(!finishOnOk)
			.setTitle(R.string.dialog_lang_error_title).setMessage(R.string.dialog_lang_error_msg)
			.setPositiveButton(R.string.dialog_lang_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (finishOnOk)
						activity.finish();
				}
			}).show();
	}

	/**
	 * The offline wording when loaded, else the bundled strings; OK runs actionOnDialogClose when
	 * given.
	 */
	public static void showNoConnectionDialog(Activity activity, final Runnable actionOnDialogClose) {
		// Not cancelable, so every way out goes through OK, which runs the action when one is
		// given.
		new AlertDialog.Builder(activity).setCancelable(false)
			.setTitle(Wor.ding().getOfflineTitle(activity)).setMessage(Wor.ding().getOfflineDescription(activity))
			.setPositiveButton(R.string.dialog_lang_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (actionOnDialogClose != null)
						actionOnDialogClose.run();
				}
			}).show();
		// Reported each time the dialog is shown.
		TagQuaraliaManager.get().sendNoConnection();
	}

	/**
	 * A box blur of the given radius, run twice, on a copy of the bitmap. Results are kept in
	 * BlurCacheMap by source bitmap and radius.
	 */
	public static Bitmap fastblur(Bitmap source, int radius) {
		// The identity hash goes in the high bits and the radius's low 8 bits below it. One source
		// blurred with radius 4 and with radius 8 therefore gives two entries. The same bitmap and
		// radius return the cached instance, which all callers then share.
		Long key = ((long) System.identityHashCode(source) << 8) | (radius & 0xff);
		Bitmap cached = BlurCacheMap.get().get(key);
		if (cached != null)
			return cached;

		int w = source.getWidth(), h = source.getHeight();
		int[] pixels = new int[w * h];
		// Reads the pixels as packed ARGB ints, row by row, w per row.
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each pass blurs the rows and then the columns; the second pass repeats both on the
		// result of the first.
		for (int pass = 0; pass < 2; pass++) {
			pixels = blurLine(pixels, w, h, radius, true);
			pixels = blurLine(pixels, w, h, radius, false);
		}
		// A mutable ARGB_8888 copy, so setPixels can write into it while the source stays as it
		// was.
		Bitmap blurred = source.copy(Bitmap.Config.ARGB_8888, true);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		BlurCacheMap.get().put(key, blurred);
		return blurred;
	}

	/**
	 * One pass of a box blur along the rows (horizontal) or the columns, each channel averaged
	 * over the 2 * radius + 1 pixels around, clamped at the edges.
	 */
	private static int[] blurLine(int[] in, int w, int h, int radius, boolean horizontal) {
		int[] out = new int[in.length];
		// lines is the number of rows or columns to walk, and length is the number of pixels in
		// each.
		int lines = horizontal ? h : w, length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is cut at the edges, and n counts only the pixels inside it. With
				// length 5 and radius 2, i = 0 averages pixels 0 to 2, so n = 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
					// Horizontal passes read along row line at line * w + k. Vertical passes step
					// by w down column line.
					int c = in[horizontal ? line * w + k : k * w + line];
					// The unsigned shift keeps a high alpha from reading as negative.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				// Integer division rounds each channel's average down before it is packed back.
				out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
