/*
 * Reads network and location state from Android system services. The online check goes through
 * ConnectivityHelper, the Wi-Fi check reads the active network, and the location checks ask
 * whether the GPS or network provider is on.
 */
package com.peltevio.utilities.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltevio.utilities.ConnectivityHelper;

public class ConnectivityUtils {

	public static boolean isOnline(Context context) {
		return new ConnectivityHelper(context).isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// False when no network is active, when it is not yet connected, or when it is mobile or
		// any type other than Wi-Fi.
		return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isLocationEnable(Context context) {
		// True when GPS or network location is on; other providers, such as passive, are not
		// counted.
		return getBestLocationProvider((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)) != null;
	}

	/**
	 * GPS when it is on, else the network provider when it is on, else null.
	 */
	public static String getBestLocationProvider(LocationManager locationManager) {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return LocationManager.NETWORK_PROVIDER;
		}
		return null;
	}
}
