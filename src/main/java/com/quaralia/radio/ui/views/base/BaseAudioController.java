/*
 * Base layout for an audio control bar with a play button, a buffering spinner and an optional
 * volume slider. Subclasses supply the layout id, and the constructor inflates it and binds the
 * views. setControlled must then be called before clicks or volume changes, since both go to the
 * controlled object, and volume goes through its AudioManager on the music stream.
 */
package com.quaralia.radio.ui.views.base;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.quaralia.radio.R;
import com.quaralia.radio.interfaces.AudioControlled;

public abstract class BaseAudioController extends RelativeLayout implements View.OnClickListener {

	private View btnPlay;
	private ProgressBar bufferIndicator;
	
	protected AudioControlled controlled;
	protected SeekBar soundBar;

	public BaseAudioController(Context context) {
		this(context, null);
	}

	public BaseAudioController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(getLayoutId(), this, true);
		buildLayout(root);
	}

	/**
	 * Called from the superclass constructor, before subclass field initializers run, so the
	 * result should not depend on subclass fields.
	 */
	protected abstract int getLayoutId();


	protected void buildLayout(View root) {
		soundBar		= (SeekBar) 	root.findViewById(R.id.seek_sound);
		btnPlay			= 				root.findViewById(R.id.btn_play);
		bufferIndicator = (ProgressBar) root.findViewById(R.id.buffer_indicator);
	}

	private SeekBar.OnSeekBarChangeListener  seekChanged = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Writes the bar's value on every change, including programmatic ones such as
			// resetSoundLevel; flags 0 means no system volume UI is shown.
			int curPos = seekBar.getProgress();
			controlled.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, curPos, 0);
		}
	};

	public void setControlled(AudioControlled controlled) {
		this.controlled = controlled;
		// The volume bar is optional in subclass layouts; the play button is not.
		if(soundBar!=null) {
			soundBar.setMax(controlled.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			soundBar.setProgress(controlled.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
			// The listener is attached after setting the progress so the initial sync does not
			// write the volume back.
			soundBar.setOnSeekBarChangeListener(seekChanged);
		}
		btnPlay.setOnClickListener(this);
	}

	public void resetSoundLevel() {
		if(soundBar!=null)
			soundBar.setProgress(controlled.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	public void setPlayStatus(boolean isploaying, boolean canPlay) {
		// While canPlay is false the spinner shows and the button is hidden but keeps its space.
		bufferIndicator.setVisibility(canPlay?View.GONE:View.VISIBLE);
		btnPlay.setVisibility(canPlay?View.VISIBLE:View.INVISIBLE);
		btnPlay.setEnabled(canPlay);
		// Selected marks the paused state: isploaying false selects the button.
		btnPlay.setSelected(!isploaying);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_play:
			controlled.togglePlay();
			break;
		}
	}



}
