/*
 * Tests the navigation drawer: which items it lists and in what order, how each kind of row looks
 * and reacts, and the pages and intents its items open. The helpers read the menu's adapter
 * directly, so rows are found by name without scrolling or opening the drawer. openDrawer taps
 * home, then draws frames until the drawer reports open, because the slide moves on while frames
 * are drawn. Most tests start the app fresh in English with startFirstTime(0) and follow each
 * click through nextStarted and start.
 */
package com.quaralia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.android.sdk.activity.WebViewActivity;
import com.quaralia.android.sdk.drawer.MenuDrawerItem;
import com.quaralia.radio.application.Constant;
import com.quaralia.radio.data.model.Wor;
import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.ui.activities.MainActivityPortrait;
import com.quaralia.radio.ui.activities.SplashscreenPortraitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer menu, the about page and the language change from the drawer.
 */
public class DrawerTest extends AppTestBase {

    static ListView menu(Activity screen) {
        return (ListView) screen.findViewById(R.id.menu_list);
    }

    static List<MenuDrawerItem> items(Activity screen) {
        List<MenuDrawerItem> items = new ArrayList<>();
        // Every adapter item is returned in adapter order, category rows included.
        for (int i = 0; i < menu(screen).getAdapter().getCount(); i++)
            items.add((MenuDrawerItem) menu(screen).getAdapter().getItem(i));
        return items;
    }

    static View row(Activity screen, String name) {
        List<MenuDrawerItem> items = items(screen);
        for (int i = 0; i < items.size(); i++)
            if (name.equals(items.get(i).name))
                return menu(screen).getAdapter().getView(i, null, menu(screen));
        throw new AssertionError(name);
    }

    /**
     * The host draws frames while the drawer slides.
     */
    static void slide(Activity screen, String what, java.util.function.BooleanSupplier done) {
        // A 10x10 bitmap is enough, since only the draw pass matters and not the pixels.
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        waitFor(what, () -> {
            // Drawing on each round lets the drawer's animation advance before done is checked.
            screen.getWindow().getDecorView().draw(canvas);
            return done.getAsBoolean();
        });
    }

    static DrawerLayout openDrawer(Activity screen) {
        // The home button arrives as the options item android.R.id.home.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer);
        slide(screen, "the open drawer", () -> drawer.isDrawerOpen(Gravity.START));
        return drawer;
    }

    @Test
    public void homeButtonOpensTheDrawerWithTheMenusInOrder() throws Exception {
        Activity screen = startFirstTime(0);
        // any other options item leaves the drawer alone
        shadowOf(screen).clickMenuItem(R.id.menu_list);
        // No menu-used event is logged until the drawer opens; opening it logs one.
        assertFalse(tagged("event=menu-used"));
        openDrawer(screen);
        assertTrue(tagged("event=menu-used"));
        List<String> names = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (MenuDrawerItem item : items(screen)) {
            names.add(item.name);
            ids.add(item.menuId);
        }
        // Category rows (Live, Podcasts, Settings, About, Our apps) are adapter items too, placed
        // ahead of their entries.
        assertEquals(List.of("Live", "Live radio", "Eurovibes", "Podcasts", "News", "Sport", "Business", "Hi-Tech",
                "Settings", "Language", "About", "About Quaralia", "Recommend the app", "Rate the app", "Privacy policy",
                "Our apps", "Quaralia News", "Quaralia Weather"), names);
        // Live and Podcasts both carry 100, so a menuId does not single out a row; the helpers
        // search by name for that reason.
        assertEquals(List.of(100, 101, 102, 100, 103, 104, 105, 106, 1, 2, 4, 5, 6, 7, 8, 9, 21, 22), ids);

        View sport = row(screen, "Sport");
        // Podcast rows carry a subtext, compared exactly with the text the served data gives.
        assertEquals("14/12/26 - 12:30", ((TextView) sport.findViewById(R.id.subtext)).getText().toString());
        View app = row(screen, "Quaralia News");
        assertEquals("http://www.radio-host.example/img/app-news.png",
                ((com.quaralia.android.sdk.view.MenuImageView) app.findViewById(R.id.image)).getCurrentUrl());
        // The app row shows the download icon, checked by the resource it was created from; at
        // this point the test's package manager has no such app installed.
        assertEquals(R.drawable.ic_download, shadowOf(((android.widget.ImageView) app.findViewById(R.id.image_info)).getDrawable()).getCreatedFromResId());
        // The selected row marks the current screen; startFirstTime lands on the live radio.
        assertTrue(((TextView) row(screen, "Live radio").findViewById(R.id.text)).isSelected());
        assertFalse(((TextView) row(screen, "Eurovibes").findViewById(R.id.text)).isSelected());
    }

    @Test
    public void appIconLoadsAgainAfterAFailure() throws Exception {
        // The image view is built on its own with the application context, with no activity around
        // it.
        com.quaralia.android.sdk.view.MenuImageView icon = new com.quaralia.android.sdk.view.MenuImageView(RuntimeEnvironment.getApplication());
        List<Bitmap> loaded = new ArrayList<>();
        icon.setImageViewListener((bitmap, status) -> loaded.add(bitmap));
        icon.loadImage(LATE_IMAGE, icon.getContext());
        // The first load fails because the late file does not exist yet, and a failed load leaves
        // getCurrentUrl null.
        waitFor("the failure", () -> icon.getCurrentUrl() == null);
        hostServesLateImage();
        // The same URL is requested again; a bitmap must arrive this time, so the earlier failure
        // was not remembered for that URL.
        icon.loadImage(LATE_IMAGE, icon.getContext());
        // size() == 1 together with a non-null bitmap shows that the failure itself never called
        // the listener.
        waitFor("the icon", () -> loaded.size() == 1 && loaded.get(0) != null);
    }

    @Test
    public void categoryRowsAreUpperCaseAndDoNothing() throws Exception {
        Activity screen = startFirstTime(0);
        DrawerLayout drawer = openDrawer(screen);
        View category = row(screen, "Podcasts");
        assertEquals("PODCASTS", ((TextView) category.findViewById(R.id.text)).getText().toString());
        // performClick returns false when no click listener ran, so the category row reacts to
        // nothing and the drawer stays open.
        assertFalse(category.performClick());
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void liveAndEurovibesOpenTheirScreensClosingTheDrawer() throws Exception {
        Activity screen = startFirstTime(0);
        DrawerLayout drawer = openDrawer(screen);
        clickMenu(screen, "Eurovibes");
        // The drawer has to finish closing before the new screen's intent is checked.
        slide(screen, "the closed drawer", () -> !drawer.isDrawerOpen(Gravity.START));
        Intent eurovibes = nextStarted(screen);
        // Eurovibes is opened with the player type EUROVIBES in the intent.
        assertEquals(Constant.TYPE_PLAYER.EUROVIBES, eurovibes.getSerializableExtra(Constant.INTENT_TYPE_PLAYER));
        assertTrue(tagged("event=select-menu-eurovibes"));

        Activity vibes = start(eurovibes);
        // The Eurovibes screen has its own drawer, which marks Eurovibes as selected.
        assertTrue(((TextView) row(vibes, "Eurovibes").findViewById(R.id.text)).isSelected());
        clickMenu(vibes, "Live radio");
        Intent radio = nextStarted(vibes);
        assertEquals(MainActivityPortrait.class.getName(), radio.getComponent().getClassName());
        assertEquals(Constant.TYPE_PLAYER.RADIO, radio.getSerializableExtra(Constant.INTENT_TYPE_PLAYER));
        assertTrue(tagged("event=select-menu-radio"));
    }

    @Test
    public void languageItemRestartsTheAppInTheChosenLanguage() throws Exception {
        FragmentActivity screen = startFirstTime(0);
        // The Language item opens the same dialog the splash shows, so pickLanguage works on this
        // screen too.
        clickMenu(screen, "Language");
        assertTrue(tagged("event=select-menu-languages"));
        pickLanguage(screen, 1);
        // Changing the language stops the radio, finishes the screen and starts the app again at
        // the portrait splash.
        assertFalse(StreamMainController.get().isPlaying());
        assertTrue(screen.isFinishing());
        Intent splash = nextStarted(screen);
        assertEquals(SplashscreenPortraitActivity.class.getName(), splash.getComponent().getClassName());

        // Started in turn, the splash hands over to the first screen, now in French: the title,
        // the stored LANGUAGE preference fr, and a Culture item that the English menu lacks.
        Activity french = start(nextStarted(start(splash)));
        assertEquals("L'Europe en français", ((TextView) french.findViewById(R.id.title_text)).getText().toString());
        assertEquals("fr", prefs().getString("LANGUAGE", null));
        assertTrue(items(french).stream().anyMatch(item -> "Culture".equals(item.name)));
    }

    @Test
    public void aboutShowsTheAboutPageWithTheVersion() throws Exception {
        Activity screen = startFirstTime(0);
        clickMenu(screen, "About Quaralia");
        Intent about = nextStarted(screen);
        Activity page = start(about);
        assertTrue(page instanceof WebViewActivity);
        // The about wording's text is loaded into the web view as data, not as a URL.
        assertEquals(Wor.ding().about.text, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        assertEquals("App version 3.2", ((TextView) page.findViewById(R.id.app_version)).getText().toString());
        // The spinner is hidden since there is no page to load.
        assertEquals(View.GONE, page.findViewById(R.id.spinner).getVisibility());
        assertTrue(tagged("event=select-menu-about", "page=about-radio-android-en"));

        // without a version wording: the default format
        Wor.ding().about.version = "";
        clickMenu(screen, "About Quaralia");
        // The second click is checked on the intent alone, through its INTENT_APP_VERSION extra;
        // both ways give App version 3.2.
        assertEquals("App version 3.2", nextStarted(screen).getStringExtra("INTENT_APP_VERSION"));
    }

    @Test
    public void recommendRateAndPrivacyOpenTheirPages() throws Exception {
        Activity screen = startFirstTime(0);
        clickMenu(screen, "Recommend the app");
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The share text lives in the intent wrapped inside the chooser under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I listen to Quaralia Radio: http://www.radio-host.example", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(tagged("event=select-menu-share"));

        clickMenu(screen, "Rate the app");
        // Rate opens the market page of the app's own package.
        assertEquals("market://details?id=com.quaralia.radio", nextStarted(screen).getDataString());
        assertTrue(tagged("event=select-menu-rating"));

        clickMenu(screen, "Privacy policy");
        Intent privacy = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.radio-host.example/privacy.html", privacy.getDataString());
        assertTrue(tagged("event=select-menu-policy"));
    }

    @Test
    public void appItemOpensTheInstalledAppElseItsMarketPage() throws Exception {
        Activity screen = startFirstTime(0);
        clickMenu(screen, "Quaralia News");
        // Without the app installed, the item opens the app's market page by package name.
        assertEquals("market://details?id=com.quaralia.news", nextStarted(screen).getDataString());
        assertTrue(tagged("event=select-menu-apps", "application-name=Quaralia News"));

        ComponentName launcher = new ComponentName("com.quaralia.weather", "com.quaralia.weather.Main");
        // Registering a launcher activity with a MAIN/LAUNCHER filter makes the package count as
        // installed; the item then starts that component instead of the market page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        clickMenu(screen, "Quaralia Weather");
        assertEquals(launcher, nextStarted(screen).getComponent());
    }

    @Test
    public void webPageShowsItsSpinnerUntilLoadedAndHomeCloses() throws Exception {
        // Brings the lazy Application into being before a plain Activity is built.
        RuntimeEnvironment.getApplication();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // Any activity can call openMe; the page comes from the intent it starts.
        WebViewActivity.openMe(launcher, "http://www.radio-host.example/privacy.html", "Privacy");
        Activity page = start(nextStarted(launcher));
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://www.radio-host.example/privacy.html", shadowOf(web).getLastLoadedUrl());
        // The version line shows only on the about page.
        assertEquals(View.GONE, page.findViewById(R.id.app_version).getVisibility());
        // the web engine's part
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), (Bitmap) null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.spinner).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.spinner).getVisibility());
        shadowOf(page).clickMenuItem(android.R.id.home);
        // Home finishes the page.
        assertTrue(page.isFinishing());
    }
}
