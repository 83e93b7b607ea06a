/*
 * Podcast variant of the audio controller. It adds a seek bar with elapsed and total time, skip
 * back and forward buttons, previous and next through a BaseSelectorPodcast, and an autoplay
 * toggle stored in shared preferences under "chaining". While attached to a window, a Handler
 * polls the player every 350 ms. A seek bar maximum of 0 means the duration is not known yet, so
 * the first poll after a reset reads it and attaches the seek listener. podcastSelected resets the
 * progress and enables previous and next from the new index.
 */
package com.quaralia.radio.ui.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.R;
import com.quaralia.radio.data.model.Podcast;
import com.quaralia.radio.data.model.Wor;
import com.quaralia.radio.interfaces.PodcastSlideListener;
import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.ui.views.base.BaseAudioController;
import com.quaralia.radio.ui.views.base.BaseSelectorPodcast;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.lib.utils.UtilsString;

public class PodcastAudioController extends BaseAudioController implements PodcastSlideListener {
    private View btn_delay;
    private View btn_chaining;
    private View btn_advance;
    private View btn_previous;
    private View btn_next;
    private BaseSelectorPodcast podcastSelector;
    /**
     * Null until isChaining first reads the stored preference.
     */
    private Boolean chaining;
    private TextView time_spent;
    private TextView time_total;
    private SeekBar advanceBar;
    /**
     * Polling interval in milliseconds.
     */
    private static final int DELAY_ADVANCE = 350;

    /**
     * Each message reschedules itself, and every caller removes pending messages before sending,
     * so at most one poll is queued. Polling stops on detach and while the user drags the bar.
     */
    private Handler handlerAdvance = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int position = Math.max(0, StreamMainController.get().getSeekTime()); // seekbar seems to not support negative
            // If getMaxTime still returns 0, this branch simply runs again on the next poll.
            if (advanceBar.getMax() == 0) {
                // duration not known yet: read it once and attach the seek listener
                int duration = StreamMainController.get().getMaxTime();
                time_total.setText(toMinutes(duration));
                advanceBar.setMax(duration);

                advanceBar.setOnSeekBarChangeListener(seekAdvanceChanged);
            }
            time_spent.setText(toMinutes(position));
            advanceBar.setProgress(position);
            handlerAdvance.sendEmptyMessageDelayed(0, DELAY_ADVANCE);
        }
    };


    /**
     * fromUser holds the flag from the last progress change, so releasing the thumb seeks only
     * after a user move.
     */
    private SeekBar.OnSeekBarChangeListener seekAdvanceChanged = new SeekBar.OnSeekBarChangeListener() {
        private boolean fromUser;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            fromUser = b;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Polling pauses during the drag so it does not move the thumb back under the finger.
            handlerAdvance.removeMessages(0);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (fromUser)
                StreamMainController.get().seekTo(seekBar.getProgress());
            handlerAdvance.removeMessages(0);
            // Polling resumes after the touch, whether or not a seek was made.
            handlerAdvance.sendEmptyMessageDelayed(0, DELAY_ADVANCE);

        }
    };

    public PodcastAudioController(Context context) {
        this(context, null);
    }

    public PodcastAudioController(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setPodcastSelector(BaseSelectorPodcast podcastSelector) {
        this.podcastSelector = podcastSelector;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.podcast_audio;
    }

    @Override
    protected void buildLayout(View rootView) {
        super.buildLayout(rootView);
        advanceBar = (SeekBar) findViewById(R.id.seek_advance);
        ((TextView) findViewById(R.id.text_chain)).setText(Wor.ding().button.autoplay);
        time_spent = (TextView) findViewById(R.id.time_spent);
        time_total = (TextView) findViewById(R.id.time_total);
        btn_delay = findViewById(R.id.btn_delay);
        btn_advance = findViewById(R.id.btn_advance);
        btn_previous = findViewById(R.id.btn_previous);
        btn_next = findViewById(R.id.btn_next);
        btn_chaining = findViewById(R.id.btn_chaining);

        btn_delay.setOnClickListener(this);
        btn_advance.setOnClickListener(this);
        btn_previous.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_chaining.setOnClickListener(this);

        // The initial toggle state comes from the stored preference.
        btn_chaining.setSelected(isChaining());

        // Sets the maximum to 0 so the first poll reads the duration.
        initAdvance();


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delay:
                StreamMainController.get().seekBy(-15);
                break;
            case R.id.btn_advance:
                StreamMainController.get().seekBy(15);
                break;
            case R.id.btn_previous:
                // Previous and next move by an offset of -1 or +1 through the selector, which must
                // be set first.
                podcastSelector.changePlayExternal(-1, true);
                break;
            case R.id.btn_next:
                podcastSelector.changePlayExternal(1, true);
                break;
            case R.id.btn_chaining:
                toggleChaining();
                break;
            default:
                // Ids not handled here fall through to BaseAudioController.
                super.onClick(view);
                break;
        }
    }

    private void initAdvance() {
        time_total.setText(toMinutes(0));
        time_spent.setText(toMinutes(0));
        advanceBar.setProgress(0);
        advanceBar.setMax(0);
    }

    /**
     * In the layout editor it returns true without touching preferences; otherwise the stored
     * value is used, defaulting to false.
     */
    public boolean isChaining() {
        if (isInEditMode()) return true;
        if (chaining == null)
            chaining = DeviceData.get().getPreferences().getBoolean("chaining", false);
        return chaining;
    }

    /**
     * The new value is the inverse of the button's selection. It is saved with commit before the
     * analytics tag is sent.
     */
    private void toggleChaining() {
        chaining = !btn_chaining.isSelected();
        btn_chaining.setSelected(chaining);
        SharedPreferences.Editor editor = DeviceData.get().getPreferences().edit();
        editor.putBoolean("chaining", chaining);
        editor.commit();
        TagQuaraliaManager.get().sendBtnLoop(chaining);
    }

    @Override
    public void selectedImageLoaded(Bitmap bitmap) {

    }

    @Override
    public void podcastSelected(int oldIndex, int index, int max, Podcast podcast) {
        initAdvance();
        btn_previous.setEnabled(true);
        btn_next.setEnabled(true);
        if (index <= 0) {
            btn_previous.setEnabled(false);
        }
        if (index >= max - 1) {
            btn_next.setEnabled(false);
        }
    }

    /**
     * Stops the polling loop while the view is off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handlerAdvance.removeMessages(0);

    }

    /**
     * Clears any queued poll and restarts the loop after one interval.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handlerAdvance.removeMessages(0);
        handlerAdvance.sendEmptyMessageDelayed(0, DELAY_ADVANCE);
    }

    /**
     * Converts milliseconds to "mm:ss", so 125000 gives 125 s, 2 minutes and 5 seconds, "02:05".
     * Minutes are not wrapped at 60.
     */
    private String toMinutes(int time) {
        time /= 1000;
        int minutes = time / 60;
        int seconds = time - minutes * 60;
        return UtilsString.getTwoDigit(minutes) + ":"+ UtilsString.getTwoDigit(seconds);
    }
}
