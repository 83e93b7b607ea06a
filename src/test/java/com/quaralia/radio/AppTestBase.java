/*
 * Sets up every app test under Robolectric. Once per class the replacement servers start. Before
 * each test the app's static singletons, the request cache and the recorded push requests are
 * emptied, so the app starts like a new process. After each test the late image is removed and
 * both players are stopped. The static helpers act for the user and for the host: waitFor pumps
 * the main looper against the wall clock. The start helpers then chain launcher, splash, language
 * dialog and first screen through the intents each activity starts, so they must run in that
 * order.
 */
package com.quaralia.radio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.quaralia.android.sdk.app.PushUtilities;
import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.android.sdk.app.WorBase;
import com.quaralia.android.sdk.drawer.MenuDrawerItem;
import com.quaralia.android.sdk.fragment.LanguageDialog;
import com.quaralia.radio.alarm.AlarmManagerEn;
import com.quaralia.radio.application.StreamManager;
import com.quaralia.radio.application.QuaraliaApplication;
import com.quaralia.radio.data.model.Podcast;
import com.quaralia.radio.data.model.Wor;
import com.quaralia.radio.notification.QuaraliaNotification;
import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.ui.activities.SplashscreenMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.volley.manager.HttpImageLoader;
import fr.teltaria.volley.manager.RequestBuilder;
import replacements.PushServer;
import replacements.Replacements;

/**
 * Robolectric is the app's host: each test is a new process of the app (its singletons emptied
 * before the Application is created), against the replacements of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {

    @BeforeClass
    public static void startReplacements() throws Exception {
        // Runs once per test class, before any test, so every request the app makes finds the
        // replacements already running.
        Replacements.start();
    }

    @Before
    public void newProcess() throws Exception {
        // Any static field whose type is its own class is set to null, so the next get() of that
        // singleton starts over instead of carrying the previous test's state; static fields of
        // other types are left untouched.
        for (Class<?> type : new Class<?>[]{QuaraliaSdkApp.class, Wor.class, WorBase.class, StreamMainController.class,
                StreamManager.class, AlarmManagerEn.class, QuaraliaNotification.class, TagQuaraliaManager.class,
                PushUtilities.class, DeviceData.class, HttpImageLoader.class, QuaraliaApplication.class})
            for (Field field : type.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    // Needed for private holders; the loop reaches every declared field, whatever
                    // its visibility.
                    field.setAccessible(true);
                    field.set(null, null);
                }
        // RequestBuilder keeps a static map named cache; clearing its entries keeps what an
        // earlier test stored there from reaching this one.
        Field cache = RequestBuilder.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Push requests recorded by earlier tests are dropped, so HomePushTagsTest can count
        // received.size() from zero.
        PushServer.received.clear();
    }

    @After
    public void stopPlayers() throws Exception {
        // hostServesLateImage copies this file in; deleting it puts the host back to lacking the
        // image, so the next test sees the failure first again.
        Files.deleteIfExists(LATE_FILE);
        // A null get() means no Application instance was set during this test (newProcess cleared
        // the holder), so the players are not touched.
        if (QuaraliaApplication.get() == null) return;
        // Both players are stopped so no stream keeps playing into the next test.
        StreamMainController.get().stopStream();
        StreamManager.get().stopStream();
    }

    /**
     * Runs the main looper until the condition holds, while worker threads answer; its clock moves
     * on as the real one does.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The bound is 15 s of real time, not looper time; a condition still false after that
        // fails the test with the given description.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round advances the paused main looper by 10 ms and runs what falls due, then
            // sleeps 10 ms so worker threads can answer; looper time thus roughly follows the wall
            // clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The condition is checked only after the idle, so even one that is already true costs
            // one 10 ms step.
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked failure.
                throw new RuntimeException(e);
            }
        }
    }

    public static final String LATE_IMAGE = "http://www.radio-host.example/img/late.png";
    /**
     * The file under the stubs data directory (system property stubs.data, else stubs/data) at the
     * URL's host and path, which is where LATE_IMAGE is looked for.
     */
    static final Path LATE_FILE = Paths.get(System.getProperty("stubs.data", "stubs/data"), "www.radio-host.example/img/late.png");

    /**
     * The host gets the image it lacked until now.
     */
    public static void hostServesLateImage() throws Exception {
        // Copies cover-news.png from the same folder under the late name. Files.copy throws if the
        // target exists, so this works once per test, and stopPlayers deletes it afterwards.
        Files.copy(LATE_FILE.resolveSibling("cover-news.png"), LATE_FILE);
    }

    /**
     * Until the player's reading threads have all ended.
     */
    public static void waitStreamsEnded() {
        // Checks every live thread by name; the streams count as ended once none is named
        // aac-player.
        waitFor("the end of the streams", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("aac-player")));
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Whether the comScore stand-in logged an event with all these labels.
     */
    public static boolean tagged(String... labels) {
        // Each log line of the tag counts as one event, and all labels must be substrings of the
        // same line, so labels split across events do not match; with no labels, any logged event
        // matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("comScore")) {
            boolean all = true;
            for (String label : labels)
                all &= item.msg.contains(label);
            if (all)
                return true;
        }
        return false;
    }

    public static AlertDialog latestDialog() {
        // Any dialog shown earlier also satisfies this wait, which is why tests call
        // ShadowAlertDialog.reset() before expecting a new one.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the drawer item with this name, as a user does once the drawer is open.
     */
    public static void clickMenu(Activity activity, String name) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // The first item whose name equals the given one is clicked; if there is no such name, the
        // test fails.
        for (int position = 0; position < menu.getAdapter().getCount(); position++)
            if (name.equals(((MenuDrawerItem) menu.getAdapter().getItem(position)).name)) {
                // Goes through the list's item click listener, as a tap would; the drawer does not
                // need to be open.
                shadowOf(menu).performItemClick(position);
                return;
            }
        fail("no menu item " + name);
    }

    /**
     * The host's part: Robolectric's MediaPlayer plays the feed's episodes, each two minutes long.
     */
    public static void registerEpisodes() {
        // Needs the Application and its podcast feed to be loaded already; each episode's file URL
        // is registered with Robolectric's MediaPlayer as lasting EPISODE_MS, with no preparation
        // delay.
        for (Podcast podcast : QuaraliaApplication.get().getPodcasts().getPodcasts())
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(podcast.getLink_file()), new ShadowMediaPlayer.MediaInfo(EPISODE_MS, 0));
    }

    public static final int EPISODE_MS = 120000;

    public static Intent nextStarted(Activity activity) {
        // The wait only peeks and the return takes the intent off the queue, so repeated calls
        // hand back started intents one by one, in order.
        waitFor("an activity started by " + activity.getClass().getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static <A extends Activity> A start(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded from the intent's component name, so the intent must be
        // explicit; setup() then takes the activity through create, start and resume.
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The launcher, then the splash it hands over to.
     */
    public static FragmentActivity launchSplash() throws Exception {
        // the host's part: the device has an id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e2b7d4e61");
        // The launcher itself is not returned; only the intent it starts is used.
        SplashscreenMainActivity launcher = Robolectric.buildActivity(SplashscreenMainActivity.class).setup().get();
        return start(nextStarted(launcher));
    }

    /**
     * Picks a language in the dialog the splash shows, as a tap would.
     */
    public static void pickLanguage(FragmentActivity splash, int position) {
        // The position picks the row in the dialog's list; in these tests 0 gives English and 1
        // gives French.
        waitFor("the language dialog", () -> splash.getSupportFragmentManager().findFragmentByTag("LanguageDialog") != null);
        LanguageDialog dialog = (LanguageDialog) splash.getSupportFragmentManager().findFragmentByTag("LanguageDialog");
        ListView list = (ListView) dialog.getDialog().findViewById(android.R.id.list);
        assertNotNull(list);
        shadowOf(list).performItemClick(position);
    }

    /**
     * A first start up to the first screen, in the language at the given position.
     */
    public static <A extends Activity> A startFirstTime(int language) throws Exception {
        FragmentActivity splash = launchSplash();
        pickLanguage(splash, language);
        // The intent the splash starts after the choice leads to the first screen.
        return start(nextStarted(splash));
    }
}
