/*
 * Shows one tour's details, price button and map for the internal tour ID passed in the intent
 * extras. onCreate binds the locally stored copy at once, and a connectivity check then leads
 * OnConnectivityChangeListened to fetch the tour from the API. OnResultReady merges the local
 * flags into the fetched tour, splits its waypoints per stop, rebinds and draws the route and
 * markers. The price button is a two-tap state machine built by updatePriceBotton and
 * setupPriceButtonAction. The map view is created by setupMapIfNeeded, torn down in onPause and
 * rebuilt in onResume, carrying the camera position across.
 */
package com.peltevio.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.peltevio.R;
import com.peltevio.activities.adapters.StopAdapter;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.api.eventlisteners.IAsyncTourDetailListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.TourDetail;
import com.peltevio.billing.util.IabHelper;
import com.peltevio.billing.util.IabResult;
import com.peltevio.billing.util.Inventory;
import com.peltevio.billing.util.Purchase;
import com.peltevio.billing.util.SkuDetails;
import com.peltevio.billing.util.StoreQueue;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.InternetConnectivityHelper;
import com.peltevio.helpers.SigningHelper;
import com.peltevio.helpers.TourHelper;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.models.User;
import com.peltevio.models.Waypoint;
import com.peltevio.ui.TourImagesCreditsLink;
import com.peltevio.ui.gmap.MapContainer;
import com.peltevio.ui.review.TourReviewsSection;
import com.peltevio.utilities.ConnectivityHelper;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.downloadutils.OnDownloadFinished;
import com.peltevio.utilities.utils.StringUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
public class TourInfo extends BaseActivity implements
		IAsyncTourDetailListener, ConnectivityHelper.OnConnectivityChangeListener,
		IAsyncExceptionListener, GoogleMap.OnCameraChangeListener, OnDownloadFinished {

	// Owner tag for images loaded by this screen; onCreate appends a random suffix so that
	// onDestroy can drop only this instance's cached images through clearCacheByOwnerId.
	public String TOUR_INFO_OWNER_ID = "TourInfo_";
	private MapContainer mapContainer;
	private GoogleMap mMap;
	// Saved in onPause and reused by showMarkers instead of fitting the stop bounds. It is reset
	// to null when an API fetch starts, so fresh data gets a fitted view.
	private CameraPosition lastCameraPosition;
	// Camera position right after showMarkers placed the markers; onCameraChange compares against
	// it to detect that the user moved the map.
	private CameraPosition initCameraPosition = null;
	
	private ImageView ivTourCover;
	// Ten half-star images; an even index is the left half and an odd index the right half of star
	// index/2 + 1.
	private ImageView[] ivStars = new ImageView[10];
	private TourReviewsSection mTourReviewsSection;

	private TextView tvCityCountry;
	private TextView tvTourName;
	private TextView tvPrice;

	private TextView tvStopsNumber;
	private TextView tvDescriptionLabel;

	private TextView tvTourAuthor;
	private TextView tvAuthorShortDescription;
	private TextView tvAuthorCategoryTitle;
	private TextView tvAuthorDescription;
	private TextView tvMoreFromAuthor;

	private TextView tvGameTypeLabel;
	private TextView tvGameTypeDescription;

	private TextView tvStopsDurationMinutes;
	private TextView tvStopsDurationH;
	private TextView tvStopsDurationHours;

	private TextView tvStopsDistance;
	private TextView tvStopsDistanceKm;
	private TextView tvStopsLanguage;

	private TextView tvTourAuthorLabel;
	private TextView tvStopsLabel;
	private ImageView ivTourAuthorThumbnail;
	// Kept so that setupMapIfNeeded can hand it to MapView.onCreate each time the map is rebuilt
	// after a pause.
	private Bundle savedInstanceState;

	private HorizontalListView galleryStops;
	private StopAdapter adapter;
	private ImageButton ibRightButton;
	private TextView tvTourMapLabel;
	private ImageView ivStopsDistanceSeparator;
	private MapView mapView;
	private LinearLayout mapLayout;
	private LayoutInflater inflater;
	private ScrollView svTourInfo;
	private TextView tvShowQRCode;
	private Tour tourFromApi;
	private Tour tourFromDataBase;

	private RelativeLayout rlGameType;
	private TourImagesCreditsLink tourImagesCreditsLink;
	private ProgressDialog dialog;
	// Both ID fields receive the same value in onCreate; onDownloadFinished filters events with
	// the second one.
	private long InternalTourID;
	private long internalTourIDAsLong;

	private LinearLayout customMapContainer;
	private TextView tvCustomMaps;
	private ImageView ivCustomMap;
	private RelativeLayout rlDistance;
	private ImageView ivDownArrow;
	private ImageView ivStopsHasAudio;

	// True means the next tap on the price button only relabels it, and the tap after that starts
	// the purchase or download.
	private boolean firstClick = true;
	// Taken from the stored tour; together with a completed download it switches the price button
	// into update mode.
	private boolean isUpdateAvailable = false;
	// Limits the map-interaction analytics event to one per map instance; setupMapIfNeeded resets
	// it whenever the map is rebuilt.
	private boolean playWithMapAlreadyNotified = false;

	
	/** Google In App billing variables **/
	private SkuDetails skuDetails;
	private boolean isPurchasing = false;
	
	
	@SuppressLint("TrulyRandom")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.savedInstanceState = savedInstanceState;
		this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 130 random bits in base 32 give a suffix of up to 26 characters, which keeps owner tags
		// of separate instances apart.
		SecureRandom random = new SecureRandom();
		TOUR_INFO_OWNER_ID = TOUR_INFO_OWNER_ID
				+ new BigInteger(130, random).toString(32);

		
		setContentView(R.layout.activity_tour_info);
		// Must run before any DatabaseManager.getInstance() call below.
		DatabaseManager.init(getApplicationContext());

		// Without extras a fixed fallback ID is used.
		if (getIntent().getExtras() != null) {
			InternalTourID = getIntent().getExtras().getLong("internalTourID");
		} else{
            InternalTourID = 14;
        }
		// init has to run before showLoadingDialog, because showing the dialog hides svTourInfo.
		// init also builds the map, which cannot draw anything yet since tourFromApi is still
		// null.
		init(savedInstanceState);
		initTitleBar();
		showLoadingDialog(true);

		internalTourIDAsLong = InternalTourID;
		tourFromDataBase = DatabaseManager.getInstance().getTourByInternalTourID(internalTourIDAsLong);
		
		// A local copy is bound right away with the header but without the stop gallery. This also
		// dismisses the loading dialog, so the screen shows stored data while the network request
		// runs.
		if (tourFromDataBase != null) {
			isUpdateAvailable = tourFromDataBase.isUpdateAvailable();
			onTourReady(tourFromDataBase, true, false);
		}

		// Registers this activity as the listener; OnConnectivityChangeListened starts the API
		// request when the device is connected.
		ConnectivityHelper.getInstance().checkConnectivity(this);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.title_activity_tour_info);
	}

	// Shows or hides a modal spinner attached to the parent activity and toggles the scroll view
	// underneath. Cancelling the spinner navigates back through the parent group. Any exception
	// raised while showing or hiding it is ignored.
	private void showLoadingDialog(boolean show) {
		try {
			if (show) {
				svTourInfo.setVisibility(View.INVISIBLE);
				dialog = ProgressDialog.show(getParent(), "",
						getString(R.string.popup_loading_please_wait), true);
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						getParentGroup().back();
					}
				});
			} else {
				dialog.hide();
				dialog.dismiss();
				svTourInfo.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	private void initTitleBar() {
		ibRightButton = (ImageButton) findViewById(R.id.ibRightButton);
	}
	
    // Current line cap of the author description; tvAuthorDescription_onClick toggles it between
    // 15 and 100.
    int maxLines = 15;
    // Swipe thresholds in pixels and pixels per second, used only by MyGestureDetector.onFling.
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	  
	private void init(Bundle savedInstanceState) {
		svTourInfo = (ScrollView) findViewById(R.id.svTourInfo);
		ivTourCover = (ImageView) findViewById(R.id.ivTourCover);

		ivStars[9] = (ImageView) findViewById(R.id.ivStar5r);
		ivStars[8] = (ImageView) findViewById(R.id.ivStar5l);
		ivStars[7] = (ImageView) findViewById(R.id.ivStar4r);
		ivStars[6] = (ImageView) findViewById(R.id.ivStar4l);
		ivStars[5] = (ImageView) findViewById(R.id.ivStar3r);
		ivStars[4] = (ImageView) findViewById(R.id.ivStar3l);
		ivStars[3] = (ImageView) findViewById(R.id.ivStar2r);
		ivStars[2] = (ImageView) findViewById(R.id.ivStar2l);
		ivStars[1] = (ImageView) findViewById(R.id.ivStar1r);
		ivStars[0] = (ImageView) findViewById(R.id.ivStar1l);

		tvCityCountry = (TextView) findViewById(R.id.tvCityCountry);
		tvTourName = (TextView) findViewById(R.id.tvTourName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);

		tvStopsNumber = (TextView) findViewById(R.id.tvStopsNumber);
		tvStopsDurationHours = (TextView) findViewById(R.id.tvStopsDurationHours);
		tvStopsDurationH = (TextView) findViewById(R.id.tvStopsDurationH);
		tvStopsDurationMinutes = (TextView) findViewById(R.id.tvStopsDurationMinutes);
		tvStopsDistance = (TextView) findViewById(R.id.tvStopsDistance);
		tvStopsDistanceKm = (TextView) findViewById(R.id.tvStopsDistanceKm);
		tvStopsLanguage = (TextView) findViewById(R.id.tvStopsLanguage);
		ivStopsHasAudio = (ImageView) findViewById(R.id.ivStopsHasAudio);
		ivDownArrow = (ImageView) findViewById(R.id.ivDownArrow);
		tvMoreFromAuthor = (TextView) findViewById(R.id.tvMoreFromAuthor);
		ivStopsDistanceSeparator = (ImageView) findViewById(R.id.ivStopsDistanceSeparator);
		customMapContainer = (LinearLayout) findViewById(R.id.customMapContainer);
		rlDistance = (RelativeLayout) findViewById(R.id.rlDistance);
		
		mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
		tvShowQRCode = (TextView) findViewById(R.id.tvShowQRCode);
		rlGameType = (RelativeLayout) findViewById(R.id.rlGameType);
		tvGameTypeLabel = (TextView) findViewById(R.id.tvGameTypeLabel);
		tvGameTypeDescription = (TextView) findViewById(R.id.tvGameTypeDescription);

		tvCustomMaps = (TextView) findViewById(R.id.tvCustomMaps);
		ivCustomMap = (ImageView) findViewById(R.id.ivCustomMap);

		tvCustomMaps.setTypeface(getRoundedTypeface());

		tvCityCountry.setTypeface(getRoundedTypeface());
		tvTourName.setTypeface(getRoundedTypeface());
		tvPrice.setTypeface(getRoundedTypeface());

		tvStopsNumber.setTypeface(getRoundedTypeface());
		tvStopsDurationHours.setTypeface(getRoundedTypeface());
		tvStopsDurationH.setTypeface(getRoundedTypeface());
		tvStopsDurationMinutes.setTypeface(getRoundedTypeface());
		tvStopsDistance.setTypeface(getRoundedTypeface());
		tvStopsDistanceKm.setTypeface(getRoundedTypeface());
		tvStopsLanguage.setTypeface(getRoundedTypeface());
		tvMoreFromAuthor.setTypeface(getRoundedTypeface());

		tvDescriptionLabel = (TextView) findViewById(R.id.tvDescriptionLabel);
		tvDescription = (TextView) findViewById(R.id.tvDescription);

		tvDescriptionLabel.setTypeface(getRoundedTypeface());
		tvDescription.setTypeface(getArialTypeface());

		ivTourAuthorThumbnail = (ImageView) findViewById(R.id.ivTourAuthorThumbnail);
		tvTourAuthorLabel = (TextView) findViewById(R.id.tvTourAuthorLabel);
		tvTourAuthor = (TextView) findViewById(R.id.tvTourAuthor);
		tvAuthorShortDescription = (TextView) findViewById(R.id.tvAuthorShortDescription);
		tvAuthorCategoryTitle = (TextView) findViewById(R.id.tvAuthorCategoryTitle);
		tvAuthorDescription = (TextView) findViewById(R.id.tvAuthorDescription);
		

		tvTourAuthorLabel.setTypeface(getRoundedTypeface());
		tvTourAuthor.setTypeface(getRoundedTypeface());
		tvAuthorShortDescription.setTypeface(getRoundedTypeface());
		tvAuthorCategoryTitle.setTypeface(getRoundedTypeface());
		tvAuthorDescription.setTypeface(getArialTypeface());
		
		galleryStops = (HorizontalListView) findViewById(R.id.galleryStops);
		gestureDetector = new GestureDetector(TourInfo.this, new MyGestureDetector());
		// On a move inside the horizontal stop gallery, stops the vertical scroll view from
		// stealing the drag. Returning false leaves the event to the gallery itself.
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if(svTourInfo != null)
					svTourInfo.requestDisallowInterceptTouchEvent(true);
				}
				return false;
		    }
		};
		
		
		galleryStops.setOnTouchListener(gestureListener);
		
		tourImagesCreditsLink = (TourImagesCreditsLink) findViewById(R.id.tvTourImagesCredits);
		
		tvStopsLabel = (TextView) findViewById(R.id.tvStopsLabel);
		tvStopsLabel.setTypeface(getRoundedTypeface());

		tvTourMapLabel = (TextView) findViewById(R.id.tvTourMapLabel);
		tvTourMapLabel.setTypeface(getRoundedTypeface());

		mTourReviewsSection = (TourReviewsSection) findViewById(R.id.iTourReviews);

		// Creates the map without resuming it; onResume calls this again with true to forward the
		// resume.
		setupMapIfNeeded(false);
	}
	
	  // Gesture listener that recognises horizontal flings and blocks the parent scroll view from
	  // intercepting them.
	  class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            try {
	                // Flings that drift more than 250 px vertically are not treated as swipes. A
	                // horizontal travel over 120 px at more than 200 px/s in either direction
	                // disallows interception. It returns false in every path, so the event is
	                // never consumed, and any exception is ignored.
	                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                    return false;
	                // right to left swipe
	                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	svTourInfo.requestDisallowInterceptTouchEvent(true);
	                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	svTourInfo.requestDisallowInterceptTouchEvent(true);
	                }
	            } catch (Exception e) {
	            }
	            return false;
	        }
	}
	// Inflates a fresh map container into mapLayout only when mapView is null, which is the case
	// on first setup and after onPause nulled it. resume forwards the lifecycle resume to the
	// MapView.
	private void setupMapIfNeeded(final boolean resume) {
		if (mapView == null) {
			View vi = inflater.inflate(
					R.layout.map_fragment_container, null);
			
			mapView = (MapView) vi.findViewById(R.id.mapView);
			mapContainer = (MapContainer) vi.findViewById(R.id.mapContainer);

			mapLayout.addView(vi);
			
			mapView.onCreate(savedInstanceState);
			mMap = mapView.getMap();
			
			// A new map instance may report map interaction again.
			playWithMapAlreadyNotified = false;
			
			// Starting camera at a fixed point and zoom 17, replaced once showMarkers fits the
			// stops.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.0,
					2.0), 17.0f));
			mMap.getUiSettings().setZoomControlsEnabled(false);


			// After a pause the API tour is already loaded, so its route and markers are redrawn
			// here; custom tours keep their map hidden.
			if (tourFromApi != null && !tourFromApi.isIsCustom()) {
				// The Handler belongs to the calling thread, so the background thread only posts,
				// and the drawing itself runs on that thread's queue.
				Handler h = new Handler();
				new Thread(new Runnable() {
					public void run() {
						h.post(new Runnable() {
							public void run() {
								if (tourFromApi
										.getOnlyUnlockedWaypointsTansientList()
										.size() > 0)
									showRoute(tourFromApi);

								if (tourFromApi
										.getOnlyUnlockedStopTransientList()
										.size() > 0)
									showMarkers(tourFromApi);
							}
						});
					}
				}).start();
			}
		}

		// Only the onResume call passes true; the first setup from init leaves the map unresumed.
		if (resume) {
			mapView.onResume();
		}
	}

	
	// Splits the tour's flat waypoint list into one segment per stop. Each stop takes waypoints,
	// starting where the previous stop stopped, up to and including the first waypoint whose link
	// ID equals the stop ID. For example, waypoints with link IDs 0,5,0,7 and stops 5 and 7 give
	// stop 5 the first two and stop 7 the last two.
	private void calculateUnlockedWayPoints(Tour t) {
		List<Waypoint> allWayPoints = t.getAllWaypointTransientList();
		List<Stop> stopTransientList = t.getStopTransientList();
		int waypointIndex = 0;

		boolean next = false;
		for (Stop itemStop : stopTransientList) {
			List<Waypoint> wayPointsByStop = new ArrayList<Waypoint>();
			// waypointIndex carries over between stops, so no waypoint is assigned twice. If a
			// stop never finds its link ID, it takes all remaining waypoints and later stops get
			// empty lists.
			for (int i = waypointIndex; i < allWayPoints.size(); i++) {
				if (!next) {
					Waypoint item = allWayPoints.get(i);
					wayPointsByStop.add(item);
					if (item.getLinkID() == itemStop.getStopID())
						next = true;
					waypointIndex++;
				} else
					break;
			}
			// Reset so the next stop starts collecting again.
			next = false;
			itemStop.setWaypointTransientList(wayPointsByStop);
		}
	}

	// Draws the API tour's unlocked route and stop markers through a post to the Handler's thread.
	// The size guards keep showMarkers from building bounds out of its sentinel values when there
	// are no stops.
	private void addRoutesAndStops() {
		Handler h = new Handler();
		new Thread(new Runnable() {
			public void run() {
				h.post(new Runnable() {
					public void run() {
						if (tourFromApi.getOnlyUnlockedWaypointsTansientList()
								.size() > 0)
							showRoute(tourFromApi);

						if (tourFromApi.getOnlyUnlockedStopTransientList()
								.size() > 0)
							showMarkers(tourFromApi);
					}
				});
			}
		}).start();
	}

	private TextView tvDescription;

	// Fills the screen from a tour. bindHeader controls the text, rating, author, bookmark, price
	// and reviews. bindStopsAndRoute controls the stop gallery. The image-credits link and the
	// custom-map section are bound on every call.
	private void bindViewItems(final Tour tour, final boolean bindHeader, boolean bindStopsAndRoute) {
		AnalyticsHelper.getInstance().openTourInfo(tour);

		// The price comes from the tour's cached listing, then from the store inventory, and
		// otherwise from an async query. The async query caches the result on the tour and
		// refreshes the button when it succeeds.
		if (tour.isPaying()) {
			if (tour.getSkuDetail() != null)
				skuDetails = tour.getSkuDetail();
			else if(StoreQueue.getInstance().getInventory() != null && StoreQueue.getInstance().getInventory().hasDetails(tour.getProductIdentifier())){
				skuDetails = StoreQueue.getInstance().getInventory().getSkuDetails(tour.getProductIdentifier());
			}else
			StoreQueue.getInstance().querySkuDetailsAsync(tour.getProductIdentifier(), new IabHelper.QueryInventoryFinishedListener() {
				
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					if(result.isSuccess()){
						skuDetails = inv.getSkuDetails(tour.getProductIdentifier());
						tour.setSkuDetail(skuDetails);
						updatePriceBotton(tour);
					}
				}
			});

			// The field may also still hold a listing found by an earlier bind, which is copied
			// onto this tour.
			if (skuDetails != null)
				tour.setSkuDetail(skuDetails);
		}

		// The header is bound from the stored tour in onCreate. It is bound again from the API
		// tour only when no local copy exists or the API version is newer.
		if (bindHeader) {
			if (tourFromDataBase != null
					&& (tourFromDataBase.isIsBookmarked() || tourFromDataBase
							.isIsAddedToBookmarks())) {
				ibRightButton
						.setImageResource(R.drawable.common_icons_favorite_orange);
			} else {
				ibRightButton
						.setImageResource(R.drawable.common_icons_favorite_gray);
			}
			ibRightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The stored tour is re-read on each click, so the toggle follows the current
					// bookmark state rather than the one at bind time.
					tourFromDataBase = DatabaseManager.getInstance()
							.getTourByInternalTourID(InternalTourID);
					if (tourFromDataBase != null
							&& (tourFromDataBase.isIsBookmarked() || tourFromDataBase
									.isIsAddedToBookmarks())) {
						ibRightButton
								.setImageResource(R.drawable.common_icons_favorite_gray);
						TourHelper.getInstance().removeFromFavorits(tour);

					} else {
						ibRightButton
								.setImageResource(R.drawable.common_icons_favorite_orange);
						Toast.makeText(getApplicationContext(),
								R.string.added_to_favorits, Toast.LENGTH_SHORT)
								.show();
						AnalyticsHelper.getInstance().addBookmarkTour(tour);
						TourHelper.getInstance().addToFavorits(tour);
					}
				}
			});

			// The boolean resource hides the bookmark button entirely for fixed-user builds.
			if (getResources().getBoolean(R.bool.fixedUser)) {
				ibRightButton.setVisibility(View.INVISIBLE);
			}

			tvCityCountry.setText(tour.getCity() + ", " + tour.getCountry());
			tvTourName.setText(tour.getName());
			setRating(tour.getAverageRating());
			tvDescription.setText(tour.getPresentation());

			tvStopsNumber.setText(tour.getNumberOfStops() + "");
			tvStopsDurationHours.setText(tour.getDuationH());
			tvStopsDurationMinutes.setText(tour.getDuationM());

			tvStopsLanguage.setText(tour.getLanguageID().toUpperCase());
			// A distance of zero hides both the distance cell and its separator instead of showing
			// 0.
			if (tour.getDistance() == 0) {
				ivStopsDistanceSeparator.setVisibility(View.GONE);
				rlDistance.setVisibility(View.GONE);
			} else {
				tvStopsDistance.setText(tour.getDistanceString());
			}

			// A null, blank or literal "null" photo string shows the missing-author image;
			// otherwise a round thumbnail loads with a placeholder.
			if ((tour.getAuthorPhoto() != null)
					&& (!tour.getAuthorPhoto().equals("null"))
					&& (!tour.getAuthorPhoto().trim().isEmpty())) {
				ImageLoader
						.getInstance()
						.displayImagePeltevio(
								tour.getAuthorPhoto(),
								ivTourAuthorThumbnail,
								new ImageLoader.ImageLoaderOption()
										.palceHolderRes(
												R.drawable.common_thumbnail_author_loading_152)
										.round(true).ownerId(TOUR_INFO_OWNER_ID));
			} else {
				ivTourAuthorThumbnail
						.setImageResource(R.drawable.common_thumbnail_author_missing_152);
			}

			if (!tour.isGame()) {
				rlGameType.setVisibility(View.GONE);
			} else {
				rlGameType.setVisibility(View.VISIBLE);
				tvGameTypeLabel.setText(tour.getGameType(this));
				// Any game type other than the two named strings, including null, shows the quiz
				// description.
				if ("MysteryWord".equals(tour.getGameTypes())) {
					tvGameTypeDescription
							.setText(R.string.GameTypeDescriptionMysteryWord);
				} else if ("TreasureHunt".equals(tour.getGameTypes())) {
					tvGameTypeDescription
							.setText(R.string.GameTypeDescriptionTreasureHunt);
				} else {
					tvGameTypeDescription
							.setText(R.string.GameTypeDescriptionQuizz);
				}
			}

			ImageLoader.getInstance().displayCover(tour.getEncryptTourID(), ivTourCover,
					new ImageLoader.ImageLoaderOption().ownerId(TOUR_INFO_OWNER_ID));

			tvTourAuthor.setText(tour.getAuthorDisplayName());
			tvAuthorShortDescription.setText(tour
					.getAuthorShortDescription());
			// The category colour is applied only when present; Color.parseColor expects a form
			// such as "#RRGGBB".
			if(!StringUtils.isEmpty(tour.getAuthorCategoryColor())){
				tvAuthorShortDescription.setTextColor(Color.parseColor(tour
						.getAuthorCategoryColor()));
			}
			tvAuthorDescription.setText(tour.getAuthorDescription());
			tvAuthorCategoryTitle.setText(tour.getAuthorCategoryTitle().toUpperCase());

	
			// Eight radii give x and y of all four corners, here 5 px each. Without a category
			// colour the shape keeps its paint's default colour.
			float radius = 5;
			RoundRectShape rect = new RoundRectShape(new float[] { radius, radius,
					radius, radius, radius, radius, radius, radius }, null, null);
			ShapeDrawable bg = new ShapeDrawable(rect);
			if(!StringUtils.isEmpty(tour.getAuthorCategoryColor())){
				bg.getPaint().setColor(Color.parseColor(tour.getAuthorCategoryColor()));
			}
			tvAuthorCategoryTitle.setBackgroundDrawable(bg);

			ivStopsHasAudio
					.setVisibility(tour.isContainsAudio() ? View.VISIBLE
							: View.GONE);
			ivDownArrow.setVisibility(tour.isIsMultiLang() ? View.VISIBLE
					: View.GONE);
			
			
			// Opens the search screen filtered to this tour's other languages; the arrow is only
			// visible for multi-language tours.
			ivDownArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),SearchTour.class);
					// The tour ID is sent as a decimal string, for example 1234 becomes "1234".
					String tourId = String.format("%d",tour.getTourID());
					intent.putExtra("InternalTourID", tour.getInternalTourID());
					intent.putExtra("TourID", tourId);
					intent.putExtra("TourLang", tour.getLanguageID());
					AnalyticsHelper.getInstance().searchByLanguage(tourId, tour.getLanguageID());
					startActivity(intent);					
				}
			});
			
			tvMoreFromAuthor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),SearchTour.class);
					intent.putExtra("AuthorID", tour.getAuthorID());			
					AnalyticsHelper.getInstance().searchByAuthor(tour.getAuthorDisplayName());
					startActivity(intent);		
				}
			});
			
			updatePriceBotton(tour);
			
			// The QR screen needs a user ID and email. A stored user is used directly; otherwise
			// the sign-in flow runs first and launches the screen from its callback.
			tvShowQRCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					SigningHelper.OnSignedInListener listener = new SigningHelper.OnSignedInListener() {
						
						@Override
						public void onSignedIn(String userId, String email) {
							Intent intent = new Intent(getApplicationContext(),
									ShowQRCodeActivity.class);
							intent.putExtra("internalTourID",
									tour.getInternalTourID());	
							intent.putExtra("userId", userId);
							intent.putExtra("email", email);
							
							startActivityForResult(intent, 0);							
						}
					};
					
					User user = DatabaseManager.getInstance().getUser();
					if(user == null){
						SigningHelper.getInstance().signIn(listener);
					} else {
						listener.onSignedIn(user.getUserId(), user.getEmail());
					}
				}
			});

			/**
			 * Reviews
			 */
			mTourReviewsSection.configureAndLoadReviews(
					tour.getInternalTourID(), tour);
		}

		tourImagesCreditsLink.configure(tour, TourImagesCreditsLink.From.TOUR_INFO);

		// Custom tours replace the Google map with a count of included maps. Both the text and the
		// image open TourInfoCustomMaps with the whole Tour as an extra.
		if (tour.isIsCustom()){
			
			mapLayout.setVisibility(View.GONE);
			// The count is passed twice: once to pick the plural form and once as the format
			// argument.
			tvCustomMaps.setText(getResources().getQuantityString(R.plurals.tourinfo_custom_maps_included, tour.getCustomMapTransientList().size(),tour.getCustomMapTransientList().size()));
			ivCustomMap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), TourInfoCustomMaps.class);
					i.putExtra("TOUR_ID_EXTRA", tour);	
					startActivity(i);
				}
			});
			
			tvCustomMaps.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), TourInfoCustomMaps.class);
					i.putExtra("TOUR_ID_EXTRA", tour);	
					startActivity(i);
				}
			});
		}
		else
			customMapContainer.setVisibility(View.GONE);
		
		
		
		// The stop gallery is only bound from API data, because onCreate passes false for the
		// stored tour.
		if (bindStopsAndRoute) {
			adapter = new StopAdapter(this,
					tour.getOnlyUnlockedStopTransientList(), getRoundedTypeface(), TOUR_INFO_OWNER_ID);
			galleryStops.setAdapter(adapter);
		}
	}
	
	  // Modal dialog on the parent activity with only a cancel button; a resource ID of 0 omits
	  // the title or the message.
	  private void showMessage(int title,int message) {

          AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

          if (title != 0)
	          builder.setTitle(title);
	
	      if (message != 0)
	      	  builder.setMessage(message);
          builder.setNegativeButton(android.R.string.cancel,
                  new DialogInterface.OnClickListener() {

                      @Override
                      public void onClick(DialogInterface dialog,
                                          int which) {
                          dialog.dismiss();
                      }
                  });
          
          AlertDialog alert = builder.create();
          alert.show();
  }
	 
	// Default mode for a new download or purchase.
	private void setupPriceButtonAction(final Tour tour){
		setupPriceButtonAction(tour, "buy");
	}
	// Installs the price-button click handler. mode "update" makes the second tap request an
	// update instead of a new download.
	private void setupPriceButtonAction(final Tour tour,final String mode){

		// Every re-install of the handler restarts the two-tap sequence.
		firstClick = true;
		tvPrice.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// Tours in a pass or already bought skip the relabel step and act on the first
				// tap. Otherwise the label becomes update, buy (price known and not in pass or
				// cloud) or download.
				if(firstClick && !tour.isInPass() && !StoreQueue.getInstance().hasPurchase(tour.getProductIdentifier())){
					tvPrice.setText(mode == "update" ? R.string.tourinfo_price_update : skuDetails != null && !tour.isInPass() && !tour.isInCloud() ? R.string.tourinfo_price_buy : R.string.tourinfo_price_download );
					firstClick = false;
				}else{
					// The second tap needs a signed-in user unless the tour allows anonymous
					// download; in that case, or when a user is stored, the listener runs with
					// empty credentials.
					InternetConnectivityHelper.init();
					SigningHelper.OnSignedInListener listener = new SigningHelper.OnSignedInListener() {
						
						@Override
						public void onSignedIn(String userId, String email) {
							User currentUser = DatabaseManager.getInstance().getUser();
							
							// The store path is taken for paying tours not covered by cloud or
							// pass whose author is not the current user. Everything else is
							// downloaded directly.
							if (tour.isPaying() && !tour.isInCloud() && !tour.isInPass() && tour.getAuthorID() != currentUser.getUserId()) {
								// Without in-app billing or a known listing, the purchase cannot
								// start, and the product-not-found dialog is shown.
								if (StoreQueue.getInstance().IsInAppAvailable && skuDetails != null){	
									// An unbought product starts the store purchase flow first; an
									// already-bought product goes straight to the download.
									if (!StoreQueue.getInstance().hasPurchase(skuDetails.getSku())) {
										StoreQueue.getInstance().launchPurchaseFlow(skuDetails.getSku(), new IabHelper.OnIabPurchaseFinishedListener() {
											
											@Override
											public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
												// On a failed purchase nothing changes and the
												// button keeps its label. On success the purchase is
												// recorded before the download is scheduled with the
												// user's mobile-data choice.
												if (!result.isFailure()) {
													
													StoreQueue.getInstance().addPurchase(purchase);
													
													InternetConnectivityHelper.getInstance().checkConnectivity(TourInfo.this, new InternetConnectivityHelper.OnConnectivityChecked() {
														
														@Override
														public void onConnectivityChecked(boolean continuWithMobile) {
															DownloadManager.getInstance().addTourAndScheduleDownload(tour, continuWithMobile);
														}
													});
													
													Toast.makeText(getApplicationContext(),getString(R.string.added_to_download),Toast.LENGTH_SHORT).show();
													
													tvPrice.setText(R.string.tourinfo_price_downloading);
													tvPrice.setBackgroundResource(R.drawable.common_button_price_gray);
												}
											}
										});
										
									}else{
										
										// Both direct download paths end like a successful
										// purchase: scheduled download, toast and a gray
										// "downloading" button.
										InternetConnectivityHelper.getInstance().checkConnectivity(getParent(), new InternetConnectivityHelper.OnConnectivityChecked() {
											
											@Override
											public void onConnectivityChecked(boolean continuWithMobile) {
												DownloadManager.getInstance().addTourAndScheduleDownload(tour, continuWithMobile);
											}
										});
										Toast.makeText(getApplicationContext(),getString(R.string.added_to_download),Toast.LENGTH_SHORT).show();
										tvPrice.setText(R.string.tourinfo_price_downloading);
										tvPrice.setBackgroundResource(R.drawable.common_button_price_gray);
									}
										
								} else {		
									showMessage(R.string.tourinfo_product_not_found_title, R.string.tourinfo_product_not_found_message);
								}
								
							} else {
								// Clears the product identifier and saves the tour before the free
								// download or update.
								tour.setProductIdentifier("");
								DatabaseManager.getInstance().updateTour(tour);
								
								// An update goes to requestUpdate and shows no toast; a new
								// download first asks about mobile data.
								if(mode == "update"){
									DownloadManager.getInstance().requestUpdate(tour.getInternalTourID());
								}else{									
									InternetConnectivityHelper.getInstance().checkConnectivity(getParent(), new InternetConnectivityHelper.OnConnectivityChecked() {
										
										@Override
										public void onConnectivityChecked(boolean continuWithMobile) {
											DownloadManager.getInstance().addTourAndScheduleDownload(tour, continuWithMobile);
										}
									});
									Toast.makeText(getApplicationContext(),getString(R.string.added_to_download),Toast.LENGTH_SHORT).show();
								}
								tvPrice.setText(R.string.tourinfo_price_downloading);
								tvPrice.setBackgroundResource(R.drawable.common_button_price_gray);
							}
						}
					};
					
					
					User user = DatabaseManager.getInstance().getUser();
					if(user == null && !tour.isAnonymousDownload()){
						SigningHelper.getInstance().signIn(listener);
					} else {
						listener.onSignedIn("", "");
					}
				}
			}
		});
	

	}
	
	// Derives the button state from the download manager. The checks run in order: update
	// available and installed, installed, being removed, downloading, and otherwise available. The
	// QR link is visible in every state except available.
	private void updatePriceBotton(final Tour tour) {

		if (tour != null) {
			tvPrice.setVisibility(View.VISIBLE);
			long internalTourId = tour.getInternalTourID();
			firstClick = true;

			// Only this branch re-arms the handler in update mode; the installed, removing and
			// downloading states install no new handler here.
			if (isUpdateAvailable
					&& DownloadManager.getInstance().isDownloadComplete(
							internalTourId)) {
				tvPrice.setBackgroundResource(R.drawable.common_button_price_blue);
				tvPrice.setText(R.string.my_tours_update_available);
				setupPriceButtonAction(tour,"update");
				tvShowQRCode.setVisibility(View.VISIBLE);
			} else if (DownloadManager.getInstance().isDownloadComplete(
					internalTourId)) {
				tvPrice.setText(R.string.tourinfo_price_downloaded);
				tvPrice.setBackgroundResource(R.drawable.common_button_price_gray);
				tvShowQRCode.setVisibility(View.VISIBLE);
			} else if (DownloadManager.getInstance().isDeleting(internalTourId)) {
				tvPrice.setText(R.string.tourinfo_price_unintsalling);
				tvPrice.setBackgroundResource(R.drawable.common_button_price_gray);
				tvShowQRCode.setVisibility(View.VISIBLE);
				
			} else if (DownloadManager.getInstance().isTourDownloadingNotComplete(internalTourId)) {
				tvPrice.setText(R.string.tourinfo_price_downloading);
				tvPrice.setBackgroundResource(R.drawable.common_button_price_gray);
				tvShowQRCode.setVisibility(View.VISIBLE);
				
			} else {
				// Tours already owned through pass, cloud or purchase show "install". The rest
				// show the store price, "free", or nothing while a paying tour's price is still
				// unknown.
				if(tour.isInPass() || tour.isInCloud() || StoreQueue.getInstance().hasPurchase(tour.getProductIdentifier())){
					tvPrice.setText(R.string.tourinfo_price_install);
					firstClick = false;
				}else{
					if(skuDetails != null){
						tvPrice.setText(skuDetails.getPrice());
					}else {
						// Hidden until the async SKU query in bindViewItems succeeds and calls
						// updatePriceBotton again.
						if(tour.isPaying()){
							tvPrice.setVisibility(View.INVISIBLE);
						}else{
							tvPrice.setText(R.string.tourinfo_price_free);						
						}
					}
				}
				tvPrice.setBackgroundResource(R.drawable.common_button_price_green);
				setupPriceButtonAction(tour);
				tvShowQRCode.setVisibility(View.INVISIBLE);
				
			}
		}

	}

	// Draws the unlocked waypoints as a single polyline in list order.
	private void showRoute(Tour tour) {
		PolylineOptions options = new PolylineOptions();

		for (Waypoint waypoint : tour.getOnlyUnlockedWaypointsTansientList()) {
			options.add(new LatLng(waypoint.getLatitude(), waypoint
					.getLongitude()));
		}

		// Width in pixels; the z-index of 10 places the route above overlays with a lower z-index.
		options.width(10);
		options.zIndex(10);
		options.color(getResources().getColor(R.color.tour_map_route));

		mMap.addPolyline(options);
	}

	// Places a numbered marker for each unlocked stop and moves the camera to fit them, unless a
	// position was saved before a pause.
	private void showMarkers(Tour tour) {
		// Sentinels outside any valid coordinate range. The first stop seeds the southwest corner,
		// and the min and max checks then widen the box. For example, stops at (41.38, 2.17) and
		// (41.40, 2.15) give southwest (41.38, 2.15) and northeast (41.40, 2.17).
		double northeastLatitude = -1000;
		double southwestLatitude = 1000;
		double northeastLongitude = -1000;
		double southwestLongitude = 1000;

		// Iterates from the last stop to the first.
		for (int i = tour.getOnlyUnlockedStopTransientList().size() - 1; i >= 0; i--) {
			Stop stop = tour.getOnlyUnlockedStopTransientList().get(i);
			// The marker bitmap shows the stop's order number and is anchored at its bottom
			// centre, so the pin tip sits on the coordinate.
			mMap.addMarker(new MarkerOptions()
					.position(
							new LatLng(stop.getLatitude(), stop.getLongitude()))
					.icon(BitmapDescriptorFactory.fromBitmap(ImageLoader.getInstance().createNumberedMarkerBtimap(
							false, stop.getStopOrder(), getResources(),getRoundedTypeface(),TOUR_INFO_OWNER_ID)))
					.anchor(0.5f, 1f));

			if (southwestLatitude == 1000)
				southwestLatitude = stop.getLatitude();
			if (southwestLongitude == 1000)
				southwestLongitude = stop.getLongitude();
			if (stop.getLatitude() > northeastLatitude) {
				northeastLatitude = stop.getLatitude();
			}
			if (stop.getLatitude() < southwestLatitude) {
				southwestLatitude = stop.getLatitude();
			}
			if (stop.getLongitude() > northeastLongitude) {
				northeastLongitude = stop.getLongitude();
			}
			if (stop.getLongitude() < southwestLongitude) {
				southwestLongitude = stop.getLongitude();
			}
		}

		// Fits the bounds with 30 px padding; a saved position from before a pause takes
		// precedence.
		if (lastCameraPosition == null) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
					new LatLngBounds(new LatLng(southwestLatitude,
							southwestLongitude), new LatLng(northeastLatitude,
							northeastLongitude)), 30));
		} else {
			mMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(lastCameraPosition));
		}

		// Baseline for onCameraChange, taken after the camera move and before the listener is
		// registered.
		initCameraPosition = mMap.getCameraPosition();
		mMap.setOnCameraChangeListener(this);
	}

	// Lights half-stars while rating > i/2 and grays every half from the first failure on. For
	// 3.2, halves 0 to 6 pass (3.2 > 3.0), and half 7 fails (3.2 > 3.5 is false), so three and a
	// half stars light up. A rating of 0 lights none; a rating of 5 lights all ten.
	private void setRating(double rating) {
		boolean test = true;

		// Once test is false, the lit branch is skipped for the remaining halves.
		for (int i = 0; i < 10; i++) {
			if (test) {
				if (rating > (i / (double) 2)) {
					if (i % 2 == 0)
						ivStars[i]
								.setImageResource(R.drawable.common_icons_star_orange_left_small);
					else
						ivStars[i]
								.setImageResource(R.drawable.common_icons_star_orange_right_small);
				} else
					test = false;
			}
			if (!test) {
				if (i % 2 == 0)
					ivStars[i]
							.setImageResource(R.drawable.common_icons_star_gray_left_small);
				else
					ivStars[i]
							.setImageResource(R.drawable.common_icons_star_gray_right_small);
			}
		}
	}

	// Called with the API tour; the merging and binding run as a post on the Handler's thread.
	@Override
	public void OnResultReady(Tour tour) {
		// The Handler is bound to the thread that calls OnResultReady.
		Handler h = new Handler();
		tourFromApi = tour;

		new Thread(new Runnable() {

			public void run() {
				h.post(new Runnable() {
					public void run() {
						calculateUnlockedWayPoints(tourFromApi);

						// The API tour takes the cloud flag from the stored copy, and the stored
						// copy takes the anonymous-download flag from the API tour.
						if (tourFromDataBase != null) {
							tourFromApi.setInCloud(tourFromDataBase.isInCloud());
							tourFromDataBase.setAnonymousDownload(tourFromApi.isAnonymousDownload());
						}
						// Stops are always bound from API data. The header is rebound only when
						// the API version is newer or no stored copy exists.
						onTourReady(tourFromApi,
								tourFromDataBase == null
										|| tourFromApi.getVersion() > tourFromDataBase
												.getVersion(), true);

						// No map exists between onPause and onResume; setupMapIfNeeded draws the
						// route and markers when the map is rebuilt.
						if (mapView != null && !tourFromApi.isIsCustom()) {
							addRoutesAndStops();
						}
					}
				});
			}

		}).start();
	}

	// Hides the loading spinner before binding; the spinner is also dismissed when only the stored
	// copy was found.
	private void onTourReady(Tour tour, boolean bindHeader, boolean bindStopsAndRootes) {
		showLoadingDialog(false);
		bindViewItems(tour, bindHeader, bindStopsAndRootes);
	}

	
	// Map state is not kept across a pause: the camera is saved, and the map is cleared, removed
	// and destroyed.
	@Override
	protected void onPause() {
		super.onPause();

		
		// Read before clearing so that showMarkers can restore this view after the rebuild.
		lastCameraPosition = mMap.getCameraPosition();
		mMap.clear();
		mapLayout.removeAllViews();
		if (mapView != null) {
			mapView.onPause();
			mapView.onDestroy();
		}
		// A null mapView makes setupMapIfNeeded rebuild the map on the next resume.
		mapView = null;
		// These listeners are added again in onResume.
		DownloadManager.getInstance().removeOnDownloadFinished(this);
		ConnectivityHelper.getInstance().removeListener(this);
	}
	
	// Releases this instance's cached images, map and adapter data, then requests garbage
	// collection.
	@Override
	protected void onDestroy() {

		ConnectivityHelper.getInstance().removeListener(this);
		// Removes only images tagged with this instance's owner ID.
		ImageLoader.getInstance().clearCacheByOwnerId(TOUR_INFO_OWNER_ID);
		
		mMap.clear();
		mapLayout.removeAllViews();
		mapView = null;
		
		if(adapter != null)
			adapter.notifyDataSetInvalidated();
		
		Runtime.getRuntime().gc();
		System.gc();
		super.onDestroy();
	}
	
	// Re-registers listeners, refreshes the price state that downloads may have changed while
	// paused, and rebuilds the map.
	@Override
	protected void onResume() {
		super.onResume();

		// Pairs with the removals in onPause.
		ConnectivityHelper.getInstance().addListener(this);
		DownloadManager.getInstance().addOnDownloadFinished(this);
		
		// The API tour is preferred over the stored copy when both exist.
		if (tourFromApi != null) {
			updatePriceBotton(tourFromApi);
		} else if (tourFromDataBase != null) {
			updatePriceBotton(tourFromDataBase);	
		}
		
		// Creates a new map, because onPause nulled mapView, and forwards onResume to it.
		setupMapIfNeeded(true);
	}

	
	// Requests garbage collection and passes the low-memory signal on to the map view if one
	// exists.
	@Override
	public void onLowMemory() {
		Log.d("TourInfo","onLowMemory():: gc()");
		Runtime.getRuntime().gc();
		System.gc();
		
		if(mapView != null)
			mapView.onLowMemory();
		super.onLowMemory();
	}


	// When connected, requests the tour from the API if it has not arrived yet. When disconnected,
	// shows a toast.
	@Override
	public void OnConnectivityChangeListened(boolean isConnected) {
		if (isConnected) {
			// Once OnResultReady has stored the API tour, later connectivity changes fetch
			// nothing.
			if (tourFromApi == null) {
				TourDetail api = new TourDetail(this, this);
				api.get(InternalTourID);
				// A new fetch discards the saved camera, so the markers from the new data get a
				// fitted view.
				lastCameraPosition = null;
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.toast_check_connection, Toast.LENGTH_LONG).show();
		}
	}


	// On an API error the spinner closes, and the screen keeps whatever the stored copy already
	// bound.
	@Override
	public void ExceptionCaught(APIException exception) {
		showLoadingDialog(false);
	}

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_tour_info);
	}

	// Sends the map-interaction analytics event once the camera differs from the post-marker
	// position; playWithMapAlreadyNotified limits it to once per map instance.
	@Override
	public void onCameraChange(CameraPosition newCameraPosition) {
		// A null baseline means the markers are not placed yet, so early camera moves are ignored.
		if(initCameraPosition != null && !newCameraPosition.equals(initCameraPosition) && !playWithMapAlreadyNotified){
			playWithMapAlreadyNotified = true;
			AnalyticsHelper.getInstance().playWithMap(tourFromApi);
		}
	}

	// Download events for other tours are ignored.
	@Override
	public void onDownloadFinished(Tour tour) {
		if (internalTourIDAsLong == tour.getInternalTourID()) {
			updatePriceBotton(tour);
		}
	}
	
	// Expands the author description to 100 lines, or collapses it back to 15, on each call.
	public void tvAuthorDescription_onClick(View view){
		if(maxLines == 15){
			tvAuthorDescription.setMaxLines(100);
			maxLines = 100;
		}
		else{
			tvAuthorDescription.setMaxLines(15);		
			maxLines = 15;
		}
	}
}
