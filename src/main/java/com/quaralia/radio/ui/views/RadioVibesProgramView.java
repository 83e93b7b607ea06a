/*
 * Shows a "now" and a "next" program line, each as a label plus text pair, inflated from one
 * layout into this view. The constructor inflates the layout and binds both pairs, setProgram
 * fills them on each update, and getActualProgram reads back what the now pair shows.
 */
package com.quaralia.radio.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaralia.android.sdk.view.TextViewEn;
import com.quaralia.radio.R;
import com.quaralia.radio.data.model.Wor;
import com.quaralia.radio.interfaces.RadioVibesProgramDisplayer;

import fr.teltaria.lib.utils.UtilsString;

public class RadioVibesProgramView extends RelativeLayout implements RadioVibesProgramDisplayer {


	/**
	 * Label and text views of the upcoming program; first holds the label, second the program
	 * name.
	 */
	private Pair<TextViewEn, TextViewEn> next;
	private Pair<TextViewEn, TextViewEn> now;

	public RadioVibesProgramView(Context context) {
		this(context, null);
	}

	public RadioVibesProgramView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.radiovibes_program, this, true);
		buildLayout(view);
	}

	private void buildLayout(View root) {
		// Both groups reuse the same child ids, so each pair must be looked up inside its own
		// group and not from the root.
		ViewGroup vg = (ViewGroup)root.findViewById(R.id.layout_now);
		now = new Pair<TextViewEn, TextViewEn>(
				(TextViewEn) vg.findViewById(R.id.program_title),
				(TextViewEn) vg.findViewById(R.id.program_text));
		now.first.changeCustomFont(TextViewEn.Fonts.BOLD);
		now.second.changeCustomFont(TextViewEn.Fonts.BOLD);
		vg = (ViewGroup)root.findViewById(R.id.layout_next);
		next = new Pair<TextViewEn, TextViewEn>(
				(TextViewEn) vg.findViewById(R.id.program_title),
				(TextViewEn) vg.findViewById(R.id.program_text));
		next.first.changeCustomFont(TextViewEn.Fonts.LIGHT);
		next.second.changeCustomFont(TextViewEn.Fonts.LIGHT);
	}


	@Override
	public void setProgram(String beforeString, String nowString, String nextString) {
		// With no next program both next views go INVISIBLE, which keeps their space so the now
		// line does not shift.
		if (UtilsString.isNullOrEmpty(nextString)) {
			this.next.first.setVisibility(INVISIBLE);
			this.next.second.setVisibility(INVISIBLE);
		} else {
			this.next.first.setVisibility(VISIBLE);
			this.next.second.setVisibility(VISIBLE);
			String radioNext = Wor.ding().radioprogram.next;
			// Falls back when no localized label is loaded; the colon is added either way, giving
			// e.g. "NEXT:".
			if(radioNext == null) radioNext="NEXT";
			radioNext+=":";
			this.next.first.setText(radioNext);
			this.next.second.setText(nextString);
		}
		String radioCurrent = Wor.ding().radioprogram.current;
		if(radioCurrent == null) radioCurrent="NOW";
		radioCurrent+=":";
		this.now.first.setText(radioCurrent);
		this.now.second.setText(nowString);
	}

	@Override
	public String getActualProgram() {
		// Reads the displayed text, so it reflects the last setProgram call rather than any stored
		// model value.
		return this.now.second.getText().toString();
	}

}
