/*
 * Reacts to each broadcast it receives by having the shared AlarmManagerEn register every active
 * alarm in its list with the system again.
 */
package com.quaralia.radio.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBootReceiver extends BroadcastReceiver {

    public AlarmBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManagerEn.get().onApplicationRebooted();
    }
}
