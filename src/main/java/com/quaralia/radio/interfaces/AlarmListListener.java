/*
 * Callbacks fired when an alarm is removed, added or updated, or scheduled with only its uitime.
 */
package com.quaralia.radio.interfaces;

import com.quaralia.radio.data.model.Alarm;

public interface AlarmListListener {

    public void onAlarmRemoved(Alarm removedAlarm);

    public void onAlarmAdded(Alarm addedAlarm);

    public void onAlarmUpdated(Alarm updatedAlarm);

    public void onAlarmScheduled(String uitime);
}
