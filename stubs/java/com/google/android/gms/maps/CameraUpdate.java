// Stand-in for Google Play services Maps (not served): a camera move, applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	/** The new centre, or null when bounds are to be fitted. */
	final LatLng target;
	/** The new zoom, or NaN to keep the current one. */
	final float zoom;
	final LatLngBounds bounds;
	/** Pixels kept free around the fitted bounds. */
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
