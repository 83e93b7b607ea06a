/*
 * Sends analytics for the app through the comScore library and its StreamSense player tracker,
 * using one lazily created instance. initData must run first: it stores the service name and app
 * name in static fields, sets the global comScore labels and pixel URL, and creates the
 * StreamSense object that every playback method uses. Screen and UI-event methods start from a
 * fresh map with cnts=page, add their own keys, then pass it to sendEvent. sendEvent adds the
 * shared labels and calls comScore view, hidden or start. Playback methods first rewrite the
 * StreamSense labels for live, eurovibes, podcast or other content, then notify the player event
 * with a position.
 */
package com.quaralia.android.sdk.app;

import android.content.Context;

import com.comscore.analytics.comScore;
import com.comscore.streaming.StreamSense;
import com.comscore.streaming.StreamSenseEventType;
import com.comscore.utils.TransmissionMode;
import com.quaralia.android.sdk.utils.LanguageModel;

import fr.teltaria.lib.utils.UtilsString;

import java.util.HashMap;

public class TagQuaraliaManager {

    public static final String CNTS_VALUE_AOD = "aod";
    public static final String CNTS_VALUE_HOME = "home";
    public static final String CNTS_VALUE_LIVE = "live";
    public static final String CNTS_VALUE_STREAM = "live";
    public static final String CNT_VALUE_STREAM = "stream";

    private static final String CNTS_VALUE_HOME_NO_STREAM = "home";
    private static final String CNTS_VALUE_PAGE = "page";

    private static final String CNT_VALUE_TXT = "txt";

    private static final String CUSTOMER_C2 = "YOUR_CUSTOMER_C2";
    private static final String OS_VALUE = "android";
    private static final String PUBLISHER_SECRET = "YOUR_PUBLISHER_SECRET";
    private static final String SITE_STAT_UTL = "http://fr.sitestat.com/quaralia/quaralia/s?quaralia-live.android.live";
    public static final String SRVT_VALUE = "app";

    public static final String TAG_CNT = "cnt";
    public static final String TAG_CNTS = "cnts";
    public static final String TAG_LNG = "lng";
    public static final String TAG_PAGE = "page";
    public static final String TAG_SRVN = "srvn";
    public static final String TAG_SRVT = "srvt";
    public static final String TAG_THM = "thm";

    private static final String THM_VALUE = "app";

    /**
     * Created on the first get() call and kept for the life of the process.
     */
    private static TagQuaraliaManager instance = null;

    /**
     * Both start empty and are only set by initData, so labels and page names built before that
     * carry an empty service name.
     */
    private static String appName = "";
    private static String srvnValue = "";

    /**
     * Null until initComscore runs, so any play, pause, stop or buffer call made before initData
     * fails when it dereferences this.
     */
    private StreamSense streamSense;

    public static TagQuaraliaManager get() {
        if (instance == null) {
            instance = new TagQuaraliaManager();
        }

        return instance;
    }

    public StreamSense getStreamSense(Context context) {
        return streamSense;
    }

    /**
     * The fields are assigned before initComscore because that method reads appName and srvnValue
     * when it builds the comScore settings and both label maps.
     */
    public void initData(Context context, String _appName, String _srvnValue) {
        appName = _appName;
        srvnValue = _srvnValue;

        initComscore(context);
    }

    /**
     * The language code is read once here for the pixel URLs and the base label maps, so a later
     * language change does not reach them. Per-event labels get the current code in sendEvent.
     */
    private void initComscore(final Context context) {
        comScore.setAppContext(context);
        comScore.setPublisherSecret(PUBLISHER_SECRET);
        comScore.setCustomerC2(CUSTOMER_C2);
        comScore.setAppName(appName);
        comScore.allowLiveTransmission(TransmissionMode.DEFAULT);
        comScore.allowOfflineTransmission(TransmissionMode.DEFAULT);
        comScore.setKeepAliveEnabled(false);

        comScore.setPixelURL(generateSiteStat());

        // Default labels for plain comScore hits: content type txt and section page.
        HashMap<String, String> labelDict = new HashMap<String, String>(5);
        labelDict.put(TAG_SRVN, srvnValue);
        labelDict.put(TAG_SRVT, SRVT_VALUE);
        labelDict.put(TAG_LNG, getLanguageCode());
        labelDict.put(TAG_CNT, CNT_VALUE_TXT);
        labelDict.put(TAG_CNTS, CNTS_VALUE_PAGE);

        comScore.setLabels(labelDict);

        // StreamSense gets its own label set with cnt=stream and cnts=live, which the prepare
        // methods later change in place before each player event.
        streamSense = new StreamSense();

        HashMap<String, String> streamLabelDict = new HashMap<String, String>(5);
        streamLabelDict.put(TAG_SRVN, srvnValue);
        streamLabelDict.put(TAG_SRVT, SRVT_VALUE);
        streamLabelDict.put(TAG_LNG, getLanguageCode());
        streamLabelDict.put(TAG_CNT, CNT_VALUE_STREAM);
        streamLabelDict.put(TAG_CNTS, CNTS_VALUE_STREAM);

        streamSense.setLabels(streamLabelDict);
        streamSense.setPixelURL(generateSiteStat());
    }

    private TagQuaraliaManager() {
    }

    private static String generateSiteStat() {
        // Appends a dash and the current language code, so a language of "fr" gives the base URL
        // followed by "-fr".
        return SITE_STAT_UTL + "-" + getLanguageCode();
    }

    /**
     * Overwrites srvn, srvt, lng and cnt in the caller's map, so callers cannot set those four
     * keys; cnts, page, thm and event keys are kept as given. The passed map itself is changed.
     */
    private void sendEvent(HashMap<String, String> hashMap, TAG_COMSCORE_TYPE tag_comscore_type) {
        hashMap.put(TAG_SRVN, srvnValue);
        hashMap.put(TAG_SRVT, SRVT_VALUE);
        hashMap.put(TAG_LNG, getLanguageCode());
        hashMap.put(TAG_CNT, CNT_VALUE_TXT);

        // The switch covers all three enum values, so every event reaches exactly one comScore
        // call.
        switch (tag_comscore_type) {
            case VIEW:
                comScore.view(hashMap);
                break;
            case HIDDEN:
                comScore.hidden(hashMap);
                break;
            case START:
                comScore.start(hashMap);
                break;
        }
    }

    public void sendChangedLanguage() {
        // Sent as a hidden hit with only cnts=page plus the shared labels and the event name.
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "language-changed");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    /**
     * The position argument is not added to the labels; the hit carries only the "stop" event.
     */
    public void sendClosedApp(int position) {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "stop");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendBackgroundedApp() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "background");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    /**
     * This is the only UI event sent with start instead of view or hidden.
     */
    public void sendActivedApp() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "foreground");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.START);
    }

    public void sendMenuUsedApp() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "menu-used");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    /**
     * Sent as a view, with an extra orientation label of landscape or portrait chosen by the flag.
     */
    public void sendOrientationChanged(boolean isLandscape) {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "orientation-changed");

        if (isLandscape) {
            hashMap.put("orientation", "landscape");
        } else {
            hashMap.put("orientation", "portrait");
        }

        sendEvent(hashMap, TAG_COMSCORE_TYPE.VIEW);
    }

    /**
     * The caller's app name goes into its own label and is not lowercased or null-checked.
     */
    public void sendLinkAppTapped(String appName) {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "select-menu-apps");
        hashMap.put("application-name", appName);

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    /**
     * With srvn "radio" and language "fr" the page label becomes "splash-radio-android-fr".
     */
    public void sendSplashscreen() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put(TAG_CNTS, CNTS_VALUE_PAGE);
        hashMap.put(TAG_PAGE, concatWithAppOSAndLanguage("splash"));

        sendEvent(hashMap, TAG_COMSCORE_TYPE.VIEW);
    }

    /**
     * Overwrites the prefilled cnts=page with cnts=home; the page name uses the "main" prefix.
     */
    public void sendHome() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put(TAG_CNTS, CNTS_VALUE_HOME);

        hashMap.put(TAG_PAGE, concatWithAppOSAndLanguage("main"));

        sendEvent(hashMap, TAG_COMSCORE_TYPE.VIEW);
    }

    public void sendLanguageScreen() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put(TAG_CNTS, CNTS_VALUE_PAGE);
        hashMap.put(TAG_PAGE, concatWithAppOSAndLanguage("language"));

        sendEvent(hashMap, TAG_COMSCORE_TYPE.VIEW);
    }

    /**
     * Unlike sendMenuAboutSelected, which sends the same event name as a hidden hit, this one also
     * sets a page name and is sent as a view.
     */
    public void sendAboutScreen() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "select-menu-about");
        hashMap.put(TAG_CNTS, CNTS_VALUE_PAGE);
        hashMap.put(TAG_PAGE, concatWithAppOSAndLanguage("about"));

        sendEvent(hashMap, TAG_COMSCORE_TYPE.VIEW);
    }

    /**
     * Reports the volume alert as a hidden event with no page name.
     */
    public void sendVolumePopup() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "alert-sound-0");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendRateShow() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "show-popup-rating");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendRateClose() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "close-popup-rating");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendRateYes() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "app-rating-yes");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendRateNo() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "app-rating-no");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendRateLater() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "app-rating-later");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendNoConnection() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "show-popup-network-connection");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendGeoBlockPopupShow() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "show-popup-geoblocked");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendOrientationChangedTap() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "orientation-changed-tap");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendMenuLanguageSelected() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "select-menu-languages");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendMenuAboutSelected() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "select-menu-about");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }


    /**
     * Home-section view whose page name starts with "eurovibes".
     */
    public void sendHomeEurovibes() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put(TAG_CNTS, CNTS_VALUE_HOME);
        hashMap.put(TAG_PAGE, concatWithAppOSAndLanguage("eurovibes"));

        sendEvent(hashMap, TAG_COMSCORE_TYPE.VIEW);
    }

    /**
     * A null theme gives thm "" and page "podcast-<srvn>-android-<lng>". A theme "Jazz" gives thm
     * "jazz" and page "podcastjazz-<srvn>-android-<lng>", with no dash between the prefix and the
     * theme.
     */
    public void sendPagePodcast(String selectThemePodcast) {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put(TAG_CNTS, CNTS_VALUE_HOME);
        hashMap.put(TAG_THM, selectThemePodcast != null ? selectThemePodcast.toLowerCase() : "");
        hashMap.put(TAG_PAGE, concatWithAppOSAndLanguage("podcast" + (selectThemePodcast != null ? selectThemePodcast.toLowerCase() : "")));

        sendEvent(hashMap, TAG_COMSCORE_TYPE.VIEW);
    }

    public void sendPodcastSlider() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "podcast-slider-used");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    /**
     * Labels are rewritten before notify so the PLAY event carries the content type that matches
     * the current stream; live takes precedence over the other flags.
     */
    public void sendPlayEvent(boolean isLive, int position, boolean isEurovibes, boolean isPodcast, String urlPodcast) {
        if (isLive) {
            prepareLiveStreamSense();
        } else {
            prepareStreamSense(isEurovibes, isPodcast, urlPodcast);
        }
        streamSense.notify(StreamSenseEventType.PLAY, position);
    }

    public void sendPauseEvent(boolean isLive, int position, boolean isEurovibes, boolean isPodcast, String urlPodcast) {
        if (isLive) { // sceanrio for live stream
            prepareLiveStreamSense();
        } else {
            prepareStreamSense(isEurovibes, isPodcast, urlPodcast);
        }
        streamSense.notify(StreamSenseEventType.PAUSE, position);
    }

    /**
     * Reports END to StreamSense, with labels prepared the same way as for play and pause.
     */
    public void sendStopVideo(boolean isLive, int position, boolean isEurovibes, boolean isPodcast, String urlPodcast) {
        if (isLive) {
            prepareLiveStreamSense();
        } else {
            prepareStreamSense(isEurovibes, isPodcast, urlPodcast);
        }

        streamSense.notify(StreamSenseEventType.END, position);
    }

    public void sendBufferEvent(boolean isLive, int position, boolean isEurovibes, boolean isPodcast, String urlPodcast) {
        if (isLive) { // for live stream need to refresh label cnt field
            prepareLiveStreamSense();
        } else {
            prepareStreamSense(isEurovibes, isPodcast, urlPodcast);
        }
        streamSense.notify(StreamSenseEventType.BUFFER, position);
    }

    /**
     * Changes the map returned by getLabels and sets it back. Eurovibes is checked before podcast,
     * so if both flags are true the eurovibes branch runs. Eurovibes ends with cnt=stream,
     * cnts=live and no page or thm. Podcast sets cnts=aod and a lowercased thm, "" when the URL is
     * null. Other content sets cnt=txt, drops page and thm, and keeps whatever cnts the previous
     * call left.
     */
    private void prepareStreamSense(boolean eurovibes, boolean podcast, String urlPodcast) {
        HashMap<String, String> labelDict;
        labelDict = streamSense.getLabels();
        if (eurovibes) {
            labelDict.put(TAG_CNT, CNT_VALUE_STREAM);
            labelDict.put(TAG_CNTS, CNTS_VALUE_STREAM);
            labelDict.put(TAG_PAGE, concatWithAppOSAndLanguage("eurovibes"));
            labelDict.remove(TAG_PAGE);
            labelDict.remove(TAG_THM);
        } else if (podcast) {
            labelDict.put(TAG_CNT, CNT_VALUE_STREAM);
            labelDict.put(TAG_CNTS, CNTS_VALUE_AOD);
            labelDict.put(TAG_THM, urlPodcast != null ? urlPodcast.toLowerCase() : "");
        } else {
            labelDict.put(TAG_CNT, CNT_VALUE_TXT);
            labelDict.remove(TAG_PAGE);
            labelDict.remove(TAG_THM);
        }
        streamSense.setLabels(labelDict);
    }


    /**
     * Only cnt and cnts are reset here; any thm or page left by an earlier podcast or eurovibes
     * call stays in the labels.
     */
    private void prepareLiveStreamSense() {
        HashMap<String, String> labelDict;
        labelDict = streamSense.getLabels();
        labelDict.put(TAG_CNT, CNT_VALUE_STREAM);
        labelDict.put(TAG_CNTS, CNTS_VALUE_STREAM);
        streamSense.setLabels(labelDict);
    }


    public void sendMenuQuaraliaRadioSelected() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "select-menu-radio");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendMenuEurovibesSelected() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "select-menu-eurovibes");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    /**
     * A null argument still gives an event name that ends with a dash: "select-menu-podcasts-".
     */
    public void sendMenuPodcastSelected(String parameters) {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "select-menu-podcasts-" + (parameters != null ? parameters.toLowerCase() : ""));

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendMenuShareSelected() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "select-menu-share");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);

    }

    public void sendMenuRateMeSelected() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "select-menu-rating");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendMenuPrivatyPolicySelected() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "select-menu-policy");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    /**
     * Sends the same event name as sendPodcastSlider.
     */
    public void sendSlideLeftOroRight() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "podcast-slider-used");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendBtnLeftOrRight() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "podcast-thmbuttons-used");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendSelectAnotherTheme() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "podcast-theme-changed");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    public void sendPressForward() {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "podcast-jumpbuttons-used");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    /**
     * The flag becomes a "parameters" label of "on" or "off".
     */
    public void sendBtnLoop(boolean b) {
        HashMap<String, String> hashMap = getPreFilledHashMap();

        hashMap.put("event", "select-button-loop");
        hashMap.put("parameters", b ? "on" : "off");

        sendEvent(hashMap, TAG_COMSCORE_TYPE.HIDDEN);
    }

    /**
     * Picks which comScore call sendEvent makes: view, hidden or start.
     */
    public enum TAG_COMSCORE_TYPE {
        VIEW, HIDDEN, START;
    }

    /**
     * A new map on each call, so events never share state. cnts defaults to page and screen
     * methods may overwrite it, because sendEvent leaves cnts alone.
     */
    private HashMap<String, String> getPreFilledHashMap() {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        hashMap.put(TAG_CNTS, CNTS_VALUE_PAGE);

        return hashMap;
    }

    /**
     * A null or empty value becomes "", so the result then starts with a dash, for example
     * "-radio-android-en".
     */
    private String concatWithAppOSAndLanguage(String value) {
        if (UtilsString.isNullOrEmpty(value)) {
            value = "";
        }
        return value + "-" + srvnValue + "-" + OS_VALUE + "-" + getLanguageCode();
    }

    /**
     * Falls back to "en" when the app has no language model selected; otherwise the model's code
     * is used as is.
     */
    public static String getLanguageCode() {
        String currentLanguageCode = "en";
        LanguageModel languageModel = QuaraliaSdkApp.get().getLanguage();

        if (languageModel != null) {
            currentLanguageCode = languageModel.getCode();
        }

        return currentLanguageCode;
    }

    /**
     * Rebuilt on every call with the current language, unlike the pixel URLs fixed at init.
     */
    public static String getStatUrl() {
        return generateSiteStat();
    }

    public static String getSrvnValue() {
        return srvnValue;
    }
}
