/*
 * Hosts the main screen of three tabs (discover, my tours, settings), each backed by an activity
 * group run through the local activity manager. onCreate initializes the shared helpers, checks
 * Google Play Services, measures the screen once through a pre-draw listener and starts in-app
 * billing setup. The tabs are built only after billing setup reports back, and again on each later
 * onStart, guarded by isInappSetup and isTabhostSetup. onStop and startTour tear the tabs down. A
 * badge listener handed to DownloadManager drives a counter badge and a blinking label on the
 * my-tours tab.
 */
package com.peltevio.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.peltevio.PeltevioApp;
import com.peltevio.R;
import com.peltevio.activities.basegroup.BaseActivityGroup;
import com.peltevio.activities.basegroup.DiscoverGroup;
import com.peltevio.activities.basegroup.MyToursGroup;
import com.peltevio.activities.basegroup.SettingsGroup;
import com.peltevio.api.Peltevio;
import com.peltevio.billing.util.IabHelper;
import com.peltevio.billing.util.IabResult;
import com.peltevio.billing.util.StoreQueue;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.InternetConnectivityHelper;
import com.peltevio.helpers.SigningHelper;
import com.peltevio.helpers.TourHelper;
import com.peltevio.models.Token;
import com.peltevio.models.User;
import com.peltevio.ui.BadgeView;
import com.peltevio.ui.game.GameListenersManager;
import com.peltevio.utilities.ConnectivityHelper;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.DialogUtils;
import com.peltevio.utilities.utils.EncryptedAudioStreamProxy;
import com.peltevio.utilities.utils.FontLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class MainTabs extends TabActivity {
	public final static boolean AUDIO_ENCRYPTION_ACTIVATED = false;
	public final static boolean BITMAP_TRACKER_ACTIVATED = false;
	public final static String BITMAP_TRACKER_OWNER_FILTER = null;

	public static boolean userHavePrivate = false;
	public static boolean isFixedUser = false;

	/**
	 * Filled by the pre-draw listener from the window's visible display frame; they stay 0 until
	 * then, apart from the early height read in onCreate.
	 */
	public static int SCREEN_WIDTH = 0, SCREEN_HEIGHT = 0;
	/**
	 * Top edge of the visible frame, for example the status bar height; it stays -1 until the
	 * first draw has been measured.
	 */
	public static int MAIN_TOP_POSITION_ONSCREEEN = -1;

	public static boolean isWhiteFlag;

	public static boolean isBlinking = false;

	/**
	 * Static, so the selected tab index survives a teardown and rebuild of the tabs. Index 1 is
	 * the my-tours tab, the second one added.
	 */
	private static int currentTab = 1;
	/**
	 * Lets onActivityResult tell the return from the tour activity apart from billing results.
	 */
	private static int CLOSE_TOUR_REQUEST_CODE = 8742;
	
	private BadgeView badge;
	private Animation blinkFadeOut;
	private Typeface font;

	HashMap<String, BaseActivityGroup> activitygroups = new HashMap<String, BaseActivityGroup>();
	
	EncryptedAudioStreamProxy proxy = null;

	/**
	 * isTabhostSetup is true while the tabs exist. isInappSetup becomes true once billing setup
	 * has finished; both must permit before setupTabhost builds the tabs.
	 */
	boolean isTabhostSetup = false;
	boolean isInappSetup = false;
	
	private TextView tabTitleTextBlink;

	List<TabHost.TabSpec> tabList;
	public TabHost tabHost;
	TabWidget tabs;
	/**
	 * Read and written only inside the badge listener's synchronized methods, which lock on the
	 * listener object.
	 */
	private int badgeNumber = 0;
	private ViewTreeObserver.OnPreDrawListener predrawListener = null;

	MyTours myTours;

	/**
	 * Lets DownloadManager read and change the update count shown on the my-tours tab.
	 */
	public interface BadgeListener {
		int getBadge();

		void setBadge(int number);

		void incrementBadge();

		void decrementBadge();
	}

	/**
	 * Every method synchronizes on this listener, so incrementBadge's read-then-set cannot
	 * interleave with another caller's change; the lock is reentrant, so nested calls to getBadge
	 * and setBadge do not block.
	 */
	private BadgeListener badgeListener = new BadgeListener() {

		@Override
		synchronized public int getBadge() {
			return badgeNumber;
		}

		@Override
		synchronized public void setBadge(int number) {
			badgeNumber = number;
			
			// View changes are posted with runOnUiThread so setBadge can be called from any
			// thread. The runnable reads badgeNumber when it runs, so it shows the latest count
			// rather than the one passed in.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					badge.setText("" + badgeNumber);
					// A count above zero shows the badge and starts blinking; zero or a negative
					// count hides both. For example, decrementing from 1 to 0 stops the blinking.
					if (badgeNumber > 0) {
						startBlinking(true);
						badge.show();
					} else {
						startBlinking(false);
						badge.hide();
					}
				}
			});
		}

		@Override
		synchronized public void incrementBadge() {
			setBadge(getBadge() + 1);
		}

		@Override
		synchronized public void decrementBadge() {
			setBadge(getBadge() - 1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The white-flag and fixed-user switches come from boolean resources, so each build
		// variant can set its own.
		isWhiteFlag = getResources().getBoolean(R.bool.isWhiteFlag);
		isFixedUser = getResources().getBoolean(R.bool.fixedUser);

		blinkFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_fade_out);

		tabList = new ArrayList<TabHost.TabSpec>();

		setContentView(R.layout.activity_main_tabs);

		SigningHelper.init(getApplicationContext());
		ConnectivityHelper.init(getApplicationContext());
		InternetConnectivityHelper.init();

		// Getting status
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Without Play Services a dialog that cannot be cancelled offers the store page for the
		// Play Services package. It falls back to the web store when no market handler exists, and
		// both buttons finish the activity. The rest of onCreate still runs.
		if (status != ConnectionResult.SUCCESS) // Google Play Services are not
												// available
		{
			AlertDialog dialog = DialogUtils.createOkExitDialog(this, getString(R.string.popup_google_play_service,
					getString(R.string.app_name), getString(R.string.app_name)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String appName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
										+ appName)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("http://play.google.com/store/apps/details?id=" + appName)));
							}
							finish();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();

						}
					});
			dialog.setCancelable(false);
			dialog.show();

		} else { // Google Play Services are available
			MapsInitializer.initialize(this);
		}

		ImageLoader.getInstance().init(this);
		AnalyticsHelper.getInstance().init((PeltevioApp) getApplication());
		TourHelper.init(getApplicationContext());
		// init must come before getInstance, which then checks for the encoding error.
		DatabaseManager.init(getApplicationContext());
		DatabaseManager.getInstance().checkEncodingError();
		DownloadManager.init(getApplicationContext());
		DownloadManager.getInstance().startCheckUpdates();

		// Runs once, just before the first draw: it records the visible frame and then removes
		// itself. Returning true lets that draw proceed. For example, a frame with top 50 and
		// bottom 1920 gives SCREEN_HEIGHT 1870 and MAIN_TOP_POSITION_ONSCREEEN 50.
		predrawListener = new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				Rect rectgle = new Rect();
				Window window = MainTabs.this.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
				SCREEN_WIDTH = rectgle.right - rectgle.left;
				SCREEN_HEIGHT = rectgle.bottom - rectgle.top;
				MAIN_TOP_POSITION_ONSCREEEN = rectgle.top;
				MainTabs.this.getWindow().findViewById(android.R.id.content).getViewTreeObserver()
						.removeOnPreDrawListener(MainTabs.this.predrawListener);
				return true;
			}
		};
		getWindow().findViewById(android.R.id.content).getViewTreeObserver().addOnPreDrawListener(predrawListener);
		// The decor view has not been laid out yet at this point, so this early value is replaced
		// by the pre-draw listener.
		SCREEN_HEIGHT = getWindow().getDecorView().getHeight();

		font = FontLoader.getInstance().getFont(this, "fonts/ARLRDBD.TTF");
		tabHost = getTabHost();
		tabs = (TabWidget) findViewById(android.R.id.tabs);

		// Tab building waits for this callback; if it fires before onStart, onStart builds the
		// tabs, otherwise the callback itself does.
		StoreQueue.init(getApplicationContext(), this, new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				isInappSetup = true;
				setupTabhost();
			}
		});

		GameListenersManager.getInstance().initOnMainThread();

		// A stored user with no stored tokens is deleted from the database.
		User user = DatabaseManager.getInstance().getUser();
		if (user != null) {
			List<Token> tokens = DatabaseManager.getInstance().getTokens();
			if (tokens.size() == 0) {
				DialogUtils.createOkDialog(this, R.string.auto_logout_title, R.string.auto_logout_text, null);
				DatabaseManager.getInstance().deleteUser();
			}
			for (Token token : tokens) {
			}
		}


	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The return from the tour only logs. Any other result goes first to the billing helper,
		// and reaches the superclass only when billing did not handle it.
		if (requestCode == CLOSE_TOUR_REQUEST_CODE) {
			Log.d("MainTabs", "Tab reconstruction needed");
		} else if (!StoreQueue.getInstance().mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/**
	 * Builds a tab spec that launches the group class with a custom indicator view. The spec is
	 * only collected in tabList; initTabHost adds it to the TabHost afterwards.
	 */
	private void addTab(Class<?> t, String TabId, int tabText, int drawableId, int backgroundId) {
		Intent intent = new Intent().setClass(this, t);
		TabHost.TabSpec spec = tabHost.newTabSpec(TabId)
				.setIndicator(createTabView(TabId, tabText, drawableId, backgroundId)).setContent(intent);
		tabList.add(spec);

		activitygroups.put(TabId, (BaseActivityGroup) getLocalActivityManager().getActivity(TabId));
	}

	/**
	 * Restores the remembered tab after building and sets the flag, so repeated calls from onStart
	 * and the billing callback build only once.
	 */
	private void setupTabhost() {
		if (isInappSetup && !isTabhostSetup) {
			initTabHost();
			tabHost.requestLayout();
			tabHost.invalidate();
			tabHost.setCurrentTab(currentTab);
			isTabhostSetup = true;
		}
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	private void initTabHost() {
		// Clearing first keeps a rebuild from duplicating tabs or specs.
		tabHost.clearAllTabs();
		tabList.clear();

		addTab(DiscoverGroup.class, "discover", R.string.discover_tab, R.drawable.common_tabbar_icon1_selector,
				R.drawable.common_tabbar_tab1_selector);
		addTab(MyToursGroup.class, "my_tours", R.string.my_tours_tab, R.drawable.common_tabbar_icon2_selector,
				R.drawable.common_tabbar_tab2_selector);
		addTab(SettingsGroup.class, "settings", R.string.settings_tab, R.drawable.common_tabbar_icon3_selector,
				R.drawable.common_tabbar_tab3_selector);

		tabHost.setCurrentTab(1);
		for (TabHost.TabSpec spec : tabList) {
			tabHost.addTab(spec);
		}

		// Tab dividers can only be switched off from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			tabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
		}

		// show badge
		badge = new BadgeView(getApplicationContext(), tabs, 1);
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge.setTextColor(getResources().getColor(R.color.white));
		badge.setTextSize(12.0f);
		badge.setGravity(Gravity.CENTER);
		badge.setBackgroundResource(R.drawable.common_tabbar_badge);
		badge.hide();

		// The listener is registered only after badge and tabTitleTextBlink exist, because
		// setBadge and startBlinking use both.
		DownloadManager.getInstance().setBadgeListener(badgeListener);
		
		isTabhostSetup = true;
	}

	public BaseActivityGroup getActivityGroup(String tabId) {
		return (BaseActivityGroup) getLocalActivityManager().getActivity(tabId);
	}

	/**
	 * Saves the current tab only when it is valid, since getCurrentTab gives a negative index with
	 * no tabs. Tears everything down only if the tabs exist, the my-tours tab is selected and a
	 * tour is starting; otherwise the tabs stay alive across the stop.
	 */
	private void destroyTabhost() {
		if (tabHost.getCurrentTab() >= 0) {
			currentTab = tabHost.getCurrentTab();
		}
		if (isTabhostSetup && ((currentTab == 1) && getIsTourIsStarting())) {
			ImageLoader.getInstance().clearCacheByOwnerId("PRELOAD_COVER_100_OWNERID");
			LocalActivityManager manager = getLocalActivityManager();
			for (TabHost.TabSpec spec : tabList) {
				manager.destroyActivity(spec.getTag(), true);
			}
			tabHost.clearAllTabs();
			tabList.clear();
			isTabhostSetup = false;

			// Detached so download updates no longer reach badge views that have been removed.
			DownloadManager.getInstance().setBadgeListener(null);
		}
	}

	/**
	 * Any failure, such as a missing group, counts as no tour starting.
	 */
	private boolean getIsTourIsStarting() {
		try {
			Class<MyTours> c = MyTours.class;
			MyToursGroup myToursGroup = (MyToursGroup) getLocalActivityManager().getActivity("my_tours");
			if (c.isInstance(myToursGroup.getCurrentActivity())) {
				MyTours myTours = (MyTours) myToursGroup.getCurrentActivity();
				return myTours.isTourStarting();
			}
		} catch (Throwable e) {

		}
		return false;
	}

	/**
	 * Caches the MyTours found and returns it until that activity finishes. Returns null until one
	 * is found.
	 */
	public MyTours getMyTours() {
		if (myTours != null && !myTours.isFinishing()) {
			return myTours;
		} else {
			// Drops a finished instance before looking the current one up again.
			myTours = null;
			MyToursGroup myToursGroup = (MyToursGroup) getLocalActivityManager().getActivity("my_tours");
			if (myToursGroup != null && MyTours.class.isInstance(myToursGroup.getCurrentActivity())) {
				myTours = (MyTours) myToursGroup.getCurrentActivity();
			}
			return myTours;
		}
	}

	/**
	 * Only the my-tours tab also fills a second label with the reversed icon; startBlinking shows
	 * and animates that label over the normal one.
	 */
	private View createTabView(String TabId, int tabText, int drawableId, int backgroundId) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab, null, false);
		TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
		tv.setText(tabText);
		tv.setTypeface(font);

		if (TabId.equals("my_tours")) {
			tabTitleTextBlink = (TextView) view.findViewById(R.id.tabTitleTextBlink);
			tabTitleTextBlink.setText(tabText);
			tabTitleTextBlink.setTypeface(font);
			((RelativeLayout) tabTitleTextBlink.getParent()).setBackgroundResource(backgroundId);
			tabTitleTextBlink.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_tabbar_icon2_reversed_selector,
					0, 0);
		}

		((RelativeLayout) tv.getParent()).setBackgroundResource(backgroundId);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);

		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed here as well, in case the window was never drawn and the listener never removed
		// itself.
		getWindow().findViewById(android.R.id.content).getViewTreeObserver().removeOnPreDrawListener(predrawListener);
		predrawListener = null;
		DownloadManager.getInstance().setBadgeListener(null);
		Log.d("MainTabs", "onDestroy()");
	}

	@Override
	protected void onStart() {
		// Rebuilds tabs torn down by onStop or startTour, provided billing setup has finished.
		setupTabhost();
		
		ImageLoader.getInstance().clearCacheByOwnerId(Peltevio.TOUR_MENU_OWNER_ID);
        SigningHelper.getInstance().onStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Runs before SigningHelper stops, mirroring onStart where the tabs are built before
		// SigningHelper starts.
		destroyTabhost();
        SigningHelper.getInstance().onStop();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Leaving needs confirmation; the cancel button has no listener and just closes the
		// dialog.
		DialogUtils.createOkCancelDialog(this, getString(R.string.popupclose_warning_message, getString(R.string.app_name)),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, null).show();
	}

	/*
	 * Handling when my tours get updates
	 */
	private void startBlinking(boolean start) {
		if (start) {
			tabTitleTextBlink.startAnimation(blinkFadeOut);
			tabTitleTextBlink.setVisibility(View.VISIBLE);
		} else {
			tabTitleTextBlink.clearAnimation();
			tabTitleTextBlink.setVisibility(View.GONE);
		}
		// Kept static so other screens can read the current blinking state; the MyTours screen, if
		// present, is told directly.
		isBlinking = start;

		if (getMyTours() != null) {
			getMyTours().startBlinking(start);
		}
	}


	/**
	 * Destroys only the selected tab's activity and marks the tabs as not built, so the next
	 * onStart rebuilds them.
	 */
	public void onTourStart() {
		final LocalActivityManager manager = getLocalActivityManager();
		String currentTag = tabHost.getCurrentTabTag();
		manager.destroyActivity(currentTag, true);
		isTabhostSetup = false;
	}

	/**
	 * Launched for a result so onActivityResult can recognise the return. Every tab activity is
	 * destroyed and the tabs cleared and marked unbuilt, so onStart rebuilds them on return;
	 * initTabHost clears tabList then.
	 */
	public void startTour() {
		Intent intent = new Intent(getApplicationContext(), WithMenuDrawerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, CLOSE_TOUR_REQUEST_CODE);
		ImageLoader.getInstance().clearCacheByOwnerId("PRELOAD_COVER_100_OWNERID");
		LocalActivityManager manager = getLocalActivityManager();
		for (TabHost.TabSpec spec : tabList) {
			manager.destroyActivity(spec.getTag(), true);
		}
		currentTab = tabHost.getCurrentTab();
		tabHost.clearAllTabs();
		isTabhostSetup = false;
		setTabsVisibility(View.VISIBLE);
	}

	/**
	 * Shows or hides the tab strip itself, not the tab contents.
	 */
	public void setTabsVisibility(int visibilty) {
		tabs.setVisibility(visibilty);
	}



}
