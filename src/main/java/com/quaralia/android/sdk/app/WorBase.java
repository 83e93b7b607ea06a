/*
 * Holds localized UI strings in serializable inner groups such as menu, about, alert, share and
 * dates, with Gson key names for the hyphenated JSON fields. Each constructed instance stores
 * itself in a static field that dingBase() returns, so the most recently built one is the one
 * other code reads. Static helpers find a view by id and set its hint or text, skipping ids that
 * are not found. OFFLINE.showPopup shows a dialog built from these strings and then reports the
 * event through TagQuaraliaManager.
 */
package com.quaralia.android.sdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class WorBase implements Serializable {

    /**
     * Marked transient so it is not written during serialization; it reads false unless code sets
     * it after loading.
     */
    protected transient boolean isLoaded = false;

    public MENU menu = new MENU();
    public ABOUT about = new ABOUT();
    public PRIVACY_POLICY privacypolicy = new PRIVACY_POLICY();
    public ALERT alert = new ALERT();
    public OFFLINE offline = new OFFLINE();
    public RATEME rateme = new RATEME();
    public CROSSSELLING crossselling = new CROSSSELLING();
    public DATES dates = new DATES();
    public SHARE share = new SHARE();
    /**
     * The only group with no default instance, so it stays null until filled. OFFLINE.showPopup
     * reads button.cancel through dingBase(), so that instance needs it set first.
     */
    public BUTTON button;

    /**
     * Runs before any subclass constructor body, so dingBase() already returns the new object
     * while the subclass is still being built.
     */
    protected WorBase() {
        wor = this;
    }

    // last created instance, shared through dingBase()
    private static WorBase wor;

    public static WorBase dingBase() {
        return wor;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Returns null when the id is not found. A view that is not an EditText makes the cast throw
     * ClassCastException.
     */
    public static EditText i18nHint(Activity parent, int idView, String hint) {
        EditText edit = (EditText) parent.findViewById(idView);
        if (edit != null) {
            edit.setHint(hint);
        }
        return edit;
    }

    public static TextView i18nText(Activity parent, int idView, String wording) {
        TextView text = (TextView) parent.findViewById(idView);
        if (text != null) {
            text.setText(wording);
        }
        return text;
    }

    /**
     * Same as the Activity version, but searches under the given view.
     */
    public static EditText i18nHint(View parent, int idView, String hint) {
        EditText edit = (EditText) parent.findViewById(idView);
        if (edit != null) {
            edit.setHint(hint);
        }
        return edit;
    }

    public static TextView i18nText(View parent, int idView, String wording) {
        TextView text = (TextView) parent.findViewById(idView);
        if (text != null) {
            text.setText(wording);
        }
        return text;
    }

    public class BUTTON implements Serializable {
        public String cancel;
        public String ok;
        public String autoplay;
    }

    public class ABOUT implements Serializable {
        public String title;
        public String text;
        public String version;
    }

    public class ALERT implements Serializable {
        @SerializedName("volume-title")
        public String volume_title;
        @SerializedName("volume-description")
        public String volume_description;
    }

    public class CROSSSELLING implements Serializable {
        public String title;
        public String description;
        public String live_app_name;
        public String express_app_name;
    }

    public class DATES implements Serializable {
        /**
         * Built lazily on the first getFullDateFormat call; later changes to fullDateFormat have
         * no effect once it exists.
         */
        public transient SimpleDateFormat chatFormatter;

        /**
         * %1$s and %2$s are positional format arguments to be filled by String.format. The French
         * values are defaults until loading replaces them.
         */
        public String today_at = "Aujourd'hui à %1$s";
        public String yesterday_at = "Hier à %1$s";
        public String tomorrow_at = "Demain à %1$s";
        public String today = "Aujourd'hui";
        public String yesterday = "Hier";
        public String tomorrow = "Demain";
        public String the = "Le %1$s";
        public String the_hour = "Le %1$s à %2$s";
        public String fullDateFormat ="dd/MM/yyyy 'à' HH:mm"; // format date dd/mm/yyyy à HH:mm

        /**
         * Returns null if formatting throws, for example on a null date; the stack trace is
         * printed and no exception reaches the caller.
         */
        public String getFullDateFormat(Date dateChat) {
            String dateString = null;
            if (chatFormatter == null) {
                chatFormatter = new SimpleDateFormat(fullDateFormat, Locale.getDefault());
            }

            try {
                dateString = chatFormatter.format(dateChat);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dateString;
        }
    }

    public class MENU implements Serializable {
        public String live;
        public String direct;
        public String quaralia;
        public String eurovibes;
        public String language;
        public String rateme;
        public String settings;
        public String podcast;
    }

    public class OFFLINE implements Serializable {
        public String title;
        public String description;

        /**
         * The single button only dismisses the dialog. Its label comes from the shared instance,
         * not the enclosing one, and the hidden no-connection event is sent after the dialog is
         * shown.
         */
        public void showPopup(final Activity activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(description).setTitle(title);
            builder.setPositiveButton(WorBase.dingBase().button.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            TagQuaraliaManager.get().sendNoConnection();
        }
    }


    public class PRIVACY_POLICY implements Serializable {
        public String title;
        public String url;
    }

    public class RATEME implements Serializable {
        public String title;
        public String description;
        public String ok;
        public String later;
        public String never;
        public String thanks;
    }

    public class SHARE implements Serializable {
        public String title;
        public String text;
        public String action;
        @SerializedName("action-facebook")
        public String action_facebook;
        @SerializedName("action-twitter")
        public String action_twitter;
        @SerializedName("action-googleplus")
        public String action_googleplus;
        @SerializedName("action-email-object")
        public String action_email_object;
        @SerializedName("action-email")
        public String action_email;
    }
}
