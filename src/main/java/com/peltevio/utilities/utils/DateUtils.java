package com.peltevio.utilities.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.peltevio.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * This class contains utility methods related to data
 * 
 * 1. Date -> String
 * 2. String -> Date
 *
 */
@SuppressLint("DefaultLocale")
public class DateUtils {

	/**
	 * parses a date string of the form "yyyy-MM-dd'T'HH:mm:ss" or "\/Date(1402909500000)\/" to a Java Date object
	 * 
	 * @param date
	 *            formatted as "yyyy-MM-dd'T'HH:mm:ss" or "\/Date(1402909500000)\/"
	 * @return java date, or null if the string cannot be parsed
	 */
	public static Date parseDate(String date) {
		// Stays null on any failure, including a null input, because every exception is swallowed.
		Date date1 = null;
		try {
			// if this check evaluates false it means the date passed
			// in is in JSON format so the long needs to be parsed
			if (date.contains("T")) {
				// 2014-03-01T13:00:00
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				// Parsed in the device's default time zone, since no zone is set on the formatter.
				date1 = formatter.parse(date);

			} else {
				// For example, "/Date(1402909500000+0200)/" gives "1402909500000", read as epoch
				// milliseconds with the offset dropped, whether it starts with "+" or "-".
				String res = date.split("\\(")[1].split("\\)")[0].split("(?<=\\d)[+-]")[0];
				date1 = new Date(Long.parseLong(res));
			}
		} catch (Exception e) {
		}
		return date1;
	}

	/**
	 * calculates time difference, from a specified date, till this moment in time, returning the result in a convenient
	 * string representation
	 * 
	 * @param date
	 *            the starting date
	 * @param context
	 * 
	 * @return convenient string representation of the difference between the specified date, till NOW
	 */
	public static String timeAgo(Date date, Context context) {
		Date now = new Date();
		// A date in the future gives a negative count, which falls through to the seconds branch
		// with the singular unit.
		long diffInSeconds = (now.getTime() - date.getTime()) / 1000;

		long diff;
		String s;

		/* years */
		if (diffInSeconds > 31104000) {
			diff = diffInSeconds / 31104000;
			s = String.format(context.getString(R.string.date_interval_display_format), diff,
					diff > 1 ? context.getResources().getString(R.string.years)
							: context.getResources().getString(R.string.year), context.getResources().getString(R.string.ago));
			/* months */
		} else if (diffInSeconds > 2592000) {
			diff = diffInSeconds / 2592000;
			s = String.format(context.getString(R.string.date_interval_display_format), diff,
					diff > 1 ? context.getResources().getString(R.string.months)
							: context.getResources().getString(R.string.month), context.getResources().getString(R.string.ago));
			/* weeks */
		} else if (diffInSeconds > 604800) {
			diff = diffInSeconds / 604800;
			s = String.format(context.getString(R.string.date_interval_display_format), diff,
					diff > 1 ? context.getResources().getString(R.string.weeks)
							: context.getResources().getString(R.string.week), context.getResources().getString(R.string.ago));
			/* days */
		} else if (diffInSeconds > 86400) {
			diff = diffInSeconds / 86400;
			s = String.format(context.getString(R.string.date_interval_display_format), diff,
					diff > 1 ? context.getResources().getString(R.string.days)
							: context.getResources().getString(R.string.day), context.getResources().getString(R.string.ago));
			/* hours */
		} else if (diffInSeconds > 3600) {
			diff = diffInSeconds / 3600;
			s = String.format(context.getString(R.string.date_interval_display_format), diff,
					diff > 1 ? context.getResources().getString(R.string.hours)
							: context.getResources().getString(R.string.hour), context.getResources().getString(R.string.ago));
			/* minutes */
		} else if (diffInSeconds > 60) {
			diff = diffInSeconds / 60;
			s = String.format(context.getString(R.string.date_interval_display_format), diff,
					diff > 1 ? context.getResources().getString(R.string.minutes)
							: context.getResources().getString(R.string.minute), context.getResources().getString(R.string.ago));
			/* seconds */
		} else {
			diff = diffInSeconds;
			s = String.format(context.getString(R.string.date_interval_display_format), diff,
					diff > 1 ? context.getResources().getString(R.string.seconds)
							: context.getResources().getString(R.string.second), context.getResources().getString(R.string.ago));
		}

		return s;
	}

	public static String shortDuration(long diffInSeconds, Context context) {

		long diff;
		String s;
		// The argument is in milliseconds despite its name; it is converted to seconds here before
		// the thresholds are applied.
		diffInSeconds /= 1000;

		/* years */
		if (diffInSeconds > 31104000) {
			diff = diffInSeconds / 31104000;
			s = diff + context.getResources().getString(R.string.year_short);
			/* months */
		} else if (diffInSeconds > 2592000) {
			diff = diffInSeconds / 2592000;
			s = diff + context.getResources().getString(R.string.month_short);

		} else if (diffInSeconds > 604800) {
			diff = diffInSeconds / 604800;
			s = diff + context.getResources().getString(R.string.week_short);

		} else if (diffInSeconds > 86400) {
			diff = diffInSeconds / 86400;
			s = diff + context.getResources().getString(R.string.day_short);

		} else {
			// Under a day the result is hours:minutes, with minutes rounded up. For example, 3661
			// s is ceil(61.02) = 62 minutes, so the output is "1:02"; 3599 s gives "1:00".
			long totalMinutes = (long) Math.ceil(diffInSeconds / 60.0);
			diff = totalMinutes / 60;
			s = String.format("%d:%02d", diff, totalMinutes % 60);
		}

		return s;

	}

	/**
	 * 
	 * @param diffInMs
	 * @return format (00:00)
	 */
	public static String getTimeString(long diffInMs) {
		// Hours are not capped at 24. For example, 5400000 ms gives "01:30" and 90000000 ms gives
		// "25:00".
		int h = (int) (diffInMs / (1000 * 60 * 60));
		int m = (int) ((diffInMs - (h * 60L * 1000 * 60)) / (1000 * 60));

		return String.format("%02d", h) + ":" + String.format("%02d", m);
	}

}
