/*
 * Robolectric tests of the alarm feature, from the list screen down to the ringing itself. They
 * cover editing an alarm and reading it back after a restart, how AlarmManagerEn picks the next
 * trigger time, and removal. They also cover ringing online with the radio and offline with a
 * looping ringtone, and booking again after a repeat or a reboot. The static helpers build the
 * screen with known ringtones, read alarms and rows, and find an alarm's pending broadcast in the
 * shadow AlarmManager. Times are compared in whole seconds through at().
 */
package com.quaralia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.radio.alarm.AlarmBootReceiver;
import com.quaralia.radio.alarm.AlarmManagerEn;
import com.quaralia.radio.alarm.AlarmReceiver;
import com.quaralia.radio.application.StreamManager;
import com.quaralia.radio.data.model.Alarm;
import com.quaralia.radio.ui.activities.AlarmActivity;
import com.quaralia.radio.ui.activities.SplashscreenPortraitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm list and the ringing alarm.
 */
public class AlarmTest extends AppTestBase {

    /**
     * The wordings loaded by a first start, then the alarm screen, started as its own screen.
     */
    static Activity alarmScreen() throws Exception {
        return alarmController().get();
    }

    /**
     * Also used directly by tests that must drive the activity through pause, stop and destroy.
     */
    static ActivityController<AlarmActivity> alarmController() throws Exception {
        startFirstTime(0);
        // the device's part: its alarm ringtones
        ringtone(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        // PICKED is what the picker hands back in addEditAndKeepAnAlarm, so it needs media info as
        // well.
        ringtone(PICKED);
        // setup runs create, start and resume and makes the activity visible.
        return Robolectric.buildActivity(AlarmActivity.class).setup();
    }

    /**
     * The ringtone URI returned as the picker's result.
     */
    static final Uri PICKED = Uri.parse("content://media/internal/audio/media/42");

    static void ringtone(Uri uri) {
        // Media info with a 5000 ms duration and no preparation delay, so MediaPlayer can prepare
        // this URI under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    static View row(Activity screen, int position) {
        // Builds a new view from the adapter, not the one the ListView shows, so it reflects the
        // model at the time of the call. A row taken earlier must be fetched again after a change
        // made elsewhere, as in the ringtone check.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    static Alarm alarm(int position) {
        // Same order as the adapter, which removalAfterConfirmationKeepsListAndScreenInStep checks
        // by identity.
        return AlarmManagerEn.get().getListAlarm().get(position);
    }

    static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The trigger time AlarmManager holds for this alarm, or null.
     */
    static Long scheduled(Alarm alarm) {
        ShadowAlarmManager.ScheduledAlarm scheduled = scheduledAlarm(alarm);
        // triggerAtTime is in milliseconds; callers divide by 1000 to compare it with at().
        return scheduled == null ? null : scheduled.triggerAtTime;
    }

    static ShadowAlarmManager.ScheduledAlarm scheduledAlarm(Alarm alarm) {
        // The request code must equal the alarm id and only broadcasts count, so another pending
        // intent with the same code, such as one for an activity, is ignored.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager()).getScheduledAlarms())
            if (shadowOf(scheduled.operation).getRequestCode() == alarm.id && shadowOf(scheduled.operation).isBroadcast())
                return scheduled;
        return null;
    }

    static long at(int daysFromToday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // add rolls over months and years: one day after the last day of a month is the 1st of the
        // next.
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        // The seconds field is zeroed and the division drops the milliseconds, so two calls in the
        // same minute agree.
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void addEditAndKeepAnAlarm() throws Exception {
        Activity screen = alarmScreen();
        View empty = screen.findViewById(R.id.list_message);
        // With no alarms, the list shows its empty message.
        assertEquals(View.VISIBLE, empty.getVisibility());
        screen.findViewById(R.id.btn_alarm_add).performClick();
        assertEquals(View.GONE, empty.getVisibility());
        // A single tap on add gives one row, backed by a new alarm with the default title, the
        // default alarm ringtone and the current hour.
        assertEquals(1, list(screen).getAdapter().getCount());
        Alarm alarm = alarm(0);
        assertEquals("Alarm", alarm.title);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString(), alarm.ringtoneUri);
        // Only the hour digits of the shown time are compared, since the minute can change between
        // adding and checking.
        assertEquals(new SimpleDateFormat("HH:mm").format(new java.util.Date()).substring(0, 2), alarm.uitime.substring(0, 2));
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), alarm.hour);

        View row = row(screen, 0);
        row.findViewById(R.id.btn_alarm_chevron).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_edit_alarm).getVisibility());

        row.findViewById(R.id.text_alarm_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets 7:05 before OK; the row then shows it padded to two digits each.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", ((TextView) row.findViewById(R.id.text_alarm_time)).getText().toString());

        row.findViewById(R.id.text_title).performClick();
        // The latest dialog is the title editor, whose view is the EditText itself.
        AlertDialog titleDialog = latestDialog();
        ((EditText) shadowOf(titleDialog).getView()).setText("Work");
        click(titleDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Work", ((TextView) row.findViewById(R.id.text_title)).getText().toString());

        // Turns vibration and repeat on; repeat reveals the row of weekdays.
        row.findViewById(R.id.checkbox_vibrator).performClick();
        row.findViewById(R.id.checkbox_repeat).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_repeat).getVisibility());
        TextView monday = (TextView) row.findViewById(R.id.text_day1);
        TextView sunday = (TextView) row.findViewById(R.id.text_day7);
        assertEquals("Mon", monday.getText().toString());
        monday.performClick();
        sunday.performClick();
        // A chosen day is drawn in bold.
        assertTrue(monday.getTypeface() == Typeface.DEFAULT_BOLD);
        row.findViewById(R.id.btn_alarm_chevron).performClick();
        // Collapsing the row lists the chosen days, Monday first.
        assertEquals("Mon,Sun", ((TextView) row.findViewById(R.id.text_repeating_days)).getText().toString());

        row.findViewById(R.id.layout_ringtone).performClick();
        // Tapping the ringtone row starts the system picker for a result; receiveResult sends the
        // answer back to onActivityResult.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        Uri chosen = PICKED;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertEquals(chosen.toString(), alarm(0).ringtoneUri);
        // A row built afresh shows the title that onActivityResult read from RingtoneManager.
        assertEquals(alarm(0).ringtoneTitle, ((TextView) row(screen, 0).findViewById(R.id.text_ringtone)).getText().toString());

        // a new process reads the same alarm
        Field instance = AlarmManagerEn.class.getDeclaredField("alarmManagerQuaralia");
        // Clearing the static instance makes get() build a new manager whose init reads the list
        // back from preferences, as a restarted process would.
        instance.setAccessible(true);
        instance.set(null, null);
        AlarmManagerEn.get().init(RuntimeEnvironment.getApplication());
        Alarm kept = alarm(0);
        assertEquals("07:05", kept.uitime);
        assertEquals(7, kept.hour);
        assertEquals("Work", kept.title);
        // repeater is indexed from Sunday. Monday, chosen as text_day1, is index 1, Sunday is
        // index 0, and Tuesday at index 2 stays off.
        assertTrue(kept.withVibrator && kept.repeat && kept.repeater[1] && kept.repeater[0] && !kept.repeater[2]);
        assertEquals(chosen.toString(), kept.ringtoneUri);
    }

    @Test
    public void switchSchedulesTheNextTimeAndCancels() throws Exception {
        Activity screen = alarmScreen();
        screen.findViewById(R.id.btn_alarm_add).performClick();
        Alarm alarm = alarm(0);
        // Read right after adding, so it holds the same hour and minute that the new alarm took.
        Calendar now = Calendar.getInstance();
        View row = row(screen, 0);
        ((CompoundButton) row.findViewById(R.id.switch_activation)).setChecked(true);
        // The switch's listener shows a toast, marks the alarm active, stores the list and books
        // the broadcast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for "));
        assertTrue(alarm.isActive);
        // The stored list is JSON text in the default preferences.
        assertTrue(prefs().getString(AlarmManagerEn.PREF_ALARM_LIST, "").contains("\"isActive\":true"));
        // the current minute has begun: tomorrow
        assertEquals(at(1, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)), scheduled(alarm) / 1000);

        ((CompoundButton) row.findViewById(R.id.switch_activation)).setChecked(false);
        // Switching off removes the pending broadcast.
        assertNull(scheduled(alarm));
        assertFalse(alarm.isActive);
    }

    @Test
    public void nextTimeRuleTodayTomorrowAndChosenWeekdays() throws Exception {
        alarmScreen().findViewById(R.id.btn_alarm_add).performClick();
        Alarm alarm = alarm(0);
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so today becomes a Sunday-first index from 0 to
        // 6, like repeater.
        int today = now.get(Calendar.DAY_OF_WEEK) - 1;
        // 00:00 has always passed; 23:59 is ahead but in the day's last minute
        boolean lastMinute = now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) == 59;
        // Once active, each change below books the alarm again at once, and scheduled() then reads
        // the new trigger.
        AlarmManagerEn.get().activeAlarm(0);
        AlarmManagerEn.get().updateAlarmTime(0, 23, 59);
        assertEquals(at(lastMinute ? 1 : 0, 23, 59), scheduled(alarm) / 1000);
        AlarmManagerEn.get().updateAlarmTime(0, 0, 0);
        // 00:00 today has always passed, so the trigger moves to tomorrow.
        assertEquals(at(1, 0, 0), scheduled(alarm) / 1000);

        // repeating, time passed: the next chosen weekday, here in three days, then today next week
        AlarmManagerEn.get().updateRepeat(alarm.id, true);
        // Example: on a Friday, index 5, (5 + 3) % 7 = 1 picks Monday, three days ahead.
        AlarmManagerEn.get().updateDaysRepeating(alarm.id, (today + 3) % 7, true);
        assertEquals(at(3, 0, 0), scheduled(alarm) / 1000);
        AlarmManagerEn.get().updateDaysRepeating(alarm.id, (today + 3) % 7, false);
        AlarmManagerEn.get().updateDaysRepeating(alarm.id, today, true);
        // Only today is chosen and 00:00 has passed, so the trigger lands on the same weekday next
        // week.
        assertEquals(at(7, 0, 0), scheduled(alarm) / 1000);
        // today and still ahead: today
        AlarmManagerEn.get().updateAlarmTime(0, 23, 59);
        // Today is chosen and 23:59 is still ahead, so the trigger is today; within 23:59 itself
        // it is next week.
        assertEquals(at(lastMinute ? 7 : 0, 23, 59), scheduled(alarm) / 1000);

        // an alarm switched off is not scheduled by a day change
        AlarmManagerEn.get().disableAlarm(0);
        AlarmManagerEn.get().updateDaysRepeating(alarm.id, (today + 3) % 7, true);
        assertNull(scheduled(alarm));
    }

    @Test
    public void mondayFirstDaysMapToSundayFirstRepeater() {
        // Index 0 is Monday in the screen's order, and it maps to 1 in the Sunday-first order;
        // Sunday, index 6, maps to 0.
        int[] expected = {1, 2, 3, 4, 5, 6, 0};
        for (int day = 0; day < 7; day++)
            assertEquals(expected[day], Alarm.frenchToUsDay(day));
    }

    @Test
    public void removalAfterConfirmationKeepsListAndScreenInStep() throws Exception {
        Activity screen = alarmScreen();
        // Three alarms, so removing the middle one shows whether both neighbours keep their place.
        for (int i = 0; i < 3; i++)
            screen.findViewById(R.id.btn_alarm_add).performClick();
        // Only the second alarm gets its own title, so the confirmation text and the remaining
        // titles show which alarm went.
        AlarmManagerEn.get().updateTitle(alarm(1).id, "Second");
        View second = row(screen, 1);
        second.findViewById(R.id.btn_alarm_remove).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals("Remove the alarm \"Second\"?", shadowOf(confirm).getMessage().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, AlarmManagerEn.get().getListAlarm().size());
        assertEquals(2, list(screen).getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // The adapter holds the very Alarm objects of the manager's list, not copies.
            assertTrue(alarm(i) == list(screen).getAdapter().getItem(i));
            assertEquals("Alarm", alarm(i).title);
        }
    }

    @Test
    public void alarmPlaysTheRadioOnlineOpensTheSplashAndRepeats() throws Exception {
        alarmScreen().findViewById(R.id.btn_alarm_add).performClick();
        Alarm alarm = alarm(0);
        AlarmManagerEn.get().updateRepeat(alarm.id, true);
        AlarmManagerEn.get().updateVibrator(alarm.id, true);
        // Every weekday is chosen, so the next occurrence after ringing is always tomorrow.
        for (int day = 0; day < 7; day++)
            AlarmManagerEn.get().updateDaysRepeating(alarm.id, day, true);
        AlarmManagerEn.get().activeAlarm(0);

        // The receiver is called directly, as AlarmManager would call it when the time comes.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra(AlarmManagerEn.EXTRA_ALARM_ID, alarm.id));
        Field playing = StreamManager.class.getDeclaredField("isPlaying");
        playing.setAccessible(true);
        // StreamManager's private playing flag is polled until it turns true instead of being read
        // once.
        waitFor("the radio", () -> getBoolean(playing));
        assertTrue(shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // repeats every day: scheduled for tomorrow at the same time
        assertEquals(at(1, alarm.hour, alarm.minute), scheduled(alarm) / 1000);

        // The receiver also opened the splash, carrying the alarm id.
        Intent wakeUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashscreenPortraitActivity.class.getName(), wakeUp.getComponent().getClassName());
        assertEquals(alarm.id, wakeUp.getIntExtra(AlarmManagerEn.EXTRA_ALARM_ID, 0));
        // NEW_TASK is required to start an activity from a non-activity context such as the
        // application.
        assertTrue((wakeUp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The splash is built from the very intent the receiver sent, so it sees the alarm id.
        ActivityController<SplashscreenPortraitActivity> splash = Robolectric.buildActivity(SplashscreenPortraitActivity.class, wakeUp).setup();
        nextStarted(splash.get());
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        // Destroying the splash that the alarm opened stops the radio.
        assertFalse(getBoolean(playing));
    }

    @Test
    public void offlineAlarmRingsItsRingtoneRisingUntilTheDialogCloses() throws Exception {
        Activity screen = alarmScreen();
        screen.findViewById(R.id.btn_alarm_add).performClick();
        // A second alarm is added for the check below, where a second alarm rings while the first
        // still does.
        screen.findViewById(R.id.btn_alarm_add).performClick();
        Alarm alarm = alarm(0);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // With no active network, the receiver takes the offline path with the alarm's ringtone.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra(AlarmManagerEn.EXTRA_ALARM_ID, alarm.id));
        // AlarmManagerEn's private player is read to inspect how the ringtone plays.
        Field field = AlarmManagerEn.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(AlarmManagerEn.get());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(AudioManager.STREAM_ALARM, shadowField(player, "audioStreamType"));
        // The ringtone starts quiet at 0.1 and grows over time; after three seconds of main-looper
        // time it is above 0.2.
        assertEquals(0.1f, (float) shadowField(player, "leftVolume"), 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue((float) shadowField(player, "leftVolume") > 0.2f);
        // The alarm does not repeat, so ringing books nothing further.
        assertNull(scheduled(alarm));
        // a second alarm while the first rings
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // EMULATE makes calls in a wrong state put the player into its error state, so the check
        // below would catch the second alarm disturbing the first.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra(AlarmManagerEn.EXTRA_ALARM_ID, alarm(1).id));
        assertTrue(player.isPlaying());

        // The splash started by the alarm shows the offline dialog, and the ringtone keeps playing
        // until OK.
        ActivityController<SplashscreenPortraitActivity> splash = Robolectric.buildActivity(SplashscreenPortraitActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AlertDialog offline = latestDialog();
        assertTrue(player.isPlaying());
        click(offline, DialogInterface.BUTTON_POSITIVE);
        // Destroying the splash after OK is what ends the ringing.
        splash.pause().stop().destroy();
        // stopped and released
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void offlineAlarmWithoutItsRingtoneStillVibratesAndWakes() throws Exception {
        alarmScreen().findViewById(R.id.btn_alarm_add).performClick();
        Alarm alarm = alarm(0);
        // Vibration is on, so the wake-up still has an effect when the sound fails.
        AlarmManagerEn.get().updateVibrator(alarm.id, true);
        // the device's part: the ringtone is gone
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(alarm.ringtoneUri)), new java.io.IOException("no ringtone"));
        // No network, so the offline ringtone path runs, and its source throws as set above.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra(AlarmManagerEn.EXTRA_ALARM_ID, alarm.id));
        assertTrue(shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The missing ringtone does not stop the wake-up screen from opening.
        assertEquals(SplashscreenPortraitActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repeatingAlarmIsScheduledAgainAfterTheListClosed() throws Exception {
        ActivityController<AlarmActivity> controller = alarmController();
        controller.get().findViewById(R.id.btn_alarm_add).performClick();
        View row = row(controller.get(), 0);
        row.findViewById(R.id.checkbox_repeat).performClick();
        // Monday is chosen, so the alarm repeats.
        row.findViewById(R.id.text_day1).performClick();
        ((CompoundButton) row.findViewById(R.id.switch_activation)).setChecked(true);
        // The list screen is destroyed before the alarm goes off, so rescheduling cannot rely on
        // it.
        controller.pause().stop().destroy();

        // the alarm goes off: AlarmManager drops it and sends its broadcast
        PendingIntent ringing = scheduledAlarm(alarm(0)).operation;
        // Cancelling first mirrors the fired alarm leaving AlarmManager, so any booking found
        // afterwards can only come from the receiver.
        alarmManager().cancel(ringing);
        ringing.send();
        // Idling the main looper delivers the sent broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(scheduled(alarm(0)));
    }

    @Test
    public void bootSchedulesOnlyTheAlarmsSwitchedOn() throws Exception {
        Activity screen = alarmScreen();
        screen.findViewById(R.id.btn_alarm_add).performClick();
        screen.findViewById(R.id.btn_alarm_add).performClick();
        // Only the second alarm is switched on.
        AlarmManagerEn.get().activeAlarm(1);
        // a reboot empties AlarmManager
        AlarmManagerEn.get().cancelScheduledAlarm(alarm(1));
        // The boot receiver books the active alarm again and leaves the inactive one unscheduled.
        new AlarmBootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(scheduled(alarm(0)));
        assertNotNull(scheduled(alarm(1)));
    }

    /**
     * Wraps the checked exception so callers, including the lambda given to waitFor, need not
     * handle it.
     */
    static boolean getBoolean(Field field) {
        try {
            return field.getBoolean(StreamManager.get());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a private field of the player's shadow by name, such as leftVolume or audioStreamType.
     */
    static Object shadowField(MediaPlayer player, String name) throws Exception {
        Field field = ShadowMediaPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(shadowOf(player));
    }
}
