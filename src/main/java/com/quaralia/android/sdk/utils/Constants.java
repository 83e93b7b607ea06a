/*
 * Defines string constants, each equal to its own name, used as keys for a model instance, title,
 * URL, splash flag and app version.
 */
package com.quaralia.android.sdk.utils;

public class Constants
{
	public static final String INTENT_MODEL_INSTANCE="INTENT_MODEL_INSTANCE";

	public static final String INTENT_TITLE = "INTENT_TITLE";
	public static final String INTENT_URL = "INTENT_URL";

	public static final String INTENT_OPEN_SPLASH = "INTENT_OPEN_SPLASH";

	public static final String INTENT_APP_VERSION = "INTENT_APP_VERSION";
}
