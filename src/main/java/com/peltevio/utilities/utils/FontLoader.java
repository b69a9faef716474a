/*
 * Caches Typeface objects by asset path in one lazily created instance. Each font file is loaded
 * from assets only on its first getFont call and reused afterwards; entries are never removed.
 */
package com.peltevio.utilities.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontLoader {
	private HashMap<String, Typeface> fontMap = new HashMap<String, Typeface>();

	private static FontLoader instance = null;

	public static FontLoader getInstance() {
		if (instance == null) {
			instance = new FontLoader();
		}
		return instance;
	}

	private FontLoader() {

	}

	public Typeface getFont(Context contex, String fontPath) {
		if (!fontMap.containsKey(fontPath)) {
			Typeface font = Typeface.createFromAsset(contex.getAssets(),
					fontPath);
			fontMap.put(fontPath, font);
		}
		return fontMap.get(fontPath);
	}

}
