/*
 * Tracks whether the device has an active network connection and tells registered listeners when
 * that state flips. init must create the singleton before getInstance returns non-null.
 * onConnectionChanged compares the live state with the last stored one and calls every listener
 * only on a change.
 */
package com.peltevio.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityHelper {

    private static ConnectivityHelper instance;
    private List<OnConnectivityChangeListener> listeners = new ArrayList<OnConnectivityChangeListener>();
    private boolean lastConnectedState = false;

	public static ConnectivityHelper getInstance() {
		return instance;
	}

	public static void init(Context ctx) {
		if (instance == null) {
			instance = new ConnectivityHelper(ctx);
		}
	}
	
	private ConnectivityManager cm;

	public ConnectivityHelper(Context context) {
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Seeds the stored state so that the first onConnectionChanged reports only a real change.
		lastConnectedState = isConnected();
	}
	
	public void checkConnectivity(OnConnectivityChangeListener listener) {
		addListener(listener);
		// Sends the current state to this listener at once, without updating lastConnectedState.
		listener.OnConnectivityChangeListened(isConnected());
	}
	
	public void addListener(OnConnectivityChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(OnConnectivityChangeListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	public boolean isConnected() {
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // With no active network the result is null, so the method returns false.
	    return activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork.isConnected();
	}
	
	public void onConnectionChanged() {
		boolean connected = isConnected();
		if (connected != lastConnectedState) {
			for (OnConnectivityChangeListener listener : listeners) {
				listener.OnConnectivityChangeListened(connected);
			}
			lastConnectedState = connected;
		}
	}
	
	public interface OnConnectivityChangeListener {
		public void OnConnectivityChangeListened(boolean connected);
	}
	
}
