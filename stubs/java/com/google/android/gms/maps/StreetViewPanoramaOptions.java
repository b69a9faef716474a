// Stand-in for Google Play services Maps (not served): which Street View panorama to show and how.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public final class StreetViewPanoramaOptions {
	StreetViewPanoramaCamera camera;
	LatLng position;
	String panoramaId;

	public StreetViewPanoramaOptions panoramaCamera(StreetViewPanoramaCamera camera) {
		this.camera = camera;
		return this;
	}

	public StreetViewPanoramaOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public StreetViewPanoramaOptions panoramaId(String panoramaId) {
		this.panoramaId = panoramaId;
		return this;
	}
}
