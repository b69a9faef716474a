/*
 * Shows a custom map bitmap that the user can pinch-zoom and drag, with a route, numbered stop
 * markers, a popup for the selected stop and, optionally, the user's position. showCustomMap loads
 * the map image from the tile folder or downloads it in an AsyncTask, then showMapBitmap picks the
 * stop and waypoint lists, sets the scale limits and positions the map through the centering
 * helpers and adjustZoom. Pinch and scroll gestures change the shared scale and mapTopLeft fields,
 * each result clamped by preventMapFromScrollingOffScreen, and onDraw paints everything from those
 * two fields. Stop, waypoint and geolocation reference coordinates are read as fractions of the
 * bitmap's width and height. The marker bitmaps, paints and popup view exist only between
 * onAttachedToWindow and onDetachedFromWindow, so showing, drawing and tapping the map expect the
 * view to be attached.
 */
package com.peltevio.ui.gmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.fragments.TourCustomMapFragment;
import com.peltevio.api.Peltevio;
import com.peltevio.models.CustomMap;
import com.peltevio.models.Stop;
import com.peltevio.models.Waypoint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * View that draws the map itself in onDraw. The popup is never added as a child; it is measured,
 * laid out and drawn by hand.
 */
@SuppressLint("NewApi")
public class CustomMapView extends View {

	/**
	 * Route stroke width in screen pixels; it stays the same at every zoom because lines are drawn
	 * after the canvas scale is undone.
	 */
	private static final float ROUTE_WIDTH = 20.0f;
	/**
	 * maxScale is minScale times this value, so the user can zoom to at most four times the
	 * fit-to-width size.
	 */
	private static final float MAX_ZOOM_MULTIPLICATOR = 4.0f;

	/**
	 * getZoomLevel and setZoomLevel ask the fragment first and fall back to parentActivity, so
	 * when both are set the fragment wins.
	 */
	private TourCustomMapFragment parentFragment;
	private IZoomController parentActivity;
	/**
	 * Scale and top-left corner as of the last onDraw; onScale measures the pinch focus against
	 * these rather than against the live values.
	 */
	private float oldScaleOnDraw;
	private PointF oldMapTopLeft;
	private ScaleGestureDetector scaleGestureDetector;
	/**
	 * Screen pixels per bitmap pixel, kept between minScale and maxScale by every path that sets
	 * it.
	 */
	private float scale;
	private float maxScale;
	/**
	 * Screen position of the bitmap's top-left corner; it is usually zero or negative when zoomed
	 * in, and every change is passed through preventMapFromScrollingOffScreen first.
	 */
	private PointF mapTopLeft;
	private Bitmap customMapBitmap;
	private GestureDetector gestureDetector;
	private Stop currentStop;
	/**
	 * Holds the arguments of a showCustomMap call that arrived before the view was measured, so
	 * the call can be replayed through handler.
	 */
	private ShowCustomMapRunnable showCustomMapRunnable;
	private Handler handler;
	/**
	 * True while the popup of the selected stop should be painted; showStopPopup sets it and an
	 * empty tap or a new showCustomMap clears it.
	 */
	private boolean drawPopUp;
	private String pathToImages;

	private List<Stop> stops;
	private List<Waypoint> waypoints;
	private Paint paint;
	private Paint markerNumbersPaint;
	private Bitmap markerBitmap;
	private Paint routePaint;
	/**
	 * Copied from the withRoute argument in showMapBitmap; when false, waypoints stays null and no
	 * route is drawn or included in adjustZoom.
	 */
	private boolean customMapHasRoute;
	private CustomMapView.OnCustomMapSingleTapListener onCustomMapSingleTapListener;
	private CustomMapView.OnCustomMapMarkerClickListener onCustomMapMarkerClickListener;
	/**
	 * Set once a bitmap has been shown and cleared by hideCustomMap; it gates recentering in
	 * setMyLocationEnabled and the location listener.
	 */
	private boolean isMapShown;
	private LinearLayout markerPopUpView;
	/**
	 * Both are density-scaled pixel values rounded to the nearest pixel: px40 is taken off the
	 * view width when the popup is measured, and px10 is the gap between the selected marker and
	 * the popup.
	 */
	private int px40;
	private int px10;
	/**
	 * Scale at which the bitmap width equals the view width, set in showMapBitmap.
	 */
	private float minScale;

	private Bitmap userPositionBitmap;
	private Bitmap markerSelectedBitmap;
	private boolean myLocationEnabled;
	private Location currentLocation;

	// Geolocation
	private boolean isGeolocalized;
	/**
	 * Reference corners in unscaled bitmap pixels and the longitudes and latitudes that match
	 * them; calculateUserCurrentPosition interpolates between them.
	 */
	private float customMapGeolocalizedTopLeftX;
	private float customMapGeolocalizedTopLeftY;
	private float customMapGeolocalizedBottomRightX;
	private float customMapGeolocalizedBottomRightY;
	private double customMapGeolocalizedTopLeftLongitude;
	private double customMapGeolocalizedTopLeftLatitude;
	private double customMapGeolocalizedBottomRightLongitude;
	private double customMapGeolocalizedBottomRightLatitude;

	/**
	 * Stop order number of the selected marker, or -1 after a tap on empty map; a stop with this
	 * order is drawn with the selected icon and gets the popup.
	 */
	private int selectedMarkerOrderNumber;
	private Bitmap markerBeaconBitmap;
	/**
	 * Offsets in pixels from the top-left of the selected-marker box to where the order number is
	 * drawn, for selected and unselected markers alike.
	 */
	private float marker_number_x_coordinate;
	private float marker_number_y_coordinate;
	/**
	 * Stop IDs to be drawn with the beacon icon. Matching uses contains and therefore equals, so
	 * the boxed type must match what getStopID yields.
	 */
	private List<Number> beaconStops;
	/**
	 * Set by the first onMeasure; until then showCustomMap keeps rescheduling itself instead of
	 * reading the view size.
	 */
	private boolean isMesaured;
	private TextView markerPopUpTitleTextView;
	private TextView markerPopUpLocationTextView;
	private ImageView markerPopUpThumbnailImageView;
	/**
	 * When false, showStopPopup does nothing, so tapping a marker changes the selection but shows
	 * no popup and notifies no marker listener.
	 */
	private boolean popupActivated;
	/**
	 * onDraw paints these two lists instead of stops and waypoints when isFilterActivated is true;
	 * tap testing and adjustZoom still use the unfiltered lists.
	 */
	private List<Waypoint> filtredWayPoints;
	private List<Stop> filtredStops;
	private boolean isFilterActivated;
	/**
	 * When true, showMapBitmap takes the transient lists of the CustomMap no matter what
	 * showOnlyUnlocked says.
	 */
	private boolean useTransientValues;

	public void setParent(final TourCustomMapFragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	public void setParent(final IZoomController zoomController) {
		this.parentActivity = zoomController;
	}

	public void setBeaconStops(final List<Number> beaconStops) {
		this.beaconStops = beaconStops;
	}

	/**
	 * Every constructor runs initialize after super, when the field initializers for both gesture
	 * listeners have already run, so the detectors get non-null listeners.
	 */
	public CustomMapView(Context context) {
		super(context);
		initialize();
	}

	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Decodes the marker icons and builds the paints and popup on each attach, because
	 * onDetachedFromWindow recycles and nulls them.
	 */
	@Override
	public void onAttachedToWindow() {
		// Marker bitmap
		markerSelectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.model_tourpages_map_spot_selected);
		markerBeaconBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.model_tourpages_map_spot_beacon);
		userPositionBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.map_arrow);
		markerBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.model_tourpages_map_spot);
		// getDimension returns these already converted to pixels for the current display.
		marker_number_x_coordinate = getResources().getDimension(R.dimen.activity_tour_map_marker_number_x_coordinate);
		marker_number_y_coordinate = getResources().getDimension(R.dimen.activity_tour_map_marker_number_y_coordinate);

		// Paint for symantics draw
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		// Paint for route
		routePaint = new Paint();
		routePaint.setAntiAlias(true);
		routePaint.setDither(true);
		routePaint.setFilterBitmap(true);
		routePaint.setColor(getContext().getResources().getColor(R.color.tour_map_route));
		routePaint.setStrokeWidth(ROUTE_WIDTH);

		// Marker numbers paint
		markerNumbersPaint = new Paint();
		markerNumbersPaint.setAntiAlias(true);
		markerNumbersPaint.setDither(false);
		markerNumbersPaint.setFilterBitmap(true);
		markerNumbersPaint.setColor(getResources().getColor(R.color.white));
		markerNumbersPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/ARLRDBD.TTF"));
		markerNumbersPaint.setTextAlign(Paint.Align.CENTER);
		// Converts 20 sp to pixels, so the numbers follow the user's font size setting.
		markerNumbersPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getContext()
				.getResources().getDisplayMetrics()));
		markerNumbersPaint.setFakeBoldText(true);

		// PopupView
		markerPopUpView = (LinearLayout) ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tour_map_stop_popup_item, null);
		markerPopUpTitleTextView = (TextView) markerPopUpView.findViewById(R.id.tour_map_stop_popup_item_textView1);
		markerPopUpLocationTextView = (TextView) markerPopUpView.findViewById(R.id.tour_map_stop_popup_item_textView2);
		markerPopUpThumbnailImageView = (ImageView) markerPopUpView
				.findViewById(R.id.tour_map_stop_popup_item_imageView2);
		super.onAttachedToWindow();
	}

	/**
	 * Drops any pending deferred showCustomMap first, so it cannot run against the recycled
	 * bitmaps released below.
	 */
	@Override
	public void onDetachedFromWindow() {
		handler.removeCallbacks(showCustomMapRunnable);
		markerSelectedBitmap.recycle();
		markerSelectedBitmap = null;
		userPositionBitmap.recycle();
		userPositionBitmap = null;
		markerBeaconBitmap.recycle();
		markerBeaconBitmap = null;
		markerBitmap.recycle();
		markerBitmap = null;
		// The map bitmap may never have been loaded or may already be recycled by hideCustomMap,
		// hence the guard.
		if (customMapBitmap != null && !customMapBitmap.isRecycled()) {
			customMapBitmap.recycle();
			customMapBitmap = null;
		}
		paint = null;
		markerNumbersPaint = null;
		markerPopUpThumbnailImageView = null;
		markerPopUpLocationTextView = null;
		markerPopUpTitleTextView = null;
		markerPopUpView = null;
		super.onDetachedFromWindow();
	}

	/**
	 * Takes the size offered by the parent whatever the spec mode, then flags the view as measured
	 * so deferred showCustomMap calls can go ahead.
	 */
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		isMesaured = true;
	}

	/**
	 * Both detectors see every event; only the gesture detector's answer is returned, and its
	 * onDown returns true so later move and up events keep arriving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Paints map, route, markers, popup and user arrow in that order, each in screen coordinates
	 * from the map fraction times bitmap size times scale, offset by mapTopLeft.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		// isInEditMode is true in the layout editor preview, where no map is drawn.
		if (!isInEditMode() && customMapBitmap != null) {
			List<Waypoint> waypointsToDraw;
			List<Stop> stopsToDraw;
			if (isFilterActivated) {
				waypointsToDraw = filtredWayPoints;
				stopsToDraw = filtredStops;
			} else {
				waypointsToDraw = waypoints;
				stopsToDraw = stops;
			}
			// Draw map
			canvas.scale(scale, scale);
			canvas.drawBitmap(customMapBitmap, mapTopLeft.x / scale, mapTopLeft.y / scale, paint);
			// Undoes the scale so the route, markers and text that follow are drawn at their own
			// pixel size.
			canvas.scale(1.0f / scale, 1.0f / scale);

			float mapWidth = customMapBitmap.getWidth();
			float mapHeight = customMapBitmap.getHeight();

			// Draw path
			if (customMapHasRoute && waypointsToDraw.size() > 0) {
				Waypoint previousWaypoint = waypointsToDraw.get(0);
				Waypoint currentWaypoint;
				for (int i = 1; i < waypointsToDraw.size(); i++) {
					currentWaypoint = waypointsToDraw.get(i);

					// Joins consecutive waypoints whose orders differ by one or, with whole-number
					// orders, whose hundreds differ by one: 204 to 205 and 205 to 301 are joined,
					// 205 to 207 is not.
					if (Math.abs(currentWaypoint.getOrder() - previousWaypoint.getOrder()) == 1
							|| Math.abs((currentWaypoint.getOrder() / 100) - (previousWaypoint.getOrder() / 100)) == 1) {
						float startX = (float) (previousWaypoint.getX() * mapWidth * scale);
						float startY = (float) (previousWaypoint.getY() * mapHeight * scale);
						float stopX = (float) (currentWaypoint.getX() * mapWidth * scale);
						float stopY = (float) (currentWaypoint.getY() * mapHeight * scale);
						canvas.drawLine(mapTopLeft.x + startX, mapTopLeft.y + startY, mapTopLeft.x + stopX, mapTopLeft.y
								+ stopY, routePaint);
					}
					// Advances even when no line was drawn, so a gap in the order leaves a break
					// in the route rather than a bridging line.
					previousWaypoint = currentWaypoint;
				}
			}

			// Draw stops
			float markerWidth = markerBitmap.getWidth();
			float markerHeight = markerBitmap.getHeight();
			float selectedMarkerWidth = markerSelectedBitmap.getWidth();
			float selectedMarkerHeight = markerSelectedBitmap.getHeight();
			float beaconWidth = markerBeaconBitmap.getWidth();
			float beaconHeight = markerBeaconBitmap.getHeight();
			float x;
			float y;
			Stop current = null;
			Stop stop;

			// Walks the list backwards so earlier stops are painted last and sit on top of later
			// ones; the selected stop is held back and painted after the loop.
			for (int i = stopsToDraw.size() - 1; i >= 0; i--) {
				stop = stopsToDraw.get(i);
				x = (float) (stop.getX() * mapWidth * scale);
				y = (float) (stop.getY() * mapHeight * scale);
				int stopOrderNumber = stop.getStopOrder();
				if (stopOrderNumber == selectedMarkerOrderNumber) {
					// Selected stop is drawn last, on top of the others
					current = stop;
				} else {
					// Not selected
					if (beaconStops != null && beaconStops.contains(stop.getStopID())) {
						// Marker icons are anchored at their bottom centre on the stop point,
						// using the normal marker's size for both beacon and normal icons.
						canvas.drawBitmap(markerBeaconBitmap, mapTopLeft.x + x - markerWidth / 2, mapTopLeft.y + y
								- markerHeight, paint);
					} else {
						canvas.drawBitmap(markerBitmap, mapTopLeft.x + x - markerWidth / 2, mapTopLeft.y + y
								- markerHeight, paint);
					}

					// Draw number on not selected
					canvas.drawText(String.valueOf(stopOrderNumber), mapTopLeft.x + x - selectedMarkerWidth / 2
							+ marker_number_x_coordinate, mapTopLeft.y + y - selectedMarkerHeight
							+ marker_number_y_coordinate, markerNumbersPaint);
				}
			}
			// Painting the selected stop after all others keeps it above any overlapping marker.
			if (current != null) {
				x = (float) (current.getX() * mapWidth * scale);
				y = (float) (current.getY() * mapHeight * scale);
				int stopOrderNumber = current.getStopOrder();
				if (stopOrderNumber == selectedMarkerOrderNumber) {
					// Selected
					if (beaconStops != null && beaconStops.contains(current.getStopID())) {
						canvas.drawBitmap(markerBeaconBitmap, mapTopLeft.x + x - markerWidth / 2, mapTopLeft.y + y
								- markerHeight, paint);
					} else {
						canvas.drawBitmap(markerSelectedBitmap, mapTopLeft.x + x - selectedMarkerWidth / 2, mapTopLeft.y
								+ y - selectedMarkerHeight, paint);
					}

					// Layout popup
					int popUpX = (int) (x - markerPopUpView.getMeasuredWidth() / 2.0f);
					int popUpY = (int) (y - markerSelectedBitmap.getHeight() - px10 - markerPopUpView.getMeasuredHeight());
					markerPopUpView.layout(popUpX, popUpY, popUpX + markerPopUpView.getMeasuredWidth(),
							popUpY + markerPopUpView.getMeasuredHeight());

					// Draw number on selected
					canvas.drawText(String.valueOf(stopOrderNumber), mapTopLeft.x + x - selectedMarkerWidth / 2
							+ marker_number_x_coordinate, mapTopLeft.y + y - selectedMarkerHeight
							+ marker_number_y_coordinate, markerNumbersPaint);
				}
			}
			// save and restoreToCount keep the translation from leaking into the user arrow drawn
			// next.
			if (drawPopUp) {
				int restoreTo = canvas.save();
				canvas.translate(mapTopLeft.x + markerPopUpView.getLeft(), mapTopLeft.y + markerPopUpView.getTop());
				markerPopUpView.draw(canvas);
				canvas.restoreToCount(restoreTo);
			}

			// Saved for onScale, which needs the corner and scale of the frame the user is
			// actually looking at.
			this.oldMapTopLeft = this.mapTopLeft;
			this.oldScaleOnDraw = this.scale;
			// The user arrow is centred on the interpolated position and drawn last, on top of
			// markers and popup.
			if (isGeolocalized && currentLocation != null && myLocationEnabled) {
				PointF userPosition = calculateUserCurrentPosition();
				canvas.drawBitmap(userPositionBitmap, mapTopLeft.x + userPosition.x - userPositionBitmap.getWidth() / 2,
						mapTopLeft.y + userPosition.y - userPositionBitmap.getHeight() / 2, paint);
			}
		}
	}

	/**
	 * One instance is reused for every deferred call, so a later call made before the view is
	 * measured replaces the stored arguments.
	 */
	private class ShowCustomMapRunnable implements Runnable {

		private CustomMap customMap;
		private String pathToTiles;
		private boolean withRoute;
		private boolean showOnlyUnlocked;
		private String pathToImages;
		private boolean popupActivated;
		private boolean useTransientValues;

		@Override
		public void run() {
			showCustomMap(customMap, pathToTiles, withRoute, showOnlyUnlocked, pathToImages, popupActivated,
					useTransientValues);
		}

		public void setParams(final CustomMap customMap, final String pathToTiles, final boolean withRoute,
				final boolean showOnlyUnlocked, final String pathToImages, final boolean popupActivated,
				final boolean useTransientValues) {
			this.pathToImages = pathToImages;
			this.pathToTiles = pathToTiles;
			this.customMap = customMap;
			this.withRoute = withRoute;
			this.showOnlyUnlocked = showOnlyUnlocked;
			this.popupActivated = popupActivated;
			this.useTransientValues = useTransientValues;
		}
	}

	/**
	 * The stop must not be null. Only the selection number is updated; the change shows at the
	 * next redraw or centering.
	 */
	public void setCurrentStop(final Stop stop) {
		currentStop = stop;
		selectedMarkerOrderNumber = currentStop.getStopOrder();
	}

	public static interface OnCustomMapSingleTapListener {
		public abstract void onCustomMapSingleTap();
	}

	public static interface OnCustomMapMarkerClickListener {
		/**
		 * Receives the stop order number of the tapped stop, not an index.
		 */
		public abstract void onCustomMapMarkerClick(final int orderInList);
	}

	/**
	 * The caller registers this listener for location updates; every fix is stored and can
	 * recenter or redraw the map.
	 */
	public LocationListener getLocationListener() {
		return userLocationListener;
	}

	public void setOnCustomMapSingleTapListener(final CustomMapView.OnCustomMapSingleTapListener l) {
		onCustomMapSingleTapListener = l;
	}

	public void setOnCustomMapMarkerClickListener(final CustomMapView.OnCustomMapMarkerClickListener l) {
		onCustomMapMarkerClickListener = l;
	}

	/**
	 * Called with the selected stop's order number when the user taps inside the popup.
	 */
	public void setOnInfoWindowClickListener(final OnCustomMapMarkerClickListener onCustomMapMarkerClickListener) {
		this.onInfoWindowClickListener = onCustomMapMarkerClickListener;
	}

	/**
	 * Joins folder and file name, adding '/' when the folder lacks one; pathToTiles must be
	 * non-empty. decodeFile yields null when the file is missing or cannot be decoded.
	 */
	private Bitmap createBitmap(String filename, String pathToTiles) {
		StringBuilder tilePathBuilder = new StringBuilder(60);
		tilePathBuilder.append(pathToTiles);
		if (pathToTiles.charAt(pathToTiles.length() - 1) != '/') {
			tilePathBuilder.append('/');
		}
		tilePathBuilder.append(filename);

		Bitmap bitmap = BitmapFactory.decodeFile(tilePathBuilder.toString());

		return bitmap;

	}

	/**
	 * Stores the popup flags at once, then, if the view is measured, loads the map image from disk
	 * or starts a download; otherwise it retries the same call every 300 ms until onMeasure has
	 * run.
	 */
	public void showCustomMap(final CustomMap customMap, final String pathToTiles, final boolean withRoute,
			final boolean showOnlyUnlocked, final String pathToImages, final boolean popupActivated,
			final boolean useTransientValues) {
		this.popupActivated = popupActivated;
		this.useTransientValues = useTransientValues;
		// Any popup from a previous map is hidden at once, even when the call is deferred.
		drawPopUp = false;
		if (isMesaured) {
			if (customMap == null) {
				throw new NullPointerException("CustomMap can't be null!");
			}
			if (pathToTiles == null) {
				throw new NullPointerException("Path to tiles can't be null!");
			}
			if (pathToImages == null) {
				throw new NullPointerException("Path to images can't be null!");
			}
			this.pathToImages = pathToImages;
			// The previous map bitmap is recycled before the new one is decoded, so both are never
			// held at once.
			if (this.customMapBitmap != null && !this.customMapBitmap.isRecycled()) {
				this.customMapBitmap.recycle();
				this.customMapBitmap = null;
			}
			customMapBitmap = createBitmap(customMap.getResizedMapImage(), pathToTiles);

			if (/* file exists */(customMapBitmap != null)) {
				showMapBitmap(customMap, customMapBitmap, withRoute, showOnlyUnlocked);
			} else {
				//donwload mapbitmap
				RetreiveCustomMapBitmap retreiveTask = new RetreiveCustomMapBitmap(customMap, withRoute);
				retreiveTask.showOnlyUnlocked = showOnlyUnlocked;
				// The download runs off the UI thread and hands the bitmap to showMapBitmap when
				// done.
				retreiveTask.execute(new String[] { Peltevio.GetImageLink(customMap.getResizedMapImage(), 0) });
			}

		} else {
			// Not measured yet, retry later
			showCustomMapRunnable.setParams(customMap, pathToTiles, withRoute, showOnlyUnlocked, pathToImages,
					popupActivated, useTransientValues);

			handler.postDelayed(showCustomMapRunnable, 300);
		}
		// The view becomes visible right away; onDraw paints nothing until customMapBitmap is set.
		setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches the map image over HTTP in the background and hands it to showMapBitmap on the UI
	 * thread; the result is not written to the tile folder here.
	 */
	class RetreiveCustomMapBitmap extends AsyncTask<String, Void, Bitmap> {

		CustomMap customMap;
		boolean withRoute;
		boolean showOnlyUnlocked;

		public RetreiveCustomMapBitmap(CustomMap customMap, boolean withRoute) {
			this.customMap = customMap;
			this.withRoute = withRoute;
		}

		/**
		 * Reads the whole response into memory and decodes it; a malformed URL, an I/O error or
		 * undecodable data all give a null bitmap, and the finally block closes the stream and
		 * connection on every path.
		 */
		@Override
		protected Bitmap doInBackground(String... inputurl) {
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				URL url = new URL(inputurl[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				byte[] bytes = IOUtils.toByteArray(is);
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				is.close();
				conn.disconnect();
				return bitmap;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			// After detach the marker bitmaps and popup are released; showCustomMap must run again.
			if (bmp != null && markerBitmap != null) {
				showMapBitmap(customMap, bmp, withRoute, showOnlyUnlocked);
			}
		}
	}

	/**
	 * Replaces the lists, reads the geolocation frame, sets the scale limits and first position,
	 * then lets adjustZoom set the final scale and position to fit all stops.
	 */
	private void showMapBitmap(CustomMap customMap, Bitmap bitmap, boolean withRoute, boolean showOnlyUnlocked) {
		customMapBitmap = bitmap;
		float mapWidth = bitmap.getWidth();
		float mapHeight = bitmap.getHeight();

		// with route
		if (waypoints != null) {
			// The old lists are cleared and dropped before new ones are fetched from the
			// CustomMap.
			waypoints.clear();
			waypoints = null;
		}
		customMapHasRoute = withRoute;
		if (customMapHasRoute) {
			if (showOnlyUnlocked) {
				// Transient lists win over both the unlocked and the full database lists.
				if (useTransientValues) {
					waypoints = customMap.getWaypointTransientList();
				} else {
					waypoints = customMap.getUnlockedWaypointsFromDB();
				}
			} else {
				if (useTransientValues) {
					waypoints = customMap.getWaypointTransientList();
				} else {
					waypoints = customMap.getWaypoints();
				}
			}
		}

		// Stops
		if (stops != null) {
			stops.clear();
			stops = null;
		}
		if (showOnlyUnlocked) {
			if (useTransientValues) {
				stops = customMap.getStopTransientList();
			} else {
				stops = customMap.getUnlockedStopsFromDB();
			}
		} else {
			if (useTransientValues) {
				stops = customMap.getStopTransientList();
			} else {
				stops = customMap.getStops();
			}
		}

		// Geolocation
		isGeolocalized = customMap.isGeolocalized();
		// Reference corners are stored in unscaled bitmap pixels so they can be multiplied by any
		// later scale.
		if (isGeolocalized) {
			customMapGeolocalizedTopLeftX = (float) customMap.getX1() * mapWidth;
			customMapGeolocalizedTopLeftY = (float) customMap.getY1() * mapHeight;
			customMapGeolocalizedBottomRightX = (float) customMap.getX2() * mapWidth;
			customMapGeolocalizedBottomRightY = (float) customMap.getY2() * mapHeight;
			customMapGeolocalizedTopLeftLongitude = customMap.getLongitude1();
			customMapGeolocalizedTopLeftLatitude = customMap.getLatitude1();
			customMapGeolocalizedBottomRightLongitude = customMap.getLongitude2();
			customMapGeolocalizedBottomRightLatitude = customMap.getLatitude2();
		}

		// Example: a 1080 px wide view and a 2160 px wide bitmap give minScale 0.5 and maxScale
		// 2.0.
		minScale = getWidth() / mapWidth;

		maxScale = minScale * MAX_ZOOM_MULTIPLICATOR;
		// A stored zoom level is reused if positive; 0, meaning no parent, starts at the maximum
		// zoom.
		this.scale = getZoomLevel() <= 0 ? maxScale : getZoomLevel();

		this.mapTopLeft = new PointF();
		// This first centering can also open the popup of the selected stop, but its position is
		// replaced by adjustZoom below.
		if (myLocationEnabled && currentLocation != null && isGeolocalized) {
			centerUserLocationOnScreen();
		} else {
			centerFirstStopLocationOnScreen();
		}
		isMapShown = true;
		invalidate();
		
		// Runs after the first centering, so the final view is the fit-all one; the resulting
		// scale is not saved through setZoomLevel.
		adjustZoom();
		
	}
	
	// Zooms and centers the map so that all stops and waypoints fit on screen
	private void adjustZoom() {
		float mapWidth = customMapBitmap.getWidth();
		float mapHeight = customMapBitmap.getHeight();
		float x;
		float y;
		float minX = Float.MAX_VALUE;
		float maxX = Float.MIN_VALUE;
		float minY = Float.MAX_VALUE;
		float maxY = Float.MIN_VALUE;
		for (Stop stop : stops) {
			x = (float) (stop.getX() * mapWidth);
			if(x > maxX){
				maxX = x;
			}
			if(x < minX){
				minX = x;
			}
			
			y = (float) (stop.getY() * mapHeight);
			if(y > maxY){
				maxY = y;
			}
			if(y < minY){
				minY = y;
			}
		}
		if (customMapHasRoute && waypoints.size() > 0) {
			for (Waypoint waypoint : waypoints) {
				x = (float) (waypoint.getX() * mapWidth);
				if(x > maxX){
					maxX = x;
				}
				if(x < minX){
					minX = x;
				}
				
				y = (float) (waypoint.getY() * mapHeight);
				if(y > maxY){
					maxY = y;
				}
				if(y < minY){
					minY = y;
				}
				
			}
		}
		
		float centerInertiaX = minX + (maxX - minX) / 2;
		float centerInertiaY = minY + (maxY - minY) / 2;
		
		// The view size is reduced by one marker so edge markers stay visible: a 1080 px view, an
		// 80 px marker and a 400 px wide box give 1000 / 400 = 2.5.
		float scaleCandidateX = (getWidth() - markerBitmap.getWidth())/(maxX-minX);
		float scaleCandidateY = (getHeight() - markerBitmap.getHeight())/(maxY-minY);
		
		
		float scale = Math.min(scaleCandidateX, scaleCandidateY);
		
		this.scale= Math.max(minScale, Math.min(scale, maxScale));
		
		PointF centerInertiaTopLeft = new PointF(centerInertiaX * this.scale, centerInertiaY * this.scale);
		
		PointF middle = new PointF();
		// middle plus half the scaled bitmap equals half the view, so the corner becomes view
		// centre minus box centre times scale, putting the box centre on the screen centre.
		middle.x = -(customMapBitmap.getWidth() * this.scale - getWidth()) / 2;
		middle.y = -(customMapBitmap.getHeight() * this.scale - getHeight()) / 2;
		
		PointF newPageLeftCorner = new PointF();
		newPageLeftCorner.x = middle.x + (customMapBitmap.getWidth() * this.scale / 2) - centerInertiaTopLeft.x;
		newPageLeftCorner.y = middle.y + (customMapBitmap.getHeight() * this.scale / 2) - centerInertiaTopLeft.y;
		preventMapFromScrollingOffScreen(newPageLeftCorner);
		mapTopLeft = newPageLeftCorner;
		invalidate();
	}

	/**
	 * Returns 0 when neither parent is set, which makes showMapBitmap start at maxScale.
	 */
	private float getZoomLevel() {
		if (parentFragment != null) {
			return parentFragment.getZoomLevel();
		} else {
			if (parentActivity != null) {
				return parentActivity.getZoomLevel();
			} else {
				return 0;
			}
		}
	}

	/**
	 * With no parent the new zoom is not stored anywhere.
	 */
	private void setZoomLevel(final float newZoomLevel) {
		if (parentFragment != null) {
			parentFragment.setZoomLevel(newZoomLevel);
		} else {
			if (parentActivity != null) {
				parentActivity.setZoomLevel(newZoomLevel);
			}
		}
	}

	/**
	 * Releases the bitmap and lists and resets the geolocation frame; with isMapShown false,
	 * location updates and setMyLocationEnabled stop recentering.
	 */
	public void hideCustomMap() {
		drawPopUp = false;
		isMapShown = false;
		setVisibility(View.GONE);
		if (customMapBitmap != null && !customMapBitmap.isRecycled()) {
			customMapBitmap.recycle();
			customMapBitmap = null;
		}
		if (waypoints != null) {
			waypoints.clear();
			waypoints = null;
		}
		if (stops != null) {
			stops.clear();
			stops = null;
		}
		customMapHasRoute = false;

		// Geolocation
		isGeolocalized = false;
		customMapGeolocalizedTopLeftX = 0;
		customMapGeolocalizedTopLeftY = 0;
		customMapGeolocalizedBottomRightX = 0;
		customMapGeolocalizedBottomRightY = 0;
		customMapGeolocalizedTopLeftLongitude = 0;
		customMapGeolocalizedTopLeftLatitude = 0;
		customMapGeolocalizedBottomRightLongitude = 0;
		customMapGeolocalizedBottomRightLatitude = 0;
	}

	/**
	 * When the map is shown, enabling centres on the user (no change if there is no location yet)
	 * and disabling recentres on the selected or first stop, which can reopen its popup.
	 */
	public void setMyLocationEnabled(final boolean enable) {
		myLocationEnabled = enable;
		if (isMapShown) {
			if (myLocationEnabled) {
				centerUserLocationOnScreen();
			} else {
				centerFirstStopLocationOnScreen();
			}
			invalidate();
		}
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. The Handler binds to the
	 * constructing thread's looper, and setWillNotDraw(false) makes the framework call onDraw.
	 */
	private void initialize() {
		px40 = (int) ((40 * getResources().getDisplayMetrics().density) + 0.5f);
		px10 = (int) ((5 * getResources().getDisplayMetrics().density) + 0.5f);

		handler = new Handler();
		showCustomMapRunnable = new ShowCustomMapRunnable();

		setWillNotCacheDrawing(true);
		setWillNotDraw(false);
		gestureDetector = new GestureDetector(getContext(), onGestureListener);
		scaleGestureDetector = new ScaleGestureDetector(getContext(), simpleOnScaleGestureListener);
	}

	private ScaleGestureDetector.SimpleOnScaleGestureListener simpleOnScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (customMapBitmap == null) {
				return false;
			}
			final float oldScale = CustomMapView.this.scale;
			CustomMapView.this.scale *= detector.getScaleFactor();
			CustomMapView.this.scale = Math.max(minScale,
					Math.min(CustomMapView.this.scale, CustomMapView.this.maxScale));

			// At a zoom limit nothing changes, so the position is left alone.
			if (CustomMapView.this.scale == oldScale) {
				return true;
			}
			setZoomLevel(CustomMapView.this.scale);

			// Get focus xy
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();

			// Calculate the distance between the focus and the corner of the map
			// in the current view
			if (oldMapTopLeft == null) {
				oldMapTopLeft = mapTopLeft;
			}
			PointF currentFocusXY = new PointF();
			currentFocusXY.x = focusX - oldMapTopLeft.x;
			currentFocusXY.y = focusY - oldMapTopLeft.y;

			// Calculate the distance between the focus and the corner of the map
			// in the new view
			PointF newFocusXY = new PointF();
			// The distance in bitmap pixels is the screen distance over the old scale: focus 500,
			// corner -100 and scale 1 to 2 give 600, then 1200, and a new corner of 500 - 1200 =
			// -700.
			newFocusXY.x = ((currentFocusXY.x / oldScaleOnDraw) * scale);
			newFocusXY.y = ((currentFocusXY.y / oldScaleOnDraw) * scale);

			// Calculate the new top left corner of the page
			PointF newPageLeftCorner = new PointF();
			newPageLeftCorner.x = focusX - newFocusXY.x;
			newPageLeftCorner.y = focusY - newFocusXY.y;
			preventMapFromScrollingOffScreen(newPageLeftCorner);
			mapTopLeft = newPageLeftCorner;
			invalidate();
			return true;
		}
	};

	private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent motionEvent) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (mapTopLeft != null && customMapBitmap != null) {
				// Create a temp mapTopleft out of the scrolling
				PointF tempMapTopLeft = new PointF(mapTopLeft.x, mapTopLeft.y);

				// update it
				tempMapTopLeft.x -= distanceX;
				tempMapTopLeft.y -= distanceY;
				// check if it is off screen
				preventMapFromScrollingOffScreen(tempMapTopLeft);
				boolean viewMoved = false;
				// check if the map actually moved
				if (!tempMapTopLeft.equals(mapTopLeft)) {
					viewMoved = true;
					mapTopLeft = tempMapTopLeft;
					invalidate();
				}
				return viewMoved;
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
			if (customMapBitmap != null) {
				boolean handled = false;
				float markerWidth = markerBitmap.getWidth();
				float markerHeight = markerBitmap.getHeight();
				float selectedMarkerWidth = markerSelectedBitmap.getWidth();
				float selectedMarkerHeight = markerSelectedBitmap.getHeight();

				// Get the coordinate of the tap
				float tapX = motionEvent.getX();
				float tapY = motionEvent.getY();

				float mapWidth = customMapBitmap.getWidth();
				float mapHeight = customMapBitmap.getHeight();

				// Calculate the area of all the markers
				float x;
				float y;
				int stopOrderNumber;
				float markerTopLeftX;
				float markerTopLeftY;
				float mw;
				float mh;
				int popupWidth;
				int popupHeight;
				float popupX;
				float popupY;
				for (Stop stop : stops) {
					x = (float) (stop.getX() * mapWidth * scale);
					y = (float) (stop.getY() * mapHeight * scale);
					stopOrderNumber = stop.getStopOrder();

					// The anchor is the stop point on screen; the box is shifted left by half its
					// width and up by its full height to match how onDraw places the icon.
					markerTopLeftX = mapTopLeft.x + x;
					markerTopLeftY = mapTopLeft.y + y;

					popupWidth = markerPopUpView.getMeasuredWidth();
					popupHeight = markerPopUpView.getMeasuredHeight();
					// getX and getY of the popup are its laid-out position relative to the map
					// corner, so mapTopLeft is added to compare with the tap.
					popupX = mapTopLeft.x + markerPopUpView.getX();
					popupY = mapTopLeft.y + markerPopUpView.getY();

					// Check if user has tapped a marker anchor
					if (stopOrderNumber == selectedMarkerOrderNumber) {
						mw = selectedMarkerWidth;
						mh = selectedMarkerHeight;
						markerTopLeftX -= selectedMarkerWidth / 2;
						markerTopLeftY -= selectedMarkerHeight;

					} else {
						mw = markerWidth;
						mh = markerHeight;
						markerTopLeftX -= markerWidth / 2;
						markerTopLeftY -= markerHeight;
					}
					if (markerTopLeftX <= tapX && tapX <= markerTopLeftX + mw && markerTopLeftY <= tapY
							&& tapY <= markerTopLeftY + mh) {
						handled = true;

						selectedMarkerOrderNumber = stopOrderNumber;
						showStopPopup(stop);

						break;
					} else {
						// A tap inside the popup while a stop is selected goes to the info-window
						// listener with the selected order number.
						if (selectedMarkerOrderNumber != -1 && popupX <= tapX && tapX <= popupWidth + popupX
								&& popupY <= tapY && tapY <= popupHeight + popupY) {
							handled = true;
							if (onInfoWindowClickListener != null) {
								onInfoWindowClickListener.onCustomMapMarkerClick(selectedMarkerOrderNumber);
							}
							break;
						}
					}
				}
				// A tap on empty map clears the selection and popup; it only counts as handled if
				// a single-tap listener is set.
				if (!handled) {
					drawPopUp = false;
					selectedMarkerOrderNumber = -1;
					if (onCustomMapSingleTapListener != null) {
						handled = true;
						onCustomMapSingleTapListener.onCustomMapSingleTap();
					}
				}
				invalidate();
				return handled;
			}

			return false;
		}
	};

	/**
	 * Set through setOnInfoWindowClickListener and called from onSingleTapConfirmed for taps
	 * inside the popup.
	 */
	OnCustomMapMarkerClickListener onInfoWindowClickListener;

	/**
	 * Notifies the marker listener, then measures the popup to the view width minus px40, places
	 * it centred above the selected marker and fills in title, location and thumbnail.
	 */
	private void showStopPopup(final Stop stop) {
		if (popupActivated) {
			if (onCustomMapMarkerClickListener != null) {
				// Notify stop selection
				onCustomMapMarkerClickListener.onCustomMapMarkerClick(stop.getStopOrder());
			}
			// Measure view
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - px40, MeasureSpec.EXACTLY);
			int heightSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
			markerPopUpView.measure(widthSpec, heightSpec);

			// Calculate popup position
			float mapWidth = customMapBitmap.getWidth();
			float mapHeight = customMapBitmap.getHeight();
			PointF markerPosition = new PointF();
			markerPosition.x = (float) (stop.getX() * mapWidth * scale);
			markerPosition.y = (float) (stop.getY() * mapHeight * scale);
			PointF popUpPosition = new PointF();
			popUpPosition.x = markerPosition.x - markerPopUpView.getMeasuredWidth() / 2.0f;
			// Position is relative to the map corner at the current scale; onDraw adds mapTopLeft
			// when painting.
			popUpPosition.y = markerPosition.y - markerSelectedBitmap.getHeight() - px10
					- markerPopUpView.getMeasuredHeight();

			// Layout popup
			int popUpX = (int) popUpPosition.x;
			int popUpY = (int) popUpPosition.y;
			markerPopUpView.layout(popUpX, popUpY, popUpX + markerPopUpView.getMeasuredWidth(), popUpY
					+ markerPopUpView.getMeasuredHeight());

			markerPopUpTitleTextView.setText(stop.getName());
			markerPopUpLocationTextView.setText(stop.getLocation());
			// pathToImages is joined directly to the thumbnail name, so it must end with a path
			// separator.
			markerPopUpThumbnailImageView.setImageURI(Uri.fromFile(new File(pathToImages + stop.getThumbnail())));

			drawPopUp = true;
			invalidate();
		}
	}

	// Maps the current location linearly between the two geolocalized reference points
	private PointF calculateUserCurrentPosition() {
		PointF position;
		if (currentLocation == null) {
			position = null;
		} else {
			float x1 = customMapGeolocalizedTopLeftX * scale;
			float y1 = customMapGeolocalizedTopLeftY * scale;
			float x2 = customMapGeolocalizedBottomRightX * scale;
			float y2 = customMapGeolocalizedBottomRightY * scale;
			double long1 = customMapGeolocalizedTopLeftLongitude;
			double long2 = customMapGeolocalizedBottomRightLongitude;
			double lat1 = customMapGeolocalizedTopLeftLatitude;
			double lat2 = customMapGeolocalizedBottomRightLatitude;
			double horizontalScale = (x2 - x1) / (long2 - long1);
			double verticalScale = (y2 - y1) / (lat2 - lat1);
			double x = x1 + (currentLocation.getLongitude() - long1) * horizontalScale;
			double y = y1 + (currentLocation.getLatitude() - lat1) * verticalScale;
			position = new PointF((float) x, (float) y);
		}

		return position;
	}

	/**
	 * Clamps the given corner in place. The map may pass the view edges by half the popup width
	 * sideways and the popup height plus 100 px vertically; a popup 600 px wide lets the map's
	 * left edge sit up to 300 px in from the view's left edge.
	 */
	private void preventMapFromScrollingOffScreen(final PointF newMapTopLeft) {
		final float xMarginForPopup;
		if (markerPopUpView == null) {
			xMarginForPopup = 0;
		} else {
			xMarginForPopup = markerPopUpView.getMeasuredWidth() / 2.0f;
		}
		final float yMarginForPopup;
		if (markerPopUpView == null) {
			yMarginForPopup = 0;
		} else {
			yMarginForPopup = markerPopUpView.getMeasuredHeight() + 100;
		}

		// Prevent map from scrolling off right side
		if (newMapTopLeft.x > xMarginForPopup) {
			newMapTopLeft.x = xMarginForPopup;
		}
		// Prevent map from scrolling off left side
		if (newMapTopLeft.x + customMapBitmap.getWidth() * scale < getWidth() - xMarginForPopup) {
			newMapTopLeft.x = getWidth() - customMapBitmap.getWidth() * scale - xMarginForPopup;
		}

		// Center the map vertically when it fits on screen
		float customMapHeight = customMapBitmap.getHeight() * scale;
		// A map shorter than the usable height is centred vertically; with the popup shown it
		// moves down by half the margin, y = (H - h + m) / 2.
		if (customMapHeight <= getHeight() - yMarginForPopup) {
			if (drawPopUp) {
				newMapTopLeft.y = -(customMapHeight - yMarginForPopup - getHeight()) / 2;
			} else {
				newMapTopLeft.y = -(customMapHeight - getHeight()) / 2;
			}
		} else {
			// Prevent map from scrolling off the top
			if (newMapTopLeft.y > yMarginForPopup) {
				newMapTopLeft.y = yMarginForPopup;
				System.out.println(2);
			}

			// Prevent map from scrolling off the bottom
			if (newMapTopLeft.y + customMapHeight < getHeight() - yMarginForPopup) {
				newMapTopLeft.y = getHeight() - customMapBitmap.getHeight() * scale - yMarginForPopup;
			}
		}
	}

	/**
	 * Stop fractions are multiplied by scale here and by the bitmap size below, which gives the
	 * same screen offset as fraction × size × scale. With no stops mapTopLeft is left as it was.
	 */
	private void centerFirstStopLocationOnScreen() {
		// Center on the selected stop, or else the first stop
		if (stops.size() > 0) {
			PointF firstStopTopLeft = new PointF();
			Stop stop = stops.get(0);
			firstStopTopLeft.x = (float) (stop.getX() * scale);
			firstStopTopLeft.y = (float) (stop.getY() * scale);
			
			// If several stops share the selected order, the last one decides the position; each
			// match also shows its popup when popups are enabled.
			for (Stop s : stops) {
				if (s.getStopOrder() == selectedMarkerOrderNumber) {
					firstStopTopLeft.x = (float) (s.getX() * scale);
					firstStopTopLeft.y = (float) (s.getY() * scale);
					showStopPopup(s);
				}
			}

			PointF middle = new PointF();
			middle.x = -(customMapBitmap.getWidth() * scale - getWidth()) / 2;
			middle.y = -(customMapBitmap.getHeight() * scale - getHeight()) / 2;

			PointF newPageLeftCorner = new PointF();
			newPageLeftCorner.x = middle.x + (customMapBitmap.getWidth() * scale / 2)
					- firstStopTopLeft.x * customMapBitmap.getWidth();
			newPageLeftCorner.y = middle.y + (customMapBitmap.getHeight() * scale / 2)
					- firstStopTopLeft.y * customMapBitmap.getHeight();
			preventMapFromScrollingOffScreen(newPageLeftCorner);
			mapTopLeft = newPageLeftCorner;
		}
	}

	/**
	 * Same centering as adjustZoom: the corner becomes half the view minus the user's map
	 * position. Nothing changes while there is no location.
	 */
	private void centerUserLocationOnScreen() {
		PointF userPosition = calculateUserCurrentPosition();
		if (userPosition != null) {
			PointF middle = new PointF();
			middle.x = -(customMapBitmap.getWidth() * scale - getWidth()) / 2;
			middle.y = -(customMapBitmap.getHeight() * scale - getHeight()) / 2;

			PointF newPageLeftCorner = new PointF();
			newPageLeftCorner.x = middle.x + (customMapBitmap.getWidth() * scale / 2) - userPosition.x;
			newPageLeftCorner.y = middle.y + (customMapBitmap.getHeight() * scale / 2) - userPosition.y;
			preventMapFromScrollingOffScreen(newPageLeftCorner);
			mapTopLeft = newPageLeftCorner;
		}
	}

	/**
	 * Every fix is stored; the map is redrawn only when shown and geolocalized, and recentred on
	 * each fix while my-location is enabled.
	 */
	private LocationListener userLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(final Location location) {
			currentLocation = location;
			if (isMapShown && isGeolocalized) {
				if (myLocationEnabled) {
					centerUserLocationOnScreen();
					invalidate();
				} else {
					invalidate();
				}
			}
		}

		@Override
		public void onProviderDisabled(final String provide) {
		}

		@Override
		public void onProviderEnabled(final String provider) {
		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}
	};

	/**
	 * Only stores the location, with no redraw, so the next showMapBitmap or setMyLocationEnabled
	 * can centre on it.
	 */
	public void setLastPosition(final Location lastKnownLocation) {
		currentLocation = lastKnownLocation;
	}

}
