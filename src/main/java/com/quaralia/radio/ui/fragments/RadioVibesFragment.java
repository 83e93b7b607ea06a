/*
 * Plays either the main radio stream or the Eurovibes stream, chosen by typePlayer, and shows what
 * is currently on air. onCreateView sets the stream URL, colours and a placeholder image, then
 * fetches metadata at once. Between onResume and onPause a Handler refetches every
 * METADATA_UPDATE_FREQUENCY milliseconds. The callback reduces the server list to previous,
 * current and next titles plus a cover URL, and passes them to onMetadataChannelReceived. That
 * method records the title, refreshes the notification and, on the UI thread, updates the cover
 * and the program view. Touching the main image toggles playback.
 */
package com.quaralia.radio.ui.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.R;
import com.quaralia.radio.application.Constant;
import com.quaralia.radio.application.QuaraliaApplication;
import com.quaralia.radio.data.Queries;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.data.model.Metadata;
import com.quaralia.radio.data.model.Wor;
import com.quaralia.radio.interfaces.RadioVibesProgramDisplayer;
import com.quaralia.radio.notification.QuaraliaNotificationManager;
import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.ui.views.AppImageView;
import com.quaralia.radio.ui.views.RadioVibesAudioController;
import com.quaralia.radio.ui.views.RadioVibesProgramAudioController;
import com.quaralia.radio.ui.views.base.HttpImageView;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.volley.manager.QueryCallback;
import fr.teltaria.volley.manager.ResultInfo;

/**
 * Radios and vibes fragment
 */
public class RadioVibesFragment extends SoundAbleFragment implements HttpImageView.ImageViewListener, View.OnTouchListener {

    /**
     * Given in milliseconds, as sendEmptyMessageDelayed expects.
     */
    public static final int METADATA_UPDATE_FREQUENCY = 15000;
    private static final String LOG_TAG = RadioVibesFragment.class.getSimpleName();

    /**
     * Layout containing the program or the title
     */
    protected View layoutTitle;

    protected AppImageView mainImage;
    protected ImageView titleImage;
    protected TextView titleText;
    private TextView titleText0;

    /**
     * UI displaying the program
     */
    private RadioVibesProgramDisplayer programView;

    /**
     * True only between onResume and onPause; the handler checks it so that a message already
     * being handled does not reschedule after a pause.
     */
    private boolean updatingMetadata = false;

    /**
     * Each message fetches once and then queues the next, so the chain runs until the flag is
     * cleared or removeMessages drops the pending one.
     */
    private Handler metadataPollerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (updatingMetadata == true) {
                getMetadata(false);
                // fire the next message in 15 sec
                metadataPollerHandler.sendEmptyMessageDelayed(0, METADATA_UPDATE_FREQUENCY);
            }
        }
    };

    /**
     * Call the url to get the metadata for the radio
     *
     * @param fast
     */
    public void getMetadata(boolean fast) {

        String url = null;
        // RADIO polls the language's onair URL and EUROVIBES the eurovibe's onair URL.
        switch (typePlayer) {
            case RADIO:
                Language lang = (Language) QuaraliaSdkApp.get().getLanguage();
                // As in onCreateView, nothing is asked without a language.
                if (lang == null)
                    return;
                url = lang.onair;
                break;
            case EUROVIBES:
                url = QuaraliaApplication.get().getEurovibe().getEurovibesonair();
                break;
        }
        // fast is true for the first fetch from onCreateView and false for periodic polls.
        Queries.getMetadata(url, radioCallback, fast);
    }

    /**
     * Call back when receiving the metadata from the server
     */
    QueryCallback<Metadata, Void> radioCallback = new QueryCallback<Metadata, Void>() {
        @Override
        public void onQueryFinished(int id, ResultInfo info, Metadata data, Void invalidData) {

            // A null or empty list is ignored, leaving the displayed program unchanged.
            if (data != null && data.list != null && data.list.size() > 0) {

                // Entry 1 supplies the previous title, and entry 0 supplies the current title,
                // next title and cover. Example: [{chanson X, next Y, pochette u}, {chanson W}]
                // gives old W, current X, next Y, url u.
                String bItem = "";
                if (data.list.size() > 1 && data.list.get(1) != null)
                    bItem = data.list.get(1).chanson;

                String aItem = "", cItem = "", url = "";
                if (data.list.size() > 0 && data.list.get(0) != null) {
                    aItem = data.list.get(0).chanson;
                    cItem = data.list.get(0).next;
                    url = data.list.get(0).pochette;
                }
                onMetadataChannelReceived(bItem, aItem, cItem, url);
            }
        }
    };

    /**
     * Last current title received, or "" before any metadata arrives.
     */
    private String currentProgram = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Lightens the background with a 160/255 white overlay.
        bgImage.setColorFilter(Color.argb(160, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);

        // The program is shown either by the audio controller itself or by a separate
        // program_controller view.
        if (audioController instanceof RadioVibesProgramAudioController)
            programView = (RadioVibesProgramAudioController) audioController;
        else
            programView = (RadioVibesProgramDisplayer) root.findViewById(R.id.program_controller);

        mainImage = (AppImageView) root.findViewById(R.id.main_image);
        mainImage.setImageViewListener(this);

        mainImage.setOnTouchListener(this); //used for "wrong" click
        titleImage = (ImageView) root.findViewById(R.id.title_image);
        titleText0 = (TextView) root.findViewById(R.id.title_text0);
        titleText = (TextView) root.findViewById(R.id.title_text);
        layoutTitle = root.findViewById(R.id.layout_title);
        int colorAction = 0, colorRuban = 0;

        switch (typePlayer) {
            case RADIO:

                titleImage.setVisibility(View.GONE);
                titleText0.setText(Html.fromHtml("<strong>" + Wor.ding().quaralia.title + " </strong>"));
                titleText.setText(Html.fromHtml(Wor.ding().quaralia.subtitle));

                // Without a language no stream URL is set here, matching the early return in
                // getMetadata.
                if (QuaraliaSdkApp.get().getLanguage() != null)
                {
                    //reestablish the player
                    Language lang = (Language) QuaraliaSdkApp.get().getLanguage();
                    StreamMainController.get().setStreamUrl(lang.radio);
                }
                colorRuban = this.getResources().getColor(R.color.radio_bg_ruban);
                colorAction = this.getResources().getColor(R.color.radio_bg_actionbar);

                mainImageSet(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logos_quaralia_radio_chargement));
                break;

            case EUROVIBES:

                mainImage.setItemType(1);

                // For Eurovibes, bg_eurovibes stays the main image, because onImageLoaded ignores
                // loaded covers for this type.
                titleText.setVisibility(View.GONE);


                StreamMainController.get().setStreamUrl(QuaraliaApplication.get().getEurovibe().getEurovibesradio());
                colorRuban = this.getResources().getColor(R.color.eurovibes_bg_ruban);
                colorAction = this.getResources().getColor(R.color.eurovibes_bg_actionbar);

                mainImageSet(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_eurovibes));

                break;
        }

        getMainActivity().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorAction));

        View viewRuban = root.findViewById(R.id.view_ruban);
        // The ribbon view is optional in the layout.
        if (viewRuban != null)
            viewRuban.setBackgroundColor(colorRuban);

        // Fetches immediately, because the periodic poll started in onResume first fires only
        // after the full delay.
        getMetadata(true);

        refactorJavaLayout(Configuration.ORIENTATION_UNDEFINED);

        startIfFirst();
        return root;
    }

    private void refactorJavaLayout(int currentOrientation)
    {
        if(currentOrientation != Configuration.ORIENTATION_LANDSCAPE && currentOrientation != Configuration.ORIENTATION_PORTRAIT)
            currentOrientation = getResources().getConfiguration().orientation;

        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
            TagQuaraliaManager.get().sendOrientationChanged(true);
        else
            TagQuaraliaManager.get().sendOrientationChanged(false);
        //only change on tablets
        if(DeviceData.get().isTablet() && currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Example: a 1600px device gives an offset of 800.
            int offset = DeviceData.get().getDeviceWidth()>>1;
            int offVisual = (DeviceData.get().getDeviceWidth()>>2)*3;

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)mainImage.getLayoutParams();
            // The main image keeps to the left part, with its right margin set to offset plus
            // 30dp, while the title and controller start at offset.
            lp1.setMargins(0, 0, DeviceData.get().dipToPixels(30) + offset, 0);

            lp1 = (RelativeLayout.LayoutParams)layoutTitle.getLayoutParams();
            lp1.setMargins(offset, 0, 0, 0);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (audioController.getLayoutParams());
            lp.setMargins(offset, 0, 0, 0);
        }

        if(DeviceData.get().isTablet() && currentOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Example: a 1200px device gives 200px on each side.
            int volumeRightMargin = (DeviceData.get().getDeviceWidth()/6);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (audioController.getLayoutParams());
            lp.setMargins(volumeRightMargin, 0, volumeRightMargin, 0);
        }
    }
    /**
     * Return the audio controller, used for the player
     *
     * @return audio controller
     */
    public RadioVibesAudioController audio() {
        return (RadioVibesAudioController) audioController;
    }

    @Override
    public void onPause() {
        super.onPause();
        updatingMetadata = false;
        // Drops the pending poll; together with the cleared flag, this stops the chain.
        metadataPollerHandler.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling, with the first poll after METADATA_UPDATE_FREQUENCY.
        updatingMetadata = true;
        // fire the first message after the update delay
        metadataPollerHandler.sendEmptyMessageDelayed(0, METADATA_UPDATE_FREQUENCY);
    }

    @Override
    public String getProgramName() {
        return currentProgram;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_radiovibes;
    }


    /**
     * Does nothing when detached. The notification is updated only while playing and only when the
     * new title differs from the one the program view still shows; that view is updated later on
     * the UI thread. Cover and program text are updated only when a cover URL is present.
     */
    public void onMetadataChannelReceived(String oldProgram, final String currentProgram, final String nextProgram, final String url) {

        if (getActivity() != null) {

            this.currentProgram = currentProgram;

            if (StreamMainController.get().isPlaying() && currentProgram != null && !currentProgram.equals(programView.getActualProgram()))
                QuaraliaNotificationManager.update(getActivity(), currentProgram, true);



            if (url != null) {
                // runOnUiThread runs the block at once when already on the UI thread, and
                // otherwise posts it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads the cover only when its URL changed, so repeated polls of the
                        // same track do not reload it.
                        if (!url.equals(mainImage.getCurrentUrl())) {
                            mainImage.loadImage(url, getActivity(), false);
                        }
                        programView.setProgram(oldProgram, currentProgram, nextProgram);
                    }
                });
            }
        }
    }

    /**
     * Call back when the main image is loaded
     * @param b
     * @param status
     */
    @Override
    public void onImageLoaded(Bitmap b, HttpImageView.LOAD_STATUS status) {

        // Loaded covers replace the main image for every type except EUROVIBES.
        if (typePlayer != Constant.TYPE_PLAYER.EUROVIBES)
            mainImageSet(b);
    }

    /**
     * Manage touch event
     * Touching the main image toggles playback
     *
     * @param view
     * @param motionEvent
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Only ACTION_DOWN on the main image toggles playback; returning true consumes it, and
        // every other view or action is left to other handlers.
        if (view == mainImage && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            togglePlay();
            return true;
        }
        return false;
    }
}
