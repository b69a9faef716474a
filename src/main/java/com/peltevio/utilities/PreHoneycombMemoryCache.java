package com.peltevio.utilities;

import android.graphics.Bitmap;
import android.util.Log;

import com.peltevio.utilities.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Memory cache for bitmaps that tracks owners and recycles bitmaps that have no more owners.
 */
public class PreHoneycombMemoryCache extends AbstractMemoryCache {
    public static final String TAG = "MemoryCachePreHoneycomb";
    /**
     * Default Bitmap storage placed in last use order.
     */
    private Map<String, Bitmap> defaultCache = Collections
            .synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    /**
     * Map of view bitmap id to the list of owner ids that downloaded/re-used the bitmap.
     */
    private Map<String, List<String>> ownersCountMap = Collections
            .synchronizedMap(new LinkedHashMap<String, List<String>>(10, 1.5f, true));
    /**
     * Size of cache.
     */
    private long size = 0;// current allocated size in bytes

    /**
     * A null owner is recorded under one shared placeholder id, so that owner still holds the
     * bitmap. Only a hit registers the caller as an owner; a miss registers nothing.
     */
    @Override
    public synchronized Bitmap get(String id, String ownerId) {
        if (ownerId == null) {
            ownerId = "DEFAULT_OWER_ID";
        }
        try {
            if (!defaultCache.containsKey(id)) {
                return null;
            }
            onAddOwner(id, ownerId);
            //NullPointerException sometimes happen here
            return defaultCache.get(id);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Register new owner id for specific view bitmap.
     * @param id
     * @param ownerId
     */
    private void onAddOwner(String id, String ownerId) {
        // Each owner appears at most once per bitmap. The list is created with its first owner.
        List<String> owners = ownersCountMap.get(id);
        if (owners == null) {
            owners = new ArrayList<String>();
            owners.add(ownerId);
            ownersCountMap.put(id, owners);
        } else {
            if (!owners.contains(ownerId)) {
                owners.add(ownerId);
            }
        }
    }

    /**
     * Unregister owner id for specific view bitmap.
     *
     * @param id    view bitmap id
     * @param ownerId   owner id
     * @return {@code true} if bitmap has no owners or {@code false} otherwise
     */
    private boolean onRemoveOwner(String id, String ownerId) {
        // An id with no owner list also reports true, so an unknown id counts as ownerless.
        List<String> owners = ownersCountMap.get(id);
        if (owners != null && owners.contains(ownerId)) {
            owners.remove(ownerId);
        }
        return owners == null || owners.size() == 0;
    }

    /**
     * There is no size limit here. Bitmaps leave only through clearByOwner, clearImage or
     * clearAll. Replacing an id keeps its earlier owners and adds this one.
     */
    @Override
    public synchronized void put(String id, Bitmap bitmap, String ownerId) {
        if (ownerId == null) {
            ownerId = "DEFAULT_OWER_ID";
        }
        try {
            if (defaultCache.containsKey(id)) {
                size -= ImageUtils.getBitmapSize(defaultCache.get(id));
            }
            defaultCache.put(id, bitmap);
            onAddOwner(id, ownerId);
            size += ImageUtils.getBitmapSize(bitmap);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public synchronized void clearByOwner(String ownerId) {
        // Ids are gathered first and removed in a second loop, because removing from defaultCache
        // while iterating its key set throws ConcurrentModificationException.
        ArrayList<String> toRecycle = new ArrayList<String>();
        //get bitmaps ids for recycle
        for (String id : defaultCache.keySet()) {
            if (onRemoveOwner(id, ownerId)) {
                //if after remove owner there are no owners
                // - bitmaps is ready for recycle
                toRecycle.add(id);
            }
        }
        //recycle
        for (String id : toRecycle) {
            // The size is read before recycle() so it is taken from the bitmap while it is still
            // live. The owner entry is dropped together with the bitmap.
            if (defaultCache.get(id) != null) {
                size -= ImageUtils.getBitmapSize(defaultCache.get(id));
                defaultCache.get(id).recycle();
                defaultCache.remove(id);
                ownersCountMap.remove(id);
                Log.d("MemoryCache", "clearByOwner() :: remove bitmap " + id);
            }

        }
    }

    @Override
    public synchronized void clearAll() {
        try {
            //NullPointerException sometimes happen here
            for (Bitmap bitmap : defaultCache.values()) {
                // Every cached bitmap is recycled, so bitmaps handed out earlier must not be drawn
                // after this.
                bitmap.recycle();
            }
            defaultCache.clear();
            ownersCountMap.clear();
            size = 0;
        } catch (NullPointerException ex) {

            ex.printStackTrace();
        }
    }

    @Override
    public synchronized void clearImage(String id, String ownerId) {
        //unregister owner and recycle and remove bitmap only if no more owners
        if (onRemoveOwner(id, ownerId)) {
            if (defaultCache.containsKey(id) && defaultCache.get(id) != null) {
                size -= ImageUtils.getBitmapSize(defaultCache.get(id));
                defaultCache.get(id).recycle();
                defaultCache.remove(id);
            }
            // The owner entry is removed even when no bitmap is cached for the id.
            if (ownersCountMap.containsKey(id)) {
                ownersCountMap.remove(id);
            }
            Log.d("MemoryCache", "clearImage() :: remove bitmap " + id);
        }
    }

    @Override
    public synchronized long getSize() {
        return size;
    }

    @Override
    public synchronized int getImageCount() {
        return defaultCache.size();
    }

    /**
     * Each owner is charged the full size of every bitmap it shares. For example, a 40,000-byte
     * bitmap owned by A and B reports 1 bitmap and 40,000 bytes for each, so the totals can exceed
     * getSize().
     */
    @Override
    public synchronized List<ImageLoader.ImageLoaderReport> getReportByOwnerId() {
        HashMap<String, Integer> ownerCountMap = new HashMap<String, Integer>();
        HashMap<String, Long> ownerSizeMap = new HashMap<String, Long>();
        //copy bitmaps ids to prevent ConcurrentModificationException
        ArrayList<String> bitmapsIdList = new ArrayList<String>();
        for (String key : ownersCountMap.keySet()) {
            bitmapsIdList.add(key);
        }
        for (String bitmapId : bitmapsIdList) {
            List<String> owners = ownersCountMap.get(bitmapId);
            for (String owner : owners) {
                //count for each owner
                Integer countBitmaps = ownerCountMap.get(owner);
                if (countBitmaps == null) {
                    countBitmaps = 0;
                }
                ownerCountMap.put(owner, countBitmaps + 1);
                //size for each owner
                Long sizeBitmaps = ownerSizeMap.get(owner);
                if (sizeBitmaps == null) {
                    sizeBitmaps = 0L;
                }
                ownerSizeMap.put(owner, sizeBitmaps + ImageUtils.getBitmapSize(defaultCache.get(bitmapId)));
            }
        }
        ArrayList<ImageLoader.ImageLoaderReport> result = new ArrayList<ImageLoader.ImageLoaderReport>();
        for (String owner : ownerCountMap.keySet()) {
            result.add(new ImageLoader.ImageLoaderReport(owner, ownerCountMap.get(owner), ownerSizeMap.get(owner)));
        }
        return result;
    }

   
}
