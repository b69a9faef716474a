// Stand-in for Google Play services common (not served): an OAuth scope asked of the user.
package com.google.android.gms.common.api;

public final class Scope {
	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
