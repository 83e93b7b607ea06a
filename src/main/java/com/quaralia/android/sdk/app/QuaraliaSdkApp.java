/*
 * Keeps SDK-wide state in one lazily created instance: the action bar colour and icon and the
 * Application given to init, the chosen language and the list of languages offered. The language
 * code and the list are persisted in DeviceData preferences under "LANGUAGE" and "LANGUAGE_LIST".
 * getLanguage resolves the stored code against the in-memory list, so that list must be set or
 * restored before a stored language can be found. Language changes arrive through onLangChanged,
 * which saves them, informs the caller's listener and re-sends the push registration using the
 * Application passed to init.
 */
package com.quaralia.android.sdk.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import com.quaralia.android.sdk.activity.BaseActivity;
import com.quaralia.android.sdk.fragment.LanguageDialog;
import com.quaralia.android.sdk.utils.LanguageModel;
import com.google.gson.Gson;

import fr.teltaria.lib.application.DeviceData;

import java.lang.reflect.Type;
import java.util.List;

public class QuaraliaSdkApp implements LanguageDialog.LanguageChangeListener {

    private static final String LOG_TAG = QuaraliaSdkApp.class.getSimpleName();
    private static QuaraliaSdkApp instance;

    private LanguageModel lang;
    private List<LanguageModel> availableLanguages;
    private Application mainCtx;

    public int iconDrawable;
    public int colorActionBarBg ;
    private LanguageDialog.LanguageChangeListener listenerLang;

    private QuaraliaSdkApp() {}

    public static QuaraliaSdkApp get() { if (instance == null) instance = new QuaraliaSdkApp(); return instance; }


    /////////// PUBLIC

    public void init(int colorActionBarBg, int iconDrawable, Application ctx){
        this.colorActionBarBg = colorActionBarBg;
        this.iconDrawable = iconDrawable;
        this.mainCtx = ctx;
    }
    // il faut chopper la langue choisie par l'utilisateur
    public void saveLanguage(LanguageModel lang){

        this.lang = lang;

        SharedPreferences.Editor prefs = DeviceData.get().getPreferences().edit();
        // Only the code is stored; getLanguage rebuilds the object by matching this code against
        // the available list.
        prefs.putString("LANGUAGE", lang.getCode());
        prefs.commit();
    }

    // il faut chopper la langue choisie par l'utilisateur
    public LanguageModel getLanguage(){

        // The object cached in memory wins over the stored code.
        if (this.lang != null)  return this.lang;



        String lang = DeviceData.get().getPreferences().getString("LANGUAGE", null);
        if (lang == null)  return null;

        // Null is returned when the list is unset or has no matching code, e.g. a stored "fr" with
        // a list holding only "en".
        if (getAvailableLanguages() != null )
            for (LanguageModel langObj : getAvailableLanguages()) {
                if (lang.equals(langObj.getCode()))
                    return langObj;
            }

        return null;
    }

    public void askLanguage(BaseActivity activity, LanguageDialog.LanguageChangeListener listener){
        this.listenerLang = listener;

        // The dialog reports to this object rather than to the caller, so the choice is saved
        // before the caller's listener hears of it.
        LanguageDialog.openMe(activity, getAvailableLanguages(), this);
    }

    public void setupActionBar(BaseActivity activity) {

        if (activity.getSupportActionBar() == null) return;

        activity.getSupportActionBar().setTitle("");

        // Zero means not set, so a colour whose int value is 0 is never applied.
        if (colorActionBarBg != 0)
            activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorActionBarBg));

        if (iconDrawable != 0)
            activity.getSupportActionBar().setIcon(iconDrawable);
        else
            Log.e(LOG_TAG, "ATTENTION! L'icone n'est pas fournie pour l'actionBar, setter  BaseActivity.iconDrawable");

    }

    public void setAvailableLanguages(List<LanguageModel> availableLanguages){
        this.availableLanguages = availableLanguages;
    }

    public void setAvailableLanguagesPersist(List<LanguageModel> availableLanguages, Type typeToken){
        this.availableLanguages = availableLanguages;

        SharedPreferences.Editor prefs = DeviceData.get().getPreferences().edit();
        Gson gson = new Gson();
        // The same type token has to be given to restoreAvailableLanguagesPersist so Gson can
        // rebuild the list's element type.
        String json = gson.toJson(availableLanguages, typeToken);
        prefs.putString("LANGUAGE_LIST", json);
        prefs.apply();
    }

    public List<LanguageModel> getAvailableLanguages(){ return this.availableLanguages; }

    public void restoreAvailableLanguagesPersist(Type typeToken){

        String json = DeviceData.get().getPreferences().getString("LANGUAGE_LIST", null);
        // With nothing stored, the current list is left unchanged.
        if (json != null) {

            Gson gson = new Gson();
            availableLanguages = gson.fromJson(json, typeToken);
        }
    }


    ////// LANGUAGE

    @Override
    public void onLangChanged(LanguageModel lang) {

        saveLanguage(lang);

        if (listenerLang != null)
            listenerLang.onLangChanged(lang);

        // registerPush does nothing while an id is stored, so the registration is sent again
        // directly, with the new language.
        if (PushUtilities.get().pushIsEnable(mainCtx))
            PushUtilities.get().registerInBackground(mainCtx);

    }

}
