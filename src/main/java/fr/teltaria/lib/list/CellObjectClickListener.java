/*
 * Base for cell click listeners that carry the clicked item plus weak references to a context and
 * a PoolCellCommunicator, so a listener held by a view does not keep them alive. setActivity and
 * setContext write the same reference; getActivity casts it, getContext does not.
 */
package fr.teltaria.lib.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class CellObjectClickListener<T> implements View.OnClickListener {
    protected WeakReference<PoolCellCommunicator> refCommunicator;
    protected WeakReference<Context> refContext;
    protected T data;

    public void setCommunicator(PoolCellCommunicator communicator) {
        refCommunicator = new WeakReference<PoolCellCommunicator>(communicator);
    }

    public void setActivity(Activity activity) {
        refContext = new WeakReference<Context>(activity);
    }

    public void setContext(Context ctx) {
        refContext = new WeakReference<Context>(ctx);
    }


    public void setData(T data) {
        this.data = data;
    }

    public Activity getActivity() {
        // Returns null if no context was set or it has been collected; the cast fails if a
        // non-Activity context was stored.
        return refContext == null ? null : (Activity) refContext.get();
    }

    public Context getContext() {
        return refContext == null ? null : refContext.get();
    }

    public PoolCellCommunicator getCommunicator() {
        // setCommunicator must be called first, since refCommunicator is null until then and is
        // not checked here.
        return refCommunicator.get();
    }
}
