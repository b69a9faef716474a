/*
 * Keeps bitmaps in memory keyed by id, with a running byte total capped by a limit, and drops the
 * least recently accessed entries when a put pushes the total past that limit. The map is
 * access-ordered and wrapped as a synchronized map, so each get or put moves an entry to the
 * most-recent end. Owner ids passed in are ignored, clearing by owner does nothing, and the report
 * list is always empty.
 */
package com.peltevio.utilities;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * MemoryCache for bitmaps bounded by a size limit.
 */
public class MemoryCache extends AbstractMemoryCache {
    /**
     * The third constructor argument, true, selects access order, so iteration runs from least to
     * most recently read or written. The eviction in checkSize relies on this.
     */
    private Map<String, Bitmap> cache = Collections
            .synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long size = 0;// current allocated size
    private long limit = 1000000;// max memory in bytes

    /**
     * Replaces the field default with a quarter of the heap; for example, a 256 MB max heap gives
     * a 64 MB limit.
     */
    public MemoryCache() {
        //use 25% of max heap size
        setLimit(Runtime.getRuntime().maxMemory() / 4);
    }

    public void setLimit(long new_limit) {
        limit = new_limit;
    }

    @Override
    public Bitmap get(String id, String ownerId) {
        try {
            if (!cache.containsKey(id)) {
                return null;
            }
            //NullPointerException sometimes happen here
            return cache.get(id);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void put(String id, Bitmap bitmap, String ownerId) {
        try {
            // Subtracting the old bitmap's bytes before overwriting keeps size from counting a
            // replaced id twice.
            if (cache.containsKey(id)) {
                size -= getSizeInBytes(cache.get(id));
            }
            cache.put(id, bitmap);
            size += getSizeInBytes(bitmap);
            checkSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void checkSize() {
        // Evicts from the oldest entry until size is at or under the limit. If the new bitmap
        // alone exceeds the limit, every entry is removed, including the new one.
        if (size > limit) {
            //least recently accessed item will be the first one iterated
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                size -= getSizeInBytes(entry.getValue());
                iter.remove();
                if (size <= limit) {
                    break;
                }
            }
        }
    }

    @Override
    public void clearAll() {
        try {
            //NullPointerException sometimes happen here
            cache.clear();
            size = 0;
        } catch (NullPointerException ex) {

            ex.printStackTrace();
        }
    }

    private long getSizeInBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // Bytes are row stride times height; for example, 400 row bytes times 100 rows gives
        // 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public void clearByOwner(String ownerId) {

    }

    @Override
    public void clearImage(String id, String ownerId) {
        if (cache.containsKey(id)) {
            size -= getSizeInBytes(cache.get(id));
            cache.remove(id);
        }

    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int getImageCount() {
        return cache.size();
    }

    @Override
    public List<ImageLoader.ImageLoaderReport> getReportByOwnerId() {
        return new ArrayList<ImageLoader.ImageLoaderReport>();
    }


}
