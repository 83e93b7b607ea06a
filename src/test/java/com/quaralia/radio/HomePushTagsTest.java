/*
 * Tests the home player screen, push registration and the analytics events. The home helpers run
 * the real start-up through splash and language choice, take the first screen's intent off the
 * queue without starting it, then build HomeActivity directly, so every test meets a loaded
 * language, wordings and a live stream. Player state is read through StreamManager, in one helper
 * through its private isPlaying field. Analytics checks go through the log with tagged. Push
 * checks count the requests in PushServer.received, which newProcess empties before each test.
 */
package com.quaralia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quaralia.android.sdk.app.PushUtilities;
import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.application.StreamManager;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.ui.activities.HomeActivity;
import com.quaralia.radio.ui.activities.SplashscreenActivity;
import com.quaralia.radio.ui.views.AppImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import replacements.PushServer;

/**
 * The home player, push registration and the analytics tags.
 */
public class HomePushTagsTest extends AppTestBase {

    /**
     * Start-up up to the first screen's opening (language, wordings, podcasts), then the home
     * player as its own screen.
     */
    static Activity home() throws Exception {
        // Only the built activity is returned; tests that must drive its lifecycle use
        // homeController.
        return homeController().get();
    }

    static org.robolectric.android.controller.ActivityController<HomeActivity> homeController() throws Exception {
        FragmentActivity splash = launchSplash();
        pickLanguage(splash, 0);
        // The first screen's intent is consumed but never started.
        nextStarted(splash);
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean streamPlaying() {
        try {
            // Reads the private isPlaying field of the current StreamManager directly, not through
            // its isPlaying() method; reflection errors become unchecked.
            java.lang.reflect.Field playing = StreamManager.class.getDeclaredField("isPlaying");
            playing.setAccessible(true);
            return playing.getBoolean(StreamManager.get());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static long logs(String tag, String message) {
        // Counts the log lines of the tag whose message equals the text exactly.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
    }

    @Test
    public void homePlayerPlaysTheRadioWithNowNextCoverAndToggles() throws Exception {
        Activity screen = home();
        View play = screen.findViewById(R.id.btn_play);
        // While playing, the button is enabled and not selected; being selected marks the stopped
        // state, as the stop below shows.
        waitFor("the radio", () -> StreamManager.get().isPlaying() && play.isEnabled() && !play.isSelected());
        waitFor("now and next", () -> text(screen, R.id.prog_now_txt).length() > 0);
        assertEquals("NOW:", text(screen, R.id.prog_now));
        assertEquals("NEXT:", text(screen, R.id.prog_next));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_prog).getVisibility());
        AppImageView cover = (AppImageView) screen.findViewById(R.id.image_prog);
        ImageView background = (ImageView) screen.findViewById(R.id.bg_image);
        // The cover gets its URL and the background a BitmapDrawable, the blurred cover, once both
        // are loaded.
        waitFor("the blurred cover", () -> cover.getCurrentUrl() != null && background.getDrawable() instanceof BitmapDrawable);
        assertTrue(cover.getCurrentUrl().contains("/img/cover-"));
        assertTrue(tagged("start", "event=foreground"));
        assertTrue(tagged("page=main-radio-android-en", "cnts=home"));

        // now and next again every 15 s while playing, not once stopped
        String now = text(screen, R.id.prog_now_txt);
        ((TextView) screen.findViewById(R.id.prog_now_txt)).setText("-");
        // With the text blanked by hand, exactly 15 s of looper time must bring the poll that
        // writes the same programme back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor("the next poll", () -> text(screen, R.id.prog_now_txt).equals(now));

        play.performClick();
        waitFor("the stop", () -> !StreamManager.get().isPlaying() && play.isEnabled() && play.isSelected());
        ((TextView) screen.findViewById(R.id.prog_now_txt)).setText("-");
        // 31 s covers two poll periods; the field staying blank shows that polling ended with the
        // stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("-", text(screen, R.id.prog_now_txt));
        play.performClick();
        // disabled until the player answers
        assertFalse(play.isEnabled());
        waitFor("the radio again", () -> StreamManager.get().isPlaying() && play.isEnabled());
    }

    @Test
    public void onAirOfOneProgrammeWithoutNext() throws Exception {
        Activity screen = home();
        waitFor("the radio and its programme", () -> StreamManager.get().isPlaying() && text(screen, R.id.prog_now_txt).length() > 0);
        ((Language) QuaraliaSdkApp.get().getLanguage()).onair = "http://www.radio-host.example/onair/single.xml";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppImageView cover = (AppImageView) screen.findViewById(R.id.image_prog);
        waitFor("its cover", () -> "http://www.radio-host.example/img/cover-vibes.png".equals(cover.getCurrentUrl()));
        // Reads the playing notification's layout through RadioScreenTest's notificationView
        // helper.
        assertEquals("Late Show", ((TextView) RadioScreenTest.notificationView(false).findViewById(R.id.programme)).getText().toString());
    }

    @Test
    public void radioPlaysOnAfterTheHomePlayerClosedUntilItsStreamEnds() throws Exception {
        org.robolectric.android.controller.ActivityController<HomeActivity> home = homeController();
        waitFor("the radio", () -> streamPlaying());
        // The home screen goes through pause, stop and destroy, while the stream is left to the
        // player.
        home.pause().stop().destroy();

        // a call rings and ends: the radio starts again, on a stream that ends
        ((Language) QuaraliaSdkApp.get().getLanguage()).radio = "http://www.radio-host.example/jingle.aac";
        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        // Ringing then idle is the whole call; on idle the radio starts again on the swapped URL.
        phone.setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
        waitStreamsEnded();
        // Once the reading threads are gone, isPlaying is false again; the field is read directly
        // since no home screen exists.
        assertFalse(streamPlaying());
    }

    @Test
    public void homeVolumeBarKeysAndSilencePopup() throws Exception {
        Activity screen = home();
        waitFor("the radio", () -> StreamManager.get().isPlaying());
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seek_sound);
        bar.setProgress(2);
        // The bar sets the music stream volume directly; the volume key event then syncs the bar
        // back from the system value, 6.
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(6, bar.getProgress());

        // With the volume at 0 and the radio stopped, pressing play shows the Volume off popup;
        // reset() drops earlier dialogs so latestDialog waits for this one.
        bar.setProgress(0);
        screen.findViewById(R.id.btn_play).performClick();
        waitFor("the stop", () -> !StreamManager.get().isPlaying() && screen.findViewById(R.id.btn_play).isEnabled());
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.btn_play).performClick();
        AlertDialog popup = latestDialog();
        assertEquals("Volume off", shadowOf(popup).getTitle().toString());
        assertEquals("The sound is off: turn the volume up to hear the radio.", shadowOf(popup).getMessage().toString());
        // The popup does not hold play back: the radio starts anyway.
        waitFor("the radio", () -> StreamManager.get().isPlaying());
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void bannerNoFillWalksTheSizesAndTheInterstitialLoadsOncePerSplash() throws Exception {
        Activity screen = home();
        // With no fill on every try, four failures logged means the banner has tried each of its
        // sizes once.
        waitFor("the banner's last size", () -> logs("HomeActivity", "onAdBannerFailedToLoad") == 4);
        ViewGroup banner = (ViewGroup) screen.findViewById(R.id.adViewBanner);
        // Only one AdView is left in the container after all tries, so each new size replaced the
        // previous one.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Another second of looper time brings no fifth try, so the walk ends after the last size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, logs("HomeActivity", "onAdBannerFailedToLoad"));
        // canLaunchAd is a static boolean, not a self-typed holder, so newProcess does not reset
        // it between tests.
        assertFalse(SplashscreenActivity.canLaunchAd);
    }

    @Test
    public void streamErrorShowsTheNoConnectionDialog() throws Exception {
        FragmentActivity splash = launchSplash();
        pickLanguage(splash, 0);
        nextStarted(splash);
        ((Language) QuaraliaSdkApp.get().getLanguage()).radio = "http://www.radio-host.example/live/none.aac";
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("the no-connection dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "No connection".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertFalse(StreamManager.get().isPlaying());
    }

    @Test
    public void pushRegistersAtStartAndAgainInTheChosenLanguage() throws Exception {
        FragmentActivity splash = launchSplash();
        // The splash registers once by itself before any language is chosen.
        waitFor("the registration", () -> PushServer.received.size() == 1);
        List<String> values = PushServer.received.get(0);
        // The values keep a fixed order: package, app version 32, the ANDROID_ID set by
        // launchSplash, registration id, maker_model, SDK level, two fixed values, the three push
        // switches at 8 to 10, and the language at 11.
        assertEquals(List.of("com.quaralia.radio", "32", "5f3a9c0e2b7d4e61", "gcm-318574925317-com.quaralia.radio",
                android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL, String.valueOf(android.os.Build.VERSION.SDK_INT),
                "NULL", "", "enabled", "enabled", "enabled", "en"), values);
        // The registration id and the app version it was made for are kept in the QuaraliaSdkApp
        // preferences.
        SharedPreferences gcm = RuntimeEnvironment.getApplication().getSharedPreferences("QuaraliaSdkApp", Context.MODE_PRIVATE);
        assertEquals("gcm-318574925317-com.quaralia.radio", gcm.getString(PushUtilities.PROPERTY_REG_ID, null));
        assertEquals(32, gcm.getInt("appVersion", 0));

        pickLanguage(splash, 1);
        waitFor("the registration in French", () -> PushServer.received.size() == 2);
        // Choosing French sends a second registration whose index 11 is fr.
        assertEquals("fr", PushServer.received.get(1).get(11));

        PushUtilities.get().unregisterPush(RuntimeEnvironment.getApplication());
        waitFor("the unregistration", () -> PushServer.received.size() == 3);
        // Unregistering sends a third request with the three switches at 8 to 10 set to disabled;
        // pushIsEnable reports false afterwards.
        assertEquals(List.of("disabled", "disabled", "disabled"), PushServer.received.get(2).subList(8, 11));
        assertFalse(PushUtilities.get().pushIsEnable(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void idOfAnotherAppVersionCountsAsNone() throws Exception {
        FragmentActivity splash = launchSplash();
        waitFor("the registration", () -> PushServer.received.size() == 1);
        SharedPreferences gcm = RuntimeEnvironment.getApplication().getSharedPreferences("QuaraliaSdkApp", Context.MODE_PRIVATE);
        PushUtilities.get().registerPush(RuntimeEnvironment.getApplication());
        // With an id stored for this app version, registerPush sends nothing; a second of looper
        // time shows that no request followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, PushServer.received.size());

        // commit(), not apply(), so version 31 is written before the checks. A stored id for
        // another version counts as none: pushIsEnable is false, and registerPush sends a new
        // request and stores 32 again.
        gcm.edit().putInt("appVersion", 31).commit();
        assertFalse(PushUtilities.get().pushIsEnable(RuntimeEnvironment.getApplication()));
        PushUtilities.get().registerPush(RuntimeEnvironment.getApplication());
        waitFor("a new registration", () -> PushServer.received.size() == 2);
        assertEquals(32, gcm.getInt("appVersion", 0));
    }

    @Test
    public void screensAndPlayersTagWithTheirLabels() throws Exception {
        startFirstTime(1);
        // startFirstTime(1) picks French, yet the splash and language pages are tagged en because
        // they are sent before the choice.
        assertTrue(tagged("view", "page=splash-radio-android-en", "cnts=page", "srvn=radio", "srvt=app", "lng=en"));
        assertTrue(tagged("view", "page=language-radio-android-en"));
        assertTrue(tagged("hidden", "event=language-changed"));
        TagQuaraliaManager.get().sendPagePodcast("Culture");
        // The page name is built from the lower-cased podcast name in the new language fr, with
        // the theme in thm.
        assertTrue(tagged("view", "page=podcastculture-radio-android-fr", "thm=culture", "cnts=home", "cnt=txt"));
        TagQuaraliaManager.get().sendPagePodcast(null);
        assertTrue(tagged("view", "page=podcast-radio-android-fr", "thm=}"));
    }

    @Test
    public void streamLabelsFollowTheKindOfStream() throws Exception {
        startFirstTime(0);
        TagQuaraliaManager tags = TagQuaraliaManager.get();
        tags.sendPlayEvent(false, 0, false, true, "News");
        // After each event the labels are read back from getStreamSense(null).
        HashMap<String, String> labels = tags.getStreamSense(null).getLabels();
        assertEquals("stream", labels.get("cnt"));
        assertEquals("aod", labels.get("cnts"));
        assertEquals("news", labels.get("thm"));

        // A pause with the third flag set and the fourth clear switches cnts to live and drops thm
        // and page.
        tags.sendPauseEvent(false, 0, true, false, null);
        labels = tags.getStreamSense(null).getLabels();
        assertEquals("live", labels.get("cnts"));
        assertNull(labels.get("thm"));
        assertNull(labels.get("page"));

        tags.sendPlayEvent(false, 0, false, true, null);
        // A buffer event with both of these flags clear sets cnt to txt.
        tags.sendBufferEvent(false, 0, false, false, null);
        labels = tags.getStreamSense(null).getLabels();
        assertEquals("txt", labels.get("cnt"));
        // cnts stays what the podcast left
        assertEquals("aod", labels.get("cnts"));
        assertNull(labels.get("thm"));

        // sendStopVideo with the first flag set puts cnt back to stream and cnts to live, and logs
        // a stream END event carrying those labels.
        tags.sendStopVideo(true, 0, false, false, null);
        labels = tags.getStreamSense(null).getLabels();
        assertEquals("stream", labels.get("cnt"));
        assertEquals("live", labels.get("cnts"));
        assertTrue(tagged("stream END", "cnt=stream", "cnts=live"));
    }
}
