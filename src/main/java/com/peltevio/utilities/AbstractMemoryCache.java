/*
 * Base for bitmap memory caches keyed by image id and owner id. The one-argument get, put and
 * clearImage overloads all pass the same fixed default owner key, so callers that give no owner
 * share one group.
 */
package com.peltevio.utilities;

import android.graphics.Bitmap;

import java.util.List;

abstract class AbstractMemoryCache {

	public abstract Bitmap get(String id, String ownerId);

	public Bitmap get(String id) {
		return get(id, "DEFAULT_OWER_ID");
	}

	public abstract void put(String id, Bitmap bitmap, String ownerId);

	public void put(String id, Bitmap bitmap) {
		put(id, bitmap, "DEFAULT_OWER_ID");
	}

	public abstract void clearAll();

	public abstract void clearImage(String url, String ownerId);

	public void clearImage(String id) {
		clearImage(id, "DEFAULT_OWER_ID");
	}
	
	public abstract void clearByOwner(String ownerId);

	public abstract long getSize();

	public abstract int getImageCount();

	public abstract List<ImageLoader.ImageLoaderReport> getReportByOwnerId();
	
}
