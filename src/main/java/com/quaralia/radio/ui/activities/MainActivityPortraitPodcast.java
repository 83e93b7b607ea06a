/*
 * Phone podcast screen that behaves like MainActivity, then sets the drawer top margin using
 * black.
 */
package com.quaralia.radio.ui.activities;

import android.graphics.Color;
import android.os.Bundle;

public class MainActivityPortraitPodcast extends MainActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawerTopMargin(Color.BLACK);
	}
}
