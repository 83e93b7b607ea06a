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

        // Time defaults to now. Calendar.HOUR is on the 12-hour clock (0–11).
        this.hour = c.get(Calendar.HOUR);
        this.minute = c.get(Calendar.MINUTE);
    }

    /**
     * Values below 7 are returned unchanged and 7 or more give 0. For example, 3 gives 3 and 7
     * gives 0.
     */
    public static int frenchToUsDay(int dayInFrench) {
        int dayFrench = dayInFrench + 1;
        return dayInFrench >= 7 ? 0 : dayInFrench;
    }
}
