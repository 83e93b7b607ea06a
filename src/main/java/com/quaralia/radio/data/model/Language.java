/*
 * Language entry from the languages JSON, exposing title as name and code as code through
 * LanguageModel, plus translation and stream URLs, an RTL flag and an app list.
 */
package com.quaralia.radio.data.model;

import com.quaralia.android.sdk.utils.LanguageModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.simpleframework.xml.ElementList;

public class Language implements LanguageModel {
    public static Type typeList = new TypeToken<List<Language>>() {
    }.getType();

    public long langId;
    public String code;
    public String title;
    public String tradsfile;
    public String onair;
    public String radio;
    public int isRTL;

    @ElementList
    public List<App> apps_android;

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public Locale getLocale() {
        // "fr" and "en" map to the FRANCE and UK locales; other codes build a language-only
        // Locale, and a null code leaves loc null because the constructor throws.
        Locale loc = null;
        if ("fr".equals(code)) {
            loc = Locale.FRANCE;
        } else if ("en".equals(code)) {
            loc = Locale.UK;
        } else {
            try {
                loc = new Locale(code);
            } catch (Exception e) {
            }
        }
        return loc;
    }
}
