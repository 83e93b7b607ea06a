/*
 * Phone variant chosen by openMe on non-tablets; inherits MainActivity unchanged.
 */
package com.quaralia.radio.ui.activities;

public class MainActivityPortrait extends MainActivity {
}
