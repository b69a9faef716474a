// Stand-in for OpenCV's Android loader (not served): loads the native library of the served org.openpnp:opencv.
package org.opencv.android;

import nu.pattern.OpenCV;

public final class OpenCVLoader {
	private OpenCVLoader() {
	}

	/** Loads OpenCV's native library from the app itself; false when it can't be loaded on this machine. */
	public static boolean initDebug() {
		try {
			OpenCV.loadLocally();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
