package fr.teltaria.lib.list;

/**
 * Callback to detect the end of the ListView
 */
public interface ScrollEndListener {
    /**
     * Called when the list has scrolled to its end. ManagedAdapter's implementation may append its
     * loader cell.
     */
    void scrollEnded();
}
