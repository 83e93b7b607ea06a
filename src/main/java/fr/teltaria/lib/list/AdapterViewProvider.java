/*
 * Supplies the views and view-type choices that ManagedAdapter asks for, with defaults for every
 * hook except getCell, which subclasses must implement. ManagedAdapter adds one slot to
 * getViewTypeCount for its loader row, and sends header, loader and data positions to the matching
 * hook.
 */
package fr.teltaria.lib.list;

import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract class used to build ManagedAdapter cell, header and loadcell
 */
public abstract class AdapterViewProvider {

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(ManagedAdapter adapterList, int position) {

        return 0;
    }

    public boolean hasStableIds() {

        return true;
    }

    public boolean isEnabled(int position) {

        return true;
    }

    public View getLoaderCell(int position, Object item, int type, View convertView, ViewGroup parent) {

        return null;
    }

    /**
     * Returning true makes ManagedAdapter append its loader row when the list nears its end.
     */
    public boolean willReachEndOfList() {

        return false;
    }

    /**
     * ManagedAdapter passes its own view type count here: with the default count of 2 it passes 3,
     * so header 0 gets type 2 and header 1 gets type 1.
     */
    public int getTopHeaderId(int position, int countId) {

        return countId - position - 1;
    }

    public View getTopHeaderView(int position, View convertView, ViewGroup parent) {

        return null;
    }

    public long getHeaderId(int position) {

        return 0;
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        return null;
    }

    public abstract View getCell(int position, Object item, int type, View convertView, ViewGroup parent);

}
