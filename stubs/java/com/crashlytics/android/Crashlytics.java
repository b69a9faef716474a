// Stand-in for Crashlytics (not served): a crash-report service, not rebuilt. It keeps the keys set for the next
// report in memory and writes them to the log; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Crashlytics {
	private static final Map<String, String> KEYS = new HashMap<String, String>();

	private Crashlytics() {
	}

	public static synchronized void setLong(String key, long value) {
		KEYS.put(key, Long.toString(value));
		Log.d("Crashlytics", key + "=" + value);
	}
}
