/*
 * Gives every screen a destroyed flag and one call that styles the action bar. Subclasses check
 * isDestroyed before touching views from callbacks that arrive late.
 */
package com.quaralia.android.sdk.activity;

import android.support.v7.app.AppCompatActivity;

import com.quaralia.android.sdk.app.QuaraliaSdkApp;

/**
 * Base of every screen: an AppCompat activity that knows whether it was destroyed, so late query
 * callbacks can be ignored.
 */
public class BaseActivity extends AppCompatActivity {

  protected boolean isDestroyed = false;

  @Override
  protected void onDestroy() {
    // Set before super.onDestroy, so the flag already reads true while teardown runs.
    isDestroyed = true;
    super.onDestroy();
  }

  /**
   * Applies the colour and icon given to QuaraliaSdkApp.init to the action bar.
   */
  protected void applyActionBarStyle() {
    QuaraliaSdkApp.get().setupActionBar(this);
  }
}
