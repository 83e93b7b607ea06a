/*
 * Robolectric tests for the live radio screens, the player notification and its actions, run
 * against the shared StreamMainController and the notification the app posts. Helpers read the
 * current programme text, the play button and the notification's remote views, inflated as the
 * system would, so a test can click notification buttons as a user does. Each check after an
 * action is a waitFor poll, because playback state, images and programme data arrive
 * asynchronously on the looper. waitPlaying needs the controller state and the button to agree,
 * with a selected button meaning stopped.
 */
package com.quaralia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.service.KillNotificationsService;
import com.quaralia.radio.ui.activities.ResumerActivity;
import com.quaralia.radio.ui.activities.SplashscreenPortraitActivity;
import com.quaralia.radio.ui.fragments.RadioVibesFragment;
import com.quaralia.radio.ui.views.AppImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The radio and Eurovibes screens, the player notification and its actions.
 */
public class RadioScreenTest extends AppTestBase {

    static RadioVibesFragment fragment(Activity screen) {
        // The screen's fragment is found by the "mainFragment" tag and cast to RadioVibesFragment.
        return (RadioVibesFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("mainFragment");
    }

    static String now(Activity screen) {
        // Reads the current programme text from inside the layout_now block, not from the next
        // one.
        return ((TextView) screen.findViewById(R.id.layout_now).findViewById(R.id.program_text)).getText().toString();
    }

    static View playButton(Activity screen) {
        return screen.findViewById(R.id.audio_controller).findViewById(R.id.btn_play);
    }

    static void waitPlaying(Activity screen, boolean playing) {
        // The button must also be shown, which excludes the buffering state where the play button
        // is hidden.
        waitFor("the player " + (playing ? "playing" : "stopped"), () -> StreamMainController.get().isPlaying() == playing
                && playButton(screen).isShown() && playButton(screen).isSelected() != playing);
    }

    static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the fixed id the app posts it with; null means it was
        // cancelled or never posted.
        return shadowOf(manager).getNotification(586418431);
    }

    /**
     * The notification's view as the system shows it, with its buttons.
     */
    static View notificationView(boolean big) {
        Notification notification = notification();
        // RemoteViews.apply inflates the real views with their click handlers, so performClick on
        // them sends the notification's pending intents.
        return (big ? notification.bigContentView : notification.contentView).apply(RuntimeEnvironment.getApplication(), null);
    }

    static int icon(View view, int id) {
        // Returns the drawable resource id the button's image was created from, so icons can be
        // compared with R ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void radioPlaysByItselfWithNowNextCoverAndToggles() throws Exception {
        Activity screen = startFirstTime(0);
        waitPlaying(screen, true);
        // The live stream goes to the aac player.
        assertTrue(StreamMainController.get().getCurrentPlayer() == StreamMainController.TYPE_PLAYER.aac);
        waitFor("now and next", () -> now(screen).length() > 0);
        assertEquals("NEXT:", ((TextView) screen.findViewById(R.id.layout_next).findViewById(R.id.program_title)).getText().toString());

        AppImageView cover = (AppImageView) screen.findViewById(R.id.main_image);
        // The cover counts as loaded only when its bitmap is in place and 120 px wide.
        waitFor("the cover", () -> cover.getCurrentUrl() != null && cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 120);
        assertTrue(cover.getCurrentUrl().contains("/img/cover-"));
        ImageView background = (ImageView) screen.findViewById(R.id.bg_image);
        // blurred at 35%: 120 x 86 gives 42 x 30
        waitFor("the blurred background", () -> ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == 42);

        playButton(screen).performClick();
        waitPlaying(screen, false);
        // A touch on the cover starts playback again after the play button stopped it.
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitPlaying(screen, true);
        assertTrue(tagged("stream PLAY"));
    }

    @Test
    public void nowNextPolledEvery15SecondsOnlyWhileResumed() throws Exception {
        Activity screen = startFirstTime(0);
        waitFor("now and next", () -> now(screen).length() > 0);
        String current = now(screen);
        View program = screen.findViewById(R.id.program_controller);

        ((com.quaralia.radio.interfaces.RadioVibesProgramDisplayer) program).setProgram("", "-", "-");
        // The programme is blanked by hand, then 15 s are idled. The next poll restores the real
        // text, proving a 15 s period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor("the next poll", () -> now(screen).equals(current));

        Field poller = RadioVibesFragment.class.getDeclaredField("metadataPollerHandler");
        poller.setAccessible(true);
        Handler handler = (Handler) poller.get(fragment(screen));
        // While the screen is resumed a poll is queued as message 0; onPause removes it.
        assertTrue(handler.hasMessages(0));
        fragment(screen).onPause();
        assertFalse(handler.hasMessages(0));
        ((com.quaralia.radio.interfaces.RadioVibesProgramDisplayer) program).setProgram("", "-", "-");
        // With no poll queued, 31 s, more than two periods, pass and the blanked text stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("-", now(screen));
    }

    @Test
    public void volumeBarAndKeysFollowTheMusicStreamAndSilencePopsUp() throws Exception {
        Activity screen = startFirstTime(0);
        waitPlaying(screen, true);
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.audio_controller).findViewById(R.id.seek_sound);
        // The bar's range is the music stream's own maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The key only makes the bar read the stream again: the bar shows 5, the volume just set,
        // not a raised value.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(5, bar.getProgress());

        // At zero volume, pressing play shows the "Volume off" dialog, tags the alert event, and
        // still starts playback.
        bar.setProgress(0);
        playButton(screen).performClick();
        waitPlaying(screen, false);
        ShadowAlertDialog.reset();
        playButton(screen).performClick();
        assertEquals("Volume off", shadowOf(latestDialog()).getTitle().toString());
        waitPlaying(screen, true);
        assertTrue(tagged("event=alert-sound-0"));
        assertTrue(ShadowLog.getLogsForTag("SoundAbleFragment").stream().anyMatch(log -> log.msg.equals("onAdBannerFailedToLoad")));
    }

    @Test
    public void eurovibesPlaysItsStreamAndKeepsItsBackground() throws Exception {
        Activity radio = startFirstTime(0);
        // The second stream is opened on the same activity class, using the player-type extra and
        // menu position 102, after the radio screen is finished.
        Intent intent = new Intent(radio, radio.getClass()).putExtra("INTENT_TYPE_PLAYER", com.quaralia.radio.application.Constant.TYPE_PLAYER.EUROVIBES)
                .putExtra("INTENT_MENU_POS", 102);
        radio.finish();
        Activity screen = start(intent);
        ImageView background = (ImageView) screen.findViewById(R.id.bg_image);
        waitFor("the eurovibes programme", () -> now(screen).startsWith("Vibes Mix"));
        AppImageView cover = (AppImageView) screen.findViewById(R.id.main_image);
        waitFor("the cover", () -> cover.getCurrentUrl() != null && cover.getDrawable() instanceof BitmapDrawable);
        // The background keeps its placeholder drawable even after the cover loads and 500 ms
        // pass, so this stream does not blur its cover into it.
        Drawable placeholder = background.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(placeholder, background.getDrawable());
        assertEquals(screen.getResources().getColor(R.color.eurovibes_bg_ruban),
                ((android.graphics.drawable.ColorDrawable) screen.findViewById(R.id.view_ruban).getBackground()).getColor());

        // the radio played on, so its stream changes to Eurovibes
        waitPlaying(screen, true);
        // The play event must carry the stream marker as well as "stream PLAY".
        assertTrue(tagged("stream PLAY", "cnt=stream"));
    }

    @Test
    public void notificationShowsThePlayerAndItsButtonsAct() throws Exception {
        Activity screen = startFirstTime(0);
        waitPlaying(screen, true);
        waitFor("the programme in the notification", () -> ((TextView) notificationView(false).findViewById(R.id.programme)).getText().length() > 0);
        View view = notificationView(false);
        // While the live stream plays, the notification shows a stop icon, not pause.
        assertEquals(R.drawable.ic_media_stop, icon(view, R.id.btn_play));

        view.findViewById(R.id.btn_play).performClick();
        waitPlaying(screen, false);
        assertEquals(android.R.drawable.ic_media_play, icon(notificationView(false), R.id.btn_play));
        notificationView(false).findViewById(R.id.btn_play).performClick();
        waitPlaying(screen, true);

        // Close stops playback, and once the looper idles the notification is cancelled.
        notificationView(false).findViewById(R.id.btn_close).performClick();
        waitPlaying(screen, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification());
    }

    @Test
    public void notificationOpensTheRunningScreenOrTheSplashAndLeavesWithTheTask() throws Exception {
        Activity screen = startFirstTime(0);
        waitPlaying(screen, true);
        // The notification's tap opens ResumerActivity.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(ResumerActivity.class.getName(), open.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<ResumerActivity> onTop = Robolectric.buildActivity(ResumerActivity.class, open);
        // When ResumerActivity is not the task root, it finishes at once and starts nothing,
        // leaving the running screen in front.
        shadowOf(onTop.get()).setIsTaskRoot(false);
        onTop.create();
        assertTrue(onTop.get().isFinishing());
        assertNull(shadowOf(onTop.get()).getNextStartedActivity());

        org.robolectric.android.controller.ActivityController<ResumerActivity> alone = Robolectric.buildActivity(ResumerActivity.class, open);
        // When it is the task root, no screen is running, so it starts the splash.
        shadowOf(alone.get()).setIsTaskRoot(true);
        alone.create();
        assertEquals(SplashscreenPortraitActivity.class.getName(), shadowOf(alone.get()).getNextStartedActivity().getComponent().getClassName());

        // Removing the task cancels the notification through this service.
        Robolectric.buildService(KillNotificationsService.class).create().get().onTaskRemoved(null);
        assertNull(notification());
    }

    @Test
    public void notificationStillPausesAndPlaysWithNoScreenListening() throws Exception {
        Activity screen = startFirstTime(0);
        waitPlaying(screen, true);
        waitFor("the notification", () -> notification() != null);
        // With the fragment unregistered, no screen listens, yet the notification buttons still
        // pause and play.
        StreamMainController.get().removeCallback(fragment(screen));
        notificationView(false).findViewById(R.id.btn_play).performClick();
        waitFor("the pause", () -> !StreamMainController.get().isPlaying());
        // Play events are counted in the log before resuming, so the wait can require a new one.
        long plays = ShadowLog.getLogsForTag("comScore").stream().filter(log -> log.msg.contains("stream PLAY")).count();
        notificationView(false).findViewById(R.id.btn_play).performClick();
        waitFor("the radio again, tagged", () -> StreamMainController.get().isPlaying()
                && ShadowLog.getLogsForTag("comScore").stream().filter(log -> log.msg.contains("stream PLAY")).count() > plays);
    }

    @Test
    public void coverBuiltInCodeLoadsAgainAfterAFailure() throws Exception {
        AppImageView cover = new AppImageView(RuntimeEnvironment.getApplication());
        // The first load of LATE_IMAGE fails and leaves no current URL.
        cover.loadImage(LATE_IMAGE, cover.getContext());
        waitFor("the failure", () -> cover.getCurrentUrl() == null);
        hostServesLateImage();
        // Once the host serves the image, loading the same URL again succeeds, so a failure does
        // not block later tries.
        cover.loadImage(LATE_IMAGE, cover.getContext());
        waitFor("the cover", () -> cover.getLoadStatus() == com.quaralia.radio.ui.views.base.HttpImageView.LOAD_STATUS.QUERY_SUCCESS);
    }

    @Test
    public void playerErrorShowsTheErrorDialogAndEndOfStreamCompletes() throws Exception {
        Activity screen = startFirstTime(0);
        waitPlaying(screen, true);
        ShadowAlertDialog.reset();
        // An unplayable URL raises the language error dialog and leaves the player stopped.
        StreamMainController.get().setStreamUrl("http://www.radio-host.example/live/none.aac");
        waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(screen.getString(R.string.dialog_lang_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitPlaying(screen, false);

        ShadowAlertDialog.reset();
        // Playback stays in buffering for a while, with the play button hidden, then the stream
        // plays to its end and stops without an error dialog.
        StreamMainController.get().setStreamUrl("http://www.radio-host.example/jingle.aac", true);
        // buffering, then the stream plays to its end
        assertFalse(playButton(screen).isShown());
        waitPlaying(screen, false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mp3GoesToMediaPlayerOtherStreamsToTheAacPlayer() throws Exception {
        Activity screen = startFirstTime(0);
        waitPlaying(screen, true);
        // The shadow MediaPlayer needs media info for the URL, here 60000 ms, before it can
        // prepare the mp3.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("http://podcasts.radio-host.example/files/x.mp3"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        StreamMainController.get().setStreamUrl("http://podcasts.radio-host.example/files/x.mp3");
        // A .mp3 URL goes to the mp3 player, whose notification shows pause. A .aac URL goes back
        // to the aac player.
        assertEquals(StreamMainController.TYPE_PLAYER.mp3, StreamMainController.get().getCurrentPlayer());
        waitPlaying(screen, true);
        assertEquals(android.R.drawable.ic_media_pause, icon(notificationView(false), R.id.btn_play));
        StreamMainController.get().setStreamUrl("http://www.radio-host.example/live/fr.aac");
        assertEquals(StreamMainController.TYPE_PLAYER.aac, StreamMainController.get().getCurrentPlayer());
        waitPlaying(screen, true);
    }
}
