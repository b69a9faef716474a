package com.peltevio.utilities.utils;

import android.content.Context;
import android.location.Location;

import com.peltevio.R;
import com.peltevio.models.Preferences;

import java.util.Locale;

public class MathUtils {

	private static final double METRES_PER_MILE = 1609.344;
	private static final double FEET_PER_METRE = 3.28084;

	public static int ConvertDpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * "&lt;value&gt; &lt;unit&gt;" in the unit the user chose (0 metric, 1 imperial): under 1000
	 * metres or feet in those, whole; above in kilometres or miles, with one decimal. For example
	 * 2500 m gives "2.5 km" or "1.6 mi".
	 */
	public static String getDistanceString(Context context, double metres) {
		int unit = Preferences.getInt(Preferences.DISTANCE_UNIT_KEY);
		String[] units = context.getResources().getStringArray(R.array.distance_units_display);
		String[] subUnits = context.getResources().getStringArray(R.array.distance_sub_units_display);
		double sub = unit == 1 ? metres * FEET_PER_METRE : metres;
		if (sub < 1000) {
			return String.format(Locale.getDefault(), "%d %s", Math.round(sub), subUnits[unit]);
		}
		double main = unit == 1 ? metres / METRES_PER_MILE : metres / 1000;
		return String.format(Locale.getDefault(), "%.1f %s", main, units[unit]);
	}

	/**
	 * For example 1536 gives "1.5 KB" and 5242880 gives "5.0 MB".
	 */
	public static String getByteSizeString(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double size = bytes / 1024.0;
		int i = 0;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return String.format(Locale.getDefault(), "%.1f %s", size, units[i]);
	}

	/**
	 * Metres between two points given in degrees.
	 */
	public static float distance(float lat1, float lng1, float lat2, float lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}
}
