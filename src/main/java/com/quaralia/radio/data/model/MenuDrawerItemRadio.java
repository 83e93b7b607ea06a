package com.quaralia.radio.data.model;

import com.quaralia.android.sdk.drawer.MenuDrawerItem;

/**
 * A {@link com.quaralia.android.sdk.drawer.MenuDrawerItem} which represents an item on the Menu
 * It is managed the standard way by SDK
 */
public class MenuDrawerItemRadio extends MenuDrawerItem {
    public MenuDrawerItemRadio(int id, String label, boolean category, MenuDrawerAction action) {
        super(id, label, category, action);
    }

    public MenuDrawerItemRadio(int id, String label, boolean category, MenuDrawerAction action, String code) {
        super(id, label, category, action, code);
    }

    /**
     * Both overrides return -1 rather than a resource id, so no item-specific background or text
     * colour resource is supplied.
     */
    @Override
    public int getCellBackgroundId() {
        return -1;
    }

    @Override
    public int getColorTextRes() {
        return -1;
    }


}
