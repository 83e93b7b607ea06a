/*
 * Builds an AlertDialog whose content is either a subclass-supplied layout or a bare ListView, and
 * binds that list to a ManagedAdapter made from the subclass's cell provider. It fills optional
 * title and button views found by Android framework ids and places the dialog near the top of the
 * screen. Subclasses override the protected hooks to supply the layout, texts and positive action.
 */
package fr.teltaria.lib.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.lib.list.AdapterViewProvider;
import fr.teltaria.lib.list.ManagedAdapter;

public abstract class DialogListFragment<T> extends DialogFragment {

    protected ListView listView;
    protected ManagedAdapter<T> adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View root;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            root = getActivity().getLayoutInflater().inflate(layoutId, null);
            // The inflated layout must hold a ListView with id android.R.id.list, because
            // setAdapter below uses it without a null check.
            listView = (ListView) root.findViewById(android.R.id.list);
        } else {
            // With no layout, the ListView is itself the root, so the title, button text and click
            // handler lookups below are skipped when nothing matches.
            root = listView = new ListView(getActivity());
        }

        adapter = new ManagedAdapter<T>(null, getAdapterCellBuilder());
        
        listView.setAdapter(adapter);
        
        TextView titleText = (TextView) root.findViewById(android.R.id.title);
        if (titleText != null) {
        	titleText.setText(getTitle());
        }
        
        TextView titleButtonText = (TextView) root.findViewById(android.R.id.text1);
        if (titleButtonText != null) {
        	titleButtonText.setText(getButtonTitle());
        }
        
        View positiveView = root.findViewById(android.R.id.button1);
        if (positiveView != null) {
        	positiveView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onPositiveClick();
					// Dismissal comes after the hook, so onPositiveClick still runs while the
					// dialog and its list are showing.
					getDialog().dismiss();
				}
				
			});
        }

        builder.setView(root);

        AlertDialog dialog = builder.create();
        
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
        // The top gravity makes y an offset of 60 dip down from the screen's top edge.
        wlmp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wlmp.y = DeviceData.get().dipToPixels(60.0F);
        
        return dialog;
    }

    protected void onPositiveClick() {

    }
    
    protected String getTitle() {
    	return null;
    }
    
    protected String getButtonTitle() {
    	return null;
    }
    
    protected int getLayoutId() {
    	// Zero tells onCreateDialog to fall back to a plain ListView.
    	return 0;
    }

    protected abstract AdapterViewProvider getAdapterCellBuilder();
}
