package com.quaralia.android.sdk.utils;

import java.util.Locale;

/**
 * A language as an internal code, a Java locale and a display name.
 */
public interface LanguageModel
{
	/**
	 * 
	 * @return quaralia internal id => de , en, av
	 */
	public abstract String getCode();

	public abstract Locale getLocale();

	public abstract String getName();
}
