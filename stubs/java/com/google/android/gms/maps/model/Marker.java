// Stand-in for Google Play services Maps (not served): a marker on the stand-in map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Reads position, title and snippet from its options; shows, hides and removes itself through its
 * map.
 */
public final class Marker {
	private final GoogleMap map;
	private final MarkerOptions options;
	private boolean visible;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
		this.visible = options.isVisible();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		map.refresh();
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (isInfoWindowShown()) {
			map.showInfoWindow(null);
		}
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	public void remove() {
		map.remove(this);
	}
}
