package fr.teltaria.lib.list;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Allow a cell to send message to other cells in the list, without knowing their position in the list.
 * The Abstract onCellMessage method is called on each cell added to the pool, except the sender.
 * <p/>
 * Your cell should init like below : <br/>
 * * initAdapter(..){ ..<br/>
 * * adapter.setListCellBuilder(this);<br/>
 * * communicator = adapter.getCellCommunicator();<br/>
 * * }
 * <p/>
 * When the cell holder is created : <br/>
 * communicator.addCellToPool(this);
 * <p/>
 * When the cell need to send data to another Cell in the List :<br/>
 * communicator.sendMessageToCell(this, targetId, tag);<br/>
 */
public class PoolCellCommunicator {
    /**
     * Weak keys let collected cells drop out of the pool; the value only marks presence.
     */
    private WeakHashMap<CellPooled, PoolCellCommunicator> pool = new WeakHashMap<CellPooled, PoolCellCommunicator>(15);

    /**
     * Abstract cell that holds the data.
     */
    public abstract static class CellPooledHolded<T> implements CellPooled {
        protected T data;

        public void setData(T data) {
            this.data = data;
        }
    }

    /**
     * Click listener that holds the data and its cell holder.
     */
    public abstract static class CellPooledClick<T, V> extends CellObjectClickListener<T> {
        protected V holder;

        public void setCellHolder(V holder) {
            this.holder = holder;
        }
    }

    public void addCellToPool(CellPooled cell) {
        pool.put(cell, this);
    }

    /**
     * Broadcasts to every pooled cell except the sender. targetCellObjectType is only passed on,
     * so receivers must filter on it. Receivers must not add cells to this pool during delivery,
     * because that changes the key set while it is being iterated.
     */
    public void sendMessageToCell(CellPooled cellSender, int targetCellObjectType, Object... tag) {

        Iterator<CellPooled> cellKey = pool.keySet().iterator();
        while (cellKey.hasNext()) {
            CellPooled cellPooled = cellKey.next();
            // A null key can only come from addCellToPool(null); it is dropped here instead of
            // being called.
            if (cellPooled == null) {
                cellKey.remove();

            } else {
                // The sender is excluded by identity, not by equals.
                if (cellSender != cellPooled) {
                    cellPooled.onCellMessage(targetCellObjectType, tag);
                }
            }
        }
    }

    public interface CellPooled {
        void onCellMessage(int cellObjectType, Object... tag);
    }
}
