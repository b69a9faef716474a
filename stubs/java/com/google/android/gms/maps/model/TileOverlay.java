// Stand-in for Google Play services Maps (not served): a layer of tiles on the stand-in map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
	private final GoogleMap map;

	public TileOverlay(GoogleMap map) {
		this.map = map;
	}

	public void remove() {
		map.remove(this);
	}
}
