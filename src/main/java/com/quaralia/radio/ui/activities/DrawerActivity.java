/*
 * Base for the player screens, building the side drawer from fixed radio entries, the podcast list
 * held by the application and the current language's app links. onCreate sets the layout the
 * subclass supplies, then builds the drawer. onResume rebuilds it so newly saved podcasts appear,
 * and registers this activity as the application's current one; onPause clears that registration.
 * Categories and items are drawn with two cell layouts. A language change drops the wordings and
 * restarts through the splash screen.
 */
package com.quaralia.radio.ui.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quaralia.android.sdk.activity.DrawerBaseActivity;
import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.android.sdk.drawer.MenuDrawerHolder;
import com.quaralia.android.sdk.drawer.MenuDrawerItem;
import com.quaralia.android.sdk.drawer.MenuDrawerItem.MenuDrawerAction;
import com.quaralia.android.sdk.utils.LanguageModel;
import com.quaralia.radio.R;
import com.quaralia.radio.application.Constant;
import com.quaralia.radio.application.QuaraliaApplication;
import com.quaralia.radio.data.model.App;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.data.model.MenuDrawerItemRadio;
import com.quaralia.radio.data.model.Podcast;
import com.quaralia.radio.data.model.Wor;

import fr.teltaria.lib.list.AdapterViewProvider;
import fr.teltaria.lib.list.ManagedAdapter;
import fr.teltaria.lib.utils.UtilsView;

import java.util.List;

public abstract class DrawerActivity extends DrawerBaseActivity {

	/**
	 * The podcast id is a base: each podcast gets this value plus its index, so the third podcast
	 * gets 105.
	 */
	public static int INDEX_MENU_RADIO = 101;
	public static int INDEX_MENU_VIBE = 102;
	public static int INDEX_MENU_PODCAST = 103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());

		initDrawer((DrawerLayout) findViewById(R.id.drawer), -1);

		applyActionBarStyle();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here picks up podcast data saved while the activity was paused, for example
		// by PodcastReceiver.
		updateMenus();
		QuaraliaApplication.get().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		QuaraliaApplication.get().setCurrentActivity(null);
	}

	public void updateMenus() {

		initDrawer((DrawerLayout) findViewById(R.id.drawer), -1);

	}

	protected abstract int getLayoutId();

	@Override
	public List<MenuDrawerItem> getMenus() {
		// i is the insertion position, so the radio and podcast entries go, in order, in front of
		// whatever the base class returns. App links are appended at the end instead.
		int i = 0;

		Wor ding = Wor.ding();
		List<MenuDrawerItem> data = super.getMenus();

		// Category headers share id 100 and carry no action; they only label the entries that
		// follow.
		data.add(i++, buildItem(100, ding.menu.direct, true, null));
		data.add(i++, buildItem(INDEX_MENU_RADIO, ding.menu.live, false, new MenuDrawerAction() {
			@Override
			public void run(MenuDrawerItem item) {
				MainActivity.openMe(DrawerActivity.this, Constant.TYPE_PLAYER.RADIO, null, item.menuId);

				TagQuaraliaManager.get().sendMenuQuaraliaRadioSelected();
			}
		}));
		data.add(i++, buildItem(INDEX_MENU_VIBE, ding.menu.eurovibes, false, new MenuDrawerAction() {
			@Override
			public void run(MenuDrawerItem item) {
				MainActivity.openMe(DrawerActivity.this, Constant.TYPE_PLAYER.EUROVIBES, null, item.menuId);

				TagQuaraliaManager.get().sendMenuEurovibesSelected();
			}
		}));

		List<Podcast> podcasts = QuaraliaApplication.get().getPodcasts().getPodcasts();

		data.add(i++, buildItem(100, ding.menu.podcast, true, null));
		// j numbers the podcasts from 0, giving ids 103, 104, 105 and so on in list order.
		int j = 0;
		for (final Podcast p : podcasts) {
			data.add(
				i++,
				buildItem(INDEX_MENU_PODCAST + j++, p.getName(), false, new MenuDrawerAction() {
					@Override
					public void run(MenuDrawerItem item) {
						MainActivity.openMe(DrawerActivity.this, Constant.TYPE_PLAYER.PODCAST, p, item.menuId);

						TagQuaraliaManager.get().sendMenuPodcastSelected(p.getName());
					}
				}, p.getFormatdateShort()));
		}

		// k is pre-incremented, so the first app link gets id 21 and the second 22.
		int k = 20;
		Language lang = (Language) QuaraliaSdkApp.get().getLanguage();
		// Before a language is chosen this is null, and the drawer then has no app links.
		if (lang != null) {
			List<App> apps = lang.apps_android;
			for (int j2 = 0; j2 < apps.size(); j2++) {
				final App app = apps.get(j2);
				data.add(buildItem(++k, app.title, false, new MenuDrawerAction() {
					@Override
					public void run(MenuDrawerItem item) {

						TagQuaraliaManager.get().sendLinkAppTapped(app.title);
						UtilsView.installOrOpenApp(DrawerActivity.this, app.getPackage());

					}
				}).setIcon(app.thumb).setIconInfoId(R.drawable.ic_download));
			}
		}

		return data;
	}

	@Override
	protected MenuDrawerItem buildItem(int id, String texte, boolean category, MenuDrawerAction runnable) {
		return new MenuDrawerItemRadio(id, texte, category, runnable);
	}

	/**
	 * Overload that adds a secondary text; the podcast entries pass their short formatted date
	 * here.
	 */
	protected MenuDrawerItem buildItem(int id, String texte, boolean category, MenuDrawerAction runnable, String infos) {
		return new MenuDrawerItemRadio(id, texte, category, runnable, infos);
	}

	@Override
	public void onLangChanged(LanguageModel lang) {
		// Clearing the wordings makes the splash screen's openNext find them unloaded and fetch
		// them again for the new language.
		Wor.ding().setData(null);
		// openMe also stops the current stream before the splash screen starts.
		SplashscreenActivity.openMe(this);
		finish();
	}

	@Override
	public AdapterViewProvider getDrawerCellBuilder() {
		return new AdapterViewProvider() {

			public View getCell(final int position, Object obj, int nbItemPerLine, View cell, ViewGroup parent) {
				MenuDrawerItem myObj = drawerMenuAdapter.getTypedItem(position);

				// Category rows and menu rows use different layouts; the selected id is passed so
				// the holder can mark the current entry.
				int layout = myObj.isCategory ? R.layout.drawer_category_radio_item : R.layout.drawer_menu_radio_item;
				return MenuDrawerHolder.getCell(DrawerActivity.this, cell, parent, position, myObj, layout,
					getMenuDrawerSelectedId());
			}

			@Override
			public int getViewTypeCount() {
				// Two view types match getItemViewType below (0 for categories, 1 for items), so
				// recycled cells are reused only for rows of the same kind.
				return 2;
			}

			@Override
			public int getItemViewType(ManagedAdapter adapterList, int position) {

				MenuDrawerItem tmp = drawerMenuAdapter.getTypedItem(position);
				if (tmp.isCategory)
					return 0;
				return 1;
			}

		};
	}

}
