/*
 * Brings the app back when the player notification is tapped; the splash opens only when no other
 * screen of the task remains.
 */
package com.quaralia.radio.ui.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened from the player notification. Started on top of the app's task, it only finishes, which
 * brings the running screen back; alone in its task, the app is gone, so it starts the splash.
 */
public class ResumerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isTaskRoot is true when no other activity of this task sits below this one.
		if (isTaskRoot())
			SplashscreenActivity.openMe(this);
		finish();
	}
}
