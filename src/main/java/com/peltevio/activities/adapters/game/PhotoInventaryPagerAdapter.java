/*
 * Pages through game images by reference, one zoomable PhotoView per page, built when the pager
 * asks for it and torn down when it leaves. instantiateItem loads the image file resolved from the
 * reference or shows a fixed unknown thumbnail. destroyItem recycles the page's bitmap unless it
 * is one of two resource bitmaps. setPrimaryItem remembers the current page weakly so
 * clearPreviousZoom can reset its zoom, and getItemPosition makes the pager rebuild every page on
 * a data change.
 */
package com.peltevio.activities.adapters.game;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.R;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 
 * adapter for game images displayed in object details; PhotoView is used to
 * display them
 * 
 * 
 */
public class PhotoInventaryPagerAdapter extends PagerAdapter {
    private PhotoViewAttacher.OnViewTapListener onPhotoTapListener;
    /**
     * Starts empty so getCount is 0 before any references are set; setImageReferences stores the
     * given list itself in its place.
     */
    private List<String> imageReferences = new ArrayList<String>();
    private WeakReference<PhotoView> previousPhotoView;

    public PhotoInventaryPagerAdapter(PhotoViewAttacher.OnViewTapListener onPhotoTapListener) {
        this.onPhotoTapListener = onPhotoTapListener;
    }

    public void setImageReferences(List<String> imageReferences) {
        this.imageReferences = imageReferences;
    }

    @Override
    public int getCount() {
        return imageReferences.size();
    }

    public int getPositionByImageRef(String imageRef) {
        // Returns the first index of the reference, or -1 when it is absent.
        return imageReferences.indexOf(imageRef);
    }

    private File getBitmap(String imageRef) {
        return new File(FileUtils.getGameImagesPath(imageRef));
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        String imageRef = imageReferences.get(position);
        PhotoView photoView = new PhotoView(container.getContext());
        // A null or blank reference shows the unknown thumbnail instead of loading a file. The
        // load is uncached, bounded by the container's minimum width and measured height, and
        // shows the default placeholder meanwhile.
        if (imageRef != null && !imageRef.trim().isEmpty()) {
            ImageLoader.getInstance().DisplayImage(Uri.fromFile(getBitmap(imageRef)), photoView, new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.default_placeholder).nocache(true).bound(container.getMinimumWidth(), container.getMeasuredHeight()));

        } else {
            photoView.setImageResource(R.drawable.gaming_challenge_thumb_bg_unknown);
        }

        // The tap listener is optional; with null the page gets no tap handling.
        if (onPhotoTapListener != null) {
            photoView.setOnViewTapListener(onPhotoTapListener);
        }

        // Now just add PhotoView to ViewPager and return it
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PhotoView photoView = (PhotoView) object;
        // The page's loaded bitmap is recycled before removal, so that drawable must not be
        // displayed again. A bitmap shared from the resources is left alone.
        if (photoView.getDrawable() instanceof BitmapDrawable
                && !isResourceBitmap(photoView, ((BitmapDrawable) photoView.getDrawable()).getBitmap())) {
            ((BitmapDrawable) photoView.getDrawable()).getBitmap().recycle();
        }
        container.removeView(photoView);
    }

    /**
     * Compares by reference against the bitmaps of the two resource drawables this adapter shows,
     * so placeholder and unknown bitmaps taken from resources are not recycled.
     */
    private boolean isResourceBitmap(View view, Bitmap bitmap) {
        for (int res : new int[] { R.drawable.default_placeholder, R.drawable.gaming_challenge_thumb_bg_unknown }) {
            Drawable d = view.getResources().getDrawable(res);
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == bitmap) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its PhotoView itself.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // A weak reference, so remembering the current page does not keep a removed page alive.
        previousPhotoView = new WeakReference<PhotoView>((PhotoView) object);
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and rebuild all pages after a data
        // change, so replaced references show up.
        return POSITION_NONE;
    }

    public String getItemAt(int position) {
        return imageReferences.get(position);
    }

    public void clearPreviousZoom() {
        if (previousPhotoView != null) {
            PhotoView photoView = previousPhotoView.get();
            if (photoView != null) {
                // Resets the remembered page to scale 1 around the point 50, 50; nothing happens
                // if no page was set or it has been collected.
                photoView.zoomTo(1f, 50, 50);
            }
        }
    }
}
