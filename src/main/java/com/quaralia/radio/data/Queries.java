/*
 * Builds the app's network requests through RequestBuilder, each with a parser and cache timings,
 * and hands results to the caller's QueryCallback. Durations derive from oneMinute: threeMinutes
 * is 180,000 ms, oneDay 86,400,000 ms and oneMonth 2,592,000,000 ms, which fits only in a long.
 */
package com.quaralia.radio.data;

import com.quaralia.radio.application.Constant;
import com.quaralia.radio.data.model.Language;
import com.quaralia.radio.data.model.Metadata;
import com.quaralia.radio.data.model.PodcastList;
import com.quaralia.radio.data.model.RadioStream;
import com.quaralia.radio.data.model.Wor;

import fr.teltaria.lib.application.DeviceData;
import fr.teltaria.volley.manager.QueryCallback;
import fr.teltaria.volley.manager.RequestBuilder;

public class Queries {
	
	private static final long oneMinute =60 * 1000;
	private static final long threeMinutes = 3 * oneMinute;
	private static final long halfHour    = 30 * oneMinute;
	private static final long oneDay      = 24 * 60 * oneMinute;
	private static final long oneMonth    = 30 * oneDay;

	/**
	 * The language list may be kept in cache for a month and refreshed after a day, or after a
	 * minute when DeviceData.DEBUG is set.
	 */
	public static void getLanguages(QueryCallback<RadioStream,Void> callback) {
		new RequestBuilder<RadioStream,Void>(0,Constant.WS_LANGUAGES,null)
			.parserJson(RadioStream.class)
			.cacheTimeToLive(oneMonth)
			.cacheTimeToRefresh(DeviceData.DEBUG?oneMinute:oneDay)
			.allowBeanCache(false)
			.callback(callback)
			.start();
	}
	
	public static void loadWordings(int id, Language language, QueryCallback<Wor,Void> callback) {
		// The URL comes from the language's tradsfile field, and the caller's id is handed to the
		// builder with the request.
		RequestBuilder<Wor,Void> rb=new RequestBuilder<Wor,Void>(0,language.tradsfile,null);
		rb.parserJson(Wor.class);
		rb.allowBeanCache(false);
		rb.cacheTimeToLive(oneMonth);
		rb.callback(callback);
		rb.id(id);
		rb.start();
	}
	
	public static void getMetadata(String url, QueryCallback<Metadata,Void> callback) {
		getMetadata(url, callback, false);
	}
         
	/**
	 * keepJustThis selects current-stream mode with a one-minute lifetime and full bean cache;
	 * otherwise a three-minute lifetime with save-only bean cache serves prefetching.
	 */
	public static void getMetadata(String url, QueryCallback<Metadata,Void> callback, boolean keepJustThis) {
		RequestBuilder<Metadata,Void> rb=new RequestBuilder<Metadata,Void>(0,url,null)
		.parser(Metadata.parser)
		.cacheTimeToLive(keepJustThis?oneMinute:threeMinutes)
		.cacheTimeToRefresh(oneMinute)
		;
		
		if (keepJustThis) {
			// its the current stream on next : we have to be sure to have the last result only
			rb.allowBeanCache(true);
		} else {
			// its a next stream metadata : on pre-fetch only
			rb.allowBeanCacheSavingOnly();
		}
		
		rb
		.callback(callback)
		.start();
	}
	
	/**
	 * Podcast lists are cached for one minute, far shorter than the language data.
	 */
	public static void getPodcasts( int id,QueryCallback<PodcastList,Void> callback) {
		new RequestBuilder<PodcastList,Void>(0,Constant.WS_PODCAST,null)
			.parserJson(PodcastList.class)
			.cacheTimeToLive(oneMinute)
			.allowBeanCache(false)
			.callback(callback)
			.start();
	}
}
