// Stand-in for the Facebook SDK 3 (served 3.23.1 does not resolve): keeps an active Session for the activity.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Activity activity;

	/** The callback is for the session's later changes, which the stand-in's sign-in reports to its OpenRequest. */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	/** The stand-in's sign-in has no login screen, so no result comes back for the session. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
