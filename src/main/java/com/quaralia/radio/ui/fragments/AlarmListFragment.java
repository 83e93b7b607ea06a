/*
 * Lists the alarms kept by AlarmManagerEn in the shared list layout. It keeps that list in step
 * through add, remove, update and schedule callbacks. onCreateView fills the adapter from the
 * manager and registers this fragment, and onDestroyView unregisters it. The add button only asks
 * the manager for a new alarm; the new row appears when onAlarmAdded is called back.
 */
package com.quaralia.radio.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quaralia.radio.R;
import com.quaralia.radio.alarm.AlarmCellHolder;
import com.quaralia.radio.alarm.AlarmManagerEn;
import com.quaralia.radio.data.model.Alarm;
import com.quaralia.radio.interfaces.AlarmListListener;
import com.quaralia.radio.ui.fragments.base.ListBaseFragment;

import fr.teltaria.lib.list.AdapterViewProvider;
import fr.teltaria.lib.list.ManagedAdapter;

/**
 * Shows the alarms held by AlarmManagerEn and is its listener while its view exists, so the list
 * follows alarms added or removed elsewhere.
 */
public class AlarmListFragment extends ListBaseFragment<Alarm> implements View.OnClickListener,AlarmListListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The base class inflates the layout, creates the adapter and finds the spinner and
		// message views. The adapter and the waiting and message helpers below only work after
		// this call.
		final View root = super.onCreateView(inflater, container,savedInstanceState);
	
		showCenterWaiting();

		root.findViewById(R.id.btn_alarm_add).setOnClickListener(this);
		
		adapter.setDatas(AlarmManagerEn.get().getListAlarm());
		AlarmManagerEn.get().setAlarmListListener(this);
		
		// The alarm list is read synchronously, so the spinner is hidden in the same call.
		// showEmptyMessage then shows or hides the empty text depending on the item count.
		hideCenterWaiting();
		showEmptyMessage();
		
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AlarmManagerEn.get().setAlarmListListener(null);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alarm_add:
			AlarmManagerEn.get().addAlarm();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected int getEmptyImageMessage() {
		return 0;
	}

	@Override
	protected String getEmptyTextMessage() {
		return "Aucune alarme enregistrée";
	}

	@Override
	protected int getErrorImageMessage() {
		return 0;
	}

	@Override
	protected String getErrorTextMessage() {
		return null;
	}
	
	
	@Override
	protected AdapterViewProvider getAdapterCellBuilder() {
		return new AdapterViewProvider() {

			@Override
			public View getCell(int position, Object oItem,int viewType, View cellView, ViewGroup parent) {
				// Each row is drawn by AlarmCellHolder from the alarm at that position, using the
				// cell_alarm layout. There is a single view type and no loading at the end of the
				// list.
				return AlarmCellHolder.getCell(getActivity(),cellView, parent, position,adapter.getTypedItem(position), AlarmCellHolder.class,R.layout.cell_alarm );
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public int getItemViewType(ManagedAdapter adapterList,int position) {
				return 0;
			}

			@Override
			public boolean willReachEndOfList() {
				return false;
			}

		};	
		}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_alarm_list;
	}


	@Override
	protected AdapterView.OnItemClickListener getCellClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		};
	}


	@Override
	public void onAlarmAdded(Alarm alarm) {
		adapter.addDatas(alarm);		
		adapter.notifyDataSetChanged();
		showEmptyMessage();
	}

	/**
	 * The empty-list message shows only while there is no alarm.
	 */
	private void showEmptyMessage() {
		if (adapter.getItemsCount() == 0)
			showErrorMessage(getEmptyTextMessage(), getEmptyImageMessage());
		else
			hideErrorMessage();
	}


	@Override
	public void onAlarmRemoved(Alarm alarm) {
		// Removal reloads the whole list from the manager rather than dropping one item, so the
		// adapter's contents always match the manager's.
		adapter.setDatas(AlarmManagerEn.get().getListAlarm());		
		adapter.notifyDataSetChanged();
		showEmptyMessage();
	}


	@Override
	public void onAlarmUpdated(Alarm alarm) {
		// An update changes an alarm the adapter already holds, so a redraw is enough and the
		// empty state cannot change.
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onAlarmScheduled(String string) {
		Toast.makeText(this.getActivity(), string, Toast.LENGTH_SHORT).show();
	}


}
