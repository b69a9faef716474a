/*
 * Hosts a tour player screen: a sliding menu drawer built from the current tour in TourRepository,
 * a content area where tour fragments are swapped in, and shared state those fragments read back
 * (stop and image indexes, camera and zoom, inventory badge, last location). onCreate builds the
 * media player, drawer, menu and first stop page, then starts a reviews request that tallies
 * review counts per stop. In explore mode it binds an AltBeacon manager, keeps only beacons within
 * the tour's proximity, and marks stops whose beacon minor matches a ranged beacon, flashing the
 * map button. A periodic age check clears stale beacons, and a Bluetooth broadcast receiver clears
 * or restarts scanning. Location lookups reuse the last known fix unless it is missing or older
 * than ten minutes, in which case a single update is requested.
 */
package com.peltevio.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.model.CameraPosition;
import com.peltevio.R;
import com.peltevio.activities.fragments.NewReviewFragment;
import com.peltevio.activities.fragments.TourCustomMapFragment;
import com.peltevio.activities.fragments.TourMapFragment;
import com.peltevio.activities.fragments.TourStopPagerFragment;
import com.peltevio.activities.fragments.generic.BaseTourMapFragment;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.api.eventlisteners.IAsyncReviewsListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.ReviewsStop;
import com.peltevio.models.MoreInfo;
import com.peltevio.models.Review;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.BadgeView;
import com.peltevio.ui.animation.ActivitySwitcher;
import com.peltevio.ui.game.GameListenersManager;
import com.peltevio.ui.mediaplayer.MediaPlayerManager;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.MenuItemsView;
import com.peltevio.ui.menu.TourMoreInfoMenuButton;
import com.peltevio.ui.menu.TourStopButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.ui.menu.widgets.SearchView;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.InitHelper;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.ConnectivityUtils;
import com.peltevio.utilities.utils.TourRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Acts as its own search-input listener, drawer-state listener and beacon consumer, so the menu
 * search, drawer open and close events and beacon service connection all call back into this
 * activity.
 */
@SuppressLint("HandlerLeak") public class WithMenuDrawerActivity extends FragmentActivity implements SearchView.SearchInputChangeListener, MenuDrawer.OnDrawerStateChangeListener, BeaconConsumer {

	/**
	 * Bundle key for the flag that keeps the tour warning screen from being launched again after
	 * the activity is recreated.
	 */
	private static final String IS_WARNING_ALREADY_SHOWN = "isWarningAlreadyShown";
	/**
	 * Request code sent with the enable-Bluetooth intent and matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;
	/**
	 * Ten minutes in seconds (600); isTooOld multiplies it by 1000 to compare against millisecond
	 * timestamps.
	 */
	private static final int TOO_OLD_LOCATION_SEC = 10 * 60;
	private static final String TOUR_ID = "TOUR_ID";
	private static final String TAG = WithMenuDrawerActivity.class.getName();

	private BadgeView badgeView;
	/**
	 * Millisecond time of the last non-empty ranging result; it starts at 0, so the first age
	 * check always finds it stale.
	 */
	private long beaconAge;
	/**
	 * Volatile because the ranging callback replaces the list off the main thread while the UI
	 * thread reads it; the reference is swapped, never mutated in place.
	 */
	private volatile List<Beacon> beaconDevices;
	private BeaconManager beaconManager;
	private TourAwareMenuFragment currentFragment;
	private BaseTourMapFragment currentMapFragment;
	private Stop currentStop;
	private int currentStopIndex = 0;
	/**
	 * Image index per stop, keyed by stop order; stops never written read back as 0.
	 */
	private SparseIntArray currentImageIndexMap = new SparseIntArray();
	private Handler handler;
	/**
	 * Created once on first forced location request and reused for later ones.
	 */
	private Handler internalLocationFoundHandeler;
	private LocationFoundListener locationFoundListener = null;
	private LocationListener internalLocationListener;
	private Number lastAddedObjectType;
	private CameraPosition lastCameraPosition;
	private Location lastCapturedLocation;
	private LocationManager locationManager;
	protected MenuDrawer mMenuDrawer;
	private MenuItemsRepository menuItemsRepository;
	private MenuItemsView menuItemsView;
	private Typeface rounded;
	private SearchView searchView;
	private ImageView logoImageView;
	private TourStopPagerFragment pagerFragment;
	private boolean isDestroyed;
	private boolean activeBeaconPopupShown;
	private boolean isMenuDisabled;
	/**
	 * Set while a single location update is pending, so overlapping forceUpdateLocation calls do
	 * not issue another request.
	 */
	private boolean isRequestingLocation = false;
	private float zoomLevel = 0;
	/**
	 * One-shot flag: set by setStopChanged and cleared by the first isStopChanged call that sees
	 * it true.
	 */
	private boolean stopChanged = false;
	private boolean isWarningAlreadyShown;
	private int inventoryBadgeCount = 0;
	private boolean hasBeaconsDiscovered = false;
	/**
	 * Assigned by configureMapButton; stays null until then, so refreshBeaconStates checks it
	 * before changing the icon.
	 */
	ImageButton mapButton;

	// clears discovered beacons when no ranging result arrived for a while
	Runnable checkBeaconAge = new Runnable() {
		@Override
		public void run() {
			// Results older than 7.5 s count as stale; since the check repeats every 5 s, beacons
			// are cleared between 7.5 and 12.5 s after the last result, e.g. last result at 0 s is
			// kept at the 5 s check and cleared at the 10 s one.
			if (System.currentTimeMillis() - beaconAge > 7500.0) {
				beaconDevices = new ArrayList<Beacon>();
				refreshBeaconStates();
				if (getCurrentMapFragment() != null)
					getCurrentMapFragment().onBeaconDiscovered();
			}
			// Reschedules itself so the check keeps running until onStop removes the callback.
			handler.postDelayed(checkBeaconAge, 5000L);
		}
	};

	/**
	 * Default limit compared against Beacon.getDistance; onCreate replaces it with the tour's
	 * beacon proximity in explore mode.
	 */
	private int maxBeaconDistance = 10;

	/**
	 * Registered only in explore mode in onCreate and unregistered in onDestroy; reacts to
	 * Bluetooth being switched off or on.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra reads as ERROR, which matches neither case and is ignored.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					// Bluetooth off empties the beacon list right away and refreshes the map icon,
					// but unlike the age check does not notify the map fragment.
					beaconDevices = new ArrayList<Beacon>();
					hasBeaconsDiscovered = false;
					refreshBeaconStates();
					break;
				case BluetoothAdapter.STATE_ON:
					// Reacquires the manager if none exists, so initializeScan has something to
					// bind.
					if (beaconManager == null) {
						beaconManager = BeaconManager.getInstanceForApplication(WithMenuDrawerActivity.this);
					}
					initializeScan();
					break;
				}
			}
		}
	};

	private RangeNotifier rangingListener = new RangeNotifier() {
		@Override
		public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
			// Called by the beacon service with each ranging batch; the filtered list replaces
			// beaconDevices whole.
			List<Beacon> found = new ArrayList<Beacon>();

			if (beacons != null && beacons.size() > 0) {
				// keep only beacons within the allowed distance
				Iterator<Beacon> itr = beacons.iterator();
				while (itr.hasNext()) {
					Beacon b = itr.next();
					// Keeps beacons at or below the limit, e.g. with a limit of 10, a beacon at
					// 4.0 is kept and one at 12.3 dropped.
					if (b.getDistance() <= maxBeaconDistance)
						found.add(b);
				}

				beaconDevices = found;

				// Only non-empty batches refresh the timestamp and the UI; the refresh is posted
				// with runOnUiThread because it changes views and fragments.
				beaconAge = System.currentTimeMillis();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshBeaconStates();
						if (getCurrentMapFragment() != null)
							getCurrentMapFragment().onBeaconDiscovered();
					}
				});

			} else {
				// An empty batch clears the list without touching the timestamp or UI, leaving the
				// visible state to be corrected by the age check.
				beaconDevices = found;
			}

		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current tour's id so onCreate can restore it into TourRepository when the
		// repository holds no current tour.
		outState.putLong(TOUR_ID, TourRepository.getInstance().getCurrentTour().getInternalTourID());
		outState.putBoolean(IS_WARNING_ALREADY_SHOWN, isWarningAlreadyShown);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before any other setup, including the saved-state restore that reads
		// TourRepository.
		InitHelper.initAll(this);

		if (savedInstanceState != null) {
			isWarningAlreadyShown = savedInstanceState.getBoolean(IS_WARNING_ALREADY_SHOWN);

			Long tourId = savedInstanceState.getLong(TOUR_ID);
			Tour alreadyLoadedTour = TourRepository.getInstance().getCurrentTour();
			// Only replaces the repository's tour when none is loaded, so a tour still held in
			// memory wins over the saved id.
			if (alreadyLoadedTour == null)
				TourRepository.getInstance().setCurrentTourById(tourId);
		}

		// prepare app loading indicator, it will appear with any loading task
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Called after requestWindowFeature because window features must be requested before any
		// content is added.
		super.onCreate(savedInstanceState);
		try {
			// Releases any players left from earlier use and ignores failures, then forceReset and
			// init rebuild the manager for this activity.
			MediaPlayerManager.getInstance().releaseAll();
		} catch (Exception e) {
		}

		MediaPlayerManager.forceReset();
		MediaPlayerManager.init(this);
		menuItemsRepository = new MenuItemsRepository(this);
		isDestroyed = false;
		// for any case hide app loading indicator
		hideProgressBar();

		// Loaded once here and handed out through getRoundedTypeFace.
		rounded = Typeface.createFromAsset(getAssets(), "fonts/ARLRDBD.TTF");

		// prepare drawer
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setMenuView(R.layout.g_slide_menu);
		// Bezel mode opens the drawer only on swipes from the screen edge; setIsMenuDisabled
		// switches between this and no touch.
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);

		// prepare content
		mMenuDrawer.setContentView(R.layout.g_content_view);

		mMenuDrawer.setOnDrawerStateChangeListener(this);
		GameListenersManager.getInstance().reset();

		// apply menu repository
		menuItemsView = (MenuItemsView) findViewById(R.id.g_id_lv_menu);
		searchView = (SearchView) findViewById(R.id.g_id_et_search);
		logoImageView = (ImageView) findViewById(R.id.g_id_iv_logo);
		// Must run before populateMenu, which iterates the more-info buttons this call adds to the
		// repository.
		onMenuItemsRepositoryInitialized();

		// additional initialization
		configureViews();
		populateMenu();
		// Runs after populateMenu so the stop buttons come after the tour-stops category and its
		// fixed entries.
		populateStops();

		// ask to show welcome fragment to player
		goToStop(0);

		// Show tour warnings if not already shown
		if (!isWarningAlreadyShown) {
			// The preference defaults to true, so the warning screen opens on first start unless
			// the user turned it off.
			boolean shouldWarningBeChecked = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"prefShowTourWarning", true);
			if (shouldWarningBeChecked) {
				startActivity(new Intent(this, TourWarningsActivity.class));
				isWarningAlreadyShown = true;
			}
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		isMenuDisabled = false;

		// Created on the main thread here and used by the beacon age check.
		if (handler == null)
			handler = new Handler();

		// Resets every stop's review count to zero, then adds one per review whose stop id
		// resolves; e.g. reviews for stops 5, 5 and 7 leave stop 5 at 2, stop 7 at 1 and all
		// others at 0. Reviews for unknown stops and request errors are ignored.
		ReviewsStop revService = new ReviewsStop(new IAsyncReviewsListener() {

			@Override
			public void OnResultReady(List<Review> result) {
				for (Stop s : TourRepository.getInstance().getCurrentTour().getStops()) {
					s.setNumberOfReviews(0);
				}

				for (Review review : result) {
					Stop s = TourRepository.getInstance().getStopById(review.getStopId());
					if (s != null) {
						s.setNumberOfReviews(s.getNumberOfReviews() + 1);
					}
				}
			}
		}, new IAsyncExceptionListener() {

			@Override
			public void ExceptionCaught(APIException result) {
			}
		});
		revService.get(TourRepository.getInstance().getCurrentTour().getInternalTourID());

		// explore mode specific items
		if (isExploreModeActivate()) {
			// Registers BroadcastReceiver to track bluetooth on/off events
			IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(mReceiver, filter);
			beaconManager = BeaconManager.getInstanceForApplication(this);
			// Adds a beacon layout to the manager's parsers so ranging can decode that
			// advertisement format.
			beaconManager.getBeaconParsers().add(
					new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
			// Replaces the default distance limit with the tour's own proximity setting.
			maxBeaconDistance = TourRepository.getInstance().getCurrentTour().getBeaconProximity();
		}
	}

	private boolean isExploreModeActivate() {
		// Explore mode needs both the global white-flag switch off and the tour's own flag on; it
		// is re-evaluated on every call rather than cached.
		return !MainTabs.isWhiteFlag && TourRepository.getInstance().getCurrentTour().isExploreModeActivate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_player));

		if (isExploreModeActivate()) {
			// Binding triggers onBeaconServiceConnect, which starts ranging; the age check started
			// here is removed again in onStop.
			initializeScan();
			handler.postDelayed(checkBeaconAge, 5000L);
		}
	}

	private void initializeScan() {
		// The manager exists only in explore mode, so this does nothing otherwise.
		if (beaconManager != null)
			beaconManager.bind(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Check which request we're responding to
		if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				// The user accepted the enable-Bluetooth prompt, so scanning can start now.
				initializeScan();
			} else {
				Toast.makeText(this, "Bluetooth not enabled", Toast.LENGTH_LONG).show();
			}
		} else {
			// Any other request code is passed on, so fragments started for a result still get
			// their answers.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// /////////////////////////
	// Utilities stuff
	// /////////////////////////

	public void hideProgressBar() {
		setProgressBarIndeterminateVisibility(false);
	}

	// ///////////////////////////////
	// Menu initialization logic
	// ///////////////////////////////

	protected void onMenuItemsRepositoryInitialized() {
		Tour tour = TourRepository.getInstance().getCurrentTour();
		// Lets the repository prepare its items for this tour, then adds one more-info button per
		// MoreInfo entry, in the tour's order.
		menuItemsRepository.apply(tour, this);

		for (MoreInfo moreInfo : tour.getMoreInfos()) {
			menuItemsRepository.addTourMoreInfoButton(new TourMoreInfoMenuButton(this, moreInfo));
		}
	}

	private void configureViews() {
		searchView.setSearchInputChangeListener(this);
		searchView.onInit();
	}

	private void populateMenu() {
		// header
		menuItemsView.addMenuItemView(menuItemsRepository.MENU_HEADER);
		// search results
		menuItemsView.addMenuItemView(menuItemsRepository.SEARCH_RESULTS);
		// category - tour info
		if (TourRepository.getInstance().getCurrentTour().isGame()) {
			// The score category is added only for game tours; the score-details item is added for
			// every tour.
			menuItemsView.addCategory(menuItemsRepository.YOUR_SCORE);
		}
		menuItemsView.addMenuItemView(menuItemsRepository.SCORE_DETAILS);

		menuItemsView.addCategory(menuItemsRepository.TOUR_INFO);
		menuItemsView.addButton(menuItemsRepository.TOUR_MAP);
		menuItemsView.addButton(menuItemsRepository.TOUR_DESCRIPTION);
		menuItemsView.addButton(menuItemsRepository.ABOUT_AUTHOR);

		for (int i = 0; i < menuItemsRepository.tourMoreInfoMenuButtons.size(); i++) {
			TourMoreInfoMenuButton tourMoreInfoMenuButton = menuItemsRepository.tourMoreInfoMenuButtons.get(i);
			menuItemsView.addButton(tourMoreInfoMenuButton);

			// dont add separator to last 'tour more info' button
			if (i + 1 == menuItemsRepository.tourMoreInfoMenuButtons.size()) {
				tourMoreInfoMenuButton.hideSeparator();
			}
		}

		// category - tour stops
		menuItemsView.addCategory(menuItemsRepository.TOUR_STOPS);
		// tour stops buttons will added on populateStops();
		menuItemsView.addButton(menuItemsRepository.LIST_OF_STOPS);
		menuItemsView.addButton(menuItemsRepository.INTRODUCTION);
	}

	/**
	 * Public so the stop list can be rebuilt: old stop buttons and the trailing items are removed
	 * first, then stops are re-added with the trailing items appended again, keeping them after
	 * the stops.
	 */
	public void populateStops() {
		for (TourStopButton tourStopsButton : menuItemsRepository.tourStopsButtons) {
			menuItemsView.removeButton(tourStopsButton);
		}

		menuItemsView.removeMenuItemView(menuItemsRepository.UNLOCKED_STOPS);
		menuItemsView.removeMenuItemView(menuItemsRepository.GAME_OVER);

		menuItemsView.removeButton(menuItemsRepository.SHARE);
		menuItemsView.removeButton(menuItemsRepository.REVIEWS);
		menuItemsView.removeButton(menuItemsRepository.EXIT);

		// Clears the repository's stop buttons only after their views are removed, since the loop
		// above needs the old list.
		menuItemsRepository.deleteTourStopButtons();

		Tour tour = TourRepository.getInstance().getCurrentTour();
		// Sorts a copy so the tour's own stop list keeps its order.
		ArrayList<Stop> orderedStops = new ArrayList<Stop>(tour.getStops());
		Collections.sort(orderedStops, Stop.StopOrderAscendingComparator.INSTANCE);
		for (Stop stop : orderedStops) {
			menuItemsRepository.addTourStopButton(new TourStopButton(this, tour, stop));
		}

		// Gives the score, unlocked-stops and game-over views the current tour before they are
		// re-added.
		menuItemsRepository.SCORE_DETAILS.setTour(tour);
		menuItemsRepository.UNLOCKED_STOPS.setTour(tour);
		menuItemsRepository.GAME_OVER.setTour(tour);

		for (TourStopButton tourStopsButton : menuItemsRepository.tourStopsButtons) {
			menuItemsView.addButton(tourStopsButton);
		}

		menuItemsView.addMenuItemView(menuItemsRepository.UNLOCKED_STOPS);
		menuItemsView.addMenuItemView(menuItemsRepository.GAME_OVER);

		menuItemsView.addButton(menuItemsRepository.SHARE);
		menuItemsView.addButton(menuItemsRepository.REVIEWS);
		menuItemsView.addButton(menuItemsRepository.EXIT);
	}

	// //////////////////////
	// Child fragment stuff
	// //////////////////////

	public void reloadContentView(TourAwareMenuFragment fragment) {
		reloadContentView(fragment, false);
	}

	/**
	 * Sets currentFragment first because highlightCurrentButton reads it to pick the menu item to
	 * mark.
	 */
	public void reloadContentView(TourAwareMenuFragment fragment, boolean addToBackStack) {
		currentFragment = fragment;
		replaceFragment(fragment, addToBackStack);
		hideMenuWithAnimation();
		highlightCurrentButton();
	}

	/**
	 * If the pager is already shown it just pages to the stop. Otherwise a missing pager is
	 * created at the repository's current stop index, an attached pager is paged directly, and a
	 * detached one is rebuilt at stopOrder and shown.
	 */
	public void goToStop(int stopOrder) {
		if (currentFragment != null && currentFragment instanceof TourStopPagerFragment) {
			getPagerFragment().goToStop(stopOrder);
			hideMenuWithAnimation();
		} else {
			TourStopPagerFragment pf = getPagerFragment();
			if (pf == null) {
				createAndSetPagerFragment(TourRepository.getInstance().getCurrentStopIndex());
				reloadContentView(getPagerFragment());
			} else {
				boolean isActivityAttached;
				// A pager with no activity is detached from this one and cannot page, so it is
				// replaced by a new instance.
				if (getPagerFragment().getActivity() != null) {
					isActivityAttached = true;
				} else {
					isActivityAttached = false;
				}
				if (isActivityAttached) {
					getPagerFragment().goToStop(stopOrder);
				} else {
					createAndSetPagerFragment(stopOrder);
					reloadContentView(getPagerFragment());
				}
			}
		}
	}

	private void replaceFragment(Fragment fragment, boolean addToBackStack) {

		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
		
		List<Fragment> fragments = supportFragmentManager.getFragments();
		
		// Review fragments are removed only when more than one fragment is registered, so a lone
		// review fragment is simply replaced below.
		if (fragments != null && fragments.size() > 1) {
			for (Fragment f : fragments) {
				if (f instanceof NewReviewFragment) {
					fragmentTransaction.remove(f);
				}
			}
		}

		if (addToBackStack) {
			// An empty back-stack name makes this step undoable with Back without naming it.
			fragmentTransaction.addToBackStack("");
		}

		// Replace removes whatever fragment is in the container and adds the new one in a single
		// commit.
		fragmentTransaction.replace(R.id.content_fragment_container, fragment);
		fragmentTransaction.commit();
				
	}

	// ///////////////////
	// MenuDrawer stuff
	// ///////////////////

	public void hideMenuWithAnimation() {
		mMenuDrawer.closeMenu(true);
	}

	private void highlightCurrentButton() {
		// Requires currentFragment to be set; reloadContentView and the drawer state callback call
		// it after a fragment is shown.
		menuItemsView.highlight(currentFragment.specifyMenuItemToHighlight(menuItemsRepository));
	}

	/**
	 * Also read by toggleMenu and onKeyDown, so a disabled menu can be closed but not opened from
	 * code or the menu key.
	 */
	public void setIsMenuDisabled(boolean disabled) {
		isMenuDisabled = disabled;
		if (disabled) {
			mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		} else {
			mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		}
	}

	// ////////////////////
	// Activity lifecycle
	// ////////////////////

	public void prepareDestroy() {
		// Public hook that lets the map fragment release its resources before the activity ends.
		if (currentMapFragment != null)
			currentMapFragment.destroy();
	}

	@Override
	protected void onDestroy() {
		// Set first so code checking the flag sees the activity as ending while teardown runs.
		isDestroyed = true;
		// The listener exists only after a forced location request, so updates are removed only
		// when one was made.
		if (internalLocationListener != null)
			locationManager.removeUpdates(internalLocationListener);
		GameListenersManager.getInstance().reset();

		// Release media player
		MediaPlayerManager.getInstance().releaseAll();
		ImageLoader.getInstance().clearCacheByOwnerId("PhotoGalleryPagerAdapterOwnerId");
		super.onDestroy();

		// Unbinds and unregisters the receiver only in explore mode and only if the manager was
		// created.
		if (isExploreModeActivate()) {
			if (beaconManager != null) {
				beaconManager.unbind(this);
				unregisterReceiver(mReceiver);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the periodic beacon age check started in onStart.
		if (isExploreModeActivate())
			handler.removeCallbacks(checkBeaconAge);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (currentFragment != null) {
			// Fades the current fragment back in when the activity returns to the foreground.
			ActivitySwitcher.applyFadeInAnimation(currentFragment.getView());
		}

		activateExploreModeIfNeeded();

		super.onResume();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void activateExploreModeIfNeeded() {
		if (isExploreModeActivate()) {
			BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = bm.getAdapter();
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				initializeScan();
			} else {
				// show popup asking to enable bluetooth
				if (!activeBeaconPopupShown) {
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(intent, REQUEST_CODE_ENABLE_BLUETOOTH);
					activeBeaconPopupShown = true;
				}
			}
		}
	}

	// ////////////////////////
	// Back - pressed handling
	// ////////////////////////

	@Override
	public void onBackPressed() {
		// Back closes an open or opening drawer first, then goes to a fragment that handles Back
		// itself, and only then closes the activity.
		int drawerState = mMenuDrawer.getDrawerState();
		if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
			mMenuDrawer.closeMenu();
		} else {
			if (currentFragment instanceof OnBackPressedListener) {
				((OnBackPressedListener) currentFragment).onBackPressed();
			} else {
				close();
			}
		}
	}

	public void close() {
		// Fades the current fragment out and only then finishes via the superclass Back handling,
		// which skips this class's override and its drawer checks.
		ActivitySwitcher.applyFadeOutAnimation(currentFragment.getView(), new ActivitySwitcher.AnimationFinishedListener() {

			@Override
			public void onAnimationFinished() {
				WithMenuDrawerActivity.super.onBackPressed();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button toggles the drawer whether or not the menu is disabled.
			mMenuDrawer.toggleMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// //////////////////////////
	// Other
	// //////////////////////////

	public void toggleMenu() {
		int drawerState = mMenuDrawer.getDrawerState();
		// A disabled menu is always closed here, never opened.
		if ((drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) || isMenuDisabled) {
			mMenuDrawer.closeMenu(true);
		} else {
			mMenuDrawer.openMenu(true);
		}
	}

	public void showProgressBar() {
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onSearchInputNonEmpty(CharSequence currentSearchInput) {
		// The number of matching menu items is shown in the search-results header while the header
		// and logo are hidden.
		int matchingViewsNo = menuItemsView.search(currentSearchInput.toString());

		menuItemsRepository.MENU_HEADER.asView().setVisibility(View.GONE);
		menuItemsRepository.SEARCH_RESULTS.apply(matchingViewsNo);
		logoImageView.setVisibility(View.GONE);
	}

	@Override
	public void onSearchInputEmpty() {
		menuItemsRepository.MENU_HEADER.asView().setVisibility(View.VISIBLE);
		menuItemsRepository.SEARCH_RESULTS.hide();
		// Searching for an empty string undoes the filter applied by earlier searches.
		menuItemsView.search("");
		logoImageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDrawerStateChange(int oldState, int newState) {
		switch (newState) {
		case MenuDrawer.STATE_CLOSED:
			// Clears search focus when the drawer closes; both open and close re-highlight the
			// current fragment's menu item.
			searchView.looseFocus();
			highlightCurrentButton();
			break;
		case MenuDrawer.STATE_OPEN:
			AnalyticsHelper.getInstance().openMenu(TourRepository.getInstance().getCurrentTour());
			highlightCurrentButton();
			break;
		default:
			break;
		}
	}

	// ////////////
	// Getters and setters
	// ////////////

	public int getCurrentStopIndex() {
		return currentStopIndex;
	}

	public void setCurrentStopIndex(int currentStopIndex) {

		// On a change, the image index of both the new and the old stop is reset to 0, e.g. moving
		// from index 2 to 5 sets map entries 5 and 2 to 0.
		if (this.currentStopIndex != currentStopIndex) {
			setCurrentStopImageIndex(currentStopIndex, 0);
			setCurrentStopImageIndex(this.currentStopIndex, 0);
			this.currentStopIndex = currentStopIndex;
		}
	}

	public int getCurrentStopImageIndex(int stopOrder) {
		return currentImageIndexMap.get(stopOrder, 0);
	}

	public void setCurrentStopImageIndex(int stopOrder, int currentStopImageIndex) {
		currentImageIndexMap.put(stopOrder, currentStopImageIndex);
	}

	public Typeface getRoundedTypeFace() {
		return rounded;
	}

	public TourStopPagerFragment getPagerFragment() {
		return pagerFragment;
	}

	public void setPagerFragment(TourStopPagerFragment pagerFragment) {
		this.pagerFragment = pagerFragment;
	}

	public TourStopPagerFragment createAndSetPagerFragment(int stopOrder) {
		// Stores the new pager so getPagerFragment returns it from now on.
		setPagerFragment(new TourStopPagerFragment(false, false, stopOrder));
		return pagerFragment;
	}

	// ///////////////
	// Hardware buttons
	// ///////////////

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			if (!isMenuDisabled)
				mMenuDrawer.toggleMenu();
			// The menu key is consumed even when the menu is disabled, so the default handling
			// never runs for it.
			return true;
		}

		return super.onKeyDown(keycode, e);
	}

	public boolean isGpsEnabledOnMapFragment() {
		return currentMapFragment == null ? false : currentMapFragment.isGPSEnabled();
	}

	public BaseTourMapFragment getCurrentMapFragment() {
		// Created lazily as the custom or the standard map type depending on the tour; beacon
		// callbacks call this too, so they can create it.
		if (currentMapFragment == null) {
			if (TourRepository.getInstance().getCurrentTour().isIsCustom()) {
				currentMapFragment = new TourCustomMapFragment();
			} else {
				currentMapFragment = new TourMapFragment();
			}
		}
		return currentMapFragment;
	}

	public void setCurrentMapFragment(BaseTourMapFragment currentMapFragment) {
		this.currentMapFragment = currentMapFragment;
	}

	public Location getLastCapturedLocation() {
		// Falls back to the previously cached location, possibly null, when no provider is usable;
		// a provider with no fix also stores null.
		String provider = ConnectivityUtils.getBestLocationProvider(locationManager);
		if (provider != null) {
			lastCapturedLocation = locationManager.getLastKnownLocation(provider);
		} else {
			Toast.makeText(this, R.string.location_services_disabled, Toast.LENGTH_LONG).show();
		}

		return lastCapturedLocation;
	}

	public void setLastCapturedLocation(Location lastCapturedLocation) {
		this.lastCapturedLocation = lastCapturedLocation;
	}

	/**
	 * Uses the last known fix unless it is missing or older than ten minutes, e.g. a fix 15
	 * minutes old (900 s > 600 s) triggers a single update. The listener field is replaced on
	 * every call, so a pending update reports to the newest listener; while a request is pending,
	 * the last known fix is passed on directly.
	 */
	public void forceUpdateLocation(LocationFoundListener listener) {
		this.locationFoundListener = listener;

		String provider = ConnectivityUtils.getBestLocationProvider(locationManager);
		Location mostRecentLocation = null;
		if (provider != null) {
			mostRecentLocation = locationManager.getLastKnownLocation(provider);
		}

		if ((mostRecentLocation == null || isTooOld(mostRecentLocation)) && !isRequestingLocation && provider != null) {
			isRequestingLocation = true;

			if (internalLocationFoundHandeler == null) {
				// Bound to the looper of the thread that first calls this method; it stops the
				// updates and reports the stored location to the current listener.
				internalLocationFoundHandeler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						locationManager.removeUpdates(internalLocationListener);
						if (locationFoundListener != null) {
							locationFoundListener.onLocationFound(lastCapturedLocation);
						}
					}
				};
			}

			if (internalLocationListener == null) {
				internalLocationListener = new LocationListener() {
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
						// Clears the pending flag and stores the fix before posting, so the
						// handler reads the new location.
						isRequestingLocation = false;
						lastCapturedLocation = location;
						internalLocationFoundHandeler.sendEmptyMessage(0);
					}
				};
			}
			// Callbacks are delivered on the main looper, so the listener runs on the UI thread.
			locationManager.requestSingleUpdate(provider, internalLocationListener, Looper.getMainLooper());
		} else {
			if (provider != null) {
				lastCapturedLocation = mostRecentLocation;
				if (locationFoundListener != null) {
					locationFoundListener.onLocationFound(lastCapturedLocation);
				}
			} else {
				Toast.makeText(this, R.string.location_services_disabled, Toast.LENGTH_LONG).show();
			}

		}
	}

	public boolean isLastCapturedLocationTooOld() {
		// With no location captured yet this reports false rather than too old.
		return lastCapturedLocation == null ? false : isTooOld(lastCapturedLocation);
	}

	private boolean isTooOld(Location location) {
		// Compares against 600 000 ms, e.g. a fix 11 minutes old (660 000 ms) is too old, one 9
		// minutes old is not.
		return System.currentTimeMillis() - location.getTime() > (TOO_OLD_LOCATION_SEC * 1000);
	}

	public float getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(float zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public CameraPosition getLastCameraPosition() {
		return lastCameraPosition;
	}

	public void setCameraPosition(CameraPosition lastCamera) {
		this.lastCameraPosition = lastCamera;
	}

	/**
	 * Read-and-clear: after setStopChanged(true), the first call returns true and later calls
	 * return false until it is set again.
	 */
	public synchronized boolean isStopChanged() {
		if (stopChanged) {
			stopChanged = false;
			return true;
		} else {
			return stopChanged;
		}
	}

	public synchronized void setStopChanged(boolean stopChanged) {
		this.stopChanged = stopChanged;
	}

	public Stop getCurrentStop() {
		return currentStop;
	}

	public void setCurrentStop(Stop currentStop) {
		try {
			// When no stop was set before, the comparison throws and the exception is swallowed,
			// so only the assignment runs; otherwise a stop change resets both stops' image
			// indexes to 0.
			if (this.currentStop.getStopOrder() != (currentStop.getStopOrder())) {

				setCurrentStopImageIndex(currentStop.getStopOrder(), 0);
				setCurrentStopImageIndex(this.currentStop.getStopOrder(), 0);

			}
		} catch (Exception ex) {

		}
		this.currentStop = currentStop;
	}

	public Number getLastAddedObjectType() {
		return lastAddedObjectType;
	}

	/**
	 * Needs configureInventoryButton to have created the badge first; each call raises the count
	 * by one and shows it.
	 */
	public void addInventoryNotification(Number lastAddedObjectType) {
		inventoryBadgeCount++;
		this.lastAddedObjectType = lastAddedObjectType;
		badgeView.setText("" + inventoryBadgeCount);
		badgeView.show();
	}

	public void configureInventoryButton(View v) {
		this.badgeView = createBadge(v);
	}

	private BadgeView createBadge(View inventoryButtonView) {
		BadgeView inventoryBadge = new BadgeView(getApplicationContext(), inventoryButtonView);
		inventoryBadge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		inventoryBadge.setTextColor(getResources().getColor(R.color.white));
		inventoryBadge.setTextSize(12);
		inventoryBadge.setGravity(Gravity.CENTER);
		inventoryBadge.setBackgroundResource(R.drawable.common_tabbar_badge);
		// Shows the current count if items were added before the button was configured, so a
		// recreated button keeps its badge.
		if (inventoryBadgeCount > 0) {
			inventoryBadge.setText("" + inventoryBadgeCount);
			inventoryBadge.show();
		} else {
			inventoryBadge.hide();
		}

		return inventoryBadge;
	}

	public void resetInventoryBadge() {
		inventoryBadgeCount = 0;
		// Clears the count and the last added type together, matching what
		// addInventoryNotification sets.
		lastAddedObjectType = null;
		badgeView.setText("");
		badgeView.hide();
	}

	public void configureMapButton(ImageButton v) {
		this.mapButton = v;
	}

	private void refreshBeaconStates() {
		// check which stops have beacons
		List<Number> beaconStops = new ArrayList<Number>();
		// Collects the ids of stops near an active beacon; only whether any exist decides the icon
		// and flag.
		for (Stop s : TourRepository.getInstance().getCurrentTour().getStops()) {
			if (isStopNearActiveBeacon(s))
				beaconStops.add(s.getStopID());

		}

		if (beaconStops.size() > 0) {
			if (mapButton != null) {
				// Starts the flashing icon only if it is not already animating, so repeated
				// refreshes do not restart the animation.
				if (!(mapButton.getDrawable() instanceof AnimationDrawable)) {
					mapButton.setImageDrawable(getResources().getDrawable(R.drawable.model_tourpages_icon_map_flash));
					AnimationDrawable mapAnim = (AnimationDrawable) mapButton.getDrawable();
					mapAnim.start();
				}
			}
			hasBeaconsDiscovered = true;
		} else {
			if (mapButton != null)
				mapButton.setImageDrawable(getResources().getDrawable(R.drawable.model_tourpages_icon_map_off));
			hasBeaconsDiscovered = false;
		}
	}

	public boolean isHasBeaconsDiscovered() {
		return hasBeaconsDiscovered;
	}

	public boolean isStopNearActiveBeacon(Stop stop) {
		if (beaconDevices == null || beaconDevices.size() == 0)
			return false;
		for (Beacon d : beaconDevices) {
			// A non-empty tour UUID skips beacons whose first identifier differs, compared
			// case-insensitively; the stop matches when its minor string equals the beacon's third
			// identifier as text, e.g. minor "12" matches id3 12.
			if (!TourRepository.getInstance().getCurrentTour().getBeaconUUID().equals("")) {
				if (!d.getId1().toString()
						.equalsIgnoreCase(TourRepository.getInstance().getCurrentTour().getBeaconUUID()))
					continue;

			}
			if (stop.getBeaconMinor().equals(d.getId3() + ""))
				return true;
		}
		return false;

	}

	@Override
	public void onBeaconServiceConnect() {
		// Runs once the bind in initializeScan connects: the ranging notifier is set before
		// ranging starts so no batch is missed.
		beaconManager.setRangeNotifier(rangingListener);
		try {
			// The region uses the tour's beacon UUID as its unique id with all identifiers null,
			// which in AltBeacon matches any beacon; a RemoteException is ignored, leaving ranging
			// off.
			beaconManager.startRangingBeaconsInRegion(new Region(TourRepository.getInstance().getCurrentTour()
					.getBeaconUUID(), null, null, null));
		} catch (RemoteException e) {
		}
	}
}
