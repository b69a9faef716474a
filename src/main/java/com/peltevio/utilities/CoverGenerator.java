/*
 * Renders a cover image for a tour off the UI thread, keeps a scaled copy in memory keyed by
 * internal tour id, and reports each result to a Handler. Each request becomes a queued Thread,
 * and startNext starts queued threads only while fewer than SIMULTANEOUS_GENERATIONS are running.
 * A worker first tries the in-memory bitmap, then the scaled PNG on disk for the tour's current
 * version. Only if both fail does it inflate a layout, fill it with the tour's title, author,
 * category and images, and draw it at screen size, saving the full PNG and a scaled one. Success
 * sends what = 0 with the internal id as obj, and failure sends an empty message with what = -1;
 * every worker then frees its slot and starts the next queued thread.
 */
package com.peltevio.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.MainTabs;
import com.peltevio.api.Peltevio;
import com.peltevio.models.Tour;
import com.peltevio.ui.AutoResizeTextView;
import com.peltevio.ui.RibbonView;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.FontLoader;
import com.peltevio.utilities.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * The instance monitor guards the two caches, the pending thread list and the running count;
 * startNext, clearAll, getGeneratedCover, clearCover and getReport are synchronized on it, and the
 * workers lock it explicitly.
 */
public class CoverGenerator {
    /**
     * coversVersions records the tour version each cached bitmap was rendered for, so a bitmap
     * from an older version is not mistaken for a current one. The workers and the UI thread use
     * both only while holding this object's lock.
     */
    private LongSparseArray<Bitmap> covers50 = new LongSparseArray<>();
    private LongSparseArray<Integer> coversVersions = new LongSparseArray<>();

    private Context context;
    /**
     * Target size of the scaled cover. A cached or on-disk bitmap of any other size is treated as
     * unusable and rendered again.
     */
    private int littleCoverWidth;
    private int littleCoverHeight;

    /**
     * Messages sent here are handled on the Handler's own Looper thread, not on the worker.
     */
    private Handler handler;

    /**
     * Threads created but not yet started, taken first-in first-out by startNext.
     */
    private List<Thread> threads = new ArrayList<>();
    /**
     * Number of started workers that have not yet reached their finally block; changed only under
     * the lock.
     */
    private int generating = 0;

    private final static int SIMULTANEOUS_GENERATIONS = 2;

    public CoverGenerator(Context context, int widthDest, int heightDest, Handler handler) {
        littleCoverWidth = widthDest;
        littleCoverHeight = heightDest;
        this.context = context;
        this.handler = handler;
    }

    @SuppressLint("DefaultLocale")
    public void startGeneration(final Tour tour) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each worker runs on a new Thread, so this is called once per thread; it
                    // gives the thread a Looper for any code that needs one while the views are
                    // built.
                    Looper.prepare();

                    Bitmap bitmapCover50;
                    Integer version;
                    // The bitmap and its version are read under one lock so they belong to the
                    // same entry.
                    synchronized (CoverGenerator.this) {
                        bitmapCover50 = covers50.get(tour.getInternalTourID());
                        version = coversVersions.get(tour.getInternalTourID());
                    }

                    // The cached bitmap is reused only if it is live, has the target size and was
                    // made for the tour's current version. For example, cached version 3 with tour
                    // version 4 falls through to the disk check, which looks for files ending in
                    // _4.
                    if (bitmapCover50 != null && !bitmapCover50.isRecycled()
                            && bitmapCover50.getWidth() != 0 && bitmapCover50.getHeight() != 0
                            && bitmapCover50.getWidth() == littleCoverWidth && bitmapCover50.getHeight() == littleCoverHeight
                            && version != null && tour.getVersion() == version) {

                        synchronized (CoverGenerator.this) {
                            covers50.put(tour.getInternalTourID(), bitmapCover50);
                            coversVersions.put(tour.getInternalTourID(), tour.getVersion());
                        }

                        // obj is the internal tour id boxed as a Long, which the receiving handler
                        // casts back.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = tour.getInternalTourID();
                        handler.sendMessage(msg);
                        return;
                    }

                    Integer coverVer = tour.getVersion();
                    File dir = new File(FileUtils.getCoverPath());
                    dir.mkdirs();

                    String pathCover100, pathCover50;
                    // The version is part of both file names, so each tour version has its own
                    // pair of files.
                    pathCover100 = FileUtils.getCoverPath() + "cover_" + tour.getEncryptTourID() + "_" + coverVer + ".png";
                    pathCover50 = FileUtils.getCoverPath() + "cover50_" + tour.getEncryptTourID() + "_" + coverVer + ".png";

                    try {
                        // A missing or undecodable file gives null, and any exception is ignored,
                        // so either case leads to a full render.
                        bitmapCover50 = BitmapFactory.decodeFile(pathCover50);
                        if (bitmapCover50 != null && !bitmapCover50.isRecycled()
                                && bitmapCover50.getWidth() != 0 && bitmapCover50.getHeight() != 0
                                && bitmapCover50.getWidth() == littleCoverWidth && bitmapCover50.getHeight() == littleCoverHeight) {

                            synchronized (CoverGenerator.this) {
                                covers50.put(tour.getInternalTourID(), bitmapCover50);
                                coversVersions.put(tour.getInternalTourID(), tour.getVersion());
                            }

                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = tour.getInternalTourID();
                            handler.sendMessage(msg);
                            return;
                        }
                    } catch (Exception e) {

                    }

                    // Files for this version that failed the checks above are deleted before being
                    // written again.
                    File exists50 = new File(pathCover50);
                    if (exists50.exists()) {
                        exists50.delete();
                    }

                    File exists100 = new File(pathCover100);
                    if (exists100.exists()) {
                        exists100.delete();
                    }

                    // The cover is rendered at full screen size and scaled down only at the end.
                    int WIDTH = MainTabs.SCREEN_WIDTH;
                    int HEIGHT = MainTabs.SCREEN_HEIGHT;

                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Inflated with no parent, so the view is detached and is measured and laid
                    // out by hand below.
                    View v = inflater.inflate(R.layout.layout_cover2, null);
                    Typeface tf = FontLoader.getInstance().getFont(context, "fonts/ARLRDBD.TTF");
                    Typeface tfArial = FontLoader.getInstance().getFont(context, "fonts/arial.ttf");

                    RibbonView rubbon = (RibbonView) v.findViewById(R.id.rubbon);
                    ImageView ivCoverThumbnail = (ImageView) v.findViewById(R.id.ivCoverThumbnail);
                    ImageView ivTourAuthorThumbnail = (ImageView) v.findViewById(R.id.ivTourAuthorThumbnail);
                    ImageView ivGo = (ImageView) v.findViewById(R.id.ivGo);
                    AutoResizeTextView tvCoverTourTitle = (AutoResizeTextView) v.findViewById(R.id.tvCoverTourTitle);
                    TextView tvTourAuthor = (TextView) v.findViewById(R.id.tvTourAuthor);
                    TextView tvAuthorShortDescription = (TextView) v.findViewById(R.id.tvAuthorShortDescription);
                    TextView tvAuthorCategory = (TextView) v.findViewById(R.id.tvAuthorCategory);

                    tvAuthorShortDescription.setTypeface(tfArial);
                    tvAuthorShortDescription.setTextSize(15);
                    tvAuthorCategory.setTypeface(tf);
                    tvCoverTourTitle.setTypeface(tf);
                    tvTourAuthor.setTypeface(tf);

                    // The ribbon is square, 45% of the screen width; on a 1080-wide screen it is
                    // 486 by 486.
                    rubbon.getLayoutParams().width = (int) (WIDTH * 0.45f);
                    rubbon.getLayoutParams().height = rubbon.getLayoutParams().width;

                    // Sizes are fractions of the screen height. At 1920 this gives a thumbnail of
                    // 960, a category row of 105, a button and author thumbnail of 187 and a title
                    // of 327.
                    ivCoverThumbnail.getLayoutParams().height = HEIGHT / 2;
                    tvAuthorCategory.setMaxHeight((int) (HEIGHT * 0.055));
                    tvAuthorCategory.setHeight((int) (HEIGHT * 0.055));
                    ivGo.getLayoutParams().height = (int) (HEIGHT * 0.0978);

                    ivTourAuthorThumbnail.getLayoutParams().height = (int) (HEIGHT * 0.0978);
                    ivTourAuthorThumbnail.getLayoutParams().width = ivTourAuthorThumbnail.getLayoutParams().height;
                    tvCoverTourTitle.setHeight((int) (HEIGHT * 0.1707));
                    tvCoverTourTitle.setMaxHeight((int) (HEIGHT * 0.1707));

                    // The ribbon is shown only for games.
                    if (tour.isGame()) {
                        rubbon.setText(tour.getGameType(context));
                        rubbon.setVisibility(View.VISIBLE);
                    } else {
                        rubbon.setVisibility(View.GONE);
                    }

                    Bitmap bitmapCoverThumbnail = null;

                    // When the tour is fully downloaded, images come from local storage. Otherwise
                    // they are fetched over the network at the screen width, and a failed fetch
                    // leaves the view with no bitmap.
                    boolean isComplete = DownloadManager.getInstance().isDownloadComplete(tour.getInternalTourID());
                    if (isComplete)
                        bitmapCoverThumbnail = decodeFile(FileUtils.getImagePath(tour.getCoverThumbnail()));
                    else
                        bitmapCoverThumbnail = downloadImage(Peltevio.GetImageLink(tour.getCoverThumbnail(), WIDTH));

                    ivCoverThumbnail.setImageBitmap(bitmapCoverThumbnail);
                    ivCoverThumbnail.getLayoutParams().height = HEIGHT / 2;

                    Bitmap bitmapAuthorThumbnail = null;

                    // A null value, the literal string "null" and a blank string all count as no
                    // author photo, which shows the bundled placeholder instead.
                    if (tour.getAuthorPhoto() != null && !tour.getAuthorPhoto().equals("null") && !tour.getAuthorPhoto().trim().isEmpty()) {
                        // Only the downloaded author photo is passed through
                        // getRoundedCornerBitmap.
                        if (isComplete)
                            bitmapAuthorThumbnail = decodeFile(FileUtils.getImagePath(tour.getAuthorPhoto()));
                        else
                            bitmapAuthorThumbnail = ImageUtils.getRoundedCornerBitmap(downloadImage(Peltevio.GetImageLink(tour.getAuthorPhoto(), ivTourAuthorThumbnail.getLayoutParams().width, true)));

                        ivTourAuthorThumbnail.setImageBitmap(bitmapAuthorThumbnail);
                    } else {
                        ivTourAuthorThumbnail.setImageResource(R.drawable.common_thumbnail_author_missing_152);
                    }

                    tvCoverTourTitle.setText(tour.getName());
                    tvAuthorShortDescription.setText(tour.getAuthorShortDescription());
                    // toUpperCase uses the default locale, which is why the method carries the
                    // DefaultLocale suppression.
                    tvAuthorCategory.setText(tour.getAuthorCategoryTitle().toUpperCase());
                    // parseColor throws on a malformed color string, and is called only for a
                    // non-empty one. The outer catch then ends this generation and reports the
                    // failure with what = -1.
                    if (!TextUtils.isEmpty(tour.getAuthorCategoryColor())) {
                        tvAuthorCategory.setBackgroundColor(Color.parseColor(tour.getAuthorCategoryColor()));
                    }
                    tvTourAuthor.setText(tour.getAuthorDisplayName());

                    // Lay out the detached view at screen size so it can be drawn into a bitmap.
                    v.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
                    v.layout(0, 0, WIDTH, HEIGHT);

                    // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1920 render holds 8,294,400
                    // bytes.
                    Bitmap bitmapCover100 = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapCover100);
                    v.draw(canvas);

                    FileOutputStream out;
                    try {
                        out = new FileOutputStream(pathCover100);
                        // PNG is lossless, so compress ignores the quality value of 90.
                        bitmapCover100.compress(Bitmap.CompressFormat.PNG, 90, out);
                        IOUtils.closeQuietly(out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        synchronized (CoverGenerator.this) {
                            covers50.put(tour.getInternalTourID(), null);
                            covers50.remove(tour.getInternalTourID());
                            coversVersions.remove(tour.getInternalTourID());
                            coversVersions.remove(tour.getInternalTourID());
                        }
                        handler.sendEmptyMessage(-1);
                        return;
                    }

                    // With filtering off, scaling samples the nearest pixels; for example 1080 by
                    // 1920 becomes littleCoverWidth by littleCoverHeight directly.
                    bitmapCover50 = Bitmap.createScaledBitmap(bitmapCover100, littleCoverWidth, littleCoverHeight, false);

                    Canvas canvas50 = new Canvas(bitmapCover50);

                    try {
                        out = new FileOutputStream(pathCover50);
                        bitmapCover50.compress(Bitmap.CompressFormat.PNG, 90, out);
                        IOUtils.closeQuietly(out);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        handler.sendEmptyMessage(-1);
                        synchronized (CoverGenerator.this) {
                            covers50.put(tour.getInternalTourID(), null);
                            covers50.remove(tour.getInternalTourID());
                            coversVersions.remove(tour.getInternalTourID());
                            coversVersions.remove(tour.getInternalTourID());
                        }
                        return;
                    }

                    // The intermediate bitmaps are recycled once both files are written; only the
                    // scaled cover stays alive, in the cache.
                    if (bitmapAuthorThumbnail != null)
                        bitmapAuthorThumbnail.recycle();

                    if (bitmapCoverThumbnail != null)
                        bitmapCoverThumbnail.recycle();

                    if (bitmapCover100 != null)
                        bitmapCover100.recycle();

                    // The cover and its version are published together so later reads see a
                    // matching pair.
                    synchronized (CoverGenerator.this) {
                        covers50.put(tour.getInternalTourID(), bitmapCover50);
                        coversVersions.put(tour.getInternalTourID(), tour.getVersion());
                    }

                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = tour.getInternalTourID();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                } finally {
                    // Runs on every exit, including the early returns, so the slot is freed and
                    // the next queued thread can start.
                    synchronized (CoverGenerator.this) {
                        generating--;
                    }
                    startNext();
                }
            }
        };

        synchronized (this) {
            // The thread is only queued here; startNext decides whether it starts now or when a
            // running worker finishes.
            threads.add(new Thread(runnable));
        }
        startNext();
    }

    /**
     * Reserves a slot before checking the queue and releases it if there is nothing to start. For
     * example, with one running and an empty queue the count goes from 1 to 2 and back to 1; with
     * two running nothing is started until a worker finishes.
     */
    public synchronized void startNext() {

        if (generating < SIMULTANEOUS_GENERATIONS) {
            generating++;

            if (threads.size() > 0) {
                Thread t = threads.get(0);
                threads.remove(0);
                t.start();
            } else {
                generating--;
            }
        }
    }

    /**
     * Recycles every cached cover, so any view still showing one must be given another bitmap;
     * queued and running workers are not affected.
     */
    public synchronized void clearAll() {
        if (covers50 != null) {
            for (int i = 0; i < covers50.size(); i++) {
                if (covers50.valueAt(i) != null)
                    covers50.valueAt(i).recycle();
            }

            covers50.clear();
            coversVersions.clear();
        }
    }

    /**
     * Returns null when no cover is cached for the id.
     */
    public synchronized Bitmap getGeneratedCover(long internalTourId) {
        return covers50.get(internalTourId);
    }

    /**
     * Recycles and drops the cached bitmap but keeps its version entry; the next request for the
     * tour then finds no bitmap and goes to the disk check.
     */
    public synchronized void clearCover(Tour tour) {
        if (covers50 != null) {
            if (covers50.get(tour.getInternalTourID()) != null)
                covers50.get(tour.getInternalTourID()).recycle();

            covers50.remove(tour.getInternalTourID());
        }
    }

    /**
     * Reads the whole response into memory before decoding. Returns null on a malformed URL, an
     * I/O error or bytes that do not decode as an image.
     */
    private Bitmap downloadImage(String link) {
        Bitmap image = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(link);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            byte[] imgByte = IOUtils.toByteArray(is);
            image = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
            is.close();

            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
            if (conn != null)
                conn.disconnect();
        }

        return image;
    }

    private Bitmap decodeFile(String path) {
        Bitmap b = null;

        try {
            path = path.replace("file://", "");

            BitmapFactory.Options o = new BitmapFactory.Options();
            // This is a full decode, not a bounds-only one, using a 16 KB scratch buffer.
            o.inJustDecodeBounds = false;
            o.inTempStorage = new byte[16 * 1024];

            b = BitmapFactory.decodeFile(path, o);
        } catch (Throwable ex) {
            // On OutOfMemoryError it asks for garbage collection and decodes again; any other
            // error is printed and gives null.
            if (ex instanceof OutOfMemoryError) {
                Runtime.getRuntime().gc();
                System.gc();
                b = decodeFile(path);
            } else
                ex.printStackTrace();
        }

        return b;
    }

    /**
     * Counts every cached entry and sums their sizes as reported by ImageUtils.getBitmapSize.
     */
    public synchronized ImageLoader.ImageLoaderReport getReport() {
        if (covers50 == null)
            return null;

        long size = 0;
        int bitmaps = 0;

        for (int i = 0; i < covers50.size(); i++) {
            Bitmap b = covers50.valueAt(i);
            size += ImageUtils.getBitmapSize(b);
            bitmaps++;
        }

        return new ImageLoader.ImageLoaderReport("Coverflow", bitmaps, size);
    }
}
