/*
 * Brings passes and their tours into the local database and queues tour downloads. syncPasses
 * stores the passes not yet known by pass code and returns only those new ones. The first
 * downloadAllToursOfPass overload fetches a pass's tours from the server by contract ID. It saves
 * each tour, links it to the pass and schedules its download before calling the listener. The
 * second overload schedules downloads for a list already at hand, keeping the tours that are free,
 * in a pass or purchased. init must run before getInstance returns non-null.
 */
package com.peltevio.helpers;

import android.content.Context;

import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.TourOFPass;
import com.peltevio.billing.util.StoreQueue;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Pass;
import com.peltevio.models.Tour;
import com.peltevio.utilities.downloadutils.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class PassHelper {
    private static PassHelper instance;

    private Context context;

    public PassHelper(Context context) {
        this.context = context;
    }
    public static void init(Context ctx) {
        if (instance == null) {
            instance = new PassHelper(ctx);
        }
    }
    public static PassHelper getInstance() {
        return instance;
    }

    public List<Pass> syncPasses(List<Pass> passes) {
        List<Pass> res = new ArrayList<Pass>();
        for (Pass item : passes) {
            // Passes are matched by pass code; an existing entry is left as it is and is not
            // returned.
            Pass passFromDatabase = DatabaseManager.getInstance().getPassById(item.getPassCode());
            if (passFromDatabase == null) {
                res.add(item);
                DatabaseManager.getInstance().addPass(item);
            }
        }
        return res;
    }

    public void downloadAllToursOfPass(final Pass pass, final OnToursQueuedListener listener) {
        try {
            TourOFPass api = new TourOFPass(new IAsyncTourListListener() {
                @Override
                public void OnResultReady(List<Tour> Tours) {
                    for (Tour item : Tours) {
                        // The literal text "null" is stored as the product identifier of each tour
                        // fetched through a pass.
                        item.setProductIdentifier("null");
                        DatabaseManager.getInstance().addTour(item);
                        pass.addTour(item);
                        DownloadManager.getInstance().addTourAndScheduleDownload(item, true);
                    }
                    // The listener fires only on success; API errors and exceptions thrown while
                    // building or sending the request are caught with no action, and the listener
                    // is then not called.
                    listener.onToursQueued();
                }
            }, new IAsyncExceptionListener() {
                @Override
                public void ExceptionCaught(APIException exception) {

                }
            });
            api.send(pass.getPassContractID());
        } catch (Exception e) {

        }
    }

    public void downloadAllToursOfPass(final List<Tour> tours, final OnToursQueuedListener listener) {
        for (Tour item : tours) {
            // A tour qualifies when it is free, part of a pass, or its product identifier has a
            // purchase in StoreQueue. Other tours are skipped, but the listener is still called
            // once after the loop.
            if (!item.isPaying() || item.isInPass() || StoreQueue.getInstance().hasPurchase(item.getProductIdentifier())) {
                if (item.isInPass() && item.isPaying()) {
                    // A paying tour covered by a pass gets an empty product identifier, saved
                    // before its download is scheduled.
                    item.setProductIdentifier("");
                    DatabaseManager.getInstance().updateTour(item);
                }
                DownloadManager.getInstance().addTourAndScheduleDownload(item, true);
            }
        }
        listener.onToursQueued();
    }


    public interface OnToursQueuedListener {
        public void onToursQueued();
    }
}
