package com.peltevio.utilities;

import android.app.Activity;
import android.content.Context;

import com.peltevio.PeltevioApp;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.InternetConnectivityHelper;
import com.peltevio.helpers.TourHelper;
import com.peltevio.ui.game.GameListenersManager;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.downloadutils.DownloadManager;

/**
 * Sets up the singletons the tour player uses, as MainTabs does, for when the player starts
 * without it (for example when the system restores it). Each one is set up only once.
 */
public class InitHelper {

	public static void initAll(Activity activity) {
		Context context = activity.getApplicationContext();
		DatabaseManager.init(context);
		DatabaseManager.getInstance().checkEncodingError();
		ConnectivityHelper.init(context);
		InternetConnectivityHelper.init();
		TourHelper.init(context);
		ImageLoader.getInstance().init(activity);
		AnalyticsHelper.getInstance().init((PeltevioApp) activity.getApplication());
		DownloadManager.init(context);
		GameListenersManager.getInstance().initOnMainThread();
	}
}
