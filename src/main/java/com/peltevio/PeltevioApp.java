package com.peltevio;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: it holds the analytics tracker that AnalyticsHelper sends through.
 */
public class PeltevioApp extends Application {

	private Tracker tracker;

	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.g_analytics_id));
		}
		return tracker;
	}
}
