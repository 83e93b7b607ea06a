/*
 * Builds an alert dialog whose content is a list backed by a ManagedAdapter, with cells from the
 * subclass's provider. A subclass may supply a layout that holds the list, a title, a button label
 * and a button. Item clicks are routed back to this fragment as its OnItemClickListener.
 */
package fr.teltaria.lib.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.lib.list.AdapterViewProvider;
import fr.teltaria.lib.list.ManagedAdapter;

/**
 * A fragment that displays its items as an alert
 * @param <T>
 */
public abstract class DialogListV4Fragment<T> extends DialogFragment implements AdapterView.OnItemClickListener {
	
	protected ListView listView;
	protected ManagedAdapter<T> adapter;

	public ManagedAdapter<T> getAdapter() {
	    return adapter;
	}
		
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        View view;
        int layoutId = getLayoutId();
        // A nonzero layout id must contain a ListView with id android.R.id.list; with the default
        // 0, the bare list becomes the whole dialog content.
        if (layoutId != 0) {
            view = getActivity().getLayoutInflater().inflate(layoutId, null);
            listView = (ListView) view.findViewById(android.R.id.list);
        } else {
            listView = new ListView(getActivity());
            view = listView;
        }
        
        // getAdapter returns this same object, so it stays null until the dialog has been created.
        adapter = new ManagedAdapter<T>(null, getAdapterCellBuilder());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        // The title and button label are set only if the view holds those ids; the default getters
        // supply null text.
        TextView titleText = (TextView) view.findViewById(android.R.id.title);
        if (titleText != null) {
        	titleText.setText(getTitle());
        }
        
        TextView titleButtonText = (TextView) view.findViewById(android.R.id.text1);
        if (titleButtonText != null) {
        	titleButtonText.setText(getButtonTitle());
        }

        View cancelButton = view.findViewById(android.R.id.button1);
        if (cancelButton != null) {
        	cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    onPositiveClick();
				    getDialog().dismiss();
				}
			});
        }
        
        builder.setView(view);
        AlertDialog dialog = builder.create();
        
        // Places the window at the top, centred horizontally, pushed down by 60 dip converted to
        // pixels.
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
        wlmp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wlmp.y       = DeviceData.get().dipToPixels(60);
        
        return dialog;
    }
	
	protected void onPositiveClick() {
	    //override me
	}
	
	protected String getTitle() {
		return null;
	}
	
	protected String getButtonTitle() {
		return null;
	}
	
	protected int getLayoutId() {
		return 0;
	}

	protected abstract AdapterViewProvider getAdapterCellBuilder();

}
