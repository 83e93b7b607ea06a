/*
 * Phone splash chosen on non-tablets; inherits all startup logic unchanged.
 */
package com.quaralia.radio.ui.activities;

public class SplashscreenPortraitActivity extends SplashscreenActivity {
}
