/*
 * Keeps one process-wide map of long keys to bitmaps, sized once from the device's RAM class on
 * the first get() call. When the size is zero, put and putAll store nothing. Otherwise
 * removeEldestEntry drops the oldest inserted entry once the map grows past its size.
 */
package com.quaralia.radio.utils;

import android.graphics.Bitmap;

import fr.teltaria.lib.application.DeviceData;

import java.util.LinkedHashMap;
import java.util.Map;

public class BlurCacheMap extends LinkedHashMap<Long,Bitmap> {
	
	private static BlurCacheMap instance;
	private int maxEntries;
	
	private BlurCacheMap(int maxEntries) {
		super(maxEntries, 1.0f);
		this.maxEntries = maxEntries;
	}
	
	@Override
	public Bitmap put(Long key, Bitmap value) {
		return maxEntries <= 0 ? null : super.put(key, value);
	}
	
	@Override
	public void putAll(Map<? extends Long, ? extends Bitmap> map)  {
		if(maxEntries > 0) super.putAll(map);
	}

	public static BlurCacheMap get() {
		if(instance == null) {
			int maxNb = 0;
			switch(DeviceData.get().getRamPower()) {
				case VERY_LOW:
				case LOW: { maxNb = 0; break; }
				case MEDIUM: { maxNb = 0; break; }
				case LARGE: { maxNb = 1; break; }
				case DO_ANYTHING: { maxNb = 2; break; }
				default:
					break;				
			}
			instance = new BlurCacheMap(maxNb); 
		}
		return instance;
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		// Runs after each insert. With a size of 1, a second put keeps only the newest bitmap.
		return size() > maxEntries;
	}
}
