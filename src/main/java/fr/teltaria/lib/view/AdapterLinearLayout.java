/*
 * Builds one child view per adapter item and rebuilds them all whenever the adapter reports a
 * change. Each cell's clicks go to the item listener, and the end of the list is reported after
 * every build. Views are never recycled.
 */
package fr.teltaria.lib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import fr.teltaria.lib.list.ScrollEndListener;

/**
 * A LinearLayout that shows every cell of its adapter, for short lists inside a scrolling parent.
 * All cells are laid out at once, so the end of the list is reached after each rebuild.
 */
public class AdapterLinearLayout extends LinearLayout {

    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private ScrollEndListener scrollEndListener;

    /**
     * One observer serves for the layout's whole life, so it can be unregistered from an adapter
     * that gets replaced.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unhooks the old adapter so its changes no longer rebuild this layout.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        // Builds at once, so a scroll-end listener set later misses this first report.
        rebuild();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnScrollEndedListener(ScrollEndListener listener) {
        this.scrollEndListener = listener;
    }

    private void rebuild() {
        // Drops every old cell, so any state held in those views is lost.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so each rebuild inflates fresh cells.
            final View cell = adapter.getView(i, null, this);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the build still gets
                    // clicks. There is no AdapterView here, so the parent argument is null.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(null, cell, position, adapter.getItemId(position));
                }
            });
            addView(cell);
        }
        if (scrollEndListener != null)
            scrollEndListener.scrollEnded();
    }
}
