package com.quaralia.radio.data.model;

import java.util.Calendar;

/**
 * Alarm settings. repeater holds one flag per weekday, seven entries.
 */
public class Alarm {

    public int id;
    public String uitime;
    public String ringtoneUri;
    public String ringtoneTitle;
    public String title;

    public int hour = 00;
    public int minute = 00;

    public boolean isActive = false;
    public boolean withVibrator = false;

    public boolean repeat = false;
    public boolean repeater[] = new boolean[7];

    public Alarm(int id, String uitime, String title, String ringtoneUri, String ringTonetitle) {
        this.id = id;
        this.uitime = uitime;
        this.title = title;
        this.ringtoneUri = ringtoneUri;
        this.ringtoneTitle = ringTonetitle;

        Calendar c = Calendar.getInstance();

        // Time defaults to now, on the 24-hour clock that uitime shows.
        this.hour = c.get(Calendar.HOUR_OF_DAY);
        this.minute = c.get(Calendar.MINUTE);
    }

    /**
     * Monday-first index to the Sunday-first index of repeater: Monday 0 gives 1, Saturday 5 gives
     * 6 and Sunday 6 gives 0.
     */
    public static int frenchToUsDay(int dayInFrench) {
        int dayFrench = dayInFrench + 1;
        return dayFrench >= 7 ? 0 : dayFrench;
    }
}
