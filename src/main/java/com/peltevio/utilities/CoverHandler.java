/*
 * Runs on the thread whose Looper it was created on and connects gallery ImageViews to a
 * CoverGenerator it owns, which sends its results back to this handler. For each internal tour id
 * it keeps the registered view, the recorded cover version and whether the cover should be shown.
 * showCover either displays a cached cover or shows the shared placeholder and starts generation.
 * handleMessage then applies the finished cover only if the tour is still marked shown, and
 * otherwise discards it through deleteCover.
 */
package com.peltevio.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.widget.Gallery;
import android.widget.ImageView;

import com.peltevio.R;
import com.peltevio.models.Tour;
import com.peltevio.utilities.downloadutils.DownloadManager;

/**
 * The superclass's no-argument constructor binds this handler to the calling thread's Looper, so
 * the generator's messages are handled on that thread.
 */
public class CoverHandler extends Handler {
    private CoverGenerator cg;
    private LongSparseArray<ImageView> imageViewList = new LongSparseArray<>();
    private LongSparseArray<Integer> coverVersionList = new LongSparseArray<>();
    /**
     * Whether each tour's cover should be displayed; results for tours marked hidden are
     * discarded.
     */
    private LongSparseArray<Boolean> coverVisibilities = new LongSparseArray<>();

    private Gallery gallery;

    /**
     * A single placeholder bitmap, the same size as the covers, shared by every registered view.
     */
    private Bitmap coverPlaceHlder = null;

    private int width;
    private int height;

    public CoverHandler(Context context, Gallery gallery, int width, int height) {
        this.width = width;
        this.height = height;
        this.gallery = gallery;
        // The generator gets the same width and height that showCover checks against.
        this.cg = new CoverGenerator(context, this.width, this.height, this);

        // The placeholder drawable is stretched over the whole bitmap once, here, rather than per
        // view.
        coverPlaceHlder = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(coverPlaceHlder);
        Drawable defaulPlaceHolderDrawable = context.getResources().getDrawable(R.drawable.default_placeholder);
        defaulPlaceHolderDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        defaulPlaceHolderDrawable.draw(canvas);
    }

    /**
     * Visibility flags are kept, so a tour that was shown is shown again when its view is
     * registered next.
     */
    public void clearAll() {
        cg.clearAll();
        coverVersionList.clear();
        imageViewList.clear();
    }

    public ImageLoader.ImageLoaderReport getReport() {
        return cg.getReport();
    }

    private void generate(Tour d) {
        cg.startGeneration(d);
    }

    @Override
    public void handleMessage(Message msg) {
        // Failure messages carry what = -1 and no id, so for them only the gallery is redrawn.
        if (msg.what >= 0) {
            long internalId = (Long) msg.obj;

            ImageView imageView = imageViewList.get(internalId);
            // A tour hidden since its request has its new cover recycled at once through
            // deleteCover.
            if (coverVisibilities.get(internalId, false)) {
                Bitmap coverBitmap = cg.getGeneratedCover(internalId);

                if (imageView != null && coverBitmap != null) {
                    imageView.setImageBitmap(coverBitmap);
                    imageView.invalidate();
                    resizeImageView(imageView);
                }
            } else {
                deleteCover(DownloadManager.getInstance().getTour(internalId));
            }
        }

        gallery.invalidate();
    }

    /**
     * The first registration of a tour starts it hidden with the placeholder. Later registrations
     * reapply its recorded state, and keep the recorded version, so a cover of an older version
     * is generated again. The new view replaces any earlier view for that tour.
     */
    public void registerImageView(Tour d, ImageView imageView) {
        imageViewList.put(d.getInternalTourID(), imageView);
        if (getCoverVersion(d.getInternalTourID()) == -1)
            coverVersionList.put(d.getInternalTourID(), d.getVersion());

        // A tour seen before has its recorded shown or hidden state applied to the new view.
        if (coverVisibilities.get(d.getInternalTourID(), null) != null) {
            if (isCoverShown(d))
                showCover(d);
            else
                deleteCover(d);
        } else {
            coverVisibilities.put(d.getInternalTourID(), false);
            imageView.setImageBitmap(coverPlaceHlder);
        }
    }

    /**
     * Acts only when the recorded version differs and the cover is marked shown.
     */
    public void updateImageView(Tour d) {
        if (getCoverVersion(d.getInternalTourID()) != d.getVersion()) {
            if (isCoverShown(d))
                showCover(d);
        }
    }

    public void showCover(Tour d) {
        coverVisibilities.put(d.getInternalTourID(), true);

        ImageView imageView = imageViewList.get(d.getInternalTourID());

        if (imageView != null) {
            Bitmap coverBitmap = cg.getGeneratedCover(d.getInternalTourID());

            // With no usable cover, the placeholder is shown and a cover is generated. A usable
            // cover of an older version stays displayed while the new version is recorded and
            // generated. For example, recorded version 2 and tour version 3 record 3; the
            // generator's own version check then rejects its cached copy for version 2.
            if (coverBitmap == null || coverBitmap.isRecycled() || coverBitmap.getWidth() == 0 || coverBitmap.getHeight() == 0 || coverBitmap.getWidth() != width || coverBitmap.getHeight() != height) {
                imageView.setImageBitmap(coverPlaceHlder);
                imageView.invalidate();
                gallery.invalidate();

                generate(d);
            } else if (getCoverVersion(d.getInternalTourID()) != d.getVersion()) {
                coverVersionList.put(d.getInternalTourID(), d.getVersion());
                generate(d);
            } else {
                imageView.setImageBitmap(coverBitmap);
                imageView.invalidate();
                resizeImageView(imageView);
                gallery.invalidate();
            }
        }
    }

    /**
     * Marks the tour hidden, recycles its cached cover and puts the placeholder back on its view.
     */
    public void deleteCover(Tour d) {
        coverVisibilities.put(d.getInternalTourID(), false);

        cg.clearCover(d);
        ImageView imageView = imageViewList.get(d.getInternalTourID());
        if (imageView != null) {
            imageView.setImageBitmap(coverPlaceHlder);
            imageView.invalidate();
            gallery.invalidate();
        }
    }

    private boolean isCoverShown(Tour d) {
        return coverVisibilities.get(d.getInternalTourID(), false);
    }

    public void resizeImageView(ImageView iv) {
    }

    /**
     * -1 means no version has been recorded for the tour.
     */
    public int getCoverVersion(long internalTourId) {
        return coverVersionList.get(internalTourId, -1);
    }
}
