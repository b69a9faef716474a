// Stand-in for Google Play services common (not served): an API a GoogleApiClient connects to.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class Api {
	/** Makes this API ready for the app; returns a ConnectionResult code. The plain API needs nothing. */
	protected int connect(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
