/*
 * Asks the user whether to go on without Wi-Fi and reports the answer to one listener through a
 * process-wide instance. init must run before getInstance returns non-null. checkConnectivity
 * stores the listener, then either shows an OK/Cancel dialog when Wi-Fi is off or answers true at
 * once. onConnectivityChecked records the choice, notifies the pending listener and clears it, so
 * each listener is told at most once.
 */
package com.peltevio.helpers;

import android.content.Context;
import android.content.DialogInterface;

import com.peltevio.R;
import com.peltevio.utilities.utils.ConnectivityUtils;
import com.peltevio.utilities.utils.DialogUtils;

public class InternetConnectivityHelper {
    private static InternetConnectivityHelper instance;
    /**
     * Only one pending listener is held; a second checkConnectivity call before the first answer
     * replaces it.
     */
    private OnConnectivityChecked listener;

    /**
     * The last answer given; it is true until any check has run.
     */
    private boolean continuWithMobile = true;

    public static void init() {
        if (instance == null) {
            instance = new InternetConnectivityHelper();
        }
    }

    public static InternetConnectivityHelper getInstance() {
        return instance;
    }

    public void checkConnectivity(Context context, OnConnectivityChecked listener) {
        this.listener = listener;
        if (!ConnectivityUtils.isWifiConnected(context)) {
            DialogUtils.createOkCancelDialog(context, R.string.download_manager_download_with_wifi, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The first click listener passed to the dialog answers true and the second
                    // answers false.
                    onConnectivityChecked(true);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onConnectivityChecked(false);
                }
            }).show();
        } else {
            onConnectivityChecked(true);
        }
    }

    public void onConnectivityChecked(boolean continuWithMobile) {
        this.continuWithMobile = continuWithMobile;
        if (listener != null)
            listener.onConnectivityChecked(continuWithMobile);

        listener = null;
    }

    public boolean isContinuWithMobile() {
        return continuWithMobile;
    }

    public interface OnConnectivityChecked {
        public void onConnectivityChecked(boolean continuWithMobile);
    }

}
