/*
 * Implements the view-holder pattern for adapter cells. getCell inflates the layout only when no
 * recycled view is given, creates a holder of the requested class by reflection, and stores it as
 * the view's tag through init. Recycled views reuse the holder from their tag. In both cases
 * updateData stores the context, data and position and then calls fillCell, so subclasses find
 * child views in buildHolder and bind data in fillCell.
 */
package fr.teltaria.lib.list;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CellHolder<T> {
    private static final String LOG_TAG = CellHolder.class.getSimpleName();
    protected Context context;
    protected T data;
    protected View view;
    protected int position;

    public static <U> View getCell(Context ctx, View convertView, ViewGroup parent, int position, U data, Class<? extends CellHolder> clazz, int xmlId) {
        CellHolder cellHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(xmlId, parent, false);
            try {
                // newInstance needs an accessible no-argument constructor; if it fails, the error
                // is logged and cellHolder stays null.
                cellHolder = clazz.newInstance();
                cellHolder.init(convertView);
            } catch (Exception e) {
                Log.e(LOG_TAG, "The CellHolder type is not compatible");
                e.printStackTrace();
            }
        } else {
            // The recycled view must have been built by this method, so that its tag is a holder
            // of the same class.
            cellHolder = (CellHolder) convertView.getTag();
        }
        assert cellHolder != null;
        cellHolder.updateData(ctx, data, position);

        return convertView;
    }

    public static CellHolder getHolder(View convertView) {
        return convertView == null ? null : (CellHolder) convertView.getTag();
    }

    public void init(View view) {
        view.setTag(this);
        buildHolder(view);
        // The view field is set only after buildHolder returns, so buildHolder must work from its
        // parameter and not from this.view.
        this.view = view;
    }

    protected abstract void buildHolder(View view);

    protected abstract void fillCell();

    /**
     * Unlike updateData, this replaces the data without calling fillCell, so the cell is not
     * redrawn.
     */
    public void setData(T data) {
        this.data = data;
    }

    public Activity activity() {
        // The cast fails if the context last passed to updateData is not an Activity.
        return (Activity) context;
    }

    public void updateData(Context ctx, T data, int position) {
        this.context = ctx;
        this.data = data;
        this.position = position;

        fillCell();
    }
}
