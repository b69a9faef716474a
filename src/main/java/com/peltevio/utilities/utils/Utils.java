package com.peltevio.utilities.utils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

	/**
	 * "m:ss", or "h:mm:ss" from one hour on. For example 65000 gives "1:05".
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		long hours = milliseconds / (1000 * 60 * 60);
		long minutes = (milliseconds / (1000 * 60)) % 60;
		long seconds = (milliseconds / 1000) % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * 0 to 100; 0 while the total is unknown.
	 */
	public static double getProgressPercentage(long currentDuration, long totalDuration) {
		return totalDuration <= 0 ? 0 : currentDuration * 100.0 / totalDuration;
	}

	/**
	 * The position in milliseconds for a progress of 0 to 100.
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}

	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = is.read(buffer)) != -1) {
			os.write(buffer, 0, read);
		}
	}

	/**
	 * Writes what url answers into dest, with 30 s connect and read timeouts and redirects
	 * followed.
	 */
	public static void download(URL url, File dest) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		InputStream is = null;
		OutputStream os = null;
		try {
			is = conn.getInputStream();
			os = new FileOutputStream(dest);
			CopyStream(is, os);
			os.close();
		} finally {
			IOUtils.closeQuietly(os);
			IOUtils.closeQuietly(is);
			conn.disconnect();
		}
	}
}
