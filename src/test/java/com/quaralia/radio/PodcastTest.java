/*
 * Robolectric tests for the podcast screen, run against real activity starts and the shared
 * StreamMainController singleton. Each test reaches the screen as a user would: start on the
 * radio, register the episodes, click a drawer row, then start the intent that click fired. Tests
 * then poll with waitFor until the slider's playing index, the controller's playing flag and its
 * duration all agree. Playback time moves only when the main looper is idled, so every seek,
 * chaining or end-of-episode check needs play() to run before the condition is polled. The last
 * tests cover the refresh alarm, the receiver's result filtering, language fallback and image
 * lookup by name.
 */
package com.quaralia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.drawer.MenuDrawerItem;
import com.quaralia.radio.application.QuaraliaApplication;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.data.model.Podcast;
import com.quaralia.radio.data.model.PodcastImages;
import com.quaralia.radio.data.model.PodcastList;
import com.quaralia.radio.player.MediaPlayerStreamProvider;
import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.service.PodcastReceiver;
import com.quaralia.radio.ui.activities.MainActivityPodcast;
import com.quaralia.radio.ui.activities.MainActivityPortrait;
import com.quaralia.radio.ui.activities.MainActivityPortraitPodcast;
import com.quaralia.radio.ui.fragments.PodcastFragment;
import com.quaralia.radio.ui.views.SelectorSlider;
import com.quaralia.radio.ui.views.SelectorWallCrosser;
import com.quaralia.radio.ui.views.base.BaseSelectorPodcast;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fr.teltaria.volley.manager.QueryCallback;
import fr.teltaria.volley.manager.ResultInfo;

/**
 * The podcast screen and the podcast refresh.
 */
public class PodcastTest extends AppTestBase {

    /**
     * First start on the radio, then the episode from the drawer.
     */
    static Intent podcastIntent(String episode) throws Exception {
        // The drawer is only reachable from a running screen, so the radio is started first and
        // the podcast screen is reached through its menu.
        Activity radio = startFirstTime(0);
        // Episodes are registered before the click, so they already exist when the caller starts
        // the returned intent.
        registerEpisodes();
        clickMenu(radio, episode);
        // Returns the intent the click asked to start rather than an activity, so callers can
        // check its target class before starting it.
        return nextStarted(radio);
    }

    static PodcastFragment fragment(Activity screen) {
        // The fragment is found by the "mainFragment" tag; the cast fails on a screen that does
        // not host a PodcastFragment there.
        return (PodcastFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("mainFragment");
    }

    static BaseSelectorPodcast slider(Activity screen) {
        return fragment(screen).getPodcastSlider();
    }

    static void waitEpisode(Activity screen, int index) {
        // Three conditions must hold together: the slider marks index as playing, the controller
        // reports playing, and its maximum time equals EPISODE_MS. The duration check keeps a
        // half-switched player from passing too early.
        waitFor("episode " + index + " playing", () -> slider(screen).getPlayingItem() == index && StreamMainController.get().isPlaying()
                && StreamMainController.get().getMaxTime() == EPISODE_MS);
    }

    static View control(Activity screen, int id) {
        // Lookup is scoped to audio_controller because ids such as title_text and play_image also
        // occur inside the slider's cells.
        return screen.findViewById(R.id.audio_controller).findViewById(id);
    }

    static void play(Activity screen, long ms) {
        // Idling the main looper for ms runs everything posted in that window, which is how
        // playback is moved forward without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void drawerOpensThePodcastScreenPlayingThatEpisode() throws Exception {
        // "Sport" is the second feed entry, so the screen is expected to open and play at index 1.
        Intent intent = podcastIntent("Sport");
        assertEquals(MainActivityPortraitPodcast.class.getName(), intent.getComponent().getClassName());
        Activity screen = start(intent);
        assertTrue(slider(screen) instanceof SelectorSlider);
        waitEpisode(screen, 1);
        assertEquals(1, slider(screen).getCurrentItem());
        assertEquals(StreamMainController.TYPE_PLAYER.mp3, StreamMainController.get().getCurrentPlayer());
        assertEquals("Podcast Sport", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());

        // each cell: its episode's date and picture, dimmed with a play button unless it plays
        List<Podcast> feed = slider(screen).getPodcast();
        // Cells are matched to the feed by their date text rather than by child position, because
        // the slider's children need not follow feed order.
        for (int i = 0; i < slider(screen).getChildCount(); i++) {
            View cell = slider(screen).getChildAt(i);
            String date = ((TextView) cell.findViewById(R.id.title_text)).getText().toString();
            Podcast podcast = feed.stream().filter(p -> p.getFormatdate().equals(date)).findFirst().get();
            assertEquals(QuaraliaApplication.get().getPodcastImages().getImage(podcast),
                    ((com.quaralia.radio.ui.views.AppImageView) cell.findViewById(R.id.main_image)).getCurrentUrl());
            // Only the cell of the playing episode, feed entry 1, hides its play button; every
            // other cell keeps it visible.
            assertEquals(podcast == feed.get(1) ? View.GONE : View.VISIBLE, cell.findViewById(R.id.play_image).getVisibility());
        }
        assertEquals("14/12/2026 - 12:30", feed.get(1).getFormatdate());
        assertTrue(tagged("event=select-menu-podcasts-sport"));
    }

    @Test
    public void lastScreenPodcastReopensPlayingAtStart() throws Exception {
        // SCREEN_TYPE is stored as a JSON string, with its quotes, and SCREEN_PODCAST as the JSON
        // of the last episode. This makes the splash reopen the podcast screen instead of the
        // radio.
        prefs().edit().putString("LANGUAGE", "en").putString("SCREEN_TYPE", "\"PODCAST\"")
                .putString("SCREEN_PODCAST", "{\"name\":\"Sport\",\"link_file\":\"http://podcasts.radio-host.example/files/en/sport-20261214.mp3\"}").commit();
        // The splash's next intent is taken before the episodes are registered, and started only
        // after they are.
        Intent first = nextStarted(launchSplash());
        registerEpisodes();
        Activity screen = start(first);
        waitEpisode(screen, 1);
        // The reopened screen also marks the Sport row as selected in the drawer.
        assertTrue(((TextView) DrawerTest.row(screen, "Sport").findViewById(R.id.text)).isSelected());
    }

    @Test
    public void cellPlayButtonPreviousNextSeekAndTimes() throws Exception {
        Activity screen = start(podcastIntent("Sport"));
        waitEpisode(screen, 1);
        // Scrolling to page 3 does not change playback; only the cell's play button starts episode
        // 3.
        slider(screen).setCurrentItem(3);
        ((ViewGroup) slider(screen).getChildAt(3)).findViewById(R.id.play_image).performClick();
        waitEpisode(screen, 3);
        // Index 3 is the last episode, so next is disabled. Three previous clicks then go 3 to 2
        // to 0, and at 0 previous is disabled instead.
        assertFalse(control(screen, R.id.btn_next).isEnabled());
        control(screen, R.id.btn_previous).performClick();
        waitEpisode(screen, 2);
        control(screen, R.id.btn_previous).performClick();
        control(screen, R.id.btn_previous).performClick();
        waitEpisode(screen, 0);
        assertFalse(control(screen, R.id.btn_previous).isEnabled());
        assertTrue(control(screen, R.id.btn_next).isEnabled());

        // Twenty seconds of play leave room for the later back-seek to land below the advanced
        // position.
        play(screen, 20000);
        int before = StreamMainController.get().getSeekTime();
        control(screen, R.id.btn_advance).performClick();
        // Advance jumps at least 15 s. From a position near 20000 ms it must reach 35000 ms or
        // more.
        waitFor("the seek", () -> StreamMainController.get().getSeekTime() >= before + 15000);
        control(screen, R.id.btn_delay).performClick();
        // Delay goes back, so the position drops below before + 15000 again.
        waitFor("the seek back", () -> StreamMainController.get().getSeekTime() < before + 15000);

        SeekBar bar = (SeekBar) control(screen, R.id.seek_advance);
        // The bar's maximum becomes the episode length once it is known. The total time text
        // "02:00" shows that EPISODE_MS is two minutes.
        waitFor("the duration", () -> bar.getMax() == EPISODE_MS);
        assertEquals("02:00", ((TextView) control(screen, R.id.time_total)).getText().toString());
        // The drag is driven through the bar's own listener, calling start, change with fromUser
        // true, then stop, as a touch would. The seek to 90000 ms is expected to show as "01:30".
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(90000);
        drag.onProgressChanged(bar, 90000, true);
        drag.onStopTrackingTouch(bar);
        waitFor("the dragged position", () -> ((TextView) control(screen, R.id.time_spent)).getText().toString().equals("01:30"));
    }

    @Test
    public void notificationButtonsActOnThePodcastScreen() throws Exception {
        Activity screen = start(podcastIntent("News"));
        waitEpisode(screen, 0);
        // The big notification shows the pause icon while an episode plays.
        View big = RadioScreenTest.notificationView(true);
        assertEquals(android.R.drawable.ic_media_pause, RadioScreenTest.icon(big, R.id.btn_play));
        // The notification's next button moves playback on the podcast screen from episode 0 to 1.
        big.findViewById(R.id.btn_next).performClick();
        waitEpisode(screen, 1);
        play(screen, 20000);
        int before = StreamMainController.get().getSeekTime();
        RadioScreenTest.notificationView(true).findViewById(R.id.btn_advance).performClick();
        waitFor("the seek", () -> StreamMainController.get().getSeekTime() >= before + 15000);
        RadioScreenTest.notificationView(true).findViewById(R.id.btn_delay).performClick();
        waitFor("the seek back", () -> StreamMainController.get().getSeekTime() < before + 15000);
        RadioScreenTest.notificationView(true).findViewById(R.id.btn_previous).performClick();
        waitEpisode(screen, 0);
    }

    @Test
    public void playAfterTheEndPlaysTheEpisodeAgain() throws Exception {
        Activity screen = start(podcastIntent("News"));
        waitEpisode(screen, 0);
        // The controller's mp3 player and that player's MediaPlayer are private, so both are
        // reached by reflection.
        Field provider = StreamMainController.class.getDeclaredField("mp3Player");
        provider.setAccessible(true);
        Field player = MediaPlayerStreamProvider.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // With EMULATE, calls made in a wrong MediaPlayer state report an error as a device would,
        // rather than being ignored. Replaying after the end therefore has to restart the player
        // properly.
        shadowOf((MediaPlayer) player.get(provider.get(StreamMainController.get()))).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Idling for the full episode length runs the episode to its end.
        play(screen, EPISODE_MS);
        waitFor("the end of the episode", () -> !StreamMainController.get().isPlaying());
        control(screen, R.id.btn_play).performClick();
        waitEpisode(screen, 0);
    }

    @Test
    public void autoplayIsSavedAndChainsToTheNextEpisode() throws Exception {
        Activity screen = start(podcastIntent("News"));
        waitEpisode(screen, 0);
        play(screen, EPISODE_MS);
        waitFor("the end of the episode", () -> !StreamMainController.get().isPlaying());
        // Without chaining, the finished episode stays the playing item and nothing new starts.
        assertEquals(0, slider(screen).getPlayingItem());

        // Turning chaining on both saves the "chaining" preference and selects the button.
        control(screen, R.id.btn_chaining).performClick();
        assertTrue(prefs().getBoolean("chaining", false));
        assertTrue(control(screen, R.id.btn_chaining).isSelected());
        control(screen, R.id.btn_next).performClick();
        waitEpisode(screen, 1);
        // With chaining on, the end of episode 1 starts episode 2 by itself.
        play(screen, EPISODE_MS);
        waitEpisode(screen, 2);
    }

    @Test
    public void pageChangeKeepsPositionsAndRestartsNearlyFinishedOnes() throws Exception {
        Activity screen = start(podcastIntent("News"));
        waitEpisode(screen, 0);
        // Episode 0 is left 30 s in, so its saved position can be checked on the way back.
        play(screen, 30000);
        control(screen, R.id.btn_next).performClick();
        waitEpisode(screen, 1);
        // A newly opened episode starts near zero, not at the previous episode's position.
        assertTrue(StreamMainController.get().getSeekTime() < 5000);
        // The seek puts episode 1 three seconds before its end. With EPISODE_MS at 120000 ms, that
        // is 117000 ms.
        StreamMainController.get().seekTo(EPISODE_MS - 3000);
        waitFor("the seek", () -> StreamMainController.get().getSeekTime() >= EPISODE_MS - 3000);
        control(screen, R.id.btn_previous).performClick();
        // Going back resumes episode 0 at the 30 s it was left at, so positions are kept per
        // episode.
        waitFor("episode 0 where it was left", () -> slider(screen).getPlayingItem() == 0 && StreamMainController.get().getSeekTime() >= 30000);
        control(screen, R.id.btn_next).performClick();
        waitEpisode(screen, 1);
        // within 5 s of its end: episode 1 starts again
        assertTrue(StreamMainController.get().getSeekTime() < 5000);
    }

    @Test
    public void recreationKeepsThePlayingAndVisibleEpisodesAndPositions() throws Exception {
        Intent intent = podcastIntent("News");
        // An ActivityController is kept here instead of using start() so the same screen can later
        // be recreated.
        ActivityController<MainActivityPortraitPodcast> controller = Robolectric.buildActivity(MainActivityPortraitPodcast.class, intent).setup();
        Activity screen = controller.get();
        waitEpisode(screen, 0);
        play(screen, 30000);
        control(screen, R.id.btn_next).performClick();
        waitEpisode(screen, 1);
        // The visible page, 2, is made to differ from the playing one, 1, so the recreation check
        // can tell the two apart.
        slider(screen).setCurrentItem(2);

        // After recreation both indexes survive. Previous is then taken relative to the playing
        // episode 1, giving 0 at its saved 30 s.
        controller.recreate();
        Activity again = controller.get();
        assertEquals(1, slider(again).getPlayingItem());
        assertEquals(2, slider(again).getCurrentItem());
        control(again, R.id.btn_previous).performClick();
        waitFor("episode 0 where it was left", () -> slider(again).getPlayingItem() == 0 && StreamMainController.get().getSeekTime() >= 30000);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletLandscapeUsesTheWallCrosserBesideTheControls() throws Exception {
        Intent intent = podcastIntent("News");
        assertEquals(MainActivityPodcast.class.getName(), intent.getComponent().getClassName());
        Activity screen = start(intent);
        assertTrue(slider(screen) instanceof SelectorWallCrosser);
        // On a landscape tablet the slider is 1.6 cell widths wide. For example, a 200 px cell
        // gives 320 px.
        int width = (int) (screen.getResources().getDimension(R.dimen.cell_podcast_width) * 1.6);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slider(screen).getLayoutParams();
        assertEquals(width, params.width);
        int margin = (int) screen.getResources().getDimension(R.dimen.podcast_control_left_margin);
        // The controls sit to the right of the slider, with a margin on each side. With a 320 px
        // slider and a 16 px margin, the left margin is 352 px.
        assertEquals(margin * 2 + width, ((RelativeLayout.LayoutParams) screen.findViewById(R.id.audio_controller).getLayoutParams()).leftMargin);
        waitEpisode(screen, 0);
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    public void tabletPortraitUsesTheWallCrosserInItsColumn() throws Exception {
        Activity screen = start(podcastIntent("News"));
        assertTrue(slider(screen) instanceof SelectorWallCrosser);
        // On a portrait tablet the slider sits in a LinearLayout column, not beside the controls.
        assertTrue(slider(screen).getLayoutParams() instanceof LinearLayout.LayoutParams);
        waitEpisode(screen, 0);
    }

    static boolean menuHas(Activity screen, String name) {
        // Scans every drawer adapter item for an exact name match; the refresh test uses it to see
        // whether an episode reached the menu.
        ListView menu = (ListView) screen.findViewById(R.id.menu_list);
        for (int position = 0; position < menu.getAdapter().getCount(); position++)
            if (name.equals(((MenuDrawerItem) menu.getAdapter().getItem(position)).name))
                return true;
        return false;
    }

    @Test
    public void refreshAlarmFetchesTheFeedWhileAScreenIsResumed() throws Exception {
        FragmentActivity splash = launchSplash();
        pickLanguage(splash, 0);
        ActivityController<MainActivityPortrait> controller = Robolectric.buildActivity(MainActivityPortrait.class, nextStarted(splash)).setup();
        Activity screen = controller.get();
        // A copy of the current feed with entry 3 removed, the one named "Hi-Tech", serves as an
        // outdated feed.
        List<Podcast> shorter = new ArrayList<>(QuaraliaApplication.get().getPodcasts().getPodcasts());
        shorter.remove(3);
        // The list is wrapped in an object keyed by "en", the shape PodcastList is read from.
        PodcastList old = new Gson().fromJson("{\"en\":" + new Gson().toJson(shorter) + "}", PodcastList.class);
        QuaraliaApplication.get().savePodcastData(old);
        assertFalse(menuHas(screen, "Hi-Tech"));

        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // The refresh is taken from the next scheduled alarm, and its intent's action is checked
        // before it is fired.
        PendingIntent refresh = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals("com.quaralia.radio.podcastupdate", shadowOf(refresh).getSavedIntent().getAction());
        // While the screen is resumed, firing the alarm fetches the full feed and the missing
        // episode returns to the menu.
        refresh.send();
        waitFor("the new episode in the menu", () -> menuHas(screen, "Hi-Tech"));

        // Once the screen is paused, the outdated feed is stored again and the alarm fired. After
        // a second of looper time the list still has 3 entries, so no fetch took effect.
        controller.pause();
        QuaraliaApplication.get().savePodcastData(old);
        refresh.send();
        play(screen, 1000);
        assertEquals(3, QuaraliaApplication.get().getPodcasts().getPodcasts().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refreshIgnoresResultsAfterAnIntermediateOne() throws Exception {
        startFirstTime(0);
        PodcastList before = QuaraliaApplication.get().getPodcasts();
        // The receiver's callback is private, so it is taken by reflection from a new receiver.
        Field callback = PodcastReceiver.class.getDeclaredField("callbackPodcast");
        callback.setAccessible(true);
        QueryCallback<PodcastList, Void> receiver = (QueryCallback<PodcastList, Void>) callback.get(new PodcastReceiver());
        // A Gson round trip makes a separate but equal list, so object identity shows whether the
        // result was stored.
        PodcastList fetched = new Gson().fromJson(new Gson().toJson(before), PodcastList.class);
        // An afterIntermediate result is dropped and the stored list stays the same object; an
        // intermediate one replaces it.
        receiver.onQueryFinished(0, new ResultInfo(ResultInfo.CODE_QUERY.SUCCESS, 200, Request.STATUS_RESULT.afterIntermediate), fetched, null);
        assertTrue(before == QuaraliaApplication.get().getPodcasts());
        receiver.onQueryFinished(0, new ResultInfo(ResultInfo.CODE_QUERY.SUCCESS, 200, Request.STATUS_RESULT.intermediate), fetched, null);
        assertTrue(before != QuaraliaApplication.get().getPodcasts());
    }

    @Test
    public void podcastListFollowsTheLanguageWithEnglishFallback() throws Exception {
        // After starting with language choice 1, entry 1 of the list is named "Culture".
        startFirstTime(1);
        PodcastList list = QuaraliaApplication.get().getPodcasts();
        assertEquals("Culture", list.getPodcasts().get(1).getName());
        ((Language) QuaraliaSdkApp.get().getLanguage()).code = "pt";
        // The same PodcastList object answers for the current language code each time it is read.
        // For a code with no entries it falls back to English, where entry 3 is "Hi-Tech".
        assertEquals("Hi-Tech", list.getPodcasts().get(3).getName());
    }

    @Test
    public void podcastImagesByName() {
        // Images are keyed by lower-case episode name, with "default" for any other name.
        PodcastImages images = new Gson().fromJson("{\"default\":\"d\",\"news\":\"n\",\"sport\":\"s\",\"business\":\"b\",\"hi-tech\":\"h\"}", PodcastImages.class);
        // Matching ignores case, "High-Tech" also maps to the hi-tech image, and "Culture", having
        // no key, gets the default.
        String[][] cases = {{"News", "n"}, {"SPORT", "s"}, {"business", "b"}, {"Hi-Tech", "h"}, {"High-Tech", "h"}, {"Culture", "d"}};
        for (String[] c : cases)
            assertEquals(c[0], c[1], images.getImage(new Gson().fromJson("{\"name\":\"" + c[0] + "\"}", Podcast.class)));
    }
}
