// Stand-in for Google Play services Maps (not served): the stand-in map needs no set-up before its factories are used.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	public static void initialize(Context context) {
	}
}
