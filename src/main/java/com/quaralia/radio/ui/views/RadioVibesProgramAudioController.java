/*
 * Radio audio controller whose layout adds a RadioVibesProgramView; it forwards setting and
 * reading the program text to that view.
 */
package com.quaralia.radio.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.quaralia.radio.R;
import com.quaralia.radio.interfaces.RadioVibesProgramDisplayer;

public class RadioVibesProgramAudioController extends RadioVibesAudioController implements RadioVibesProgramDisplayer {
    private RadioVibesProgramView programView;

    public RadioVibesProgramAudioController(Context context) {
        this(context, null);
    }

    public RadioVibesProgramAudioController(Context context, AttributeSet attr) {
        super(context, attr);
        // Looked up only after the base constructor returns, so it resolves only if the layout
        // from getLayoutId is inflated by then.
        programView = (RadioVibesProgramView) findViewById(R.id.program_controller);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.radiovibes_audio_program;
    }

    @Override
    public void setProgram(String beforeText, String nowtext, String nextText) {
        // Forwards the previous, current and next program texts unchanged to the program view.
        programView.setProgram(beforeText, nowtext, nextText);
    }

    @Override
    public String getActualProgram() {
        return programView.getActualProgram();
    }
}
