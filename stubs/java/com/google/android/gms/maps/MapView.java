// Stand-in for Google Play services Maps (not served): a plain view for GoogleMap. It places what the map keeps on a
// Web Mercator grid, draws the tile overlays, polylines and markers, and turns taps, drags and pinches into the map's
// clicks and camera moves. No base map imagery is fetched: MAP_TYPE_NORMAL is a plain background.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MapView extends FrameLayout {
	private static final int TILE_SIZE = 256;
	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;
	/** Tile providers may read files or the network, so they are called off the main thread, one at a time. */
	private static final ExecutorService TILE_LOADER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "MapView tiles");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final GoogleMap map = new GoogleMap(this);
	private final float density = getResources().getDisplayMetrics().density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> requestedTiles = new HashSet<String>();
	private final LruCache<String, Bitmap> tiles = new LruCache<String, Bitmap>(64) {
		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			requestedTiles.remove(key);
		}
	};
	private View infoWindow;
	private final GestureDetector gestures;
	private final ScaleGestureDetector pinch;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		// Only tap, drag and pinch are handled: the library's map also zooms on a double tap,
		// rotates and tilts with two fingers and keeps moving after a fling, none of which happens
		// here.
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				map.onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				LatLng target = fromScreen(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY);
				map.moveCamera(CameraUpdateFactory.newLatLng(target));
				return true;
			}
		});
		pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				CameraPosition camera = map.getCameraPosition();
				// This zoom keeps the camera's centre fixed, while the library's pinch zooms about
				// the point between the fingers.
				float zoom = camera.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(camera.target, clampZoom(zoom)));
				return true;
			}
		});
	}

	// The host forwards its lifecycle; only onDestroy has something to let go.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onLowMemory() {
		tiles.evictAll();
	}

	public void onDestroy() {
		tiles.evictAll();
	}

	/**
	 * This is the same GoogleMap every time, ready at once; the library's getMap() may return null
	 * when the map cannot be made yet.
	 */
	public GoogleMap getMap() {
		return map;
	}

	// Web Mercator: longitude and latitude as fractions 0..1 of the world's width and height.

	private static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double worldY(double latitude) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static LatLng fromWorld(double x, double y) {
		double latitude = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI))) - 90;
		return new LatLng(latitude, x * 360 - 180);
	}

	private static float clampZoom(double zoom) {
		return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/** The world's size in pixels at the camera's zoom. */
	private double worldSize() {
		return TILE_SIZE * density * Math.pow(2, map.getCameraPosition().zoom);
	}

	/** Before layout the screen stands in for the view's size. */
	private int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	private float screenX(LatLng point) {
		double centre = worldX(map.getCameraPosition().target.longitude);
		return (float) ((worldX(point.longitude) - centre) * worldSize() + viewWidth() / 2.0);
	}

	private float screenY(LatLng point) {
		double centre = worldY(map.getCameraPosition().target.latitude);
		return (float) ((worldY(point.latitude) - centre) * worldSize() + viewHeight() / 2.0);
	}

	LatLng fromScreen(float x, float y) {
		LatLng centre = map.getCameraPosition().target;
		return fromWorld(worldX(centre.longitude) + (x - viewWidth() / 2.0) / worldSize(),
				worldY(centre.latitude) + (y - viewHeight() / 2.0) / worldSize());
	}

	/** The camera that shows the bounds whole, centred, with padding pixels free on each side. */
	CameraPosition fit(LatLngBounds bounds, int padding) {
		double west = worldX(bounds.southwest.longitude);
		double east = worldX(bounds.northeast.longitude);
		if (east < west) {
			east += 1;
		}
		double north = worldY(bounds.northeast.latitude);
		double south = worldY(bounds.southwest.latitude);
		double width = Math.max(1, viewWidth() - 2 * padding);
		double height = Math.max(1, viewHeight() - 2 * padding);
		double scale = Math.min(width / Math.max(east - west, 1e-9), height / Math.max(south - north, 1e-9));
		float zoom = clampZoom(Math.log(scale / (TILE_SIZE * density)) / Math.log(2));
		LatLng centre = fromWorld((west + east) / 2 % 1, (north + south) / 2);
		return new CameraPosition(centre, zoom);
	}

	private Bitmap icon(MarkerOptions options) {
		return options.getIcon() == null ? null : options.getIcon().getBitmap(getResources());
	}

	/** Where the marker's image is drawn; a marker without an image is a dot of 24 dp. */
	private RectF markerBounds(Marker marker, MarkerOptions options) {
		Bitmap icon = icon(options);
		float width = icon == null ? 24 * density : icon.getWidth();
		float height = icon == null ? 24 * density : icon.getHeight();
		float left = screenX(marker.getPosition()) - options.getAnchorU() * width;
		float top = screenY(marker.getPosition()) - options.getAnchorV() * height;
		return new RectF(left, top, left + width, top + height);
	}

	/** The visible marker drawn on top at x, y, or null. */
	Marker markerAt(float x, float y) {
		List<Map.Entry<Marker, MarkerOptions>> entries = new ArrayList<Map.Entry<Marker, MarkerOptions>>(map.markers.entrySet());
		for (int i = entries.size() - 1; i >= 0; i--) {
			Marker marker = entries.get(i).getKey();
			if (marker.isVisible() && markerBounds(marker, entries.get(i).getValue()).contains(x, y)) {
				return marker;
			}
		}
		return null;
	}

	void setInfoWindow(View window) {
		if (infoWindow != null) {
			removeView(infoWindow);
		}
		infoWindow = window;
		if (window != null) {
			addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	boolean infoWindowContains(float x, float y) {
		return infoWindow != null && x >= infoWindow.getLeft() && x < infoWindow.getRight()
				&& y >= infoWindow.getTop() && y < infoWindow.getBottom();
	}

	/** The info window stands centred above its marker's image. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Marker marker = map.getInfoWindowMarker();
		if (infoWindow != null && marker != null) {
			RectF bounds = markerBounds(marker, map.markers.get(marker));
			int width = infoWindow.getMeasuredWidth();
			int height = infoWindow.getMeasuredHeight();
			int x = Math.round(bounds.centerX() - width / 2f);
			int y = Math.round(bounds.top) - height;
			infoWindow.layout(x, y, x + width, y + height);
		}
	}

	/** As the library's map surface, the map takes all the room it is given, under wrap_content too. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The info window is a picture of the app's view: touches on it are the map's to handle.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pinch.onTouchEvent(event);
		if (!pinch.isInProgress()) {
			gestures.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_NONE ? Color.LTGRAY : Color.rgb(236, 232, 220));
		List<Map.Entry<TileOverlay, TileOverlayOptions>> overlays = new ArrayList<Map.Entry<TileOverlay, TileOverlayOptions>>(map.tileOverlays.entrySet());
		Collections.sort(overlays, new Comparator<Map.Entry<TileOverlay, TileOverlayOptions>>() {
			@Override
			public int compare(Map.Entry<TileOverlay, TileOverlayOptions> a, Map.Entry<TileOverlay, TileOverlayOptions> b) {
				return Float.compare(a.getValue().getZIndex(), b.getValue().getZIndex());
			}
		});
		for (Map.Entry<TileOverlay, TileOverlayOptions> overlay : overlays) {
			drawTiles(canvas, overlay.getKey(), overlay.getValue().getTileProvider());
		}
		List<Map.Entry<Polyline, PolylineOptions>> lines = new ArrayList<Map.Entry<Polyline, PolylineOptions>>(map.polylines.entrySet());
		Collections.sort(lines, new Comparator<Map.Entry<Polyline, PolylineOptions>>() {
			@Override
			public int compare(Map.Entry<Polyline, PolylineOptions> a, Map.Entry<Polyline, PolylineOptions> b) {
				return Float.compare(a.getValue().getZIndex(), b.getValue().getZIndex());
			}
		});
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		for (Map.Entry<Polyline, PolylineOptions> line : lines) {
			Path path = new Path();
			for (LatLng point : line.getValue().getPoints()) {
				if (path.isEmpty()) {
					path.moveTo(screenX(point), screenY(point));
				} else {
					path.lineTo(screenX(point), screenY(point));
				}
			}
			paint.setColor(line.getValue().getColor());
			paint.setStrokeWidth(line.getKey().getWidth());
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		for (Map.Entry<Marker, MarkerOptions> entry : map.markers.entrySet()) {
			if (entry.getKey().isVisible()) {
				RectF bounds = markerBounds(entry.getKey(), entry.getValue());
				Bitmap icon = icon(entry.getValue());
				if (icon == null) {
					canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
				} else {
					canvas.drawBitmap(icon, bounds.left, bounds.top, null);
				}
			}
		}
	}

	/** Draws the overlay's tiles of the zoom level below the camera's that cover the view; missing ones are asked for. */
	private void drawTiles(Canvas canvas, TileOverlay overlay, final TileProvider provider) {
		CameraPosition camera = map.getCameraPosition();
		final int zoom = (int) Math.floor(camera.zoom);
		int count = 1 << zoom;
		double tilePixels = TILE_SIZE * density * Math.pow(2, camera.zoom - zoom);
		double centreX = worldX(camera.target.longitude) * count;
		double centreY = worldY(camera.target.latitude) * count;
		int firstX = (int) Math.floor(centreX - getWidth() / 2.0 / tilePixels);
		int lastX = (int) Math.floor(centreX + getWidth() / 2.0 / tilePixels);
		int firstY = Math.max(0, (int) Math.floor(centreY - getHeight() / 2.0 / tilePixels));
		int lastY = Math.min(count - 1, (int) Math.floor(centreY + getHeight() / 2.0 / tilePixels));
		for (int tileX = firstX; tileX <= lastX; tileX++) {
			for (int tileY = firstY; tileY <= lastY; tileY++) {
				final int x = ((tileX % count) + count) % count;
				final int y = tileY;
				final String key = System.identityHashCode(overlay) + "/" + zoom + "/" + x + "/" + y;
				Bitmap bitmap = tiles.get(key);
				if (bitmap != null) {
					float left = (float) ((tileX - centreX) * tilePixels + getWidth() / 2.0);
					float top = (float) ((tileY - centreY) * tilePixels + getHeight() / 2.0);
					canvas.drawBitmap(bitmap, null, new RectF(left, top, (float) (left + tilePixels), (float) (top + tilePixels)), null);
				} else if (requestedTiles.add(key)) {
					TILE_LOADER.execute(new Runnable() {
						@Override
						public void run() {
							Tile tile = null;
							try {
								tile = provider.getTile(x, y, zoom);
							} catch (RuntimeException e) {
								// A provider that fails leaves the tile empty, as one that returns null does.
							}
							final Bitmap decoded = tile == null || tile.data == null ? null : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
							if (decoded != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										tiles.put(key, decoded);
										invalidate();
									}
								});
							}
						}
					});
				}
			}
		}
	}
}
