package com.quaralia.android.sdk.drawer;

import com.quaralia.android.sdk.R;

/**
 * One drawer row, either a plain entry or a category header, with an optional subtitle, icon, info
 * icon and click action.
 */
public class MenuDrawerItem {

    public String name;
    public String subtitle;
    public int drawableIconId;
    public String drawableIconUrl;

    public int iconeInfoId;
    public boolean isCategory;
    protected MenuDrawerAction action;
    public int menuId;

    /**
     * Does nothing when the item was built without an action.
     */
    public void runClickItemAction(){
        if(action!=null) action.run(this);
    }

    public MenuDrawerItem setIconInfoId(int iconeInfoId){
        this.iconeInfoId = iconeInfoId;
        return this;
    }

    public MenuDrawerItem setIcon(int id){
        this.drawableIconId = id;
        return this;
    }

    public MenuDrawerItem setIcon(String url){
        this.drawableIconUrl = url;
        return this;
    }


    /**
     * Category rows get their own text colour. The result is always a generated resource id, so
     * the holder always applies it.
     */
    public int getColorTextRes() {
        return isCategory ? R.color.drawer_menu_cat_text : R.color.drawer_menu_text;
    }

    /**
     * Icon id 0 means no icon resource; the row shows an icon only if a URL is set later.
     */
    public MenuDrawerItem(int menuId, String item, boolean isCategory, MenuDrawerAction action) {
        this(menuId, item, 0, isCategory, action);
    }

    public MenuDrawerItem(int menuId, String item, int icon, boolean isCategory, MenuDrawerAction action) {
        super();
        this.menuId = menuId;
        this.name = item;
        this.drawableIconId = icon;
        this.isCategory = isCategory;
        this.action = action;
    }

    public MenuDrawerItem(int menuId, String item, boolean isCategory, MenuDrawerAction action, String subtitle) {
        this(menuId, item, isCategory, action);
        this.subtitle = subtitle;
    }


    public int getCellBackgroundId() {
        return R.color.drawer_background;
    }


    public static interface MenuDrawerAction {
        void run(MenuDrawerItem item);
    }

}
