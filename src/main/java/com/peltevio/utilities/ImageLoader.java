package com.peltevio.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ImageView;

import com.peltevio.R;
import com.peltevio.api.Peltevio;
import com.peltevio.utilities.utils.ImageUtils;
import com.peltevio.utilities.utils.StringUtils;
import com.peltevio.utilities.utils.Utils;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews off the main thread. Local files and file URIs are decoded from
 * disk; web images are fetched once into the cache folder and decoded from there. Bitmaps are kept
 * in the memory cache under the owner id that asked for them, so a screen can drop its own. The
 * placeholder shows until the image is there, and stays when it can't be had.
 */
public class ImageLoader {

    private static final int DEFAULT_THUMBNAIL_SIZE = 400;

    private static ImageLoader instance;

    private final AbstractMemoryCache memoryCache;
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The url each view waits for; a view reused for another url drops the older result.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Map<String, Integer> loaderCounts = new HashMap<String, Integer>();
    private File cacheDir;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
        memoryCache = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? new PreHoneycombMemoryCache() : new MemoryCache();
    }

    public void init(Context context) {
        if (cacheDir == null) {
            cacheDir = new File(context.getApplicationContext().getCacheDir(), "images");
            cacheDir.mkdirs();
        }
    }

    public void DisplayImage(Uri uri, ImageView imageView, ImageLoaderOption option) {
        DisplayImage(uri.toString(), imageView, option);
    }

    /**
     * url is a web address, a file URI or a file path; imageView may be null to only load the
     * image into the cache.
     */
    public void DisplayImage(String url, ImageView imageView, ImageLoaderOption option) {
        if (option == null) {
            option = new ImageLoaderOption();
        }
        String key = option.round ? url + "#round" : url;
        if (imageView != null) {
            imageViews.put(imageView, key);
        }
        Bitmap bitmap = option.nocache ? null : memoryCache.get(key, option.ownerId);
        if (bitmap != null) {
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            return;
        }
        if (imageView != null && option.placeHolderRes != 0) {
            imageView.setImageResource(option.placeHolderRes);
        }
        changeLoaderCount(option.ownerId, 1);
        executorService.submit(new ImageLoad(url, key, imageView, option));
    }

    public void displayImagePeltevio(String imageRef, ImageView imageView) {
        displayImagePeltevio(imageRef, imageView, null);
    }

    /**
     * An image of the web site, by its reference, at the view's width (or the option's bound).
     */
    public void displayImagePeltevio(String imageRef, ImageView imageView, ImageLoaderOption option) {
        if (option == null) {
            option = new ImageLoaderOption();
        }
        if (StringUtils.isEmpty(imageRef)) {
            if (option.placeHolderRes != 0) {
                imageView.setImageResource(option.placeHolderRes);
            }
            return;
        }
        int size = option.width > 0 ? option.width : DEFAULT_THUMBNAIL_SIZE;
        if (option.width <= 0 && imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0) {
            size = imageView.getLayoutParams().width;
        }
        DisplayImage(Peltevio.GetImageLink(imageRef, size), imageView, option);
    }

    public void displayCover(String encryptTourID, ImageView imageView, String ownerId) {
        displayCover(encryptTourID, imageView, new ImageLoaderOption().ownerId(ownerId));
    }

    public void displayCover(String encryptTourID, ImageView imageView, ImageLoaderOption option) {
        DisplayImage(Peltevio.getCoverDownloadLink(encryptTourID, 0), imageView, option);
    }

    /**
     * The map spot (the selected one when selected) with the stop order written on it, as the
     * custom map draws it.
     */
    public Bitmap createNumberedMarkerBtimap(boolean selected, int order, Resources resources, Typeface typeface, String ownerId) {
        String key = "marker_" + selected + "_" + order;
        Bitmap marker = memoryCache.get(key, ownerId);
        if (marker != null && !marker.isRecycled()) {
            return marker;
        }
        Bitmap spot = BitmapFactory.decodeResource(resources,
                selected ? R.drawable.model_tourpages_map_spot_selected : R.drawable.model_tourpages_map_spot);
        marker = spot.copy(Bitmap.Config.ARGB_8888, true);
        spot.recycle();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, resources.getDisplayMetrics()));
        paint.setFakeBoldText(true);
        new Canvas(marker).drawText(String.valueOf(order),
                resources.getDimension(R.dimen.activity_tour_map_marker_number_x_coordinate),
                resources.getDimension(R.dimen.activity_tour_map_marker_number_y_coordinate), paint);
        memoryCache.put(key, marker, ownerId);
        return marker;
    }

    public void clearImage(Uri uri, String ownerId) {
        memoryCache.clearImage(uri.toString(), ownerId);
    }

    public void clearCache() {
        memoryCache.clearAll();
    }

    public void clearCacheByOwnerId(String ownerId) {
        memoryCache.clearByOwner(ownerId);
    }

    /**
     * Loads still running for the owner.
     */
    public int getLoaderCountByOwnerId(String ownerId) {
        synchronized (loaderCounts) {
            Integer count = loaderCounts.get(ownerId);
            return count == null ? 0 : count;
        }
    }

    private void changeLoaderCount(String ownerId, int change) {
        synchronized (loaderCounts) {
            loaderCounts.put(ownerId, getLoaderCountByOwnerId(ownerId) + change);
        }
    }

    /**
     * Decodes the file, sampled down to about the bound when one is set. Null when it can't.
     */
    private Bitmap decodeFile(File file, ImageLoaderOption option) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (option.width > 0 && option.height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int scale = 1;
            while (options.outWidth / (scale * 2) >= option.width && options.outHeight / (scale * 2) >= option.height) {
                scale *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * The local file of the url: the file itself, or the cached copy of a web image, fetched
     * first when missing. Null when it can't be fetched.
     */
    private File getFile(String url) {
        if (url.startsWith("file:")) {
            return new File(Uri.parse(url).getPath());
        }
        if (!url.startsWith("http")) {
            return new File(url);
        }
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (file.exists()) {
            return file;
        }
        File part = new File(cacheDir, file.getName() + ".part");
        try {
            Utils.download(new URL(url), part);
            part.renameTo(file);
            return file;
        } catch (Exception e) {
            part.delete();
            return null;
        }
    }

    private class ImageLoad implements Runnable {
        private final String url;
        private final String key;
        private final ImageView imageView;
        private final ImageLoaderOption option;

        ImageLoad(String url, String key, ImageView imageView, ImageLoaderOption option) {
            this.url = url;
            this.key = key;
            this.imageView = imageView;
            this.option = option;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                File file = getFile(url);
                bitmap = file == null ? null : decodeFile(file, option);
                if (bitmap != null && option.round) {
                    bitmap = ImageUtils.getRoundedCornerBitmap(bitmap);
                }
                if (bitmap != null && !option.nocache) {
                    memoryCache.put(key, bitmap, option.ownerId);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    changeLoaderCount(option.ownerId, -1);
                    if (result == null) {
                        return;
                    }
                    if (imageView != null) {
                        if (!key.equals(imageViews.get(imageView))) {
                            return;
                        }
                        imageView.setImageBitmap(result);
                    }
                    if (option.listener != null) {
                        option.listener.onLoadFinished();
                    }
                }
            });
        }
    }

    public interface OnImageLoaderFinishedListener {
        void onLoadFinished();
    }

    /**
     * What to show while loading and how to keep the image; each setter returns the option.
     */
    public static class ImageLoaderOption {
        private int placeHolderRes = 0;
        private String ownerId;
        private boolean round = false;
        private boolean nocache = false;
        private int width = 0;
        private int height = 0;
        private OnImageLoaderFinishedListener listener;

        public ImageLoaderOption palceHolderRes(int placeHolderRes) {
            this.placeHolderRes = placeHolderRes;
            return this;
        }

        public ImageLoaderOption ownerId(String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public ImageLoaderOption round(boolean round) {
            this.round = round;
            return this;
        }

        /**
         * Neither read from nor kept in the memory cache, for files that change under one name.
         */
        public ImageLoaderOption nocache(boolean nocache) {
            this.nocache = nocache;
            return this;
        }

        public ImageLoaderOption bound(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public ImageLoaderOption listener(OnImageLoaderFinishedListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * The bitmaps an owner holds in a cache and their bytes.
     */
    public static class ImageLoaderReport {
        public final String ownerId;
        public final int bitmaps;
        public final long size;

        public ImageLoaderReport(String ownerId, int bitmaps, long size) {
            this.ownerId = ownerId;
            this.bitmaps = bitmaps;
            this.size = size;
        }
    }
}
