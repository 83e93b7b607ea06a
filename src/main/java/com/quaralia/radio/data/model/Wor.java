/*
 * Lazily created singleton of wording strings, extending WorBase, with nested sections for the
 * radio program, alarm, podcast and app screens. setData swaps in a parsed instance and marks it
 * loaded, while ding hands out an empty unloaded instance until then.
 */
package com.quaralia.radio.data.model;

import android.content.Context;

import com.quaralia.android.sdk.app.WorBase;
import com.quaralia.radio.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Wor extends WorBase {
    private static Wor w;

    public static Wor ding() {
        if (w == null) {
            w = new Wor();
        }
        return w;
    }

    /**
     * A null argument clears the singleton, so the next ding call builds a fresh, unloaded one.
     */
    public static void setData(Wor w2) {
        w = w2;
        if (w != null)
            w.isLoaded = true;
    }

    /**
     * Pre-built so that an unloaded instance from ding has non-null sections whose fields read as
     * null.
     */
    public RADIOPROGRAM radioprogram = new RADIOPROGRAM();
    public ALARM alarm = new ALARM();
    public PODCAST podcast = new PODCAST();
    public QUARALIA quaralia = new QUARALIA();

    public class RADIOPROGRAM implements Serializable {
        public String current;
        public String next;

    }

    public class ALARM implements Serializable {
        public String title;
        public String repeat;
        /**
         * The JSON key default maps to defaut because default is a reserved word in Java.
         */
        @SerializedName("default")
        public String defaut;
        public String volume;

        public String day;
        public String day1;
        public String day2;
        public String day3;
        public String day4;
        public String day5;
        public String day6;
        public String day7;
        public String add;
        public String state1;
        public String description;
    }

    public class PODCAST {
        public String title;
    }

    public class QUARALIA implements Serializable {
        public String title;
        public String subtitle;
    }

    public String getOfflineTitle(Context context) {
        // Uses the server's offline title when present, else the bundled string resource; offline
        // is inherited from WorBase.
        return offline.title == null ? context.getString(R.string.dialog_lang_error_title) : offline.title;
    }

    public String getOfflineDescription(Context context) {
        return offline.description == null ? context.getString(R.string.dialog_lang_error_msg) : offline.description;
    }
}
