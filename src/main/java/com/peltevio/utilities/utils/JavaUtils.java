/*
 * A null-safe collection emptiness check, and a URL parser that passes malformed input on as
 * MalformedURLException.
 */
package com.peltevio.utilities.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

public class JavaUtils {

	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	public static URL parseUrl(String url) throws MalformedURLException {
		return new URL(url);
	}
}
