/*
 * Supplies one cover view per tour to a Gallery, reading positions, items and ids from
 * DownloadManager's ordered tour list on every call. Views are cached by internal tour id.
 * buildView inflates a cover and registers its background image with CoverHandler and its radial
 * progress bar with DownloadManager. On each getView, updateView sets the deleting, update and
 * download layers from the current download state. showOrHideImageCover keeps cover images shown
 * only for tours in a window around the current position, comparing against the window from its
 * previous call.
 */
package com.peltevio.activities.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltevio.R;
import com.peltevio.models.Tour;
import com.peltevio.ui.RadialProgressBar;
import com.peltevio.utilities.CoverHandler;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.downloadutils.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class CoverflowAdapter extends BaseAdapter {

    /**
     * Fixed pixel size given to every cover view and to CoverHandler.
     */
    private int littleCoverWidth;
    private int littleCoverHeight;
    private CoverHandler coverHandler;

    private LayoutInflater inflater = null;

    public List<Tour> tours;

    /**
     * One view per internal tour id, reused until a data change. convertView is ignored because
     * each view keeps its registered cover and progress bar.
     */
    LongSparseArray<View> viewMap = new LongSparseArray<View>();

    /**
     * Ids whose covers the previous showOrHideImageCover call showed; the list is replaced as a
     * whole on each call.
     */
    List<Long> oldShowwingList = new ArrayList<>();

    public CoverflowAdapter(Context context, Typeface font, Gallery gallery, int littleCoverWidth, int littleCoverHeight) {
        this.littleCoverWidth = littleCoverWidth;
        this.littleCoverHeight = littleCoverHeight;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverHandler = new CoverHandler(context, gallery, littleCoverWidth, littleCoverHeight);
    }

    @SuppressWarnings("unchecked")
    public int getCount() {
        return DownloadManager.getInstance().getOrderedTours().size();
    }

    public Object getItem(int position) {
        return DownloadManager.getInstance().getOrderedTours().get(position);
    }

    public long getItemId(int position) {
        // The internal tour id serves both as the item id and as the viewMap key.
        return DownloadManager.getInstance().getOrderedTours().get(position).getInternalTourID();
    }

    public void clearAll() {
        coverHandler.clearAll();
    }

    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi;
        long internalTourId = DownloadManager.getInstance().getOrderedTours().get(position).getInternalTourID();
        String encryptTourID = DownloadManager.getInstance().getOrderedTours().get(position).getEncryptTourID();

        vi = viewMap.get(internalTourId);
        // After a data change the Gallery still holds the cached view, attached and without a
        // parent, and detaches it from the window once laid out: that view is built anew.
        if (vi == null || (vi.getParent() == null && vi.isAttachedToWindow())) {
            vi = buildView(internalTourId, encryptTourID);
            viewMap.put(internalTourId, vi);
        }

        // Runs on reused views too, so the overlays and cover image follow any state change since
        // the view was built.
        updateView(vi, internalTourId);

        // A non-clickable cover does not consume taps, which leaves them to the Gallery.
        vi.setClickable(false);

        return vi;
    }

    public void showOrHideImageCover(int currentPosition, int offet) {

        List<Long> newShowwingList = new ArrayList<>();
        // The window is current ± offet, clamped to the list: current 1, offet 2 and 10 tours give
        // positions 0 to 3. With no tours, end becomes -1, the window is empty and every
        // previously shown cover is deleted.
        int start = currentPosition - offet;
        if (start < 0) {
            start = 0;
        }
        int end = currentPosition + offet;
        if (end >= getCount()) {
            end  = getCount() - 1;
        }
        for (int i = start; i <= end; i++) {
            newShowwingList.add(getItemId(i));
        }
        // Covers that left the window are deleted; ids whose tour DownloadManager no longer
        // returns are skipped.
        for (Long oldId : oldShowwingList) {
            if (!newShowwingList.contains(oldId)) {
                Tour tour = DownloadManager.getInstance().getTour(oldId);
                if (tour != null) {
                	coverHandler.deleteCover(tour);
                }
            }
        }
        // Only tours that newly entered the window are shown, so covers still inside it are not
        // reloaded.
        for (Long newId : newShowwingList) {
            if (!oldShowwingList.contains(newId)) {
                Tour tour = DownloadManager.getInstance().getTour(newId);
                if (tour != null) {
                	coverHandler.showCover(tour);
                }
            }
        }
        oldShowwingList = newShowwingList;
    }

    private void updateView(final View view, long internalTourId) {

        final Tour tour = DownloadManager.getInstance().getTour(internalTourId);

        // The cover image is refreshed only when the tour's version differs from the version
        // CoverHandler holds for it.
        if (tour.getVersion() != this.coverHandler.getCoverVersion(internalTourId)) {
            this.coverHandler.updateImageView(tour);
        }

        LinearLayout llDownloadProgress = (LinearLayout) view.findViewById(R.id.llDownloadProgress);
        LinearLayout deletingLayer = (LinearLayout) view.findViewById(R.id.llDeletingLayer);
        LinearLayout updateLayer = (LinearLayout) view.findViewById(R.id.llUpdateLayer);
        // Deleting overrides every other state. Otherwise a finished tour hides the progress
        // circle and shows the update layer only when an update exists. An unfinished tour shows
        // the circle, marks it as updating when an update exists, and shows a pause icon while
        // downloading or a download icon when idle.
        if (DownloadManager.getInstance().isDeleting(internalTourId)) {
            deletingLayer.setVisibility(View.VISIBLE);
            llDownloadProgress.setVisibility(View.INVISIBLE);
            updateLayer.setVisibility(View.GONE);
        } else {
            deletingLayer.setVisibility(View.GONE);
            if (DownloadManager.getInstance().isDownloadComplete(internalTourId)) {
                llDownloadProgress.setVisibility(View.INVISIBLE);
                if (DownloadManager.getInstance().isUpdateAvailable(internalTourId)) {
                    updateLayer.setVisibility(View.VISIBLE);
                } else {
                    updateLayer.setVisibility(View.GONE);
                }
            } else {
                updateLayer.setVisibility(View.GONE);
                llDownloadProgress.setVisibility(View.VISIBLE);
                ImageView ivDownloadButton = (ImageView) view.findViewById(R.id.ivDownloadButton);
                RadialProgressBar progress = (RadialProgressBar) view.findViewById(R.id.rProgress);
                if (DownloadManager.getInstance().isUpdateAvailable(internalTourId)) {
                    progress.setUpdating(true);
                } else {
                    progress.setUpdating(false);
                }
                if (DownloadManager.getInstance().isDownloading(internalTourId)) {
                    ivDownloadButton.setImageResource(R.drawable.model_mytours_download_btn_pause);
                } else {
                    ivDownloadButton.setImageResource(R.drawable.model_mytours_download_btn_download);
                }
            }
        }
    }

    private View buildView(long internalTourId, String encryptTourID) {

        View vi = inflater.inflate(R.layout.layout_cover_bitmap, null);

        // Fixes every cover to the small cover size inside the Gallery.
        Gallery.LayoutParams lp = new Gallery.LayoutParams(littleCoverWidth, littleCoverHeight);
        vi.setLayoutParams(lp);

        final ImageView ivBackgroundCover = (ImageView) vi.findViewById(R.id.ivBackgroundCover);
        final ImageView ivOuterCircle = (ImageView) vi.findViewById(R.id.ivOuterCircle);
        final ImageView ivDownloadButton = (ImageView) vi.findViewById(R.id.ivDownloadButton);
        // Ratio of the two drawables' bitmap widths, which requires both to be BitmapDrawables;
        // for example, a 60 px button over a 120 px circle gives 0.5.
        final float ratio = ((float) ((BitmapDrawable) ivDownloadButton.getDrawable()).getBitmap().getWidth()) / ((float) ((BitmapDrawable) ivOuterCircle.getDrawable()).getBitmap().getWidth());
        // The circle's laid-out size is only known at draw time, so on the first pre-draw the
        // button is sized to the circle's size times ratio, turning 200x200 into 100x100 in the
        // example. The listener then removes itself, so this runs once.
        ivOuterCircle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RelativeLayout.LayoutParams ivDownloadButtonParams = (RelativeLayout.LayoutParams) ivDownloadButton.getLayoutParams();
                ivDownloadButtonParams.width = (int) (ivOuterCircle.getWidth() * ratio);
                ivDownloadButtonParams.height = (int) (ivOuterCircle.getHeight() * ratio);
                ivDownloadButton.setLayoutParams(ivDownloadButtonParams);
                ivOuterCircle.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        Tour tour = DownloadManager.getInstance().getTour(internalTourId);
        coverHandler.registerImageView(tour, ivBackgroundCover);

        RadialProgressBar progress = (RadialProgressBar) vi.findViewById(R.id.rProgress);
        // The bar is handed to DownloadManager under this tour id; a finished tour shows an empty
        // bar, and others start at the tour's stored progress.
        DownloadManager.getInstance().registerProgress(internalTourId, progress);
        if (DownloadManager.getInstance().isDownloadComplete(internalTourId)) {
            progress.setProgress(0);
        }
        else {
            progress.setProgress(tour.getDownloadProgress());
        }
        return vi;
    }

    public ImageLoader.ImageLoaderReport getReport() {

        return this.coverHandler.getReport();
    }

	/**
	 * Drops the tour's cover from CoverHandler; the cached view in viewMap is left as it is.
	 */
	public void onRemoveTour(Tour tour) {

		this.coverHandler.deleteCover(tour);
	}
}
