/*
 * Drives radio playback from one screen. The play button and a touch on the programme image both
 * toggle StreamManager, and the fragment registers as its callback to show playback state and
 * programme metadata. Each toggle through togglePlay disables the button until a started, stopped
 * or metadata callback enables it again. Metadata fills the now and next texts and loads the
 * programme image, whose load listener puts a blurred copy behind everything as the background.
 * The notification is refreshed when playback state or the shown titles change.
 */
package com.quaralia.radio.ui.fragments;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.R;
import com.quaralia.radio.application.StreamManager;
import com.quaralia.radio.utils.Utils;
import com.quaralia.radio.data.model.Wor;
import com.quaralia.radio.interfaces.RadioPlayerListener;
import com.quaralia.radio.notification.QuaraliaNotificationManager;
import com.quaralia.radio.ui.views.AppImageView;
import com.quaralia.radio.ui.views.base.HttpImageView;

public class PlayerFragment extends Fragment implements View.OnClickListener, RadioPlayerListener, View.OnTouchListener {
	private TextView nowProgTxt,nextProgTxt,nextProg,nowProg;
	private View btnPlay,layoutProg,progressBar;
	private AppImageView progImage;
	private ImageView backgroundImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.fragment_player, container,false);
		StreamManager.get().setCallback(this);

		backgroundImage = ((ImageView)mainView.findViewById(R.id.bg_image));
		// ImageView.setAlpha(int) takes 0 to 255, so 20 leaves the background image almost
		// transparent.
		backgroundImage.setAlpha(20);
		
		progImage = ((AppImageView)mainView.findViewById(R.id.image_prog));
		progImage.setImageViewListener(new HttpImageView.ImageViewListener() {
			
			@Override
			public void onImageLoaded(Bitmap bmp, HttpImageView.LOAD_STATUS status) {
				if (backgroundImage!=null && bmp!=null) {
					Bitmap bitmap;
					bitmap = Utils.fastblur(bmp, 10);
					backgroundImage.setImageBitmap(bitmap);
				}
			}
		});
		progImage.setOnTouchListener(this);
		
		layoutProg = mainView.findViewById(R.id.layout_prog);
		progressBar = mainView.findViewById(R.id.progress);
		nextProg= (TextView) mainView.findViewById(R.id.prog_next);
		nextProgTxt= (TextView) mainView.findViewById(R.id.prog_next_txt);
		nowProg= (TextView) mainView.findViewById(R.id.prog_now);
		nowProgTxt= (TextView) mainView.findViewById(R.id.prog_now_txt);

		btnPlay = mainView.findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(this);
		// Opening the screen starts playback when the stream is idle. If the stream already plays,
		// the button is set unselected, which is the same state onPlaybackStarted uses for
		// playing.
		if (!StreamManager.get().isPlaying()) {
			togglePlay();
		}else{
			btnPlay.setSelected(false);
		}
		QuaraliaNotificationManager.init(getActivity());
		return mainView;
	 }
	 
	 @Override
	 public void onResume() {
		 super.onResume();
	 }

	 @Override
	 public void onPause() {
		 super.onPause();
	 }

	 @Override
	 public void onDestroyView() {
		 super.onDestroyView();
		 // The stream may play on, but no longer for this screen; onCreateView listens again.
		 StreamManager.get().setCallback(null);
	 }
	 
	 @Override public boolean onTouch(View v, MotionEvent event) {
		 boolean consumed = false;
		 if (v==progImage) {
			 // Only ACTION_DOWN toggles. Returning true for it keeps the rest of that gesture on
			 // this view, so one touch toggles once.
			 if (event.getAction()==MotionEvent.ACTION_DOWN) {
				 togglePlay();
				 consumed = true;
			 }
		 }
		 return consumed;
	 }

	 @Override
	 public void onClick(View view){
		 int viewId = view.getId();
		 switch(viewId)
		 {
		 case R.id.btn_play:
			 togglePlay();
			 break;
		 default:
			 break;
		 }
	 }
	 
	
	 private void togglePlay(){
			if (btnPlay!=null) {
				btnPlay.setEnabled(false);
			}

			// The volume warning only appears when playback is about to start. It does not stop
			// the toggle below, which runs either way.
			if (!StreamManager.get().isPlaying() && !Utils.volumeIsEnable(getActivity())) {
				//show alerte and volume options.
				TagQuaraliaManager.get().sendVolumePopup();
		  		new AlertDialog.Builder(getActivity()).setTitle(Wor.ding().alert.volume_title).setMessage(Wor.ding().alert.volume_description).setPositiveButton(Wor.ding().button.ok, null).show();
			}

		    StreamManager.get().togglePlay();
	}
	 
	 public void playFromMenu() {
		 // Unlike the button, this only starts playback and never stops a playing stream.
		 if (!StreamManager.get().isPlaying()) {
			 togglePlay();
		 }
	 }


	@Override
	public void onPlaybackStarted() {
		// The button change is skipped while the fragment is being removed or is hidden, and
		// otherwise is posted to the UI thread. The notification update below runs in every case.
		if (!isRemoving() && isVisible() && btnPlay != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnPlay.setSelected(false);
					btnPlay.setEnabled(true);
				}
			});
		}
		QuaraliaNotificationManager.update(getActivity(), "", true);
	}


	@Override
	public void onPlaybackStopped() {
		if (!isRemoving() && isVisible() && btnPlay != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnPlay.setSelected(true);
					btnPlay.setEnabled(true);
				}
			});
		}
		QuaraliaNotificationManager.update(getActivity(), "", false);
	}


	@Override
	public void onMetadataChannelReceived(String before, final String now, final String after, String urlImg) {
		// The notification is refreshed only while playing and when the received now or next title
		// differs from the text on screen. For example, shown "A"/"B" and received "A"/"C"
		// refreshes it.
		if (StreamManager.get().isPlaying() && (nextProgTxt== null || nowProgTxt== null || nextProgTxt.getText()==null || nowProgTxt.getText() ==null || !nextProgTxt.getText().toString().equals(after) || !nowProgTxt.getText().toString().equals(now))) {
			QuaraliaNotificationManager.update(getActivity(), now, true);
		}

		// Re-enable the play button once metadata arrives
		if (!isRemoving() && isVisible() && (btnPlay!=null && !btnPlay.isEnabled())) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnPlay.setEnabled(true);
				}
			});
		}
		
		if (isRemoving() || getActivity()==null) {
			return;
		}
		if (progImage!=null) {
			progImage.loadImage(urlImg,getActivity());
		}

		// The texts are rewritten only when both titles are non-null and at least one differs from
		// what is shown. The first such update also swaps the spinner for the programme layout.
		// The labels fall back to NEXT and NOW when no wording exists, each followed by a colon.
		if(layoutProg!=null && nextProg!=null && nowProg!=null && after!=null && now!=null && nextProgTxt!=null && nowProgTxt!=null 
				&& ((nextProgTxt.getText()!=null && !after.equals(nextProgTxt.getText().toString())  || (nowProgTxt.getText()!=null && !now.equals(nowProgTxt.getText().toString())))))
		{
			Log.d("NEW NOW AFTER",now+"/"+after);
			layoutProg.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			String next = Wor.ding().radioprogram.next != null ? Wor.ding().radioprogram.next : "NEXT";
			next +=":";
			nextProg.setText(next);
			nextProgTxt.setText(after);
			String nowTxt = Wor.ding().radioprogram.current != null? Wor.ding().radioprogram.current : "NOW";
			nowTxt +=":";
			nowProg.setText(nowTxt);
			nowProgTxt.setText(now);
		}
	}


	@Override
	public void onMetadataChannelError() {
		// Once the fragment has no activity, no dialog is shown.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showNoConnectionDialog(getActivity(),null);
			}
		});
	}

}
