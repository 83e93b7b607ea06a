package com.quaralia.radio.ui.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import fr.teltaria.lib.list.AdapterViewProvider;
import fr.teltaria.lib.list.ManagedAdapter;
import fr.teltaria.lib.view.AdapterLinearLayout;
import fr.teltaria.volley.manager.ResultInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings(value = "rawtypes")
public abstract class ListBaseFragment<T> extends BaseFragment {
	
	protected static final String LOG_TAG = ListBaseFragment.class.getSimpleName();
	
	private GridView gridView;
	private ListView listView;
	private AdapterLinearLayout linearListView;
	protected ManagedAdapter<T> adapter;
	protected int pageCount;
	
	@SuppressWarnings("unchecked")
	public void queryFinished(int idQuery, ResultInfo resultInfo, List<T> data) {

		// Same check as canProcessQueryResult: stale or detached results are ignored.
		if (getActivity() == null || idQuery != currentQueryId) {
			return;
		}

		hideCenterWaiting();
		if (resultInfo.isSuccess() && data != null) {
			// An empty page ends paging. The empty message appears only when no earlier page
			// filled the list.
			if (data.size() == 0) {
				if (!onListResultEmpty()) {
					// Show the empty message only if nothing is displayed yet
					if (adapter.getItemsCount() == 0) {
						showErrorMessage(getEmptyTextMessage(),getEmptyImageMessage());
					}
					// We reached the end of list, hide the bottom loader
					adapter.displayNextWaitingLoader(false);
				}
			} else {
				if(!onListResultSuccess()){
					adapter.addDatas(data);
				}
			}
		} else {
			// The second argument is true when nothing is shown yet, so an override can show its
			// own empty state.
			boolean defaultBehaviour = onListResultError(resultInfo.codeQuery, adapter.getItemsCount() == 0);
			if (!defaultBehaviour) {
				// An error occured dont display next page loader
				adapter.displayNextWaitingLoader(false);
				if (adapter.getItemsCount() == 0) {
					showErrorMessage(getErrorTextMessage(),getErrorImageMessage());
				}
			}
		}
	}
	
	/**
	 * Called if the query is successful and the result is empty.
	 * 
	 * @return true to skip the default handling
	 */
	
	protected boolean onListResultEmpty() {
		return false;
	};

	/**
	 * Called when the query succeeded and returned data.
	 * 
	 * @return true to skip adding the data to the adapter
	 */
	protected boolean onListResultSuccess() {
		return false;
	}

	/**
	 * Called if the query failed.
	 * 
	 * @param returnCode The query return code
	 * @param isEmpty1 Indicate if the list is empty, if it is the case you may display an
	 *         empty message/layout
	 * @return true to skip the default error handling
	 */
	protected boolean onListResultError(final ResultInfo.CODE_QUERY returnCode,final boolean isEmpty1){
		return false;
	}

	/**
	 * Checked in this order; onCreateView sets at most one of them.
	 */
	protected View getListView() {
		if (listView != null) {
			return listView;
		} else if (linearListView != null) {
			return linearListView;
		} else if (gridView != null) {
			return gridView;
		}
		return null;
	}

	abstract protected AdapterView.OnItemClickListener getCellClickListener();

	abstract protected AdapterViewProvider getAdapterCellBuilder();

	abstract protected int getLayoutId();

	abstract protected String getEmptyTextMessage();

	abstract protected String getErrorTextMessage();

	abstract protected int getErrorImageMessage();

	abstract protected int getEmptyImageMessage();

	

	/**
	 * Increase the page count, or reset it to the first page.
	 * 
	 * @param nextPage true to move to the next page
	 * @return the new page count
	 */
	protected int getPageCount(boolean nextPage) {
		// Pages start at 1. Reset and then two calls with true give 3.
		if (nextPage) {
			return ++pageCount;
		}
		pageCount = 1;
		return pageCount;
	}

	@Override
	protected int useQueryId() {
		// Starting a new query clears any earlier empty or error message.
		hideErrorMessage();
		return super.useQueryId();
	}

	private void setCellClickListener() {
		if (listView != null) {
			listView.setOnItemClickListener(getCellClickListener());
		} else if (linearListView != null) {
			linearListView.setOnItemClickListener(getCellClickListener());
		} else if (gridView != null) {
			gridView.setOnItemClickListener(getCellClickListener());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with no parent, so the layout_ attributes on the layout's root are not applied.
		View contentView = inflater.inflate(getLayoutId(), null);
		pageCount = 1;
		View list = contentView.findViewById(android.R.id.list);
		// A fresh, empty adapter on every view creation. Subclasses fill it after
		// super.onCreateView returns.
		adapter = new ManagedAdapter<T>(new ArrayList<T>());
		adapter.setListCellBuilder(getAdapterCellBuilder());
	
		loadEmptyLayout(contentView);

		// Only AdapterLinearLayout receives the adapter's scroll-end listener. If the view is none
		// of these types, no adapter or click listener is attached.
		if (list instanceof ListView) {
			listView = (ListView) list;
		} else if (list instanceof AdapterLinearLayout) {
			linearListView = (AdapterLinearLayout) list;
			linearListView.setOnScrollEndedListener(adapter.getScrollEndListener(true));
		} else if (list instanceof GridView) {
			gridView = (GridView) list;
		}

		setAdapter(adapter);
		setCellClickListener();

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Attaches to every list view that is set, not only the first.
	 */
	public void setAdapter(ManagedAdapter<T> adapter) {
		if (listView != null) {
			listView.setAdapter(adapter);
		}
		if (linearListView != null) {
			linearListView.setAdapter(adapter);
		}
		if (gridView != null) {
			gridView.setAdapter(adapter);
		}
	}
	
	public void removeListSeparator() {
		if (listView !=null) {
			listView.setDividerHeight(0);
			listView.setDivider(null);
		}
	}

}
