/*
 * Runs the tour download lifecycle as a process-wide singleton. It keeps every known tour keyed by
 * internal id, moves each one through integer status codes, and saves every change through
 * DatabaseManager. Requests (requestDownload, pauseDownload, requestUpdate, removeTour) set a
 * "requested" status and call scheduleDownloads, which starts at most three Download workers.
 * Workers report back through the DownloadListener callbacks, which advance the status, free the
 * slot and schedule the next tour. Registered UI pieces are refreshed only through RepaintHandler
 * messages, and finished downloads are announced to callbacks on the main looper. init must run
 * before getInstance returns anything but null.
 */
package com.peltevio.utilities.downloadutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.MainTabs;
import com.peltevio.activities.adapters.CoverflowAdapter;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.CheckUpdates;
import com.peltevio.api2.listeners.IAsyncCheckUpdatesListener;
import com.peltevio.billing.util.Purchase;
import com.peltevio.billing.util.StoreQueue;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.InternetConnectivityHelper;
import com.peltevio.helpers.TourHelper;
import com.peltevio.models.Tour;
import com.peltevio.models.User;
import com.peltevio.ui.RadialProgressBar;
import com.peltevio.ui.coverflow.CoverFlow3DGallery;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.MathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class DownloadManager implements DownloadListener {

    /**
     * A tour that was added but never requested; requestDownload turns it into
     * DOWNLOAD_FIRST_START_REQUESTED.
     */
    public static final int DOWNLOAD_INIT = 100;
    /**
     * The five *_REQUESTED codes (10 to 50) form the "scheduled" set tested by
     * isTourDownloadSheduled. Each one records the resting state it came from, so pauseDownload
     * can map it back.
     */
    public static final int DOWNLOAD_FIRST_START_REQUESTED = 10;
    public static final int DOWNLOAD_RESUME_FROM_CRACH_REQUESTED = 20;
    public static final int DOWNLOAD_RESUME_FROM_FAIL_REQUESTED = 30;
    public static final int DOWNLOAD_RESUME_FROM_PAUSE_REQUESTED = 40;
    public static final int DOWNLOAD_RESUME_AUTO_FROM_FAIL_REQUESTED = 50;
    /**
     * Held while removeTour's background thread deletes resources; the tour then ends as
     * NOT_DOWNLOADED before it leaves the map.
     */
    public static final int DELETING = -100;
    public static final int NOT_DOWNLOADED = -2;
    /**
     * The only status isTourDownloading accepts; onConnecting sets it once a worker reaches the
     * server.
     */
    public static final int DOWNLOAD_STARTED = 0;
    public static final int DOWNLOAD_PAUSED = 1;
    public static final int DOWNLOAD_COMPLETED = 2;
    public static final int DOWNLOAD_FALED = -1;
    /**
     * initTours gives this status to any tour saved as DOWNLOAD_STARTED, because no worker
     * survives a restart.
     */
    public static final int DOWNLOAD_CRASHED = -30;
    /**
     * Cap on the number of entries in downloads; both scheduleDownloads and startDownloadTour
     * check it.
     */
    private final static int MAX_SIMULTANEOUS_DOWNLOADS = 3;
    private static final int MIN_TIME_CHECK_UPDATE_MINUTES = 1;
    /**
     * Static copy of app_path, written by setAppPath from the constructor; it stays empty until
     * the first instance is built.
     */
    public static String APP_PATH = "";
    private static DownloadManager instance;
    /**
     * Live workers keyed by internal tour id; its size is the number of occupied download slots.
     */
    private LongSparseArray<Download> downloads;
    /**
     * Progress bars keyed by tour id; doRepaint only updates ids that have an entry here.
     */
    private LongSparseArray<RadialProgressBar> progressList;
    private LongSparseArray<Tour> tours;
    /**
     * Display order derived from tours by reorderTours. It is null before the first reorder and
     * after a size mismatch there.
     */
    private List<Tour> orderedTours;
    private Tour selectedTour = null;
    private TextView tvTitle1, tvTitle2;
    private RepaintHandler repaintHandler;
    private MainTabs.BadgeListener badgeListener;
    /**
     * Running count of tours that are not completed. It is kept whether or not a listener is set,
     * so setBadgeListener can hand it over later.
     */
    private int tmpBadge = 0;
    private CoverflowAdapter coverFlowAdapter;
    private String app_path;
    private List<OnDownloadFinished> callbacks;
    private Context context;
    private CoverFlow3DGallery coverFlow;
    /**
     * Captured so OnDownloadFinishedHandler always runs callbacks on the main thread, whichever
     * thread finished the download.
     */
    private Looper mainLooper;

    /**
     * Every field is still null here, so each null check creates its collection. initTours reads
     * DatabaseManager, so that singleton must already be initialised.
     */
    public DownloadManager(Context context) {
        this.context = context;
        // Must run before initTours, which builds partial zip paths from getAppPath.
        setAppPath(getApplicationPath());
        // Created before initTours because updateProgress posts repaint messages to it. A
        // no-argument Handler binds to the constructing thread's looper, so that thread needs one.
        repaintHandler = new RepaintHandler();
        if (downloads == null) {
            downloads = new LongSparseArray<Download>();
        }
        if (progressList == null) {
            progressList = new LongSparseArray<RadialProgressBar>();
        }
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        mainLooper = Looper.getMainLooper();
        if (tours == null) {
            initTours();
        }
        selectedTour = null;
    }

    public String getAppPath() {
        return app_path;
    }

    private void setAppPath(String app_path) {
        APP_PATH = app_path;
        this.app_path = app_path;
    }

    /**
     * Returns the package's private data directory as reported by PackageManager, or null if any
     * exception occurs.
     */
    private String getApplicationPath() {
        String dataDir = null;
        try {
            dataDir = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
        } catch (final Exception ex) {
            ex.printStackTrace();
            dataDir = null;
        }
        return dataDir;
    }

    /**
     * Only the first call creates the instance, so later calls with another context are ignored
     * and the first context is kept.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
    }

    /**
     * Returns null before init and after clearAll.
     */
    public synchronized static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Rebuilds the in-memory map from the saved tours. A tour saved as STARTED is recomputed from
     * its partial zip (for example 30 MB of a 120 MB dataSize gives 25) and then stored as
     * CRASHED. Every non-completed tour adds one to the badge; badgeListener is still null during
     * construction, so the count lands in tmpBadge.
     */
    private void initTours() {
        tours = new LongSparseArray<Tour>();
        List<Tour> savedTours = DatabaseManager.getInstance().getAllToursForDownload();

        for (Tour tour : savedTours) {
            tours.put(tour.getInternalTourID(), tour);
            if (tour.getDownloadStatus() == DOWNLOAD_STARTED) {
                // The partial archive is named after the encrypted tour id inside the app data
                // path.
                File zipFile = new File(getAppPath() + "/" + tour.getEncryptTourID() + ".zip");
                if (zipFile.exists()) {
                    updateProgress(tour, zipFile.length(), tour.getDataSize());
                }
                // on passe automatiquement en mode cracked
                tour.setDownloadStatus(DOWNLOAD_CRASHED);
                DatabaseManager.getInstance().updateTour(tour);
            }
            // The count includes every status other than DOWNLOAD_COMPLETED, such as paused,
            // failed, crashed and INIT.
            if (tour.getDownloadStatus() != DOWNLOAD_COMPLETED) {
                if (badgeListener != null) {
                    badgeListener.incrementBadge();
                } else {
                    // gere le cas ou le badgeListener n'est pas encore enregistre
                    tmpBadge++;
                }
            }
        }
        reorderTours();
    }

    /**
     * Interrupts every worker, then drops the maps and the static instance. This object must not
     * be used afterwards, and init has to be called again to get a new one.
     */
    public void clearAll() {
        for (int i = 0; i < this.downloads.size(); i++) {
            this.downloads.valueAt(i).interrupt();
        }
        this.downloads.clear();
        this.downloads = null;
        this.progressList.clear();
        this.progressList = null;
        this.tours.clear();
        this.tours = null;
        this.coverFlow = null;
        this.coverFlowAdapter = null;
        instance = null;
    }

    /**
     * A later registration for the same id replaces the earlier bar.
     */
    public void registerProgress(long internalTourId, RadialProgressBar progressBar) {
        progressList.put(internalTourId, progressBar);
    }

    public void registerComponents(CoverFlow3DGallery coverFlow, CoverflowAdapter coverFlowAdapter,
                                   TextView tvTitle1, TextView tvTitle2) {
        this.tvTitle1 = tvTitle1;
        this.tvTitle2 = tvTitle2;
        this.coverFlow = coverFlow;
        this.coverFlowAdapter = coverFlowAdapter;
    }

    // unregister to avoid memory leak

    public void unregisterComponents() {
        this.tvTitle1 = null;
        this.tvTitle2 = null;
        this.coverFlow = null;
        this.coverFlowAdapter = null;
    }

    /**
     * Does nothing for an id already in the map. Otherwise the tour enters as INIT and is put in
     * the map before the database write. onTourAdded then runs requestDownload, which turns INIT
     * into FIRST_START_REQUESTED and schedules only when startDownload is true. Each new tour adds
     * one to the badge.
     */
    public synchronized void addTourAndScheduleDownload(Tour tour, boolean startDownload) {
        if (tours.get(tour.getInternalTourID()) == null) {
            AnalyticsHelper.getInstance().startDownloadTour(tour);
            tour.setDownloadStatus(DOWNLOAD_INIT);
            tour.setDownloadDate(new Date());
            tours.put(tour.getInternalTourID(), tour);
            onTourAdding(tour.getInternalTourID());
            // If a row already exists, it is updated instead of inserted. The bookmarked flag is
            // left as loaded, and only the added and removed flags are reset.
            Tour loadedtour = DatabaseManager.getInstance().getTourById(tour.getInternalTourID());
            if (loadedtour == null) {
                tour.setIsBookmarked(false);
                tour.setIsAddedToBookmarks(false);
                tour.setIsRemovedFromBookmarks(false);
                DatabaseManager.getInstance().addTour(tour);
            } else {
                tour.setIsAddedToBookmarks(false);
                tour.setIsRemovedFromBookmarks(false);
                DatabaseManager.getInstance().updateTour(tour);
            }
            onTourAdded(tour.getInternalTourID(), startDownload);
            if (this.badgeListener != null) {
                this.badgeListener.incrementBadge();
            }
            tmpBadge++;
        }
    }

    /**
     * Ignored for unknown ids or tours already DELETING. The badge is decremented only for
     * non-completed tours, mirroring where it was incremented. The tour is marked DELETING in
     * memory, its worker is stopped and its slot freed, and resource deletion runs on a new
     * thread. The tour leaves the map only when that thread signals the handler.
     */
    public synchronized void removeTour(final long internalTourId) {
        final Tour tourToDelete = tours.get(internalTourId);
        if (tourToDelete != null && !isTourDeleting(tourToDelete)) {
            if (tourToDelete.getDownloadStatus() != DOWNLOAD_COMPLETED) {
                if (this.badgeListener != null) {
                    this.badgeListener.decrementBadge();
                }
                tmpBadge--;
            }
            tourToDelete.setDownloadStatus(DELETING);
            tourToDelete.setUpdateAvailable(false);
            Download download = getDownload(internalTourId);
            if (download != null) {
                download.interrupt();
                downloads.remove(internalTourId);
            }
            onTourRemoving(internalTourId);
            // This handler binds to the thread that called removeTour, so onTourRemoved runs there
            // and that thread needs a looper.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    onTourRemoved(internalTourId);
                };
            };
            // Saves DELETING first, so the saved status reflects the deletion while files are
            // being removed, and then saves NOT_DOWNLOADED once they are gone.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance().updateTour(tourToDelete);
                    TourHelper.getInstance().deleteTourResources(tourToDelete);
                    tourToDelete.setDownloadStatus(NOT_DOWNLOADED);
                    DatabaseManager.getInstance().updateTour(tourToDelete);
                    handler.sendEmptyMessage(0);
                }
            });
            t.start();
        }

    }

    /**
     * A running tour only gets a pause request here; its status changes later in onDownloadPaused.
     * A scheduled tour goes back to the state its request came from, for example
     * RESUME_FROM_PAUSE_REQUESTED (40) to PAUSED (1). An auto-retry (50) falls back to FALED. Any
     * other case returns false.
     */
    public boolean pauseDownload(long internalTourId) {
        boolean result = true;
        Tour tour = tours.get(internalTourId);
        Download download = downloads.get(internalTourId);
        if (tour != null && isTourDownloading(tour) && download != null) {
            download.pauseProcess();
        } else if (tour != null && isTourDownloadSheduled(tour)) {
            // The initial 0 equals DOWNLOAD_STARTED, but the switch has a case for every scheduled
            // status, so it is always replaced.
            int nextStatus = 0;
            int currentStatus = tour.getDownloadStatus();
            switch (currentStatus) {
                case DOWNLOAD_FIRST_START_REQUESTED:
                    nextStatus = DOWNLOAD_INIT;
                    break;
                case DOWNLOAD_RESUME_FROM_CRACH_REQUESTED:
                    nextStatus = DOWNLOAD_CRASHED;
                    break;
                case DOWNLOAD_RESUME_FROM_FAIL_REQUESTED:
                    nextStatus = DOWNLOAD_FALED;
                    break;
                case DOWNLOAD_RESUME_FROM_PAUSE_REQUESTED:
                    nextStatus = DOWNLOAD_PAUSED;
                    break;
                case DOWNLOAD_RESUME_AUTO_FROM_FAIL_REQUESTED:
                    nextStatus = DOWNLOAD_FALED;
                    break;
            }
            tour.setDownloadStatus(nextStatus);
            DatabaseManager.getInstance().updateTour(tour);
            // A worker can already exist while the status is still "requested", because only
            // onConnecting sets STARTED. It is stopped, and its freed slot goes to another
            // scheduled tour.
            if (download != null) {
                download.pauseProcess();
                downloads.remove(internalTourId);
                scheduleDownloads(InternetConnectivityHelper.getInstance().isContinuWithMobile());
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Only acts on a completed tour with the update flag set. Progress resets to 0 and status to
     * INIT, so requestDownload moves it to FIRST_START_REQUESTED and schedules it. The update flag
     * stays true until onDownloadFinished clears it.
     */
    public void requestUpdate(long internalTourID) {
        Tour tour = tours.get(internalTourID);
        AnalyticsHelper.getInstance().updateTour(tour);
        if (tour != null && isTourDownloadComplete(tour) && tour.isUpdateAvailable()) {
            tour.setDownloadStatus(DOWNLOAD_INIT);
            tour.setDownloadProgress(0f);
            DatabaseManager.getInstance().updateTour(tour);
            // The tour is no longer complete: the badge counts it until onDownloadFinished.
            if (badgeListener != null) {
                badgeListener.incrementBadge();
            }
            tmpBadge++;
            requestDownload(internalTourID, true);
        }
    }

    /**
     * Maps a resting status to its request: CRASHED to 20, FALED to 30, INIT to 10, PAUSED to 40.
     * Completed, deleting, not-downloaded, already scheduled or running tours return false. With
     * startDownload false, the tour waits until a later scheduleDownloads(true).
     */
    public boolean requestDownload(long internalTourID, boolean startDownload) {
        boolean result = false;
        Tour tour = tours.get(internalTourID);
        if (tour != null && (!isTourDownloadSheduled(tour) && !isTourDownloading(tour))) {
            int nextStatus = 0;
            int currentStatus = tour.getDownloadStatus();
            switch (currentStatus) {
                case DOWNLOAD_CRASHED:
                    nextStatus = DOWNLOAD_RESUME_FROM_CRACH_REQUESTED;
                    break;
                case DOWNLOAD_FALED:
                    nextStatus = DOWNLOAD_RESUME_FROM_FAIL_REQUESTED;
                    break;
                case DOWNLOAD_INIT:
                    nextStatus = DOWNLOAD_FIRST_START_REQUESTED;
                    break;
                case DOWNLOAD_PAUSED:
                    nextStatus = DOWNLOAD_RESUME_FROM_PAUSE_REQUESTED;
                    break;
                default:
                    return result;
            }
            if (nextStatus != DOWNLOAD_FIRST_START_REQUESTED) {
                AnalyticsHelper.getInstance().resumeDownloadTour(tour);
            }
            tour.setDownloadStatus(nextStatus);
            tour.setDownloadDate(new Date());
            DatabaseManager.getInstance().updateTour(tour);
            repaintHandler.repaintProgress(tour.getInternalTourID());
            if (startDownload) {
                scheduleDownloads(startDownload);
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns the field itself, which reorderTours refills in place; it can be null.
     */
    public List<Tour> getOrderedTours() {
        return orderedTours;
    }

    /**
     * Gives -1 when the id is unknown or the tour is not in the ordered list.
     */
    public int getTourPosition(long id) {
        return orderedTours.indexOf(tours.get(id));
    }

    /**
     * Rebuilds the order and keeps the coverflow on the selected tour's new index. With no
     * selection and a non-empty list, the first tour becomes selected. An empty list leaves the
     * selection null.
     */
    public void reorderToursOnResume() {
        reorderTours();
        if (selectedTour != null) {
            int pos = orderedTours.indexOf(selectedTour);
            if (coverFlow != null) {
                coverFlow.setSelection(pos);
            }
        } else if (selectedTour == null && orderedTours.size() > 0) {
            selectedTour = orderedTours.get(0);
            if (coverFlow != null) {
                coverFlow.setSelection(0);
            }
            repaintHandler.repaintProgress(selectedTour.getInternalTourID());
        } else {
            selectedTour = null;
        }
        repaintHandler.notifyDataSetChanged();
    }

    /**
     * Started tours are inserted at index 0 and completed tours appended, scanning in ascending
     * key order; all the rest follow. For example, ids 1 completed, 2 started, 3 paused and 4
     * started give [4, 2, 1, 3].
     */
    private void reorderTours() {
        List<Tour> reorderedTours = new ArrayList<>();
        // recherche dabbord les downloaded dans l'ordre
        int i;
        for (i = 0; i < tours.size(); i++) {
            Tour tour = tours.valueAt(i);
            if (tour.getDownloadStatus() == DOWNLOAD_COMPLETED) {
                reorderedTours.add(tour);
            } else if (tour.getDownloadStatus() == DOWNLOAD_STARTED) {
                reorderedTours.add(0, tour);
            }
        }
        // puis les pas downloaded
        for (i = 0; i < tours.size(); i++) {
            Tour tour = tours.valueAt(i);
            // Membership is tested with indexOf, so only tours not placed by the first pass are
            // appended.
            if (reorderedTours.indexOf(tour) < 0) {
                reorderedTours.add(tour);
            }
        }
        // verification de securite
        if (tours.size() == reorderedTours.size()) {
            if (orderedTours == null) {
                orderedTours = new ArrayList<>();
            }
            // The existing list is refilled rather than replaced, so a reference obtained from
            // getOrderedTours sees the new order.
            orderedTours.clear();
            orderedTours.addAll(reorderedTours);
        } else {
            orderedTours = null;
        }
    }

    private void onAfterInternalModif() {
        repaintHandler.notifyDataSetChanged();
    }

    public Tour getTour(long internalTourId) {
        return tours.get(internalTourId);
    }

    /**
     * Returns null when no worker holds a slot for the id.
     */
    public Download getDownload(long internalTourId) {
        return downloads.get(internalTourId, null);
    }

    public boolean isDownloading(long internalTourId) {
        Tour tour = tours.get(internalTourId);
        return tour != null ? isTourDownloading(tour) : false;
    }

    private boolean isTourDownloading(Tour tour) {
        return tour.getDownloadStatus() == DOWNLOAD_STARTED;
    }

    public boolean isDownloadSheduled(long internalTourId) {
        Tour tour = tours.get(internalTourId);
        return tour != null ? isTourDownloadSheduled(tour) : false;
    }

    /**
     * True for scheduled, running, paused, failed or crashed tours. False for INIT, completed,
     * deleting, not-downloaded or unknown ids.
     */
    public boolean isTourDownloadingNotComplete(long internalTourId) {
        Tour tour = tours.get(internalTourId);
        return (tour != null) ? (isTourDownloading(tour) || isTourDownloadSheduled(tour) || isTourOnPause(tour) || isTourOnFail(tour) || isTourOnCrash(tour)) : false;
    }

    private boolean isTourDownloadSheduled(Tour tour) {
        return tour.getDownloadStatus() == DOWNLOAD_FIRST_START_REQUESTED || tour.getDownloadStatus() == DOWNLOAD_RESUME_FROM_PAUSE_REQUESTED ||
                tour.getDownloadStatus() == DOWNLOAD_RESUME_FROM_CRACH_REQUESTED || tour.getDownloadStatus() == DOWNLOAD_RESUME_FROM_FAIL_REQUESTED ||
                tour.getDownloadStatus() == DOWNLOAD_RESUME_AUTO_FROM_FAIL_REQUESTED;
    }

    public boolean isDownloadComplete(long internalTourId) {
        Tour tour = tours.get(internalTourId);
        return tour != null ? isTourDownloadComplete(tour) : false;
    }

    public boolean isDeleting(long internalTourId) {
        Tour tour = tours.get(internalTourId);
        return tour != null ? isTourDeleting(tour) : false;
    }

    public boolean isUpdateAvailable(long internalTourId) {
        Tour tour = tours.get(internalTourId);
        return tour != null ? isTourUpdateAvailable(tour) : false;
    }

    private boolean isTourUpdateAvailable(Tour tour) {
        return tour.isUpdateAvailable();
    }

    private boolean isTourDeleting(Tour tour) {
        return tour.getDownloadStatus() == DELETING;
    }

    private boolean isTourDownloadComplete(Tour tour) {
        return tour.getDownloadStatus() == DOWNLOAD_COMPLETED;
    }

    private boolean isTourOnPause(Tour tour) {
        return tour.getDownloadStatus() == DOWNLOAD_PAUSED;
    }

    private boolean isTourOnFail(Tour tour) {
        return tour.getDownloadStatus() == DOWNLOAD_FALED;
    }

    private boolean isTourOnCrash(Tour tour) {
        return tour.getDownloadStatus() == DOWNLOAD_CRASHED;
    }

    /**
     * Walks tours in ascending key order and starts scheduled ones until three workers are
     * registered. The cap is checked before each tour, so a full pool ends the walk. With
     * startDownload false nothing starts. Callbacks pass the connectivity helper's mobile-data
     * flag here.
     */
    public synchronized void scheduleDownloads(boolean startDownload) {
        // on parcourt toutes les sheduleList et on crée/lance des download si il reste de la place
        for (int i = 0; i < tours.size(); i++) {
            if (downloads.size() >= MAX_SIMULTANEOUS_DOWNLOADS) {
                break;
            }
            Tour tour = tours.valueAt(i);
            if (isTourDownloadSheduled(tour) && startDownload) {
                startDownloadTour(tour.getInternalTourID());
            }
        }
    }

    /**
     * Rechecks the cap, the scheduled status and the absence of a worker, because
     * scheduleDownloads can reach here again through nested calls. The worker receives the current
     * requested status, so it can tell a first start from a resume. The status stays "requested"
     * until onConnecting.
     */
    private synchronized void startDownloadTour(long internalTourId) {
        Tour tour = tours.get(internalTourId);
        User currentUser = DatabaseManager.getInstance().getUser();
        if (tour != null && downloads.size() < MAX_SIMULTANEOUS_DOWNLOADS && isTourDownloadSheduled(tour)
                && downloads.get(internalTourId) == null) {
            Download download = null;
            // Used as the user id whenever the database holds no user.
            String userId = "anonymous";
            // l'auteur du tour et un compte fixe peuvent telecharger un paying tour sans achat
            if (currentUser == null) {
            } else {
                userId = currentUser.getUserId();
            }
            // A paying tour outside the cloud and outside the pass needs a stored purchase when
            // there is no user. With a user, it needs one unless that user is the author or the
            // fixed account.
            if (tour.isPaying()
                    && !tour.isInCloud()
                    && !tour.isInPass()
                    && (currentUser == null || (!tour.getAuthorID().equals(userId) && !currentUser.getEmail().equals("owner@mail.example")))) {
                Purchase purchase = StoreQueue.getInstance().getPurchase(tour.getProductIdentifier());
                if (purchase == null) {
                    tour.setDownloadStatus(DOWNLOAD_FALED);
                    DatabaseManager.getInstance().updateTour(tour);
                    // The tour is now FALED and no longer scheduled, so this nested pass moves on
                    // to other tours instead of retrying it.
                    scheduleDownloads(InternetConnectivityHelper.getInstance().isContinuWithMobile());
                    onAfterInternalModif();
                    return;
                } else {
                    download = new DownloadPaying(this,
                            internalTourId,
                            tour.getEncryptTourID(),
                            userId,
                            tour.getDownloadStatus(),
                            tour.getDataSize(),
                            purchase);
                }
            } else {
                download = new Download(this,
                        internalTourId,
                        tour.getEncryptTourID(),
                        userId,
                        tour.getDownloadStatus(),
                        tour.getDataSize());
            }
            // Stored before start so callbacks from the worker find it; every callback checks
            // downloads.get before acting.
            if (download != null) {
                downloads.put(internalTourId, download);
                download.start();
            }
        }
    }

    /**
     * Stores a percentage on the tour, for example 45 of 180 bytes gives 25.0. A size of zero or
     * less gives 0. Only memory changes here, and callers persist it when needed.
     */
    private void updateProgress(Tour tour, long downloaded, long fileSize) {
        float ratio = (fileSize <= 0 ? 0 : ((1.0f) * downloaded) / fileSize);
        tour.setDownloadProgress(ratio * 100.0f);
        repaintHandler.repaintProgress(tour.getInternalTourID());
    }

    /**
     * position indexes orderedTours, which must be non-null and contain it.
     */
    public void onPositionSelected(int position) {
        selectedTour = (Tour) getOrderedTours().get(position);
        repaintHandler.repaintProgress(selectedTour.getInternalTourID());
    }

    public Tour getSelectedTour() {
        return selectedTour;
    }

    public void startCheckUpdates() {
        onUpdateChecking();
        checkNextUpdates();
    }

    /**
     * Picks completed tours without a flagged update whose last check is missing or more than a
     * minute old. An empty pick calls onUpdateChecked() at once; otherwise one CheckUpdates post
     * covers them all. Errors are ignored, so those tours keep their old check date and are
     * eligible again on the next call.
     */
    private void checkNextUpdates() {
        List<Tour> toursToUpdate = new ArrayList<>();
        for (int i = 0; i < tours.size(); i++) {
            Tour tour = tours.valueAt(i);
            // on demande les update pour les tour installé et qui n'ont pas deja une update dispo
            // et pour ceux qui n'ont jamais cherché d'update ou dont le check date de plus d'une minute (on limite le nb de requetes au serveur)
            if (isTourDownloadComplete(tour) && !tour.isUpdateAvailable()) {
                if (tour.getLastCheckUpdateDate() == null) {
                    toursToUpdate.add(tour);
                } else {
                    // For example, a check 90 s ago gives 90000 ms > 60000, so the tour is
                    // included; a check 30 s ago is skipped.
                    long last = new Date().getTime() - tour.getLastCheckUpdateDate().getTime();
                    if (last > DateUtils.MINUTE_IN_MILLIS) {
                        toursToUpdate.add(tour);
                    }
                }
            }
        }
        if (toursToUpdate.size() == 0) {
            onUpdateChecked();
        } else {
            CheckUpdates update = new CheckUpdates(new IAsyncCheckUpdatesListener() {
                @Override
                public void OnResultReady(List<CheckUpdatesResultModel> result) {
                    Iterator<CheckUpdatesResultModel> iterator = result.iterator();
                    while (iterator.hasNext()) {
                        CheckUpdatesResultModel r = iterator.next();
                        onUpdateChecked(r.getInternalTourID(), r.getVersion());
                    }
                }
            }, new IAsyncExceptionListener() {
                @Override
                public void ExceptionCaught(APIException exception) {
                }
            });
            // Each result later reaches onUpdateChecked(id, version) through the listener above.
            update.post(toursToUpdate);
        }
    }

    @Override
    public void onTourAdding(long internalTourId) {
        if (coverFlowAdapter != null) {
            coverFlowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards to requestDownload, which is how a newly added tour becomes scheduled.
     */
    @Override
    public void onTourAdded(long internalTourId, boolean startDownload) {
        requestDownload(internalTourId, startDownload);
    }

    /**
     * No-op hook; startCheckUpdates calls it before selecting tours.
     */
    @Override
    public void onUpdateChecking() {

    }

    /**
     * Reached only when no tour needed checking; the result path does not call it.
     */
    @Override
    public void onUpdateChecked() {

    }

    @Override
    public void onUpdateChecking(long internalTourId) {

    }

    /**
     * Always stamps the check date. The update flag is set only when the server version is greater
     * and is never cleared here, so a lower or equal version leaves it unchanged. Repaints happen
     * only when the flag was newly set.
     */
    @Override
    public void onUpdateChecked(long internalTourId, int version) {
        Tour tour = getTour(internalTourId);
        if (tour != null) {
            tour.setLastCheckUpdateDate(new Date());
            boolean needRefresh = false;
            if (tour.getVersion() < version) {
                needRefresh = true;
                tour.setUpdateAvailable(true);
            }
            DatabaseManager.getInstance().updateTour(tour);
            if (needRefresh) {
                repaintHandler.repaintProgress(internalTourId);
                repaintHandler.notifyDataSetChanged();
            }
        }
    }

    /**
     * Repaints while the tour is still in the map with status DELETING, so the UI shows the
     * uninstalling state.
     */
    @Override
    public void onTourRemoving(long internalTourId) {
        repaintHandler.repaintProgress(internalTourId);
        if (coverFlowAdapter != null) {
            coverFlowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Final step of removeTour; reordering here drops the tour from orderedTours.
     */
    @Override
    public void onTourRemoved(long internalTourId) {
        tours.remove(internalTourId);
        reorderTours();
        if (coverFlowAdapter != null) {
            coverFlowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves a scheduled tour with a registered worker to STARTED. A pause between scheduling and
     * connecting has already changed the status, so a late call is ignored.
     */
    @Override
    public void onConnecting(long internalTourId, long downloaded, long fileSize) {
        Tour tour = tours.get(internalTourId);
        Download download = downloads.get(internalTourId);
        if (tour != null && isTourDownloadSheduled(tour) && download != null) {
            tour.setDownloadStatus(DOWNLOAD_STARTED);
            updateProgress(tour, downloaded, fileSize);
            DatabaseManager.getInstance().updateTour(tour);
            onAfterInternalModif();
        }
    }

    /**
     * Releases the worker. A zip error, or a retry count above Download.MAX_RETRY, ends in FALED
     * with the counter reset. Otherwise the counter grows and the tour becomes auto-scheduled
     * again. Because the test is strictly greater, a tour gets MAX_RETRY + 1 automatic retries
     * before failing.
     */
    @Override
    public void onDownloadProcessError(long internalTourId, long downloaded, long fileSize, String errorMessage) {
        Tour tour = tours.get(internalTourId);
        Download download = downloads.get(internalTourId);
        if (tour != null && isTourDownloading(tour) && download != null) {
            download.clear();
            downloads.remove(internalTourId);
            if (errorMessage.equals(Download.ZIP_ERROR) || tour.getTransientRetryDownloadCount() > Download.MAX_RETRY) {
                tour.setDownloadStatus(DOWNLOAD_FALED);
                tour.setTransientRetryDownloadCount(0);
            } else {
                tour.setTransientRetryDownloadCount(tour.getTransientRetryDownloadCount() + 1);
                tour.setDownloadStatus(DOWNLOAD_RESUME_AUTO_FROM_FAIL_REQUESTED);
            }
            updateProgress(tour, downloaded, fileSize);
            DatabaseManager.getInstance().updateTour(tour);
            // The freed slot may go straight back to this same tour, which is now scheduled again.
            scheduleDownloads(InternetConnectivityHelper.getInstance().isContinuWithMobile());
            onAfterInternalModif();
        }
    }

    /**
     * Marks the tour completed, resets the retry counter, clears the update flag and sets 100%. It
     * then notifies the finished callbacks and decrements the badge, balancing the increment made
     * when the tour was added or updated.
     */
    @Override
    public void onDownloadFinished(long internalTourId) {
        Tour tour = tours.get(internalTourId);
        Download download = downloads.get(internalTourId);
        if (tour != null && isTourDownloading(tour) && download != null) {
            download.clear();
            downloads.remove(internalTourId);
            tour.setDownloadStatus(DOWNLOAD_COMPLETED);
            tour.setTransientRetryDownloadCount(0);
            tour.setUpdateAvailable(false);
            // 1 of 1 gives exactly 100, whatever sizes the worker reported.
            updateProgress(tour, 1, 1);
            DatabaseManager.getInstance().updateTour(tour);
            scheduleDownloads(InternetConnectivityHelper.getInstance().isContinuWithMobile());
            onAfterInternalModif();
            notifyOnDownloadFinished(tour);
            if (badgeListener != null) {
                badgeListener.decrementBadge();
            }
            tmpBadge--;
        }
    }

    /**
     * Releases the worker and stores PAUSED with the current progress; requestDownload later maps
     * it to RESUME_FROM_PAUSE_REQUESTED.
     */
    @Override
    public void onDownloadPaused(long internalTourId, long downloaded, long fileSize) {
        Tour tour = tours.get(internalTourId);
        Download download = downloads.get(internalTourId);
        if (tour != null && isTourDownloading(tour) && download != null) {
            download.clear();
            downloads.remove(internalTourId);
            tour.setDownloadStatus(DOWNLOAD_PAUSED);
            tour.setTransientRetryDownloadCount(0);
            updateProgress(tour, downloaded, fileSize);
            DatabaseManager.getInstance().updateTour(tour);
            scheduleDownloads(InternetConnectivityHelper.getInstance().isContinuWithMobile());
            onAfterInternalModif();
        }
    }

    /**
     * Saves the size read from the zip as dataSize, which initTours uses after a restart to
     * compute partial progress.
     */
    @Override
    public void onDownloadStarted(long internalTourId, long downloaded, long readZipFileSize) {
        Tour tour = tours.get(internalTourId);
        Download download = downloads.get(internalTourId);
        if (tour != null && isTourDownloading(tour) && download != null) {
            tour.setDataSize(readZipFileSize);
            updateProgress(tour, downloaded, readZipFileSize);
            DatabaseManager.getInstance().updateTour(tour);
        }
    }

    /**
     * Progress is kept only in memory here; repaints are throttled by RepaintHandler during the
     * zip phase.
     */
    @Override
    public void onDownloading(long internalTourId, long downloaded, long fileSize) {
        Tour tour = tours.get(internalTourId);
        Download download = downloads.get(internalTourId);
        if (tour != null && isTourDownloading(tour) && download != null) {
            updateProgress(tour, downloaded, fileSize);
        }
    }

    @Override
    public void onDownloaded(long internalTourId, long fileSize) {
        Tour tour = tours.get(internalTourId);
        Download download = downloads.get(internalTourId);
        if (tour != null && isTourDownloading(tour) && download != null) {
            updateProgress(tour, fileSize, fileSize);
            DatabaseManager.getInstance().updateTour(tour);
        }
    }

    /**
     * Reads the byte counts from the worker itself, since this callback carries none.
     */
    @Override
    public void onUnzipping(long internalTourId) {
        Tour tour = tours.get(internalTourId);
        Download download = downloads.get(internalTourId);
        if (tour != null && isTourDownloading(tour) && download != null) {
            updateProgress(tour, download.getDownloaded(), download.getZipFileSize());
        }
    }

    /**
     * Swaps in the new Tour object in the map and at the same index of orderedTours, so later
     * callbacks and list positions use it.
     */
    @Override
    public void onUnziping(long internalTourId, Tour newTour) {
        Tour oldTour = tours.get(internalTourId);
        tours.put(internalTourId, newTour);
        if (orderedTours != null && orderedTours.contains(oldTour)) {
            int indexOldTour = orderedTours.indexOf(oldTour);
            orderedTours.remove(indexOldTour);
            orderedTours.add(indexOldTour, newTour);
        }
    }

    /**
     * Runs on the looper of the thread that built the manager. Message what 1 repaints one tour
     * (obj is the id); what 2 refreshes the adapter and coverflow.
     */
    @SuppressLint("HandlerLeak")
    private class RepaintHandler extends Handler {

        public static final int REPAINT_DELAY_MS = 500;
        /**
         * Written in doRepaint on the handler thread and read in repaintProgress from any caller
         * thread.
         */
        long lastPaint = 0;

        public RepaintHandler() {
            lastPaint = SystemClock.uptimeMillis();
        }

        /**
         * Sends at once when there is no worker or the worker is not in its zip-download phase.
         * During that phase a message goes out only if more than 500 ms have passed, for example
         * last paint at 1000 ms, a call at 1300 is dropped and one at 1600 is sent. lastPaint
         * moves only when a message is handled, so several calls before that can all pass.
         */
        public void repaintProgress(long internalTourId) {
            Download download = downloads.get(internalTourId);
            // pendant le telechargement les repaints sont limites a un par REPAINT_DELAY_MS
            if (download == null || download.getProcessStatus() != Download.PROCESS_STATUS_DOWNLOADING_ZIP) {
                // The id is boxed as a Long in obj; handleMessage unboxes it.
                Message.obtain(this, 1, internalTourId).sendToTarget();
                return;
            }
            if (SystemClock.uptimeMillis() - lastPaint > REPAINT_DELAY_MS) {
                Message.obtain(this, 1, internalTourId).sendToTarget();
            }
        }

        public void notifyDataSetChanged() {
            this.sendEmptyMessage(2);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                doRepaint((long) msg.obj);
            } else if (msg.what == 2) {
                doNotifyDataSetChanged();
            }
        }

        /**
         * Updates the registered bar: the updating flag follows isUpdateAvailable, and a completed
         * tour shows 0. Title texts change only for the selected tour and only when both views are
         * registered. They are cleared first, so statuses with no branch, such as INIT or
         * NOT_DOWNLOADED, show blank.
         */
        private void doRepaint(final long internalTourId) {
            lastPaint = SystemClock.uptimeMillis();
            if (progressList.get(internalTourId) != null && tours.get(internalTourId) != null) {
                // Il y a une update disponible => on passe systematiquement en mode indetermniate
                progressList.get(internalTourId).setUpdating(tours.get(internalTourId).isUpdateAvailable());
                if (isDownloadComplete(internalTourId)) {
                    progressList.get(internalTourId).setProgress(0.0f);
                } else {
                    progressList.get(internalTourId).setProgress(tours.get(internalTourId).getDownloadProgress());
                }
                progressList.get(internalTourId).invalidate();
            }
            if (coverFlow != null) {
                coverFlow.invalidate();
            }
            if (selectedTour != null && (selectedTour.getInternalTourID() == internalTourId) && (tvTitle1 != null) && (tvTitle2 != null)) {
                tvTitle1.setText("");
                tvTitle2.setText("");

                // Branch order matters: a completed tour with an update skips the complete branch
                // and reaches the final update-available branch.
                if (isTourDownloading(selectedTour)) {
                    Download download = downloads.get(internalTourId);
                    if (download != null) {
                        switch (download.getProcessStatus()) {
                            case Download.PROCESS_STATUS_CONNECTING_SERVER:
                                tvTitle1.setText(R.string.download_title1_downloading);
                                tvTitle2.setText(R.string.download_title2_connecting);
                                break;
                            case Download.PROCESS_STATUS_DOWNLOADING_ZIP:
                                tvTitle1.setText(R.string.download_title1_downloading);
                                // Shows downloaded and total zip sizes, each formatted by
                                // MathUtils, separated by a slash.
                                String status = MathUtils.getByteSizeString(download.getDownloaded()) + "/" + MathUtils.getByteSizeString(download.getZipFileSize());
                                tvTitle2.setText(status);
                                break;
                            case Download.PROCESS_STATUS_UNZIPPING_ZIP:
                                tvTitle1.setText(R.string.download_title1_installing);
                                tvTitle2.setText("");
                                break;
                            case Download.PROCESS_STATUS_END_OK:
                                tvTitle1.setText("");
                                tvTitle2.setText("");
                                break;
                            default:
                                tvTitle1.setText("");
                                tvTitle2.setText("");
                        }
                    } else {
                        tvTitle2.setText("");
                    }
                } else if (isTourDownloadSheduled(selectedTour)) {
                    tvTitle1.setText(R.string.download_title1_wating);
                    tvTitle2.setText(R.string.download_title2_max_downloaded);
                } else if (isTourDownloadComplete(selectedTour) && !selectedTour.isUpdateAvailable()) {
                    tvTitle1.setText("");
                    tvTitle2.setText("");
                } else if (isTourOnPause(selectedTour)) {
                    tvTitle1.setText(R.string.download_title1_pause);
                    tvTitle2.setText(R.string.download_title2_resume);
                } else if (isTourOnFail(selectedTour)) {
                    tvTitle1.setText(R.string.download_title1_fail);
                    tvTitle2.setText(R.string.download_title2_resume);
                } else if (isTourOnCrash(selectedTour)) {
                    tvTitle1.setText(R.string.download_title1_pause);
                    tvTitle2.setText(R.string.download_title2_resume);
                } else if (isTourDeleting(selectedTour)) {
                    tvTitle1.setText(R.string.download_title1_uninstalling);
                    tvTitle2.setText("");
                } else if (selectedTour.isUpdateAvailable()) {
                    tvTitle1.setText(R.string.my_tours_update_available);
                    tvTitle2.setText(R.string.my_tours_tap_the_arrow_to_update);
                }
            }
        }

        /**
         * Both targets can be null after unregisterComponents, so each is checked.
         */
        private void doNotifyDataSetChanged() {
            if (coverFlowAdapter != null) {
                coverFlowAdapter.notifyDataSetChanged();
            }
            if (coverFlow != null) {
                coverFlow.invalidate();
            }
        }
    }

    public MainTabs.BadgeListener getBadgeListener() {
        return badgeListener;
    }

    /**
     * tmpBadge holds the current count, kept whether or not a listener is set, and it is passed to
     * each listener that gets set.
     */
    public void setBadgeListener(MainTabs.BadgeListener badgeListener) {
        this.badgeListener = badgeListener;
        if (this.badgeListener != null) {
            this.badgeListener.setBadge(tmpBadge);
        }
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice; remove drops one
     * occurrence.
     */
    public void addOnDownloadFinished(OnDownloadFinished listener) {
        callbacks.add(listener);
    }

    public void removeOnDownloadFinished(OnDownloadFinished listener) {
        callbacks.remove(listener);
    }

    /**
     * A new handler per call captures the tour, so callbacks always get the tour that finished,
     * even if several finish close together.
     */
    public void notifyOnDownloadFinished(Tour tour) {
        new OnDownloadFinishedHandler(tour).sendEmptyMessage(0);
    }

    public class OnDownloadFinishedHandler extends Handler {

        private Tour tour;

        public OnDownloadFinishedHandler(Tour tour) {
            // Bound to the main looper rather than the calling thread, which may be a worker
            // thread.
            super(mainLooper);
            this.tour = tour;
        }

        @Override
        public void handleMessage(Message msg) {
            // The iterator is live over the list, so listeners must not add or remove callbacks
            // from inside onDownloadFinished.
            Iterator<OnDownloadFinished> iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                iterator.next().onDownloadFinished(tour);
            }
        }

    }
}
