// Stand-in for Google Play services Street View (not served): a plain view in the panorama's place; the Street View
// renderer and its imagery service are not rebuilt.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class StreetViewPanoramaView extends FrameLayout {
	private final StreetViewPanoramaOptions options;

	public StreetViewPanoramaView(Context context, StreetViewPanoramaOptions options) {
		super(context);
		this.options = options;
		setBackgroundColor(Color.DKGRAY);
	}

	// The host forwards its lifecycle; the stand-in holds nothing that needs it.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
