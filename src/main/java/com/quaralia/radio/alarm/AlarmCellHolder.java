/*
 * Binds one Alarm to a list row and turns the row's widgets into edits of that alarm. buildHolder
 * looks up the views once and registers this object as the single click, check and time-set
 * listener. fillCell then copies the Alarm's fields into those views and collapses the edit panel.
 * Each user change is written both to the cell's Alarm and to the AlarmManagerEn singleton, which
 * saves the list and reschedules where needed. Time, activation and removal are addressed by row
 * position, the other edits by alarm id. Selected repeat days are shown as bold labels, and that
 * typeface is the state read back when a day is toggled or the summary is built.
 */
package com.quaralia.radio.alarm;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quaralia.radio.R;
import com.quaralia.radio.data.model.Alarm;
import com.quaralia.radio.data.model.Wor;
import com.quaralia.radio.ui.activities.AlarmActivity;

import fr.teltaria.lib.list.CellHolder;

import java.util.Calendar;

/**
 * Is its own listener for every widget, so each callback branches on the view id. data, position
 * and context come from CellHolder. position must equal this alarm's index in AlarmManagerEn's
 * list, because the activation, time and removal calls use it directly as a list index.
 */
public class AlarmCellHolder extends CellHolder<Alarm> implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    private TextView textTime;
    private CompoundButton switchActivation;
    private TextView textRepeating;
    private CheckBox checkboxRepeat;
    private TextView title;
    private CheckBox checkboxVibrator;
    private TextView textRingtone;
    private View layoutRepeat;
    private View  layoutRingtone;
    private View layoutEdit;
    private View buttonRemove;
    private ImageView buttonChevron;

    /**
     * Seven day labels, in the order of the R.id.text_day1 to text_day7 views; a bold typeface
     * marks a day as selected.
     */
    private TextView[] repeatDay;

    /**
     * Only sizes the array; buildHolder fills it, so buildHolder must run before fillCell or any
     * click.
     */
    public AlarmCellHolder() {
        repeatDay = new TextView[7];
    }

    @Override
    public void buildHolder(View cellas) {

        textTime = (TextView) cellas.findViewById(R.id.text_alarm_time);
        switchActivation = (CompoundButton) cellas.findViewById(R.id.switch_activation);
        textRepeating = (TextView) cellas.findViewById(R.id.text_repeating_days);
        checkboxRepeat = (CheckBox) cellas.findViewById(R.id.checkbox_repeat);
        title = (TextView) cellas.findViewById(R.id.text_title);
        checkboxVibrator = (CheckBox) cellas.findViewById(R.id.checkbox_vibrator);
        textRingtone = (TextView) cellas.findViewById(R.id.text_ringtone);
        // The repeat checkbox caption comes from the Wor.ding() texts rather than from the layout.
        checkboxRepeat.setText(Wor.ding().alarm.repeat);
        layoutRepeat = cellas.findViewById(R.id.layout_repeat);
        layoutRingtone = cellas.findViewById(R.id.layout_ringtone);
        layoutEdit = cellas.findViewById(R.id.layout_edit_alarm);
        buttonRemove = cellas.findViewById(R.id.btn_alarm_remove);
        buttonChevron = (ImageView)cellas.findViewById(R.id.btn_alarm_chevron);
        repeatDay[0] = (TextView) cellas.findViewById(R.id.text_day1);
        repeatDay[1] = (TextView) cellas.findViewById(R.id.text_day2);
        repeatDay[2] = (TextView) cellas.findViewById(R.id.text_day3);
        repeatDay[3] = (TextView) cellas.findViewById(R.id.text_day4);
        repeatDay[4] = (TextView) cellas.findViewById(R.id.text_day5);
        repeatDay[5] = (TextView) cellas.findViewById(R.id.text_day6);
        repeatDay[6] = (TextView) cellas.findViewById(R.id.text_day7);

        // One listener object serves every widget; onClick and onCheckedChanged tell the widgets
        // apart by view id.
        textTime.setOnClickListener(this);
        switchActivation.setOnCheckedChangeListener(this);
        buttonChevron.setOnClickListener(this);
        buttonRemove.setOnClickListener(this);
        layoutRingtone.setOnClickListener(this);
        checkboxRepeat.setOnCheckedChangeListener(this);

        title.setOnClickListener(this);
        checkboxVibrator.setOnCheckedChangeListener(this);

        // Each day label toggles itself on click; which repeater entry it changes comes from the
        // label's view tag, not from its index in this array.
        for (int i = 0; i < repeatDay.length; ++i) {
            repeatDay[i].setOnClickListener(this);
        }

    }

    /**
     * Runs on each bind and refreshes every field from data, including the day-label texts.
     */
    @Override
    public void fillCell() {
        title.setText(data.title);
        textTime.setText(data.uitime);
        // setChecked runs onCheckedChanged whenever it changes the widget's current state, so this
        // line and the two checkbox lines below can pass through the listener and reach
        // AlarmManagerEn with this cell's data and position.
        switchActivation.setChecked(data.isActive);
        checkboxRepeat.setChecked(data.repeat);
        if (data.repeat) {
            layoutRepeat.setVisibility(View.VISIBLE);
        }
        checkboxVibrator.setChecked(data.withVibrator);
        textRingtone.setText(data.ringtoneTitle);
        // Label i shows repeater[Alarm.frenchToUsDay(i)], so the on-screen day order and the
        // stored day order can differ; bold means the day is on.
        for (int i = 0; i < repeatDay.length; ++i) {
            repeatDay[i].setTypeface(data.repeater[Alarm.frenchToUsDay(i)] ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        repeatDay[0].setText(Wor.ding().alarm.day1);
        repeatDay[1].setText(Wor.ding().alarm.day2);
        repeatDay[2].setText(Wor.ding().alarm.day3);
        repeatDay[3].setText(Wor.ding().alarm.day4);
        repeatDay[4].setText(Wor.ding().alarm.day5);
        repeatDay[5].setText(Wor.ding().alarm.day6);
        repeatDay[6].setText(Wor.ding().alarm.day7);

        // Closing the panel also rebuilds the repeat summary from the bold labels set just above.
        setEditAlarm(false);
    }

    /**
     * Each branch updates both the manager's stored alarm and this cell's Alarm, so the two stay
     * in step.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            case R.id.checkbox_repeat:
                // Hiding the day row only hides it; the ticked days in repeater are kept.
                data.repeat = isChecked;
                if(isChecked) {
                    layoutRepeat.setVisibility(View.VISIBLE);
                } else {
                    layoutRepeat.setVisibility(View.GONE);
                }
                AlarmManagerEn.get().updateRepeat(data.id, isChecked);
                break;

            // activeAlarm schedules the system alarm and disableAlarm cancels it; both find the
            // alarm by this cell's position.
            case R.id.switch_activation :
                if( isChecked ) {
                   AlarmManagerEn.get().activeAlarm(position);
                } else {
                    AlarmManagerEn.get().disableAlarm(position);
                }
                data.isActive = isChecked;
                break;

            case R.id.checkbox_vibrator:
                AlarmManagerEn.get().updateVibrator(data.id, isChecked);
                data.withVibrator = isChecked;
                break;
        }
    }

    /**
     * Joins the texts of the bold labels in array order, separated by commas. For example, bold
     * labels 1 and 3 with texts A and C give "A,C"; no bold label gives an empty summary.
     */
    private void updateRepeatText() {
        String text = "";
        for (TextView tv : repeatDay) {
            if (tv.getTypeface() == Typeface.DEFAULT_BOLD) {
                if (text.length() > 0) {
                    text += ",";
                }
                text += tv.getText();
            }
        }
        textRepeating.setText(text);
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.text_alarm_time :
                showTimePicker();
                break;

            case R.id.text_title :
                showTitleEditDialog();
                break;

            case R.id.text_day1:
            case R.id.text_day2:
            case R.id.text_day3:
            case R.id.text_day4:
            case R.id.text_day5:
            case R.id.text_day6:
            case R.id.text_day7:

                // The label's typeface is the only on/off state read here: bold turns the day off,
                // anything else turns it on. The summary line is refreshed only at the next
                // setEditAlarm call.
                if (((TextView)v).getTypeface() == Typeface.DEFAULT_BOLD) {
                    ((TextView)v).setTypeface(Typeface.DEFAULT);
                    // The tag must hold an integer string, or parseInt throws
                    // NumberFormatException. updateDaysRepeating uses that value directly as the
                    // repeater index.
                    AlarmManagerEn.get().updateDaysRepeating(data.id, Integer.parseInt(v.getTag().toString()), false);
                } else {
                    ((TextView)v).setTypeface(Typeface.DEFAULT_BOLD);
                    AlarmManagerEn.get().updateDaysRepeating(data.id, Integer.parseInt(v.getTag().toString()), true);
                }
                break;

            case R.id.layout_ringtone:
                showRingtonePicker();
                break;

            case R.id.btn_alarm_chevron:
                toggleEditAlarm();
                break;

            case R.id.btn_alarm_remove:
                removeAlarmConfirmation();
                break;
        }

    }

    /**
     * The manager stores the hour and minute, reschedules the alarm if it is active, and returns
     * zero-padded text; for example, 7 and 5 give "07:05". That text is kept on data and shown.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        data.uitime = AlarmManagerEn.get().updateAlarmTime(position, hourOfDay, minute);
        textTime.setText(data.uitime);
    }

    /**
     * The hosting context must be an AlarmActivity, or the cast throws ClassCastException; the
     * activity then runs the ringtone choice.
     */
    public void showRingtonePicker() {
        ((AlarmActivity)context).startChooseRingtone(data);
    }

    /**
     * The field is prefilled with the current title. Only the positive button writes the edited
     * text, to the manager, to data and to the title view; the negative button discards it.
     */
    private void showTitleEditDialog() {
        final EditText editText = new EditText(context);
        editText.setText(data.title);
        new AlertDialog.Builder(context)
                .setView(editText)
                .setTitle(Wor.ding().alarm.title)
                .setPositiveButton(R.string.dialog_alarm_edit_title_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if( editText != null) {
                            String title = editText.getText().toString();
                            AlarmManagerEn.get().updateTitle(data.id, title);
                            data.title = title;
                            AlarmCellHolder.this.title.setText(title);
                        }
                    }})
                .setNegativeButton(R.string.dialog_alarm_edit_title_negative, null)
                .show();
    }

    /**
     * Opens the panel when it is GONE and closes it in any other state.
     */
    private void toggleEditAlarm() {
        setEditAlarm(layoutEdit.getVisibility() == View.GONE);
    }

    /**
     * The edit panel and the summary line are never visible together. The summary is rebuilt on
     * every call, so day changes made while editing appear once the panel closes.
     */
    private void setEditAlarm(boolean edit) {
        layoutEdit.setVisibility(edit ? View.VISIBLE : View.GONE);
        textRepeating.setVisibility(!edit ? View.VISIBLE : View.GONE);
        updateRepeatText();
        buttonChevron.setImageResource(edit ? R.drawable.ic_alarm_chevron_close : R.drawable.ic_alarm_chevron);
    }

    /**
     * The picker starts at the current clock time, not at the alarm's stored time, and follows the
     * device's 12/24-hour setting. The chosen time arrives in onTimeSet.
     */
    private void showTimePicker() {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        new TimePickerDialog(context, this, hour, minute, DateFormat.is24HourFormat(context)).show();
    }


    /**
     * With setCancelable(false), the back key and outside taps do not close the dialog; only its
     * buttons do. Confirming removes the alarm at this cell's position, and the manager then
     * notifies its listener and saves the list.
     */
    private void removeAlarmConfirmation() {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.dialog_alarm_remove_message, data.title))
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_alarm_remove_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        AlarmManagerEn.get().removeAlarm(position);
                    }
                })
                .setNegativeButton(R.string.dialog_alarm_remove_negative, null)
                .show();
    }

}
