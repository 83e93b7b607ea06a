/*
 * Podcast lists parsed from the podcast JSON, held in one field per language code.
 */
package com.quaralia.radio.data.model;

import com.quaralia.android.sdk.app.QuaraliaSdkApp;
import com.quaralia.android.sdk.utils.LanguageModel;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class PodcastList implements Serializable {

	private List<Podcast> en;
	private List<Podcast> fr;
	private List<Podcast> es;
	private List<Podcast> de;
	private List<Podcast> it;
	private List<Podcast> ru;
	
	// returns the list whose field name matches the current language code
	public List<Podcast> getPodcasts() {
		LanguageModel l = QuaraliaSdkApp.get().getLanguage();
		if (l != null) {
			// Reflection finds the field named like the language code, so "de" returns de, while
			// no match or no language returns en; private fields are readable because the access
			// is made from this class.
			Field fields[] = PodcastList.class.getDeclaredFields();
			for (Field f : fields) {
				if (f.getName().equals(l.getCode())) {
					try {
						Object result = f.get(this);
						return (List<Podcast>) result;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return en;
	}
}
