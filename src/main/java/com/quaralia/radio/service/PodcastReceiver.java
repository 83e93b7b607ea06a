/*
 * Refreshes the stored podcast list when a broadcast arrives, but only while an activity is
 * registered as current. DrawerActivity sets that in onResume and clears it in onPause. The query
 * result goes to a callback that saves only final, non-null lists through the application.
 */
package com.quaralia.radio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.quaralia.radio.application.QuaraliaApplication;
import com.quaralia.radio.data.Queries;
import com.quaralia.radio.data.model.PodcastList;

import fr.teltaria.volley.manager.QueryCallback;
import fr.teltaria.volley.manager.ResultInfo;

public class PodcastReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = PodcastReceiver.class.getSimpleName();

	private QueryCallback<PodcastList, Void> callbackPodcast = new QueryCallback<PodcastList, Void>() {

		@Override
		public void onQueryFinished(int idQuery, ResultInfo queryInfo, PodcastList data, Void error) {
			// Intermediate deliveries are skipped so only the final result of the query is stored,
			// and a failed query (null data) leaves the saved list untouched.
			if (queryInfo.orderResult != Request.STATUS_RESULT.afterIntermediate && data != null) {
				QuaraliaApplication.get().savePodcastData(data);
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// While no activity is current, for example when the app is in the background, the
		// broadcast is ignored and no request is sent.
		if (QuaraliaApplication.get().getCurrentActivity() != null) {
			Log.d(LOG_TAG, "onReceive");
			Queries.getPodcasts(0, callbackPodcast);
		}
	}

}
