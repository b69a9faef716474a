// Stand-in for Google Play services Maps (not served): the map's model. It keeps the camera, markers, polylines and
// tile overlays it is given, draws them through its MapView and calls the app's listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		/** The whole window for the marker, or null for the default frame around getInfoContents. */
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		/** True when the click is handled, so the map neither centres on the marker nor opens its window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private final MapView view;
	final Map<TileOverlay, TileOverlayOptions> tileOverlays = new LinkedHashMap<TileOverlay, TileOverlayOptions>();
	final Map<Polyline, PolylineOptions> polylines = new LinkedHashMap<Polyline, PolylineOptions>();
	final Map<Marker, MarkerOptions> markers = new LinkedHashMap<Marker, MarkerOptions>();
	int mapType = MAP_TYPE_NORMAL;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private final UiSettings uiSettings = new UiSettings();
	private Marker infoWindowMarker;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean cameraChangePending;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			camera = view.fit(update.bounds, update.padding);
		} else {
			camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
		}
		view.requestLayout();
		view.invalidate();
		// As with the library, the listener hears once, after the moves made in one pass, of the final position.
		if (!cameraChangePending) {
			cameraChangePending = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					cameraChangePending = false;
					if (onCameraChangeListener != null) {
						onCameraChangeListener.onCameraChange(camera);
					}
				}
			});
		}
	}

	/** The stand-in moves at once; there is no animation to wait for. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.put(marker, options);
		refresh();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.put(polyline, options);
		refresh();
		return polyline;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(this);
		tileOverlays.put(overlay, options);
		refresh();
		return overlay;
	}

	public void clear() {
		showInfoWindow(null);
		markers.clear();
		polylines.clear();
		tileOverlays.clear();
		refresh();
	}

	public void setMapType(int type) {
		mapType = type;
		refresh();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** The newest fix any location provider of the device holds, while the my-location layer is on. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return newest;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/** A tap at view coordinates x, y: on the open info window, else on the top marker there, else on the map. */
	void onTap(float x, float y) {
		if (infoWindowMarker != null && view.infoWindowContains(x, y)) {
			if (onInfoWindowClickListener != null) {
				onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
			}
			return;
		}
		Marker marker = view.markerAt(x, y);
		if (marker != null) {
			if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
				animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
				marker.showInfoWindow();
			}
			return;
		}
		showInfoWindow(null);
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(view.fromScreen(x, y));
		}
	}

	// Used by the model's Marker, Polyline and TileOverlay; not part of the library's surface.

	/** Opens the marker's info window, closing any other, or closes the open one when marker is null. */
	public void showInfoWindow(Marker marker) {
		View window = null;
		if (marker != null) {
			window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
				if (contents == null && !TextUtils.isEmpty(marker.getTitle())) {
					TextView text = new TextView(view.getContext());
					text.setTextColor(Color.BLACK);
					text.setText(TextUtils.isEmpty(marker.getSnippet()) ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
					contents = text;
				}
				if (contents != null) {
					detach(contents);
					FrameLayout frame = new FrameLayout(view.getContext());
					frame.setBackgroundColor(Color.WHITE);
					int padding = (int) (8 * view.getResources().getDisplayMetrics().density);
					frame.setPadding(padding, padding, padding, padding);
					frame.addView(contents);
					window = frame;
				}
			}
		}
		infoWindowMarker = window == null ? null : marker;
		if (window != null) {
			detach(window);
		}
		view.setInfoWindow(window);
	}

	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	public void remove(Object item) {
		if (item == infoWindowMarker) {
			showInfoWindow(null);
		}
		markers.remove(item);
		polylines.remove(item);
		tileOverlays.remove(item);
		refresh();
	}

	public void refresh() {
		view.requestLayout();
		view.invalidate();
	}

	/** An app may hand back the same view for every window; it is taken from where it was shown before. */
	private static void detach(View child) {
		if (child.getParent() instanceof ViewGroup) {
			((ViewGroup) child.getParent()).removeView(child);
		}
	}
}
