/*
 * Handles an alarm's broadcast by looking up its id and ringing it. Only a repeating alarm is
 * booked again for its next occurrence.
 */
package com.quaralia.radio.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast scheduled by AlarmManagerEn.scheduleAlarm: plays that alarm and, when it
 * repeats, schedules its next day.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Gives -1 when the intent carries no alarm id.
        int id = intent.getIntExtra(AlarmManagerEn.EXTRA_ALARM_ID, -1);
        // An alarm removed after it was scheduled is no longer in the list and does not ring.
        if (AlarmManagerEn.get().findAlarm(id) == null)
            return;
        AlarmManagerEn.get().playAlarm(id);
        // The booking comes after playAlarm, so the next time is worked out once this one has
        // already rung.
        if (AlarmManagerEn.get().alarmIsRepeat(id))
            AlarmManagerEn.get().scheduleAlarm(id);
    }
}
