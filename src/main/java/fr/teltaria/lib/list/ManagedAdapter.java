/*
 * A BaseAdapter whose one list, mObjects, holds topHeaderCount null placeholders, then the data
 * items, then optionally the loadNext marker as the last row. getView and getItemViewType split
 * positions into header, loader and data rows and pass each to the AdapterViewProvider; with no
 * provider, getView returns null. When a row near the end is drawn, or the scroll listener fires,
 * and the item count changed since the last check, the provider's willReachEndOfList decides
 * whether the loader row is appended. The data setters remove the loader before adding items and
 * notify the list.
 */
package fr.teltaria.lib.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ManagedAdapter<T> extends BaseAdapter {
    /**
     * View type reported for the loader row; getViewTypeCount reserves one extra slot for it.
     */
    public static int LOADER_NEXT_CELL_TYPE = -10;

    private static final int MIN_SIZE_PAGINATION = 10;
    protected List<T> mObjects;
    protected int topHeaderCount;
    protected AdapterViewProvider cellBuilder;
    /**
     * Marker stored as the loader row; isItemLoadNext and getTypedItem match it by reference, and
     * it is cast to T when added.
     */
    protected Object loadNext = "";
    protected boolean canDetectListEnd = true;
    /**
     * Item count at the last end-of-list check; a check runs once per count value, so the loader
     * is not requested again until items are added.
     */
    protected int countLastNextItem;
    protected PoolCellCommunicator cellCommunicator;
    private ScrollEndListener scrollEndListener = new ScrollEndListener() {
        @Override
        public void scrollEnded() {
            // Example: 12 items and a last count of 0 records 12 and asks the provider; a second
            // scroll end while still at 12 does nothing.
            if (countLastNextItem != getItemsCount() && getItemsCount() > 5) {
                countLastNextItem = getItemsCount();
                if (cellBuilder.willReachEndOfList()) {
                    displayNextWaitingLoader(true);
                }
            }
        }
    };

    public ManagedAdapter() {
        this(null);
    }

    public ManagedAdapter(List<T> datas) {
        this(datas, null);
    }

    public ManagedAdapter(List<T> datas, AdapterViewProvider listener) {
        if (datas == null) {
            mObjects = new ArrayList<T>();
        } else {
            mObjects = new ArrayList<T>(datas);
            // topHeaderCount is still 0 here, so no placeholders are added until setTopHeaderCount
            // is called.
            addHeaderToDatas();
        }
        cellBuilder = listener;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public boolean isItemLoadNext(int position) {

        // With 2 headers, list row 5 is data item 3.
        return mObjects.size() > topHeaderCount && mObjects.get(position) == loadNext;
    }

    @Override
    public Object getItem(int position) {

        return mObjects.get(position);
    }

    public T getTypedItem(int position) {
        T obj = null;

        // Returns null for the loader row; header placeholders are null as well.
        if (mObjects.get(position) != loadNext) {
            obj = mObjects.get(position);
        }

        return obj;
    }

    public int getDataPosition(int posListview) {

        return posListview - topHeaderCount;
    }

    @Override
    public int getCount() {

        return mObjects.size();
    }

    public int getItemsCount() {

        // Example: 2 headers, 10 items and the loader present give a size of 13, so 13 - 1 - 2 =
        // 10.
        return mObjects.size() - (mObjects.contains(loadNext) ? 1 : 0) - topHeaderCount;
    }

    @Override
    public boolean hasStableIds() {

        return cellBuilder == null ? true : cellBuilder.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position) {

        return cellBuilder == null ? true : cellBuilder.isEnabled(position);
    }

    public ScrollEndListener getScrollEndListener(boolean disableAdapterEnd) {
        // Passing true stops getView from triggering pagination, leaving it to the returned
        // listener, whose check ignores canDetectListEnd.
        canDetectListEnd = !disableAdapterEnd;

        return scrollEndListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = null;

        if (cellBuilder != null) {
            // array reach end
            if (canDetectListEnd && countLastNextItem != getItemsCount() && position == Math.max(MIN_SIZE_PAGINATION, getItemsCount() - 5) && getItemsCount() > 5) {
                // Reached only when the drawn row equals max(MIN_SIZE_PAGINATION, items - 5) and
                // there are more than 5 items: with 30 items row 25 triggers, with 12 items row 10
                // does. The row index includes header rows, while the item count does not.
                countLastNextItem = getItemsCount();
                if (cellBuilder.willReachEndOfList()) {
                    displayNextWaitingLoader(true);
                }
            }

            // cells cases
            if (position < topHeaderCount) {
                cell = cellBuilder.getTopHeaderView(position, convertView, parent);
            } else {
                // Loader rows go to getLoaderCell; data rows go to getCell with the type the
                // provider chose.
                int itemType = getItemViewType(position);
                if (itemType == LOADER_NEXT_CELL_TYPE) {
                    cell = cellBuilder.getLoaderCell(position, getItem(position), itemType, convertView, parent);
                } else {
                    cell = cellBuilder.getCell(position, getItem(position), itemType, convertView, parent);
                }
            }
        }

        return cell;
    }

    @Override
    public int getViewTypeCount() {

        // One slot more than the provider declares, for the loader type.
        return cellBuilder == null ? 1 : cellBuilder.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // The loader check comes first, then header positions, then the provider's own type for
        // data rows.
        return cellBuilder == null ? super.getItemViewType(position) : isItemLoadNext(position) ? LOADER_NEXT_CELL_TYPE :
                position < topHeaderCount ? cellBuilder.getTopHeaderId(position, getViewTypeCount()) :
                        cellBuilder.getItemViewType(this, position);
    }

    public void displayNextWaitingLoader(boolean status) {
        // Removing first means at most one loader row exists and it is always last.
        mObjects.remove(loadNext);
        if (status) {
            mObjects.add((T) loadNext);
        }
        notifyDataSetChanged();
    }

    public void setDatas(List<T> objects) {
        mObjects.clear();
        // clear also drops the header placeholders, so they are added again before the data.
        addHeaderToDatas();
        addDatas(objects);
        displayNextWaitingLoader(false);
    }

    public void addDatas(T object) {
        mObjects.add(object);
        // The item is appended before the loader is removed, and it still ends up last.
        displayNextWaitingLoader(false);
        notifyDataSetChanged();
    }

    public void addDatas(List<T> objects) {
        // The loader is removed before appending, so the new items follow the existing data
        // directly.
        displayNextWaitingLoader(false);
        if (objects != null) {
            mObjects.addAll(objects);
        }
        notifyDataSetChanged();
    }

    public void cleanAll() {
        // Replaces the list instead of clearing it, so a list already returned by getData keeps
        // its old contents.
        mObjects = new ArrayList<T>();
        addHeaderToDatas();
        displayNextWaitingLoader(false);
        notifyDataSetChanged();
    }

    public List<T> getData() {

        return mObjects;
    }

    private void addHeaderToDatas() {
        for (int i = 0; i < topHeaderCount; i++) {
            mObjects.add(0, null);
        }
        notifyDataSetChanged();
    }

    public void setListCellBuilder(AdapterViewProvider listener) {
        cellBuilder = listener;
    }

    public PoolCellCommunicator getCellCommunicator() {
        // Created on first request; one instance per adapter, shared by all its cells.
        if (cellCommunicator == null) {
            cellCommunicator = new PoolCellCommunicator();
        }

        return cellCommunicator;
    }

    public void setTopHeaderCount(int value) {
        // Removes the old number of placeholders from the front before inserting the new number,
        // so the front rows must still be placeholders.
        for (int i = 0; i < topHeaderCount; i++) {
            mObjects.remove(0);
        }
        topHeaderCount = value;
        addHeaderToDatas();
        notifyDataSetChanged();
    }
}
