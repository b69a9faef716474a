// Stand-in for Google Play services Maps (not served): the view direction of a Street View panorama.
package com.google.android.gms.maps.model;

/**
 * Keeps zoom, tilt and bearing unchecked; only its Builder makes one, with unset fields at 0.
 */
public final class StreetViewPanoramaCamera {
	public final float zoom;
	public final float tilt;
	public final float bearing;

	private StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private float zoom;
		private float tilt;
		private float bearing;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder tilt(float tilt) {
			this.tilt = tilt;
			return this;
		}

		public Builder bearing(float bearing) {
			this.bearing = bearing;
			return this;
		}

		public StreetViewPanoramaCamera build() {
			return new StreetViewPanoramaCamera(zoom, tilt, bearing);
		}
	}
}
