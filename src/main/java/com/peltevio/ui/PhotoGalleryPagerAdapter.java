/*
 * Pager adapter that shows a list of StopImage files as zoomable PhotoView pages. instantiateItem
 * creates each page and loads its image file through the shared ImageLoader under imageOwnerId.
 * destroyItem clears that same Uri and owner from the loader before removing the view. The front
 * page is held by a weak reference so clearPreviousZoom can reset its zoom, and clearCache
 * releases the images of the whole list for the owner.
 */
package com.peltevio.ui;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.R;
import com.peltevio.models.StopImage;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoGalleryPagerAdapter extends PagerAdapter {
    private List<StopImage> stopImages;
    private PhotoViewAttacher.OnViewTapListener onPhotoTapListener;
    /**
     * Weak, so this reference alone does not keep a page in memory after the pager has removed it.
     */
    private WeakReference<PhotoView> previousPhotoView;
    /**
     * Passed to ImageLoader on each load and each clear, and the same value is used for both.
     */
    private String imageOwnerId;

    public PhotoGalleryPagerAdapter(List<StopImage> stopImages, PhotoViewAttacher.OnViewTapListener onPhotoTapListener, String imageOwnerId) {
        this.imageOwnerId = imageOwnerId;
        // A null list is rejected up front because getCount and every page lookup read the list
        // directly.
        if (stopImages == null) {
            throw new NullPointerException("List<StopImage> can't be null!");
        }
        this.stopImages = stopImages;
        this.onPhotoTapListener = onPhotoTapListener;

    }

    @Override
    public int getCount() {
        return stopImages.size();
    }


    /**
     * Returns a File for the stored image path built from the StopImage name, not a decoded
     * bitmap.
     */
    private File getBitmap(String imagename) {
        return new File(FileUtils.getImagePath(imagename));

    }


    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final StopImage stopImage = stopImages.get(position);
        PhotoView photoView = new PhotoView(container.getContext());
        // The load options carry a placeholder drawable, the owner id and the container's measured
        // width and height as bounds.
        ImageLoader.getInstance().DisplayImage(
                Uri.fromFile(
                        getBitmap(stopImage.getImage()))
                , photoView,
                new ImageLoader.ImageLoaderOption()
                        .palceHolderRes(R.drawable.default_placeholder)
                        .ownerId(imageOwnerId)
                        .bound(container.getMeasuredWidth(), container.getMeasuredHeight()));


        if (onPhotoTapListener != null) {
            photoView.setOnViewTapListener(onPhotoTapListener);
        }
        // -1 is MATCH_PARENT, so the page fills the pager in both directions.
        container.addView(photoView, -1, -1);

        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        StopImage stopImage = stopImages.get(position);
        // Builds the same Uri and passes the same owner id as instantiateItem, so the clear
        // matches that page's earlier load.
        ImageLoader.getInstance().clearImage(Uri.fromFile(
                getBitmap(stopImage.getImage())), imageOwnerId
        );
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this for the page now in front, and its view is remembered for
        // clearPreviousZoom.
        previousPhotoView = new WeakReference<>((PhotoView) object);
        super.setPrimaryItem(container, position, object);
    }

    public StopImage getItemAt(int position) {
        return stopImages.get(position);
    }

    public void clearPreviousZoom() {
        // The referenced view may already be collected, in which case nothing is reset. Otherwise
        // it zooms back to scale 1.
        PhotoView photoView = previousPhotoView != null ? previousPhotoView.get() : null;
        if (photoView != null) {
            photoView.zoomTo(1, 50, 50);
        }
    }

    public void clearCache() {
        for (StopImage stopImage : stopImages) {

            ImageLoader.getInstance().clearImage(Uri.fromFile(
                    getBitmap(stopImage.getImage())), imageOwnerId);


        }
    }
}
