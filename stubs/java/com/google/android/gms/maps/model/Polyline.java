// Stand-in for Google Play services Maps (not served): a line drawn on the stand-in map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Polyline {
	private final GoogleMap map;
	private float width;

	public Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		this.width = options.getWidth();
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
		map.refresh();
	}
}
