/*
 * Base for the app's fragments. It tracks the current query id so that results of superseded
 * queries can be dropped. It also drives an optional spinner and an empty/error message block
 * found in the content view. loadEmptyLayout must run on the inflated view before the show and
 * hide helpers do anything; until then they are no-ops.
 */
package com.quaralia.radio.ui.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.radio.R;

import fr.teltaria.lib.utils.UtilsOther;

public abstract class BaseFragment extends Fragment{
	private static final String TAG = "BaseFragment";
	protected TextView emptyListText,emptyListSubtitle;
	protected View emptyListLayout;
	protected ImageView emptyListImage;
	private View spinnerCenterLoading;
	protected int currentQueryId = 0;
	protected boolean firstResumed = true;
	
	protected boolean canProcessQueryResult(int idQuery,Object data) {

		// A result is accepted only while the fragment is attached and only for the id last handed
		// out by useQueryId. Results of any earlier query are ignored.
		return (getActivity()!=null && idQuery==currentQueryId);
	}

	protected int getLoaderOffset() {
		return 0;
	}
	
	public void setTitleBar(int idLayout) {
	    }

	protected void loadEmptyLayout(View contentView){
		spinnerCenterLoading = (ProgressBar) contentView.findViewById(R.id.spinner);
		emptyListLayout = contentView.findViewById(R.id.list_message);
		emptyListImage = (ImageView) contentView.findViewById(R.id.list_message_img);
		emptyListText = (TextView) contentView.findViewById(R.id.list_message_text);
		emptyListSubtitle = (TextView) contentView.findViewById(R.id.list_message_sub_text);
	}
	
	protected void showErrorMessage(String mess,int resImgId){
		if (emptyListLayout!= null) {
			int offset = getEmptyListLayoutOffset();
			emptyListLayout.setVisibility(View.VISIBLE);
			emptyListText.setText(mess);
			emptyListImage.setImageResource(resImgId);
		}
	}
	
	protected void hideErrorMessage() {
		if (emptyListLayout!= null) {
			emptyListLayout.setVisibility(View.GONE);
		}
	}
	
	protected void showCenterWaiting(boolean show) {
		if (spinnerCenterLoading != null) {
			if (show) {
				showCenterWaiting();
			}else{
				hideCenterWaiting();
			}
		}
	}
	
	protected void showCenterWaiting() {
		if (spinnerCenterLoading != null) {
			spinnerCenterLoading.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideCenterWaiting() {
		if (spinnerCenterLoading != null) {
			spinnerCenterLoading.setVisibility(View.GONE);
		}
	}

	protected int getEmptyListLayoutOffset(){
			return 0;
		}

	@Override
	public void onSaveInstanceState(Bundle instance) {
		if (instance==null) {
			instance = new Bundle();
		}
		// The extra key makes sure the bundle holds at least one entry before the superclass saves
		// its state.
		instance.putString("NullPointer_SafeGuard", "no_crash");
		super.onSaveInstanceState(instance);
	}

	protected int useQueryId(){
		// Each new query gets a fresh random id that replaces the previous one, so results tagged
		// with the earlier id stop passing canProcessQueryResult.
		currentQueryId = UtilsOther.getRandomInt();
		return currentQueryId;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// firstResumed stays true only until the first pause, so code reading it can tell the
		// first resume from later ones.
		firstResumed = false;
	}
	
	 protected boolean canLoadAdOnResume() {
		 return true;
	 }
	
}
