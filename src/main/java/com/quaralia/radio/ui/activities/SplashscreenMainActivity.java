/*
 * Entry point that forwards to the device-appropriate splash screen, stopping any running stream,
 * and then closes itself.
 */
package com.quaralia.radio.ui.activities;

import android.os.Bundle;

import com.quaralia.android.sdk.activity.BaseActivity;

public class SplashscreenMainActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SplashscreenActivity.openMe(this);
		finish();
	}


}
