/*
 * Shows the alarm list through AlarmListFragment and runs the system ringtone picker for one of
 * its rows. startChooseRingtone remembers which alarm asked. onActivityResult then writes the
 * picked ringtone onto that alarm, saves the whole list and tells the fragment to redraw that row.
 * The alarm id is kept in a field because the picker's result carries only the chosen URI.
 */
package com.quaralia.radio.ui.activities;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.quaralia.android.sdk.activity.BaseActivity;
import com.quaralia.radio.alarm.AlarmManagerEn;
import com.quaralia.radio.data.model.Alarm;
import com.quaralia.radio.ui.fragments.AlarmListFragment;

/**
 * The alarm list screen. It hosts AlarmListFragment and runs the system ringtone picker for a row.
 */
public class AlarmActivity extends BaseActivity {

	private static final int REQUEST_RINGTONE = 1;
	private static final String FRAGMENT_TAG = "alarmList";

	/**
	 * The alarm whose ringtone is being picked.
	 */
	private int ringtoneAlarmId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyActionBarStyle();
		// Runs only on a first creation: after a recreation the fragment manager restores the
		// tagged fragment itself, and a second replace would build a new one.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AlarmListFragment(), FRAGMENT_TAG).commit();
	}

	public void startChooseRingtone(Alarm alarm) {
		ringtoneAlarmId = alarm.id;
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
		// Preselects the alarm's current ringtone in the picker.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(alarm.ringtoneUri));
		startActivityForResult(intent, REQUEST_RINGTONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Alarm alarm = AlarmManagerEn.get().findAlarm(ringtoneAlarmId);
		// A cancelled picker may return no data intent; that case gives a null uri and leaves by
		// the check below.
		Uri uri = data == null ? null : (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		// The alarm stays unchanged on another request code, a cancel, an alarm removed in the
		// meantime, or a pick that gives no URI.
		if (requestCode != REQUEST_RINGTONE || resultCode != RESULT_OK || alarm == null || uri == null)
			return;
		alarm.ringtoneUri = uri.toString();
		alarm.ringtoneTitle = RingtoneManager.getRingtone(this, uri).getTitle(this);
		// The list is saved before the fragment redraws, so the row on screen matches what is
		// stored.
		AlarmManagerEn.get().saveListAlarm();
		((AlarmListFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).onAlarmUpdated(alarm);
	}
}
