/*
 * Each test launches the app under Robolectric against the local replacement host and checks one
 * start-up path. These are the screen the splash opens from saved preferences, the languages and
 * wordings loaded after a pick, the offline and request-error dialogs, the timed close when no
 * language comes back, and the launch count behind the rating popup. State travels through
 * prefs(), QuaraliaApplication.get() and Wor.ding(), so a test that depends on a saved screen or
 * language writes the preferences before launching the splash.
 */
package com.quaralia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.fragment.LanguageDialog;
import com.quaralia.radio.application.Constant;
import com.quaralia.radio.application.QuaraliaApplication;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.data.model.RadioStream;
import com.quaralia.radio.data.model.Wor;
import com.quaralia.radio.ui.activities.DrawerActivity;
import com.quaralia.radio.ui.activities.MainActivityPortrait;
import com.quaralia.radio.ui.activities.MainActivityPortraitPodcast;
import com.quaralia.radio.ui.activities.SplashscreenActivity;
import com.quaralia.radio.ui.activities.SplashscreenPortraitActivity;
import com.quaralia.radio.utils.Utils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import com.android.volley.Request;
import fr.teltaria.volley.manager.QueryCallback;
import fr.teltaria.volley.manager.ResultInfo;

/**
 * Start-up, the language choice, the first screen and the rating popup.
 */
public class StartUpTest extends AppTestBase {

    @Test
    public void firstStartAsksTheLanguageThenOpensItsRadio() throws Exception {
        FragmentActivity splash = launchSplash();
        assertTrue(splash instanceof SplashscreenPortraitActivity);
        // Index 1 is Français in the served list, as the dialog test shows, so the checks below
        // expect the fr code and French wordings.
        pickLanguage(splash, 1);
        Intent first = nextStarted(splash);

        assertEquals(MainActivityPortrait.class.getName(), first.getComponent().getClassName());
        assertEquals(Constant.TYPE_PLAYER.RADIO, first.getSerializableExtra(Constant.INTENT_TYPE_PLAYER));
        // LANGUAGE keeps the chosen code, and LANGUAGE_LIST keeps the language list with its
        // names.
        assertEquals("fr", prefs().getString("LANGUAGE", null));
        assertTrue(prefs().getString("LANGUAGE_LIST", "").contains("Français"));
        // By the time the main screen is started, the wordings, the podcast list, the Eurovibes
        // stream and the podcast images are all loaded, and each is read back through its own
        // getter.
        assertEquals("Radio en direct", Wor.ding().menu.live);
        assertEquals("Culture", QuaraliaApplication.get().getPodcasts().getPodcasts().get(1).getName());
        assertTrue(QuaraliaApplication.get().getEurovibe().getEurovibesradio().endsWith("/live/eurovibes.aac"));
        assertTrue(QuaraliaApplication.get().getPodcastImages().getImage(QuaraliaApplication.get().getPodcasts().getPodcasts().get(0)).endsWith("/podcast-news.png"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void languageDialogListsTheLanguagesByName() throws Exception {
        FragmentActivity splash = launchSplash();
        waitFor("the language dialog", () -> splash.getSupportFragmentManager().findFragmentByTag("LanguageDialog") != null);
        LanguageDialog dialog = (LanguageDialog) splash.getSupportFragmentManager().findFragmentByTag("LanguageDialog");
        // Two languages in the served order; other tests pick by these indexes, 0 for English and
        // 1 for French.
        assertEquals(2, dialog.getAdapter().getCount());
        assertEquals("English", dialog.getAdapter().getTypedItem(0).getName());
        assertEquals("Français", dialog.getAdapter().getTypedItem(1).getName());
    }

    @Test
    public void secondStartReopensTheLastScreenWithoutDialog() throws Exception {
        // SCREEN_TYPE holds the enum name as a JSON string, hence the quotes. With LANGUAGE
        // already saved, the splash goes straight to that screen.
        prefs().edit().putString("LANGUAGE", "en").putString("SCREEN_TYPE", "\"EUROVIBES\"").commit();
        FragmentActivity splash = launchSplash();
        Intent first = nextStarted(splash);

        assertNull(splash.getSupportFragmentManager().findFragmentByTag("LanguageDialog"));
        assertEquals(MainActivityPortrait.class.getName(), first.getComponent().getClassName());
        assertEquals(Constant.TYPE_PLAYER.EUROVIBES, first.getSerializableExtra(Constant.INTENT_TYPE_PLAYER));
        assertEquals(DrawerActivity.INDEX_MENU_VIBE, first.getIntExtra(Constant.INTENT_MENU_POS, 0));
        assertEquals("Live radio", Wor.ding().menu.live);
    }

    @Test
    public void savedPodcastReopensOnlyWhileInTheFeed() throws Exception {
        Activity screen = startFirstTime(0);
        // The saved podcast is reopened only while its link_file is still in the served feed; the
        // second run below changes just that link.
        String feed = "{\"name\":\"Sport\",\"link_file\":\"http://podcasts.radio-host.example/files/en/sport-20261214.mp3\"}";
        prefs().edit().putString("SCREEN_TYPE", "\"PODCAST\"").putString("SCREEN_PODCAST", feed).commit();
        // Called on the running screen, so the saved screen is read again without going through a
        // splash.
        QuaraliaApplication.get().openFirstScreen(screen);
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // second start.
        Intent kept = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivityPortraitPodcast.class.getName(), kept.getComponent().getClassName());

        prefs().edit().putString("SCREEN_TYPE", "\"PODCAST\"").putString("SCREEN_PODCAST", feed.replace("sport-20261214", "sport-20251214")).commit();
        QuaraliaApplication.get().openFirstScreen(screen);
        Intent gone = shadowOf(screen).getNextStartedActivity();
        // A link that is no longer in the feed falls back to the live radio screen.
        assertEquals(MainActivityPortrait.class.getName(), gone.getComponent().getClassName());
        assertEquals(Constant.TYPE_PLAYER.RADIO, gone.getSerializableExtra(Constant.INTENT_TYPE_PLAYER));
    }

    @Test
    public void offlineShowsTheNoConnectionDialogAndOkClosesTheSplash() throws Exception {
        // English is saved, so the wordings loaded later are English and the second splash's title
        // is "No connection".
        prefs().edit().putString("LANGUAGE", "en").commit();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FragmentActivity splash = launchSplash();
        AlertDialog dialog = latestDialog();
        // wordings not loaded yet: the bundled strings
        assertEquals(splash.getString(R.string.dialog_lang_error_title), shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());

        // the dialog loaded the wordings for later: the next splash shows the offline wording
        waitFor("the wordings", () -> Wor.ding().isLoaded());
        // Forgets the dialogs shown so far, so the title checked next comes from a dialog the new
        // splash opens; the network is still off for it.
        ShadowAlertDialog.reset();
        start(new Intent(splash, SplashscreenPortraitActivity.class));
        assertEquals("No connection", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void failedRequestShowsTheErrorDialogThatClosesTheSplash() throws Exception {
        FragmentActivity splash = launchSplash();
        waitFor("the languages", () -> QuaraliaSdkApp.get().getAvailableLanguages() != null);
        ((Language) QuaraliaSdkApp.get().getAvailableLanguages().get(0)).tradsfile = "http://www.radio-host.example/wordings/none.json";
        // Language 0's wording file now points to a path that is not served, so the request for
        // this pick fails and the error dialog opens.
        pickLanguage(splash, 0);
        // Cleared after the pick, so a dialog shown before it cannot be taken for the error
        // dialog.
        ShadowAlertDialog.reset();
        AlertDialog dialog = latestDialog();
        assertEquals(splash.getString(R.string.dialog_lang_error_msg), shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void splashWithoutLanguageClosesAfterTwoAndAHalfSeconds() throws Exception {
        FragmentActivity splash = launchSplash();
        waitFor("the language dialog", () -> splash.getSupportFragmentManager().findFragmentByTag("LanguageDialog") != null);
        // The callback is read by its field name through reflection, so renaming that field breaks
        // this test at getDeclaredField.
        Field callback = SplashscreenActivity.class.getDeclaredField("languagesQueryCallback");
        callback.setAccessible(true);
        // An answer with an empty langdata array: a successful request that offers no language.
        RadioStream empty = new Gson().fromJson("{\"langdata\":[]}", RadioStream.class);
        ((QueryCallback<RadioStream, Void>) callback.get(splash)).onQueryFinished(0,
                new ResultInfo(ResultInfo.CODE_QUERY.SUCCESS, 200, Request.STATUS_RESULT.single), empty, null);
        // Virtual time on the main looper. At 2400 ms the splash is still open and at 2600 ms it
        // has finished, so the close falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void ratingPopupOnTheFirstScreenRatesOnTheMarket() throws Exception {
        RuntimeEnvironment.getApplication();
        // One launch short of RATE_LAUNCHES: the launch counted by this first screen reaches it
        // and shows the popup.
        prefs().edit().putInt("RATE_COUNT", Utils.RATE_LAUNCHES - 1).commit();
        Activity screen = startFirstTime(0);
        AlertDialog popup = latestDialog();
        assertEquals("Do you like Quaralia Radio?", shadowOf(popup).getTitle().toString());
        assertTrue(tagged("event=show-popup-rating"));
        click(popup, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the store page of the app's package through a market: URI.
        assertEquals("market://details?id=com.quaralia.radio", shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(tagged("event=app-rating-yes"));
    }

    @Test
    public void ratingRuleCountsLaunchesLaterAsksAgainNeverStops() throws Exception {
        Activity screen = startFirstTime(0);
        ShadowAlertDialog.reset();
        // the first screen counted one launch
        for (int launch = 2; launch < Utils.RATE_LAUNCHES; launch++)
            Utils.checkNotationPopUp(screen);
        // The loop covered launches 2 up to RATE_LAUNCHES - 1, all under the threshold. With a
        // threshold of 5, calls 2, 3 and 4 show nothing, and the next call is the fifth, which
        // shows the popup.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Utils.checkNotationPopUp(screen);
        // Later restarts the count, so the next loop starts at 1 and again only the
        // RATE_LAUNCHES-th call shows the popup.
        click(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(tagged("event=app-rating-later"));

        ShadowAlertDialog.reset();
        for (int launch = 1; launch < Utils.RATE_LAUNCHES; launch++)
            Utils.checkNotationPopUp(screen);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Utils.checkNotationPopUp(screen);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(tagged("event=app-rating-no"));

        ShadowAlertDialog.reset();
        for (int launch = 0; launch < 2 * Utils.RATE_LAUNCHES; launch++)
            Utils.checkNotationPopUp(screen);
        // After No, twice the threshold of further launches shows nothing, so the popup has
        // stopped for good.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
