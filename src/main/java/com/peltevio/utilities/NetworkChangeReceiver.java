/*
 * Handles each broadcast it receives by logging it and telling the ConnectivityHelper singleton
 * the connection changed, doing nothing when no instance exists.
 */
package com.peltevio.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NetworkChangeReceiver", "onReceive");
        if (ConnectivityHelper.getInstance() != null) {
            ConnectivityHelper.getInstance().onConnectionChanged();
        }
    }
}
