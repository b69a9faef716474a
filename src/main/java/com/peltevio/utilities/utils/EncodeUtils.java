/*
 * Base64-encodes a string's bytes, using the platform default charset, with line wrapping.
 */
package com.peltevio.utilities.utils;

import android.util.Base64;

public class EncodeUtils {
	
	public static String encode(String str) {        
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
	}
}
