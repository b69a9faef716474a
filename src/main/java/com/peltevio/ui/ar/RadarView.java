package com.peltevio.ui.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.peltevio.R;
import com.peltevio.models.Stop;

import java.util.List;

/**
 * This class represents a very simple 2D radar that only shows the location of
 * stop spots.
 */
public class RadarView extends View {

	private Bitmap radarBackgroundBitmap;
	private float radarRadius; // in pixels
	private Bitmap radarSpotBitmap; // the stop spot
	private float magneticHeading; // north polarity
	private float cameraviewAngle;
	private Location location; // user location
	private List<Stop> stops; // spot user should focus on
	private Paint paint;

	public RadarView(Context context) {
		super(context);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onAttachedToWindow() {
		radarBackgroundBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.model_mapar_radar);
		radarSpotBitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.model_mapar_radar_spot);
		// A 200 px wide background gives a 90 px radius.
		radarRadius = (radarBackgroundBitmap.getWidth() / 2) * 0.90f;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(false);
		paint.setFilterBitmap(true);
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		radarBackgroundBitmap.recycle();
		radarBackgroundBitmap = null;
		radarSpotBitmap.recycle();
		radarSpotBitmap = null;
		paint = null;
		super.onDetachedFromWindow();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size always comes from the background bitmap, so this needs onAttachedToWindow to have
		// run.
		setMeasuredDimension(radarBackgroundBitmap.getWidth(), radarBackgroundBitmap.getHeight());
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(radarBackgroundBitmap, 0, 0, paint);
		canvas.save();
		canvas.translate(getWidth() / 2, getHeight() / 2);
		{

			// Shade the area outside the camera's field of view
			Path pathNonVisible = new Path();
			pathNonVisible.setLastPoint(0, 0);
			// Angles run clockwise from 3 o'clock, so -90 is straight up. A 60 degree view starts
			// at -60 and sweeps 300, leaving the view wedge unshaded.
			pathNonVisible.arcTo(new RectF(-radarRadius, -radarRadius,
					radarRadius, radarRadius), -90 + (cameraviewAngle / 2),
					360 - cameraviewAngle);

			pathNonVisible.lineTo(0, 0);
			Paint paintvisible = new Paint();
			paintvisible.setStyle(Paint.Style.FILL);
			paintvisible.setColor(Color.BLACK);

			paintvisible.setAlpha(110);
			canvas.drawPath(pathNonVisible, paintvisible);
		}
		canvas.restore();
		if (!isInEditMode()) {

			if (stops != null && location != null) {
				for (Stop stop : stops) {
					if (location == null)
						return; // location can be reverted to null, so check
								// first see is not the case.
					XY xy = getStopPosition(stop);
					canvas.drawBitmap(radarSpotBitmap, xy.x, xy.y, paint);
				}
		
			}
		}
	}

	/**
	 * Call this method to update the magnetic heading.
	 * 
	 * @param magneticHeading
	 */
	public void updateMagneticHeading(float magneticHeading) {
		this.magneticHeading = magneticHeading;
		postInvalidate();
	}

	/**
	 * Call this method to update the location of the user.
	 * 
	 * @param location
	 */
	public void updateUserLocation(Location location) {
		this.location = location;
		postInvalidate();
	}

	/**
	 * Sets the spots that show the stops near the user
	 */
	public void setStops(List<Stop> stops) {
		this.stops = stops;
		postInvalidate();
	}

	/**
	 * Generates the x, y coordinate of the bitmap (spot around stop location)
	 * 
	 * @param stop
	 * @return The coordinates of the spot around the stop
	 */
	private XY getStopPosition(Stop stop) {

		float distance = distanceFromUser(stop);
		float maxDistance = getMaxDistanceFromUser();

		double bearing = calculateBearing(stop);

		// We know the location from out current location.
		// all we need to do is calculate the pixel location on the radar.
		double angle; // (could be 0 to 180 or 180 to 360).
		// Only the magnitudes of this angle's cosine and sine are used; each axis takes its sign
		// from the quadrant tests below.
		if (magneticHeading >= bearing) {
			angle = Math.abs(magneticHeading - bearing - 90);
		} else {
			angle = Math.abs(bearing - magneticHeading - 90);
		}
		// adjust to radar size relativly to radar
		double x = Math.abs(Math.cos(Math.toRadians(angle))
				* (distance / (maxDistance / (radarRadius / 2.0))));
		double y = Math.abs(Math.sin(Math.toRadians(angle))
				* (distance / (maxDistance / (radarRadius / 2.0))));
		// is it between
		// Screen Quadrants
		// Quadrant 4 | Quadrant 3
		// |
		// -----------------|------------------
		// |
		// Quadrant 1 | Quadrant 2
		int bearingWithCompass = Long.valueOf(
				(Math.round(360 - magneticHeading + bearing) + 360) % 360)
				.intValue();
		// Screen y grows downward. A relative bearing above 90 up to 270 puts the spot below
		// center, and 180 up to 359 puts it left of center.
		boolean quadrant12 = bearingWithCompass <= 270
				&& bearingWithCompass > 90;
		boolean quadrant23 = bearingWithCompass >= 180
				&& bearingWithCompass < 360;
		if (quadrant12) {
			y += radarBackgroundBitmap.getHeight() / 2.0; // bottom of radar
		} else {
			y = radarBackgroundBitmap.getHeight() / 2.0 - y; // top of radar
		}
		if (quadrant23) {
			x = radarBackgroundBitmap.getWidth() / 2.0 - x; // left of radar
		} else {
			x += radarBackgroundBitmap.getWidth() / 2.0; // right of radar
		}

		// drawBitmap places the top-left corner, so shift by half the spot size to center it.
		x = x - (radarSpotBitmap.getWidth() / 2);
		y = y - (radarSpotBitmap.getHeight() / 2);
		return new XY((int) x, (int) y);
	}

	private float getMaxDistanceFromUser() {
		float max = 0;
		for (Stop stop : stops) {
			float distance = distanceFromUser(stop);
			if (distance > max)
				max = distance;
		}
		return max;

	}

	/**
	 * Returns the distance from the user in meters
	 * 
	 * @param stop
	 * @return the distance from the user in meters
	 */
	private float distanceFromUser(Stop stop) {
		Location spot = new Location("distanceFromUser()");
		spot.setLatitude(stop.getLatitude());
		spot.setLongitude(stop.getLongitude());
		return location.distanceTo(spot);
	}

	/**
	 * Calculates the bearing in degrees
	 * 
	 * @param stop
	 * @return bearing in degrees
	 */
	private double calculateBearing(Stop stop) {
		double latUser = Math.toRadians(location.getLatitude());
		double lonUser = (location.getLongitude());
		double latSpot = Math.toRadians(stop.getLatitude());
		double lonSpot = (stop.getLongitude());
		double longDiff = lonUser - lonSpot;
		longDiff = Math.toRadians(longDiff);
		double y = Math.sin(longDiff) * Math.cos(latUser);
		double x = Math.cos(latSpot) * Math.sin(latUser) - Math.sin(latSpot)
				* Math.cos(latUser) * Math.cos(longDiff);
		double brng = Math.atan2(y, x);
		// The formula above gives the bearing from the stop toward the user; adding 180 turns it
		// around, and rounding then % 360 keeps whole degrees in 0..359. Example: atan2 of -90
		// degrees gives 90.
		double bearing = Math.round(Math.toDegrees(brng) + 180) % 360;
		return bearing;
	}

	public void updateCameraViewAngle(float cameraviewAngle) {
		this.cameraviewAngle = cameraviewAngle;
		postInvalidate();
	}

	/** Utility class encapsulate x, y coordinates */
	private class XY {
		public int x;
		public int y;

		public XY(int x, int y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public String toString() {
			return "(" + x + ", " + y + ")";
		}
	}

}
