/*
 * Keeps tour bookmarks and local tour records in step with the server and removes a tour's
 * downloaded files. addToFavorits and removeFromFavorits only mark a tour in the database with a
 * pending add or remove flag, then call syncFavorits. syncFavorits sends every pending ID to the
 * Bookmark API and applies the server's reply to the local tours. syncTours merges a server tour
 * list into the database and returns the tours that are new, not downloaded or outside the given
 * pass. deleteTourResources removes a tour's images, covers, stop media, archive and JSON data,
 * and init must run before getInstance returns non-null.
 */
package com.peltevio.helpers;

import android.content.Context;

import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.Bookmark;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Pass;
import com.peltevio.models.Stop;
import com.peltevio.models.StopImage;
import com.peltevio.models.StopVideo;
import com.peltevio.models.Tour;
import com.peltevio.models.User;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TourHelper {

    private static TourHelper instance;

    private Context context;

    private TourHelper(Context context) {
        this.context = context;
    }

    public static void init(Context ctx) {
        if (instance == null) {
            instance = new TourHelper(ctx);
        }
    }

    public static TourHelper getInstance() {
        return instance;
    }

    public void syncFavorits(final IAsyncTourListListener callback) {
        // Without a signed-in user no request is sent and the callback gets an empty list; on an
        // API error it gets null instead.
        if (User.isAuthentified()) {
            List<Tour> favorits = DatabaseManager.getInstance().getAllTours();
            JSONArray addeds = new JSONArray();
            JSONArray deleteds = new JSONArray();

            // Example: tour 5 flagged as added and tour 9 flagged as removed give addeds [5] and
            // deleteds [9]; a tour with neither flag is in neither array.
            for (Tour item : favorits) {
                if (item.isIsAddedToBookmarks()) {
                    addeds.put(item.getInternalTourID());
                }

                if (item.isIsRemovedFromBookmarks()) {
                    deleteds.put(item.getInternalTourID());
                }
            }

            Bookmark api = new Bookmark(new IAsyncTourListListener() {
                @Override
                public void OnResultReady(List<Tour> tours) {

                    // deleteLocalBookmarks runs before the reply is applied; each tour in the
                    // reply is then marked bookmarked with both pending flags cleared.
                    DatabaseManager.getInstance().deleteLocalBookmarks();

                    for (Tour item : tours) {
                        Tour tourFromDatabase = DatabaseManager.getInstance().getTourByInternalTourID(item.getInternalTourID());
                        if (tourFromDatabase != null) {
                            tourFromDatabase.setIsBookmarked(true);
                            tourFromDatabase.setIsAddedToBookmarks(false);
                            tourFromDatabase.setIsRemovedFromBookmarks(false);
                            DatabaseManager.getInstance().updateTour(tourFromDatabase);
                        } else {
                            // A bookmarked tour that isn't stored locally is added as not
                            // downloaded.
                            item.setIsBookmarked(true);
                            item.setIsAddedToBookmarks(false);
                            item.setIsRemovedFromBookmarks(false);
                            item.setDownloadStatus(DownloadManager.NOT_DOWNLOADED);
                            DatabaseManager.getInstance().addTour(item);
                        }
                    }
                    // The reply list is emptied, and the callback gets the bookmarked tours read
                    // back from the database instead.
                    tours.clear();
                    List<Tour> bookmarkedTours = DatabaseManager.getInstance().getBookmarkedTours();
                    callback.OnResultReady(bookmarkedTours);
                }
            }, new IAsyncExceptionListener() {
                @Override
                public void ExceptionCaught(APIException exception) {
                    callback.OnResultReady(null);
                }
            });
            api.get(addeds, deleteds);
        } else callback.OnResultReady(new ArrayList<Tour>());
    }

    /**
     * The tour isn't marked bookmarked here; that happens only when the server's reply in
     * syncFavorits lists it, and the sync result itself is ignored.
     */
    public void addToFavorits(Tour tour) {
        Tour tourFromDataBase = DatabaseManager.getInstance().getTourByInternalTourID(tour.getInternalTourID());
        if (tourFromDataBase == null) {
            tour.setIsBookmarked(false);
            tour.setIsAddedToBookmarks(true);
            tour.setIsRemovedFromBookmarks(false);
            tour.setDownloadStatus(DownloadManager.NOT_DOWNLOADED);
            DatabaseManager.getInstance().addTour(tour);
        } else {
            tourFromDataBase.setIsBookmarked(false);
            tourFromDataBase.setIsAddedToBookmarks(true);
            tourFromDataBase.setIsRemovedFromBookmarks(false);
            DatabaseManager.getInstance().updateTour(tourFromDataBase);
        }

        syncFavorits(new IAsyncTourListListener() {
            @Override
            public void OnResultReady(List<Tour> Tours) {

            }
        });
    }

    /**
     * Same pattern as addToFavorits, except that a tour unknown locally is stored with only the
     * remove flag and its download status is left as it is.
     */
    public void removeFromFavorits(Tour tour) {
        Tour tourFromDataBase = DatabaseManager.getInstance().getTourByInternalTourID(tour.getInternalTourID());
        if (tourFromDataBase == null) {
            tour.setIsBookmarked(false);
            tour.setIsAddedToBookmarks(false);
            tour.setIsRemovedFromBookmarks(true);
            DatabaseManager.getInstance().addTour(tour);
        } else {
            tourFromDataBase.setIsBookmarked(false);
            tourFromDataBase.setIsAddedToBookmarks(false);
            tourFromDataBase.setIsRemovedFromBookmarks(true);
            DatabaseManager.getInstance().updateTour(tourFromDataBase);
        }
        syncFavorits(new IAsyncTourListListener() {
            @Override
            public void OnResultReady(List<Tour> Tours) {

            }
        });
    }

    public void deleteTourResources(Tour tour) {
        try {
            // An exception stops the deletion at that point, and files not yet reached are kept.
            // Cover names combine getEncryptTourID and the version: ID "x" with version 3 gives
            // cover_x_3.png and cover50_x_3.png.
            FileUtils.deleteFile(FileUtils.getImagePath(tour.getThumbnail()));
            FileUtils.deleteFile(FileUtils.getImagePath(tour.getCoverThumbnail()));
            FileUtils.deleteFile(FileUtils.getCoverPath() + "cover_" + tour.getEncryptTourID() + "_" + tour.getVersion() + ".png");
            FileUtils.deleteFile(FileUtils.getCoverPath() + "cover50_" + tour.getEncryptTourID() + "_" + tour.getVersion() + ".png");

            for (Stop item : tour.getStops()) {
                for (StopImage si : item.getStopImages()) {
                    FileUtils.deleteFile(FileUtils.getImagePath(si.getImage()));
                }
                for (StopVideo si : item.getStopVideos()) {
                    FileUtils.deleteFile(FileUtils.getVideoPath(si.getEncodedBlobFileName()));
                    // The .jpg of the same name is deleted with each video, e.g. clip.mp4 and
                    // clip.jpg.
                    FileUtils.deleteFile(FileUtils.getVideoPath(si.getEncodedBlobFileName().replace(".mp4", ".jpg")));
                }
                FileUtils.deleteFile(FileUtils.getImagePath(item.getThumbnail()));
                FileUtils.deleteFile(FileUtils.getAudioPath(item.getAudioReference()));
            }
            FileUtils.deleteFile(DownloadManager.APP_PATH + "/" + tour.getEncryptTourID() + ".zip");
            FileUtils.deleteFile(DownloadManager.APP_PATH + "/tour-data-" + tour.getEncryptTourID() + ".json");
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public List<Tour> syncTours(List<Tour> tours, Pass pass) {
        List<Tour> res = new ArrayList<Tour>();
        for (Tour item : tours) {
            Tour tour = DatabaseManager.getInstance().getTourByInternalTourID(item.getInternalTourID());
            // Example: a stored, downloaded tour is skipped when pass is null or already contains
            // it. A stored tour marked NOT_DOWNLOADED or missing from the pass is returned as its
            // stored copy, marked in the cloud.
            if (tour == null || (tour.getDownloadStatus() == DownloadManager.NOT_DOWNLOADED)
                    || (pass != null && !pass.containsTour(item))) {
                if (tour != null) {
                    res.add(tour);
                    tour.setInCloud(true);
                    DatabaseManager.getInstance().updateTour(tour);
                    // A stored tour listed for the pass is tied to it too.
                    if (pass != null) pass.addTour(tour);
                } else {
                    res.add(item);
                }
            }

            // A tour unknown locally is returned as received and stored as not downloaded and in
            // the cloud, with all bookmark flags cleared.
            if (tour == null) {
                item.setDownloadStatus(DownloadManager.NOT_DOWNLOADED);
                item.setIsBookmarked(false);
                item.setIsAddedToBookmarks(false);
                item.setIsRemovedFromBookmarks(false);
                item.setInCloud(true);
                DatabaseManager.getInstance().addTour(item);
                if (pass != null) {
                    pass.addTour(item);
                    // The listed tour then knows its pass, as the stored copy does.
                    DatabaseManager.getInstance().refreshTour(item);
                }
            }

        }
        return res;
    }

}
