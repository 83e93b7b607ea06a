/*
 * Keeps the app's alarms in a process-wide singleton: Alarm objects saved as JSON in shared
 * preferences, system wake-up alarms that fire AlarmReceiver, and the sound and vibration played
 * when one rings. init must run first, because it supplies the Context, the system AlarmManager
 * and the loaded list that the other methods use. Edits change the Alarm object in the list, a
 * time or day change reschedules an active alarm, and the whole list is saved again. A registered
 * AlarmListListener hears of additions, removals and scheduling messages. Ringing either starts
 * the radio stream or loops the ringtone with a rising volume, and stopPlayingAlarm ends sound and
 * vibration together.
 */
package com.quaralia.radio.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.radio.R;
import com.quaralia.radio.application.StreamManager;
import com.quaralia.radio.utils.Utils;
import com.quaralia.radio.data.model.Alarm;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.interfaces.AlarmListListener;
import com.quaralia.radio.ui.activities.SplashscreenActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.teltaria.lib.application.DeviceData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class AlarmManagerEn {

    /**
     * The whole list is stored as one JSON string under this single key.
     */
    public static final String   PREF_ALARM_LIST         = "ALARM_LIST";
    public static final String   EXTRA_ALARM_ID          = "alarm_id";
    /**
     * Gson needs this TypeToken type to rebuild a List of Alarm objects rather than a list of
     * generic maps.
     */
    public static final Type    typeAlarmList           = new TypeToken<List<Alarm>>(){}.getType();

    private static AlarmManagerEn alarmManagerQuaralia;
    private AlarmManager         alarmMgr;
    private AlarmListListener    alarmListListener;
    private List<Alarm>          listAlarm;
    private Context              context;
    private final Gson gson    = new GsonBuilder().create();

    private Random random = new Random();
    /**
     * Created in init, released and set to null by stopPlayingAlarm, and created again by
     * playAlarm when it is null.
     */
    MediaPlayer mediaPlayer;
    private float volume;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first calls
     * get(). Each message raises the volume by 0.025 and reposts itself after 300 ms while a
     * player exists. From 0.1 the volume reaches the cap of 1 after 36 steps, roughly 10.7 s after
     * playback starts, and the handler keeps reposting until stopPlayingAlarm removes the message.
     */
    private Handler handlerSoundExpander = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if( mediaPlayer != null ) {
                volume = Math.min(1, volume + 0.025f);

                mediaPlayer.setVolume(volume, volume);

                handlerSoundExpander.sendEmptyMessageDelayed(0, 300);
            }
        }
    };

    /**
     * Both formatters use the default locale and time zone; the first labels new alarms, the
     * second goes into the scheduling message.
     */
    private SimpleDateFormat dfHHmm = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dfddMMHHmm = new SimpleDateFormat("dd/MM HH:mm");

    public static AlarmManagerEn get() {
        if( alarmManagerQuaralia == null ) {
            alarmManagerQuaralia = new AlarmManagerEn();
        }
        return alarmManagerQuaralia;
    }
    
    /**
     * Starts from an empty list, which loadListAlarm replaces only when a saved list exists.
     */
    public void init(Context context){
        this.context = context;
        alarmMgr     = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        listAlarm = new ArrayList<>();
        loadListAlarm();

        mediaPlayer = new MediaPlayer();
    }

    public void setAlarmListListener(AlarmListListener alarmListListener){
        this.alarmListListener = alarmListListener;
    }

    public List<Alarm> getListAlarm() {
        return listAlarm;
    }

    /**
     * Without preferences or a saved entry the empty list from init stays; otherwise Gson rebuilds
     * the list from the stored JSON.
     */
    private void loadListAlarm() {

        SharedPreferences prefs = DeviceData.get().getPreferences();

        if( prefs != null && prefs.contains(PREF_ALARM_LIST)) {
            String serialized = prefs.getString(PREF_ALARM_LIST, null);
            listAlarm = gson.fromJson(serialized, typeAlarmList);
        }
    }

    /**
     * commit writes synchronously on the calling thread; without preferences nothing is saved.
     */
    public void saveListAlarm() {

        SharedPreferences prefs = DeviceData.get().getPreferences();

        if( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            String serialized = gson.toJson(listAlarm, typeAlarmList);
            editor.putString(PREF_ALARM_LIST, serialized);
            editor.commit();
        }
    }

    /**
     * A new alarm is labelled with the current time, uses the default alarm ringtone and gets a
     * random non-negative id below Integer.MAX_VALUE. That id is later the PendingIntent request
     * code.
     */
    public void addAlarm() {
        long currentTime          = System.currentTimeMillis();
        int id                    = random.nextInt(Integer.MAX_VALUE);
        String title              = context.getString(R.string.alarm_default_title);
        String ringtoneUri        = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
        String ringtoneTitle      = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri)).getTitle(context);
        Alarm  alarm              = new Alarm(id, getFormattedTime(currentTime), title, ringtoneUri, ringtoneTitle);

        listAlarm.add(alarm);

        if(alarmListListener != null){
            alarmListListener.onAlarmAdded(alarm);
        }

        saveListAlarm();
    }

    /**
     * position indexes listAlarm directly; the listener receives the removed alarm before the list
     * is saved.
     */
    public void removeAlarm(int position){
        Alarm alarm = listAlarm.get(position);
        listAlarm.remove(position);
        if(alarmListListener != null){
            alarmListListener.onAlarmRemoved(alarm);
        }
        saveListAlarm();
    }

    /**
     * For example, 9 and 30 give "09:30". Only an active alarm is rescheduled here; an inactive
     * one is scheduled later by activeAlarm.
     */
    public String updateAlarmTime(int position, int hour, int min){
        Alarm alarm = listAlarm.get(position);
        alarm.hour = hour;
        alarm.minute = min;
        String uitime = String.format("%02d",hour) + ":" + String.format("%02d",min);
        alarm.uitime = uitime;
        // If the alarm is active we prepare a new one
        if(alarm.isActive){
            scheduleAlarm(alarm);
        }
        listAlarm.set(position, alarm);
        saveListAlarm();
        return uitime;
    }

    /**
     * findAlarm returns the list's own object, so the field change is already live before set
     * stores it back at the same index.
     */
    public void updateTitle(int alarmId, String title) {
        Alarm a = findAlarm(alarmId);
        int position = listAlarm.indexOf(a);
        a.title = title;
        listAlarm.set(position, a);
        saveListAlarm();
    }

    public void updateVibrator(int alarmId, boolean vibrator) {
        Alarm a = findAlarm(alarmId);
        int position = listAlarm.indexOf(a);
        a.withVibrator = vibrator;
        listAlarm.set(position, a);
        saveListAlarm();
    }

    public void updateRepeat(int alarmId, boolean repeat) {
        Alarm a = findAlarm(alarmId);
        int position = listAlarm.indexOf(a);
        a.repeat = repeat;
        listAlarm.set(position, a);

        saveListAlarm();
    }

    /**
     * day is used as-is as the repeater index; getNextScheduleTime reads index 0 as Calendar's
     * Sunday.
     */
    public void updateDaysRepeating(int alarmId, int day, boolean activated) {
        Alarm a = findAlarm(alarmId);
        int position = listAlarm.indexOf(a);
        a.repeater[day] = activated;
        listAlarm.set(position, a);
        // As for a time change, only an active alarm is scheduled again.
        if (a.isActive)
            scheduleAlarm(a);
        saveListAlarm();
    }

    /**
     * scheduleAlarm does not read isActive, so scheduling before setting the flag does not change
     * the computed time.
     */
    public void activeAlarm(int position){
        Alarm alarm = listAlarm.get(position);
        scheduleAlarm(alarm);
        alarm.isActive = true;
        listAlarm.set(position, alarm);
        saveListAlarm();
    }

    public void disableAlarm(int position){
        Alarm alarm = listAlarm.get(position);
        cancelScheduledAlarm(alarm);
        alarm.isActive = false;
        listAlarm.set(position, alarm);
        saveListAlarm();
    }

    /**
     * Calendar-free lookup of the pending trigger: the receiver and the request code alarm.id are
     * the same as in scheduleAlarm, and PendingIntent matching ignores extras, so this extra-less
     * intent still finds and cancels it.
     */
    public void cancelScheduledAlarm(Alarm alarm) {
        // Cancel actual alarm
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent cancelRemedyIntent = PendingIntent.getBroadcast(context, alarm.id, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(cancelRemedyIntent);
    }

    public boolean alarmIsRepeat(int id) {
        Alarm alarm = findAlarm(id);
        return alarm.repeat;
    }

    public void scheduleAlarm(int id){
        scheduleAlarm(findAlarm(id));
    }

    /**
     * Because request code and intent are the same each time, AlarmManager.set replaces any
     * earlier trigger, leaving at most one pending trigger per alarm.
     */
    public void scheduleAlarm(Alarm alarm) {

        // Cancel actual alarm
        cancelScheduledAlarm(alarm);

        // Prepare intent for next alarm
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra(EXTRA_ALARM_ID, alarm.id);
        PendingIntent remedyIntent = PendingIntent.getBroadcast(context, alarm.id, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        long scheduledTime = getNextScheduleTime(alarm);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, scheduledTime, remedyIntent);

        // Toast
        String msg = context.getString(R.string.alarm_toast_schedule, getFormattedDateTime(scheduledTime));
        // The message carries the trigger as dd/MM HH:mm; without a listener it is dropped.
        if( alarmListListener != null ) {
            alarmListListener.onAlarmScheduled(msg);
        }
    }

    /**
     * Starts from today at the alarm's hour and minute with zero seconds; milliseconds stay as
     * they are now. A repeating alarm walks eight days from today, maps DAY_OF_WEEK 1..7 to
     * repeater indexes 0..6, and stops at the first ticked day whose time lies ahead.
     */
    private long getNextScheduleTime(Alarm alarm) {

        Calendar today = Calendar.getInstance();
        int todayWeekDay = today.get(Calendar.DAY_OF_WEEK);
        int actualDayOfMonth = today.get(Calendar.DAY_OF_MONTH);

        today.set(Calendar.HOUR_OF_DAY, alarm.hour);
        today.set(Calendar.MINUTE, alarm.minute);
        today.set(Calendar.SECOND, 0);

        if (alarm.repeat) {
            // Example: today is Wednesday the 10th (DAY_OF_WEEK 4) and only index 1 is ticked. i
            // runs from 4 to 11; i = 9 gives weekDay 1, the day becomes 10 + 5 = 15, a Monday, and
            // the loop stops. The lenient Calendar rolls a day such as 33 into the next month.
            for (int i = todayWeekDay; i <= (todayWeekDay + 7); ++i) {
                int weekDay = (i - 1) % 7;
                // If day is activated
                if (alarm.repeater[weekDay]) {
                    // Get trigger time
                    long triggerTime = today.getTimeInMillis();
                    // If the day is today and alarm trigger time is already passed, go to the next activated day
                    if (i != todayWeekDay || triggerTime > System.currentTimeMillis()) {
                        today.set(Calendar.DAY_OF_MONTH, (actualDayOfMonth + (i - todayWeekDay)) );
                        if (today.getTimeInMillis() > System.currentTimeMillis()) {
                            break;
                        }
                    }
                }
            }
            // If schedule time is still not in the future, move it to the next day
            long triggerTime = today.getTimeInMillis();
            // Any ticked day always yields a future time inside the loop. This step therefore only
            // matters when no day is ticked, and the alarm then rings tomorrow at its time.
            if (triggerTime <= System.currentTimeMillis()) {
                today.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            // A one-shot alarm rings today if its minute is still ahead, otherwise tomorrow; for
            // example, 07:00 set at 08:15 gives 07:00 the next day.
            long triggerTime = today.getTimeInMillis();
            // If alarm trigger time is already passed, go to the next day
            if (triggerTime <= System.currentTimeMillis()) {
                today.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        return today.getTimeInMillis();
    }

    /**
     * Alarms registered with AlarmManager do not survive a reboot, so every active one is set
     * again. An empty or unloaded list does nothing.
     */
    public void onApplicationRebooted() {

        if( listAlarm == null || listAlarm.isEmpty() ) {
            return;
        }

        for (Alarm alarm : listAlarm) {
            if (alarm.isActive)
                scheduleAlarm(alarm);
        }
    }

    /**
     * With a connection the stream plays. Otherwise the alarm's ringtone loops on the alarm
     * stream, only when that stream's volume is non-zero, starting at 0.1 and ramping up. When
     * the ringtone cannot be played (IOException), the alarm still vibrates if asked and opens the
     * wake-up screen.
     */
    public void playAlarm(int id){
        // An unknown id ends here with no sound, vibration or wake-up screen.
        Alarm alarm = findAlarm(id);

        if (alarm == null) {
            return;
        }

        try {

            QuaraliaSdkApp.get().restoreAvailableLanguagesPersist(Language.typeList);

            if (Utils.hasAnActiveConnection(context)) {
                StreamManager.get().playStream(true);
            } else {

                Uri notification = Uri.parse(alarm.ringtoneUri);
                // stopPlayingAlarm drops the player after each ringing; an alarm that goes off
                // while another rings takes its player over.
                if (mediaPlayer == null)
                    mediaPlayer = new MediaPlayer();
                else
                    mediaPlayer.reset();
                // setDataSource needs the Idle state that a new or reset player is in.
                mediaPlayer.setDataSource(context, notification);
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                // With the alarm stream muted, nothing is prepared or played and the volume ramp
                // never starts.
                if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {

                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

                    volume = 0.1f;
                    mediaPlayer.setVolume(volume, volume);

                    mediaPlayer.setLooping(true);

                    // prepare is synchronous and can throw IOException, which skips start and the
                    // ramp but not the vibration and screen below.
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                    handlerSoundExpander.sendEmptyMessageDelayed(0, 150);
                }

            }

        } catch(IOException e){
            e.printStackTrace();
        }

        if (alarm.withVibrator) {
            alarmVibration();
        }

        SplashscreenActivity.openMeAlarmWakeUp(context, id);
    }

    /**
     * Stops the ramp, vibration, ringtone and stream, whichever are running, then releases the
     * player so the next playAlarm builds a new one.
     */
    public void stopPlayingAlarm(){

        handlerSoundExpander.removeMessages(0);
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();

        // A player that is not playing skips stop and goes straight to release.
        if( mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        // isPlaying() hides a stream started by an alarm, so the stream is stopped unconditionally.
        StreamManager.get().stopStream();

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    /**
     * The pattern waits 0 ms, vibrates for 1.5 s and pauses for 3 s. Repeat index 0 loops it until
     * stopPlayingAlarm cancels the vibrator.
     */
    private void alarmVibration() {
        long[] pattern = {0, 1500, 3000};
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, 0);
    }

    /**
     * Linear search that returns the first alarm with this id; it returns null for an empty or
     * unloaded list or when nothing matches.
     */
    public Alarm findAlarm(int id) {

        if (listAlarm == null || listAlarm.isEmpty()) {
            return null;
        }

        for (Alarm alarm : listAlarm) {

            if( alarm.id == id ) {
                return alarm;
            }
        }

        return null;
    }

    /**
     * Formats epoch milliseconds as 24-hour HH:mm; for example, a new alarm created at 14:05 gets
     * the label "14:05".
     */
    private String getFormattedTime(long time){
        Date date = new Date();
        date.setTime(time);
        return dfHHmm.format(date);
    }

    private String getFormattedDateTime(long time){
        Date date = new Date();
        date.setTime(time);
        return dfddMMHHmm.format(date);
    }

}
