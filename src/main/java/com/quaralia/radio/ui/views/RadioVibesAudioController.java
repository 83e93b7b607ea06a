/*
 * Radio audio controller that uses the radiovibes_audio layout and leaves all behaviour to
 * BaseAudioController.
 */
package com.quaralia.radio.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quaralia.radio.R;
import com.quaralia.radio.ui.views.base.BaseAudioController;

public class RadioVibesAudioController extends BaseAudioController {

    public RadioVibesAudioController(Context context) {
        this(context, null);
    }

    public RadioVibesAudioController(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void buildLayout(View rootView) {
        super.buildLayout(rootView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.radiovibes_audio;
    }
}
