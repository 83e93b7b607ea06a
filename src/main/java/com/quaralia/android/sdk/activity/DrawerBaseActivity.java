/*
 * Base activity that wires a left-hand navigation drawer to the action bar and fills it with a
 * fixed menu of settings, about and cross-selling entries. A subclass calls initDrawer with its
 * DrawerLayout once its content view exists. initDrawer stores the layout, attaches a toggle, and
 * binds a ManagedAdapter whose cells come from getDrawerCellBuilder and whose rows come from
 * getMenus. Taps reach onItemClick, which closes the drawer and runs the tapped item's action,
 * while the home button, closeDrawer and onPause open or close the same drawer. Subclasses can
 * extend getMenus through buildItem and override getMenuDrawerSelectedId, whose value is passed to
 * each cell's holder.
 */
package com.quaralia.android.sdk.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quaralia.android.sdk.R;
import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.android.sdk.app.WorBase;
import com.quaralia.android.sdk.drawer.MenuDrawerHolder;
import com.quaralia.android.sdk.drawer.MenuDrawerItem;
import com.quaralia.android.sdk.fragment.LanguageDialog;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.lib.list.AdapterViewProvider;
import fr.teltaria.lib.list.ManagedAdapter;
import fr.teltaria.lib.utils.UtilsOther;
import fr.teltaria.lib.utils.UtilsString;
import fr.teltaria.lib.utils.UtilsView;

import java.util.ArrayList;
import java.util.List;

public abstract class DrawerBaseActivity extends BaseActivity implements AdapterView.OnItemClickListener, LanguageDialog.LanguageChangeListener {
  public static final String INTENT_DRAWER_MENU_ID = "INTENT_DRAWER_MENU_ID";

  /**
   * Ordinals of these constants serve as drawer item ids, so reordering or inserting constants
   * changes the id of every later entry.
   */
  public enum DRAWER_ITEM {
    HOME_PAGE,
    CATEGORY_SETTING,
    SETTING_EDITION_CHOICE,
    SETTING_ALARM_CLOCK,

    CATEGORY_ABOUT,
    SETTING_ABOUT,
    SETTING_RECOMMEND,
    SETTING_RATE,
    SETTING_POLICY,

    CATEGORY_CROSSELLING,
    CROSSELLING_LIVE,
    CROSSELLING_EXPRESS;
  }

  /**
   * Set only by initDrawer and null until then, which is why the toggle and close paths check it
   * before use.
   */
  private DrawerLayout drawerLayout;
  protected ListView drawerView;
  protected ManagedAdapter<MenuDrawerItem> drawerMenuAdapter;

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home button toggles the drawer, and every item still goes on to the superclass. Before
    // initDrawer runs the field is null and nothing toggles.
    if (drawerLayout != null && item.getItemId() == android.R.id.home)
      if (drawerLayout.isDrawerOpen(Gravity.START))
        drawerLayout.closeDrawer(Gravity.START);
      else {
        drawerLayout.openDrawer(Gravity.START);
        // Only opening is reported to analytics; closing through the home button sends nothing.
        TagQuaraliaManager.get().sendMenuUsedApp();
      }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Closes an open drawer when the activity leaves the foreground, so the activity comes back
    // with it closed.
    if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
      drawerLayout.closeDrawer(Gravity.START);
  }

  /**
   * Needs the support action bar and a ListView with id menu_list inside the given layout, so it
   * must run after the content view is set; calling it again replaces the adapter and rebuilds the
   * menu.
   */
  public void initDrawer(DrawerLayout drawerLayout, int selectedMenuId) {
    final ActionBar actionBar = getSupportActionBar();
    // Each override only calls the superclass, so the toggle behaves like the stock one.
    ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_actionbar_drawer, R.string.drawer_open, R.string.drawer_close) {
      @Override
      public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
      }

      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
      }
    };
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    mDrawerToggle.setDrawerIndicatorEnabled(false);
    mDrawerToggle.setDrawerIndicatorEnabled(true);
    // Registering the toggle as drawer listener keeps the action-bar indicator in step with drawer
    // motion.
    drawerLayout.setDrawerListener(mDrawerToggle);
    drawerView = (ListView) drawerLayout.findViewById(R.id.menu_list);
    this.drawerLayout = drawerLayout;
    // The cell builder is set before the adapter is attached and the data last, so the first
    // layout pass already has both.
    drawerMenuAdapter = new ManagedAdapter<MenuDrawerItem>();
    drawerMenuAdapter.setListCellBuilder(getDrawerCellBuilder());
    drawerView.setAdapter(drawerMenuAdapter);
    drawerView.setOnItemClickListener(this);
    drawerMenuAdapter.setDatas(getMenus());
  }

  /**
   * Inserts a strip as tall as the action bar at the top of the menu_left_drawer LinearLayout;
   * each call adds another strip. The argument is a colour value, not a resource id.
   */
  public void setDrawerTopMargin(int color) {
    View view = new View(this);
    view.setBackgroundColor(color);
    view.setPadding(0, 0, 0, 0);
    int height = DeviceData.get().getActionBarHeight(this);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
    view.setLayoutParams(params);
    LinearLayout menuView = (LinearLayout) this.findViewById(R.id.menu_left_drawer);
    menuView.addView(view, 0);
  }

  /**
   * Pushes the list down by the action-bar height through its top margin instead of adding a view;
   * needs initDrawer first and a LinearLayout parent for the list.
   */
  public void setDrawerTopMargin() {
    ((LinearLayout.LayoutParams) drawerView.getLayoutParams()).setMargins(0, DeviceData.get().getActionBarHeight(this), 0, 0);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The item is fetched before the drawer closes and its action runs afterwards, so an action
    // that opens another screen does so with the drawer already closing.
    MenuDrawerItem menuItem = drawerMenuAdapter.getTypedItem(position);
    if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
      drawerLayout.closeDrawer(Gravity.START);
    menuItem.runClickItemAction();
  }

  public void closeDrawer() {
    if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
      drawerLayout.closeDrawer(Gravity.START);
  }

  /**
   * Two row layouts, one for category headers and one for plain entries. getItemViewType returns 0
   * for a header and 1 otherwise, and both must stay below the count of 2 so recycled views match
   * their layout.
   */
  public AdapterViewProvider getDrawerCellBuilder() {
    return new AdapterViewProvider() {
      @Override
      public View getCell(final int position, Object selectedItem, int itemViewType, View convertView, ViewGroup parent) {
        MenuDrawerItem menuItem = drawerMenuAdapter.getTypedItem(position);
        int layoutId;
        if (menuItem.isCategory)
          layoutId = R.layout.drawer_category_item;
        else
          layoutId = R.layout.drawer_menu_item;
        return MenuDrawerHolder.getCell(DrawerBaseActivity.this, convertView, parent, position, menuItem, layoutId, getMenuDrawerSelectedId());
      }

      @Override
      public int getItemViewType(ManagedAdapter adapterList, int position) {
        MenuDrawerItem menuItem = drawerMenuAdapter.getTypedItem(position);
        return menuItem.isCategory ? 0 : 1;
      }

      @Override
      public int getViewTypeCount() {
        return 2;
      }
    };
  }

  /**
   * -1 is no DRAWER_ITEM ordinal, so by default no built-in entry has this id.
   */
  public int getMenuDrawerSelectedId() {
    return -1;
  }

  /**
   * This activity is both the context and the change listener for the language dialog.
   */
  protected void askChangeLanguage() {
    QuaraliaSdkApp.get().askLanguage(this, this);
    TagQuaraliaManager.get().sendMenuLanguageSelected();
  }

  /**
   * Builds eight rows: a Settings header with the language entry, an About header with about,
   * recommend, rate and privacy entries, and a final cross-selling header with nothing under it
   * here. When the wording is null the drawer gets an empty list.
   */
  public List<MenuDrawerItem> getMenus() {
    WorBase wording = WorBase.dingBase();
    List<MenuDrawerItem> menuItems;
    if (wording != null) {
      menuItems = new ArrayList<MenuDrawerItem>(10);
      // ---> Settings
      // . Edition Choice
      menuItems.add(buildItem(DRAWER_ITEM.CATEGORY_SETTING.ordinal(), wording.menu.settings, true, null));
      // Ids are enum ordinals; header rows get a null action, entries get an action that runs on
      // tap.
      menuItems.add(buildItem(DRAWER_ITEM.SETTING_EDITION_CHOICE.ordinal(), wording.menu.language, false, new MenuDrawerItem.MenuDrawerAction() {
        @Override
        public void run(MenuDrawerItem menuItem) {
          askChangeLanguage();
        }
      }));
      // ---> About
      // . Recommend
      // . Rate
      // . Privacy Policy
      menuItems.add(buildItem(DRAWER_ITEM.CATEGORY_ABOUT.ordinal(), wording.about.title, true, null));
      menuItems.add(buildItem(DRAWER_ITEM.SETTING_ABOUT.ordinal(), wording.menu.quaralia, false, new MenuDrawerItem.MenuDrawerAction() {
        @Override
        public void run(MenuDrawerItem menuItem) {
          TagQuaraliaManager.get().sendMenuAboutSelected();
          // Stays "?" if the package lookup throws. With a wording pattern such as "Version %s"
          // and versionName 2.1 the line reads "Version 2.1"; with no pattern it reads "App
          // version 2.1".
          String appVersion = "?";
          try {
            PackageInfo pInfo = DrawerBaseActivity.this.getPackageManager().getPackageInfo(DrawerBaseActivity.this.getPackageName(), 0);
            appVersion = pInfo.versionName;
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Wording is read again at tap time rather than taken from the instance used to build
          // the list.
          if (UtilsString.isNullOrEmpty(WorBase.dingBase().about.version))
            appVersion = String.format("App version %s", appVersion);
          else
            appVersion = String.format(WorBase.dingBase().about.version, appVersion);
          // The about text goes to the viewer as page content, and the title wrapped in html tags
          // goes as the title extra.
          String content = "<html>" + WorBase.dingBase().about.title + "</html>";
          WebViewActivity.openMe(DrawerBaseActivity.this, WorBase.dingBase().about.text, content, appVersion, true);
        }
      }));
      menuItems.add(buildItem(DRAWER_ITEM.SETTING_RECOMMEND.ordinal(), wording.share.title, false, new MenuDrawerItem.MenuDrawerAction() {
        @Override
        public void run(MenuDrawerItem menuItem) {
          // Plain-text share through a system chooser; subject, body and chooser title all come
          // from the share wording.
          Intent sendIntent = new Intent();
          sendIntent.setAction(Intent.ACTION_SEND);
          sendIntent.setType("text/plain");
          sendIntent.putExtra(Intent.EXTRA_SUBJECT, WorBase.dingBase().share.action_email_object);
          sendIntent.putExtra(Intent.EXTRA_TEXT, WorBase.dingBase().share.action_email);
          startActivity(Intent.createChooser(sendIntent, WorBase.dingBase().share.text));
          TagQuaraliaManager.get().sendMenuShareSelected();
        }
      }));
      menuItems.add(buildItem(DRAWER_ITEM.SETTING_RATE.ordinal(), wording.menu.rateme, false, new MenuDrawerItem.MenuDrawerAction() {
        @Override
        public void run(MenuDrawerItem menuItem) {
          startRateMe();
          TagQuaraliaManager.get().sendMenuRateMeSelected();
        }
      }));
      menuItems.add(buildItem(DRAWER_ITEM.SETTING_POLICY.ordinal(), wording.privacypolicy.title, false, new MenuDrawerItem.MenuDrawerAction() {
        @Override
        public void run(MenuDrawerItem menuItem) {
          UtilsOther.openUrlLink(DrawerBaseActivity.this, WorBase.dingBase().privacypolicy.url);
          TagQuaraliaManager.get().sendMenuPrivatyPolicySelected();
        }
      }));
      // ---> Cross selling
      menuItems.add(buildItem(DRAWER_ITEM.CATEGORY_CROSSELLING.ordinal(), wording.crossselling.title, true, null));
    } else
      menuItems = new ArrayList<MenuDrawerItem>(10);
    return menuItems;
  }

  protected MenuDrawerItem buildItem(final int id, final String title, final boolean isCategory, final MenuDrawerItem.MenuDrawerAction runnable) {
    return new MenuDrawerItem(id, title, isCategory, runnable);
  }

  private void startRateMe() {
    UtilsView.openMyMarketPage(this);
  }

  /**
   * Dereferences drawerLayout without a check, so it must only be called after initDrawer.
   */
  protected boolean isDrawerOpened() {
    return drawerLayout.isDrawerOpen(Gravity.START);
  }

}
