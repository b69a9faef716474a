/*
 * Shows the current tour on an embedded Google map, with a marker for each unlocked stop, the
 * unlocked route as a polyline, optional following of the user's location, and buttons that open
 * street view, panorama, cardboard and AR screens for the selected stop. onCreate loads the tour
 * and builds a Panorama API client. onCreateView hands off to init, which wires the map and adds
 * markers and the route through loadAndShowTour. Each stop gets a visible unselected marker and a
 * hidden selected twin, linked by two hash maps; marker clicks swap their visibility, and
 * StopInfoWindowAdapter fills the selected marker's pop-up. When offline, the base map is replaced
 * by a tile overlay from OsmMapTileProvider, which caches tiles on disk.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.panorama.Panorama;
import com.google.android.gms.panorama.PanoramaApi;
import com.peltevio.R;
import com.peltevio.activities.TourCardBoardActivity;
import com.peltevio.activities.TourMapArActivity;
import com.peltevio.activities.TourPanoramaActivity;
import com.peltevio.activities.TourStreetViewActivity;
import com.peltevio.activities.fragments.generic.BaseTourMapFragment;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.models.Waypoint;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.actionbar.ActionBarViewHolder.ActionBarTypeEnum;
import com.peltevio.ui.actionbar.ActionBarViewHolder.CurrentActiveButtonEnum;
import com.peltevio.ui.actionbar.ActionBarViewHolder.GameActionBarTypeEnum;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.ImageLoader.ImageLoaderOption;
import com.peltevio.utilities.ImageLoader.OnImageLoaderFinishedListener;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.ConnectivityUtils;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.MathUtils;
import com.peltevio.utilities.utils.StringUtils;
import com.peltevio.utilities.utils.TourRepository;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The fragment is itself the toggle, camera, marker, map, click, back and API-client listener, so
 * shared handlers such as onClick and onCheckedChanged must check which view raised the event.
 */
@SuppressLint({"ValidFragment","InflateParams"})
public class TourMapFragment extends BaseTourMapFragment implements OnCheckedChangeListener,
		OnCameraChangeListener, OnMarkerClickListener, OnMapClickListener, OnBackPressedListener,OnClickListener, ConnectionCallbacks, OnConnectionFailedListener  {
	// Serves as the log tag and as the image-loader owner id for marker bitmaps, so onDestroy can
	// clear that cache.
	private static final String                 OWBER_ID                       = "TourMapFragment";
	// Second image-loader owner id, given to info-window thumbnail loads and cleared in destroy().
	private static final String					TOUR_MAP_FRAGMENT_OWNERID	   = "TourMapFragmentOwnerId";
	private static final float					LENGTH_OF_THE_EQUATOR 		 = 40075016; // in meters
	// Applied to the route polyline when it is created and again on every camera change.
	private static final float					ROUTE_WIDTH_IN_METERS		 = 20;
	// Bundle key that keeps the out-of-zone warning flag across fragment recreation.
	private static final String     			IS_WARNING_ALREADY_SHOWN       = "isWarningAlreadyShown";

	// Intent extra keys read by the panorama and street view activities started from onClick; the
	// float casts there fix the types those activities receive.
	public static String						FILE_EXTRA = "PanoFile";
	public static String						PITCH_EXTRA = "PanoPitch";
	public static String						HEADING_EXTRA  = "PanoHeading";
	public static String						ZOOM_EXTRA  = "PanoZoom";
	public static String						LAT_EXTRA  = "PanoLat";
	public static String						LNG_EXTRA  = "PanoLng";

	// True only while an image-load callback re-shows the info window; getInfoWindow then returns
	// the already filled view instead of starting another load, which would repeat endlessly.
	boolean   									mRefreshingView               = false;
	boolean   									mIsStreetViewMode              = false;


	private MapView								mapView;
	private GoogleMap							googleMap;
	private ToggleButton 						locationToggleButton;
	private Button								streetViewButton;
	private Button								radarButton;
	private Button								cardBoardButton;
	public Marker								currentMarker;

	// stops markers (normal and selected) stuff
	private StopInfoWindowAdapter				stopInfoWindowAdapter;
	private Tour 								tour;
	// The selected-state marker currently visible, or null when no stop is selected; the street
	// view and cardboard buttons act on its stop.
	private Marker								lastSelectedSelectedMarker;
	// Keyed only by selected-state markers, so looking up an unselected marker returns null.
	private HashMap<Marker, Stop> 				selectedMarkerToStopHashMap;
	// Links each stop's visible unselected marker to its hidden selected twin.
	private HashMap<Marker, Marker>				notSelectedMarkerToSelectedMarkerHashMap;
	private TextView							distanceTextView;
	private AlertDialog		  					alertDialog;

	// toggle button indicate if gps is turned on or off
	private LocationManager			  		  	locationManager;
	// save in class member to avoid gc
	private LocationListener					userLocationListener;
	// Camera target seen at the previous camera change, compared with the new one to detect a user
	// drag.
	private LatLng 								oldCameraPosition;
	// Set just before the app animates the camera and cleared at the next camera change, so that
	// change is not taken for a drag.
	private volatile boolean					appIsChangingCameraPosition;

	// map container
	private LinearLayout 						mapContainer;
	private DisplayMetrics						displayMetrics;
	private LinearLayout						markerPopUpView;
	private TextView 							markerPopUpTitleTextView;
	private TextView 							markerPopUpLocationTextView;
	private ImageView 							markerPopUpThumbnailImageView;

	private ActionBarViewHolder 				actionBarViewHolder;
	private Polyline                            routePolyline;

	// Offline tile overlay on the current map, or null while the normal base map is shown.
	TileOverlay 								tileOverlay = null;
	private byte[]                              emptyTile                      = null;
	// Keeps the out-of-zone dialog to one showing until the location toggle is switched off.
	private boolean 							isWarningAlreadyShown		   = false;


	public static final TourMapFragment newInstance() {
		TourMapFragment fragment = new TourMapFragment();
		return fragment;
	}

	public TourMapFragment() {
		// Built once in the constructor so the same instance can be registered and later removed;
		// it stores each fix in the base class and follows it with a 400 ms camera animation.
		userLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				setLastCapturedLocation(location);
				// Must be set before animateCamera so the resulting onCameraChange does not treat
				// the move as a drag and stop updates.
				appIsChangingCameraPosition = true;
				googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())), 400, null);
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			@Override
			public void onProviderEnabled(String provider) {}
			@Override
			public void onProviderDisabled(String provider) {}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Restored before super.onCreate, so the flag is in place before the view is built.
		if (savedInstanceState != null) {
			isWarningAlreadyShown = savedInstanceState.getBoolean(IS_WARNING_ALREADY_SHOWN);
		}

		tour = TourRepository.getInstance().getCurrentTour();

		super.onCreate(savedInstanceState);
		// Registers this fragment for connection callbacks; connect happens in
		// onStartChildFragment and disconnect in onStop.
		mClient = new GoogleApiClient.Builder(getWithMenuDrawerActivity(), this, this)
				.addApi(Panorama.API)
				.build();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(IS_WARNING_ALREADY_SHOWN, isWarningAlreadyShown);
		super.onSaveInstanceState(outState);
	}

	GoogleApiClient mClient;
	boolean isGoogleApiConnected;
	@Override
	public void onResume() {
		// Runs after init has created the buttons, so the visibilities chosen here replace the
		// ones init set: street view only when online, radar and location toggle only when
		// location is enabled.
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}

		if(!ConnectivityUtils.isOnline(getWithMenuDrawerActivity())){
			streetViewButton.setVisibility(View.GONE);
		}else{
			streetViewButton.setVisibility(View.VISIBLE);
		}
		if(!ConnectivityUtils.isLocationEnable(getWithMenuDrawerActivity())){
			radarButton.setVisibility(View.GONE);
			locationToggleButton.setVisibility(View.GONE);
		}else{
			radarButton.setVisibility(View.VISIBLE);
			locationToggleButton.setVisibility(View.VISIBLE);
		}
		// Re-checks connectivity so a network change during a pause switches between the base map
		// and the offline tile overlay.
		setupMapOverlay();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View foodDrinkView = inflater.inflate(R.layout.fragment_tourpages_tour_map, null);
		// init needs the inflater for the info-window layout and the saved state for
		// MapView.onCreate.
		init(foodDrinkView, inflater, savedInstanceState);
		return foodDrinkView;
	}

	@Override
	public MenuButton specifyMenuItemToHighlight(MenuItemsRepository menuItemsRepository) {
		return menuItemsRepository.TOUR_MAP;
	}

	@Override
	public String specifyActivityTitle() {
		return null;
	}

	// Binds the views, then only when a GoogleMap is available registers listeners, creates the
	// marker maps and pop-up views and adds the tour; otherwise it shows a dialog and leaves the
	// map members null, which the null checks in onDestroy rely on.
	private void init(View view, LayoutInflater inflater, Bundle savedInstanceState){

		locationToggleButton = (ToggleButton)view.findViewById(R.id.activity_tour_map_toggleButton1);
		radarButton = (Button)view.findViewById(R.id.activity_tour_map_radar);
		streetViewButton = (Button)view.findViewById(R.id.activity_tour_map_street_view);
		distanceTextView = (TextView)view.findViewById(R.id.activity_tour_map_textView1);
		cardBoardButton = (Button)view.findViewById(R.id.activity_tour_map_cardboard);
		cardBoardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A HashMap lookup with a null key returns null, so the click does nothing while
				// no stop is selected.
				Stop s = selectedMarkerToStopHashMap.get(lastSelectedSelectedMarker);
				if (s != null) {
					// Panoramas of type "file" are local and open in the cardboard viewer; all
					// others open street view in the external Maps app.
					if (s.getPanoType() != null && s.getPanoType().equals("file")) {
						Intent i = new Intent(getActivity(), TourCardBoardActivity.class);
						i.putExtra("PanoFile", FileUtils.getPanoramaPath(s.getPanoFile()));
						startActivity(i);
					} else {
						String uri = "google.streetview:";
						// Without a pano id the view is placed by coordinates, preferring the pano
						// values and falling back to the stop's when a pano value is exactly 0;
						// for example panoLatitude 0 and latitude 48.5 give "cbll=48.500000,...".
						if (StringUtils.isEmpty(s.getPanoFile())) {
							uri += String.format(
									Locale.ENGLISH,
									"cbll=%f,%f",
									s.getPanoLatitude() == 0 ? s.getLatitude()
											: s.getPanoLatitude(),
									s.getPanoLongitude() == 0 ? s.getLongitude()
											: s.getPanoLongitude());
						} else {
							uri += String.format(Locale.ENGLISH, "panoid=%s",
									s.getPanoFile());
						}
						// Locale.ENGLISH keeps a decimal point in the numbers whatever the device
						// locale; heading 90, zoom 1 and pitch -10 give
						// "&cbp=0,90.000000,0,1.000000,-10.000000".
						uri += String.format(Locale.ENGLISH, "&cbp=0,%f,0,%f,%f",
								s.getPanoHeading(), s.getPanoZoom(),
								s.getPanoPitch());

						// Create a Uri from an intent string. Use the result to create an Intent
						Uri gmmIntentUri = Uri.parse(uri);

						// Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						// Make the Intent explicit by setting the Google Maps package
						mapIntent.setPackage("com.google.android.apps.maps");

						// Attempt to start an activity that can handle the Intent
						startActivity(mapIntent);
					}
				}
			}
		});




		// Kept hidden until onResume or onConnected decides from connectivity.
		streetViewButton.setVisibility(View.INVISIBLE);

		mapView = (MapView)view.findViewById(R.id.activity_tour_map_view);
		// MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause, onDestroy
		// and onLowMemory in the matching callbacks.
		mapView.onCreate(savedInstanceState);

		mapContainer = (LinearLayout)view.findViewById(R.id.activity_tour_map_container);
		MapsInitializer.initialize(getActivity());
		// getMap can return null when the Maps services are unavailable, which selects the dialog
		// branch below.
		googleMap = mapView.getMap();
		// The overlay belonged to the previous view's map.
		tileOverlay = null;
		if (googleMap != null) {
			setupMapOverlay();
			googleMap.setOnCameraChangeListener(this);
			googleMap.setOnMarkerClickListener(this);
			googleMap.setOnMapClickListener(this);
			// googleMap is ready, lets init members
			locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

			selectedMarkerToStopHashMap = new HashMap<Marker, Stop>();
			notSelectedMarkerToSelectedMarkerHashMap = new HashMap<Marker, Marker>();
			stopInfoWindowAdapter = new StopInfoWindowAdapter(selectedMarkerToStopHashMap);
			googleMap.setInfoWindowAdapter(stopInfoWindowAdapter);
			googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Only selected-state markers show an info window, and their snippet holds the
					// 1-based stop order; a snippet of "4" reads tour.getStops().get(3), an index
					// into the full stop list rather than the unlocked one.
					int order = Integer.parseInt(marker.getSnippet());
					Stop stop = tour.getStops().get(order - 1);

					AnalyticsHelper.getInstance().openStopFromMap(stop);

					goToStop(stop.getStopOrder());
				}
			});

			locationToggleButton.setOnCheckedChangeListener(this);

			List<Stop> stops = tour.getStops();
			boolean hasGeolocalizedStops = false;
			// A stop counts as located only when both coordinates are non-zero; the radar button
			// gets its listener only if at least one such stop exists.
			for (Stop s : stops) {
				if (s.getLatitude() != 0 && s.getLongitude() != 0) {
					hasGeolocalizedStops = true;
					break;
				}
			}
			if (hasGeolocalizedStops) {
				radarButton.setOnClickListener(this);
				radarButton.setVisibility(View.VISIBLE);
			} else {
				radarButton.setVisibility(View.GONE);
			}

			streetViewButton.setOnClickListener(this);

			displayMetrics = getResources().getDisplayMetrics();

			// init the infoweindow layout
			markerPopUpView = (LinearLayout)inflater.inflate(R.layout.tour_map_stop_popup_item, null);
			markerPopUpTitleTextView = (TextView)markerPopUpView.findViewById(R.id.tour_map_stop_popup_item_textView1);
			markerPopUpLocationTextView = (TextView)markerPopUpView.findViewById(R.id.tour_map_stop_popup_item_textView2);
			markerPopUpThumbnailImageView = (ImageView)markerPopUpView.findViewById(R.id.tour_map_stop_popup_item_imageView2);

			// Must run after the hash maps and pop-up views above exist, because markers are added
			// and a stop is selected during loading.
			loadAndShowTour();

			actionBarViewHolder = (ActionBarViewHolder) view.findViewById(R.id.actionBarViewHolder);
			// Configured only when a map is available; the dialog branch leaves the action bar as
			// inflated.
			actionBarViewHolder.configure(tour, getWithMenuDrawerActivity(), ActionBarTypeEnum.ReturnToActionBar, GameActionBarTypeEnum.CloseActionBar, CurrentActiveButtonEnum.Map);

		} else {
			// alert dialog notifying there is no google maps installed
			AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
			adBuilder.setTitle(R.string.activity_map_no_gmaps_error_title);
			adBuilder.setMessage(R.string.activity_map_no_gmaps_error_message);
			adBuilder.setPositiveButton(android.R.string.ok, null);

			alertDialog = adBuilder.create();
			alertDialog.show();
		}
	}

	// Online, any overlay is removed and the normal base map shown; offline, the base map is
	// hidden and one provider overlay added, and later offline calls keep the existing overlay.
	private void setupMapOverlay() {
		if (googleMap != null) {
			if(ConnectivityUtils.isOnline(getActivity())){
				if (tileOverlay != null) {
					tileOverlay.remove();
					tileOverlay = null;
				}
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}else if (tileOverlay == null) {
				TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
				tileOverlayOptions.tileProvider(new OsmMapTileProvider(getActivity()));
				// zIndex 0 keeps the tiles below the route polyline, which uses zIndex 10.
				tileOverlayOptions.zIndex(0);
				googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
				tileOverlay = googleMap.addTileOverlay(tileOverlayOptions);
			}
		}
	}

	private void returnToCurrentStop(){
		// Back press hands the current stop index to the base class's goToStop.
		goToStop(getCurrentStopIndex());
	}
	
	@Override
	public void onStartChildFragment(){
		AnalyticsHelper.getInstance().openMap(tour);
		// Must precede the street view button's panorama load in onClick, which uses this client;
		// onStop disconnects it.
		mClient.connect();
	}

	@Override
	public void onStop(){
		super.onStop();
		// Dismissed here so the dialog does not outlive the visible fragment.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		mClient.disconnect();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// map members are only set up when the map was available
		if (locationManager != null) {
			// Stops fixes so the listener no longer animates a destroyed map.
			locationManager.removeUpdates(userLocationListener);
		}
		if (selectedMarkerToStopHashMap != null) {
			selectedMarkerToStopHashMap.clear();
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
		// Clears the marker bitmap cache; destroy() then clears the thumbnail owner's cache.
		ImageLoader.getInstance().clearCacheByOwnerId(OWBER_ID);
		destroy();

	}
	@Override
	public void destroy(){
		ImageLoader.getInstance().clearCacheByOwnerId(TOUR_MAP_FRAGMENT_OWNERID);
	}
	@Override
	public void onLowMemory() {
		// Forwards the warning to the MapView, then asks the runtime for a garbage collection.
		mapView.onLowMemory();
		Log.e(OWBER_ID, "onLowMemory() :: clear gc");
		Runtime.getRuntime().gc();
		System.gc();
		super.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * this method is called each time the status of the locationToggleButton changes
	 * if is turned on we should show user current position
	 * if is turned off we should show the first stop position
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The listener may be shared, so only the location toggle is handled.
		if (buttonView.getId() == locationToggleButton.getId()) {

			// Computed on every change, in either direction; it needs at least one unlocked stop.
			Location firstStopLocation = getCurrentStopLocation();

			String provider = null;
			Location currentUserLocation = null;
			// With no provider a toast is shown and the location stays null, so checking the
			// toggle does nothing further.
			if ((provider = ConnectivityUtils.getBestLocationProvider(locationManager)) != null) {
				currentUserLocation = locationManager.getLastKnownLocation(provider);
			} else {
				Toast.makeText(getActivity(), R.string.location_services_disabled, Toast.LENGTH_LONG).show();
			}

			if (isChecked) {

				// When no location is known or the warning was already shown, checking the toggle
				// leaves the map and updates untouched.
				if (!isWarningAlreadyShown && currentUserLocation != null) {
					// is the gps position within the tour zone ?
					if (currentUserLocation.distanceTo(firstStopLocation) > 30000) {
						showOutOfZoneAlertDialog();
						// we do not set the warning to false here because it must be shown only once the the fragment isn't saved from gc
						isWarningAlreadyShown = true;
					} else {
						googleMap.setMyLocationEnabled(isChecked);
						googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(currentUserLocation.getLatitude(), currentUserLocation.getLongitude())), 400, null);

						// Updates come at most every 15 s and 10 m; the current fix is then fed
						// straight to the listener so it is stored and followed without waiting.
						locationManager.requestLocationUpdates(provider, 15000,10.0f, userLocationListener);
						userLocationListener.onLocationChanged(currentUserLocation);
					}
				}

			} else {
				// hide the warning we set forth, it's gonna appear again if user is still out of zone
				isWarningAlreadyShown = false;
				// Switching off hides the location layer, recentres on the current stop and stops
				// updates.
				googleMap.setMyLocationEnabled(isChecked);
				googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(firstStopLocation.getLatitude(), firstStopLocation.getLongitude())), 400, null);
				locationManager.removeUpdates(userLocationListener);
			}
		}

		return;
	}

	/**
	 * on camera change we should update route width
	 */
	@Override
	public void onCameraChange(CameraPosition position) {

		// Stored in the base class so loadAndShowTour can restore the camera and zoom when the
		// view is rebuilt.
		setCameraPosition(position);
		setZoomLevel(position.zoom);

		// keep the route width constant
		if (routePolyline != null) {
			routePolyline.setWidth(ROUTE_WIDTH_IN_METERS);
		}

		/**
		 * allow a map update while toggle is on, only after a drag gesture
		 * */
		// if toggle is on and we are changing position without app (so we dragged on map), remove location updates
		if (locationToggleButton.isChecked() && !appIsChangingCameraPosition && oldCameraPosition != null && !position.target.equals(oldCameraPosition)) {
			locationManager.removeUpdates(userLocationListener);
		}
		oldCameraPosition = position.target;
		// The flag covers only the one camera change that follows an app animation.
		if (appIsChangingCameraPosition) {
			appIsChangingCameraPosition = false;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Runs for both marker kinds, before selection changes.
		updateDistance(marker);

		boolean ret = false;
		// The empty title marks a selected-state marker; clicking it deselects the stop.
		if (marker.getTitle().equals("")) {
			// we just clicked ther selected state, so we should hide it
			marker.setVisible(false);
			marker.hideInfoWindow();
			lastSelectedSelectedMarker = null;
		} else {

			if (lastSelectedSelectedMarker != null) {
				lastSelectedSelectedMarker.setVisible(false);
				lastSelectedSelectedMarker.hideInfoWindow();
			}
			// An unselected marker always has a twin, since addStopAsMarker registers both
			// together.
			lastSelectedSelectedMarker = notSelectedMarkerToSelectedMarkerHashMap.get(marker);
			lastSelectedSelectedMarker.setVisible(true);
			lastSelectedSelectedMarker.showInfoWindow();


		}
		// Returning true consumes the click, so the map does not apply its default marker handling
		// on top of this.
		ret = true;

		// s is null after a deselect click, because a selected marker has no twin; street view
		// then becomes visible and cardboard hidden.
		Stop s = selectedMarkerToStopHashMap.get(notSelectedMarkerToSelectedMarkerHashMap.get(marker));

		// Street view is hidden only when offline for a non-file panorama, since local files work
		// without a connection.
		if(!ConnectivityUtils.isOnline(getWithMenuDrawerActivity()) && s != null && (s.getPanoType() == null || !s.getPanoType().equals("file"))){
			streetViewButton.setVisibility(View.GONE);
		}else{
			streetViewButton.setVisibility(View.VISIBLE);
		}

		// Cardboard is shown for a local file panorama, or for any stop while online.
		if (s != null && s.getPanoType() != null && s.getPanoType().equals("file")) {
			cardBoardButton.setVisibility(View.VISIBLE);
		} else if(s != null && ConnectivityUtils.isOnline(getWithMenuDrawerActivity())){
			cardBoardButton.setVisibility(View.VISIBLE);
		} else {
			cardBoardButton.setVisibility(View.GONE);
		}


		return ret;
	}

	private void updateDistance(Marker marker) {

		// only if toggle button is clicked
		if (locationToggleButton.isChecked()) {

			// get last captured user location
			Location currentUserLocation = null;
			// Sources are tried in order: the map's own location layer, the fix stored by the
			// listener, then GPS, passive and network last-known fixes; with none the text is left
			// unchanged.
			if (googleMap.isMyLocationEnabled()) {
				currentUserLocation = googleMap.getMyLocation();
			}
			if (currentUserLocation == null) {
				Location passiveLoc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				Location gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Location networkLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (getLastCapturedLocation() != null) {
					currentUserLocation = getLastCapturedLocation();
				} else if (gpsLoc != null) {
					currentUserLocation = gpsLoc;
				} else if (passiveLoc != null) {
					currentUserLocation = passiveLoc;
				} else if (networkLoc != null) {
					currentUserLocation = networkLoc;
				}
			}

			// if current user location was retrieved
			if (currentUserLocation != null) {
				// get stop's location
				Location clickedStopLocation = new Location("");
				clickedStopLocation.setLatitude(marker.getPosition().latitude);
				clickedStopLocation.setLongitude(marker.getPosition().longitude);

				// set the distance value in textview
				distanceTextView.setText(MathUtils.getDistanceString(getActivity(), currentUserLocation.distanceTo(clickedStopLocation)));
			}

		}

	}


	@Override
	public void onMapClick(LatLng point) { }


	private void loadAndShowTour(){
		if(tour != null){
			// Only unlocked stops get markers, while the info-window click indexes into all stops.
			List<Stop> stops = tour.getUnlockedStops();
			for(Stop stop : stops){
				addStopAsMarker(stop);
			}
			// add route
			addRoute();

			// go to camera position
			Location firstStopLocation = getCurrentStopLocation();
			if (firstStopLocation != null) {
				// The saved camera is restored, then the camera recentres on the current stop with
				// the saved zoom, or 15 when the zoom is still 0.
				CameraPosition lastPosition = getLastCameraPosition();
				if (lastPosition != null) {
					googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(lastPosition));
				}
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(firstStopLocation.getLatitude(), firstStopLocation.getLongitude()), getZoomLevel() == 0 ? 15 : getZoomLevel()));
			}
		}
	}


	private void addRoute(){
		// A null waypoint list adds no route and leaves routePolyline null, which onCameraChange
		// checks.
		List<Waypoint> routeWaypoints = tour.getUnlockedWaypoints();
		if(routeWaypoints != null){
			ArrayList<LatLng> latlngs = new ArrayList<LatLng>(routeWaypoints.size());
			for(Waypoint waypoint : routeWaypoints){
				latlngs.add(new LatLng(waypoint.getLatitude(), waypoint.getLongitude()));
			}
			PolylineOptions trailOptions = new PolylineOptions();
			trailOptions.addAll(latlngs);
			// zIndex 10 draws the route above the offline tile overlay.
			trailOptions.zIndex(10);
			trailOptions.color(getResources().getColor(R.color.tour_map_route));
			trailOptions.width(ROUTE_WIDTH_IN_METERS);
			this.routePolyline = googleMap.addPolyline(trailOptions);
		}
	}


	private void addStopAsMarker(Stop stop){
		// Both markers share the position, a bottom-centre anchor and the stop order as snippet;
		// only the titles, icons and visibility differ.
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(stop.getLatitude(), stop.getLongitude()));
		markerOptions.anchor(0.5f, 1.0f);
		markerOptions.title(stop.getName());
		markerOptions.snippet(stop.getStopOrder()+"");
		// create the icon image
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageLoader.getInstance().createNumberedMarkerBtimap(false, stop.getStopOrder(), getResources(), getRoundedTypeFace(), OWBER_ID)));
		Marker notSelectedStateMarker = googleMap.addMarker(markerOptions);

		// add a second marker on this position, selected state marker will only be shown by toggling visibility
		markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(stop.getLatitude(), stop.getLongitude()));
		markerOptions.anchor(0.5f, 1.0f);
		// The empty title is how onMarkerClick recognises the selected twin, so an unselected
		// marker needs a non-empty stop name.
		markerOptions.title("");
		markerOptions.snippet(stop.getStopOrder()+"");
		// start invisible
		markerOptions.visible(false);
		// create the icon image
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ImageLoader.getInstance().createNumberedMarkerBtimap(true, stop.getStopOrder(), getResources(), getRoundedTypeFace(),OWBER_ID)));
		Marker selectedStateMarker = googleMap.addMarker(markerOptions);

		// Both maps must be filled before the selection call below, which looks up the twin.
		selectedMarkerToStopHashMap.put(selectedStateMarker, stop);
		notSelectedMarkerToSelectedMarkerHashMap.put(notSelectedStateMarker, selectedStateMarker);

		// if this marker is for the current stop, show it
		if(stop.getStopOrder() == getCurrentStopIndex() || stop.getStopOrder() == 1){
			onMarkerClick(notSelectedStateMarker);
		}
	}

	private Location getCurrentStopLocation() {
		int firstStopIndex = getCurrentStopIndex();
		List<Stop> tourStops = tour.getUnlockedStops();
		// The 1-based index is clamped: index 3 of 5 reads get(2), while index 0 or 7 falls back
		// to get(0).
		Stop firstStop = tourStops.get(firstStopIndex > 0 && firstStopIndex <= tour.getUnlockedStops().size() ? (firstStopIndex - 1) : 0);

		Location firstStopLocation = new Location("");
		firstStopLocation.setLatitude(firstStop.getLatitude());
		firstStopLocation.setLongitude(firstStop.getLongitude());
		return firstStopLocation;
	}


	private void showOutOfZoneAlertDialog() {
		// alert dialog notifying the user is out of the tour zone
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
		adBuilder.setTitle(R.string.activity_map_out_of_zone_alert_title);
		adBuilder.setMessage(R.string.activity_map_out_of_zone_alert_message);
		adBuilder.setPositiveButton(android.R.string.ok, null);

		alertDialog = adBuilder.create();
		alertDialog.show();
	}

	private float metersToScreenPixels(float meters, float zoomLevel) {

		float floatRet;

		float worldSizeDip = 256 * (float) Math.pow(2, zoomLevel);
		float pixelsPerMeter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, worldSizeDip, displayMetrics) / LENGTH_OF_THE_EQUATOR;

		floatRet = meters * pixelsPerMeter;

		return floatRet;
	}
	// Supplies the pop-up for selected markers from the shared marker-to-stop map; returning a
	// view from getInfoWindow replaces the whole window, so getInfoContents is not consulted.
	private class StopInfoWindowAdapter implements InfoWindowAdapter {

		private HashMap<Marker, Stop> markerToStopHashMap;

		private StopInfoWindowAdapter(HashMap<Marker, Stop> markerToStopHashMap) {
			this.markerToStopHashMap = markerToStopHashMap;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(final Marker marker) {

			if (mRefreshingView) {
				return markerPopUpView;
			} else {
				// Remembered so showInfoWindow can redraw this marker's window once the thumbnail
				// arrives.
				currentMarker = marker;
			}


			// set proper values for marker, title, location. thumbnail must be loaded
			Stop stop = markerToStopHashMap.get(marker);
			markerPopUpTitleTextView.setText(stop.getName());
			markerPopUpLocationTextView.setText(stop.getLocation());
			ImageLoaderOption options = new ImageLoaderOption();
			options.palceHolderRes(R.drawable.common_list_thumbnail_mask);
			options.ownerId(TOUR_MAP_FRAGMENT_OWNERID);
			options.listener(new OnImageLoaderFinishedListener() {
								 @Override
								 public void onLoadFinished() {
									 mRefreshingView = true;
									 // The map draws the window once from the view; re-showing it
									 // under the flag redraws it with the loaded thumbnail.
									 showInfoWindow();
									 mRefreshingView = false;
								}
							 }).ownerId(OWBER_ID);
			ImageLoader.getInstance().DisplayImage(Uri.fromFile(new File(FileUtils.getImagePath(stop.getThumbnail()))), markerPopUpThumbnailImageView, options);

			return markerPopUpView;
		}

	}
	public void showInfoWindow() {
		// Redraws only while the window is still open, so a late image load never reopens a closed
		// one.
		if (currentMarker != null && currentMarker.isInfoWindowShown()) {
			currentMarker.showInfoWindow();
		}
	}
	/**
	 * Our own implementation of Tile Provider, it is backed by OpenStreetMap data.
	 */
	private class OsmMapTileProvider implements TileProvider {

		private OsmMapTileProvider(Context context) {}

		/**
		 * Returns the tile from the local tiles folder, downloading and caching it first when it is missing.
		 */
		@Override
		public Tile getTile(int x, int y, int zoom) {
			Tile ret = null;

			StringBuilder tilePathBuilder = new StringBuilder(60);
			tilePathBuilder.append(FileUtils.getTilesPath());
			// The cache path is zoom/x/y.png under the tiles folder; zoom 15, x 17600 and y 10740
			// read ".../15/17600/10740.png".
			tilePathBuilder.append(zoom);
			tilePathBuilder.append('/');
			tilePathBuilder.append(x);
			tilePathBuilder.append('/');
			tilePathBuilder.append(y);
			tilePathBuilder.append(".png");

			String tilePath = tilePathBuilder.toString();
			File tileFile = new File(tilePath);
			// if current tile already exists
			if (tileFile.exists()) {

				try {
					// A read error is only logged and the tile stays null.
					byte[] bytes = read(new FileInputStream(tilePath));
					ret = new Tile(256, 256, bytes);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				// tile doesn't exist, we must download it
				byte[] bytes =  downloadTile(x, y, zoom, tileFile);
				if (bytes != null) {
					ret = new Tile(256, 256, bytes);
				}
			}

			return ret;
		}

		/**
		 * Method used to download a tile from the server and store it in the given file.
		 *
		 * @param x index in the zoom level tile map
		 * @param y index in the zoom level tile map
		 * @param zoom zoom level
		 * @param fileDest file
		 * @return bytes of the downloaded tile, or null if the download failed
		 */
		private byte[] downloadTile(int x, int y, int zoom, File fileDest)
		{
			// create all folders containing file
			if (!fileDest.getParentFile().exists()) {
				// Creates the zoom and column folders the tile file needs.
				fileDest.getParentFile().mkdirs();
			}

			// download the file
			StringBuilder builder = null;
			String downloadFrom = null;
			BufferedOutputStream fileOutputStream = null;
			ByteArrayOutputStream byteOutputStream = null;
			BufferedInputStream httpInputStream = null;
			boolean downloaded = false;
			try {
				fileOutputStream = new BufferedOutputStream(new FileOutputStream(fileDest));
				byteOutputStream = new ByteArrayOutputStream();

				HttpParams httpParameters = new BasicHttpParams();
				// Connection and socket timeouts of 5 s each bound how long a single tile request
				// can block.
				int timeoutConnection = 5000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				builder = new StringBuilder(60);
				builder.append("http://tile.geofabrik.de/YOUR_GEOFABRIK_KEY/");
				builder.append(zoom);
				builder.append('/');
				builder.append(x);
				builder.append('/');
				builder.append(y);
				builder.append(".png");
				downloadFrom = builder.toString();
				HttpGet httpGet = new HttpGet(downloadFrom);

				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = client.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					// A non-200 status is turned into an IOException so it takes the same failure
					// path as network errors.
					throw new IOException("Tile request returned status " + httpResponse.getStatusLine().getStatusCode());
				}

				//this is the download of the file steps
				httpInputStream = new BufferedInputStream(httpResponse.getEntity().getContent());
				byte[] buffer = new byte[1024];
				int numRead;
				while ((numRead = httpInputStream.read(buffer)) != -1) {
					// Each chunk goes both to the cache file and to memory, so the caller gets the
					// bytes without reading the file back.
					fileOutputStream.write(buffer, 0, numRead);
					byteOutputStream.write(buffer, 0, numRead);
				}
				fileOutputStream.flush();
				downloaded = true;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (httpInputStream != null) {
					try {
						httpInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (byteOutputStream != null) {
					try {
						byteOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (!downloaded) {
				// A failed or partial download is deleted so it is never read as a cached tile
				// later.
				fileDest.delete();
				return null;
			}
			// return the byte array of the tile
			return byteOutputStream.toByteArray();
		}

		public byte[] read(InputStream is) throws IOException {
			ByteArrayOutputStream byteOutputStream = null;
			try {
				// Reads the whole stream in 4096-byte chunks and closes it in every case,
				// including on error.
				byte[] b = new byte[4096];
				byteOutputStream = new ByteArrayOutputStream();
				for (int n; (n = is.read(b)) != -1;) {
					byteOutputStream.write(b, 0, n);
				}
			} finally {
				if (byteOutputStream != null) {
					try {
						byteOutputStream.close();
					} catch (IOException e) {
						// Ignore
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// Ignore
					}
				}
			}

			return byteOutputStream.toByteArray();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		isGoogleApiConnected = true;
		// Re-applies the online check once the client connects, since the button stays hidden from
		// init until onResume or here.
		if(!ConnectivityUtils.isOnline(getWithMenuDrawerActivity())){
			streetViewButton.setVisibility(View.GONE);
		}else{
			streetViewButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onBackPressed() {
		returnToCurrentStop();
	}

	@Override
	public boolean isGPSEnabled() {
		// Returns false before init has bound the toggle, otherwise the toggle's state.
		if (locationToggleButton == null) {
			return false;
		} else {
			return locationToggleButton.isChecked();
		}
	}

	@Override
	public void onBeaconDiscovered() {
		// noop
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == streetViewButton.getId()) {
			if (lastSelectedSelectedMarker != null) {
				final Stop s = selectedMarkerToStopHashMap.get(lastSelectedSelectedMarker);
				// A local panorama is shared through a FileProvider URI whose authority has to
				// match a provider declared for the app.
				if (s.getPanoType() != null && s.getPanoType().equals("file")) {
					File path = new File(getWithMenuDrawerActivity().getFilesDir(), "../panoramas");
					File newFile = new File(
							path, s.getPanoFile());
					Uri contentUri = FileProvider.getUriForFile(getWithMenuDrawerActivity(), "com.peltevio.fileprovider", newFile);

					com.google.android.gms.common.api.PendingResult<PanoramaApi.PanoramaResult> result =
							Panorama.PanoramaApi.loadPanoramaInfoAndGrantAccess(mClient, contentUri);
				// On success a viewer intent from the Panorama API is used; any failure or missing
				// intent falls back to the in-app panorama activity with the stored view angles.
				result.setResultCallback(new ResultCallback<PanoramaApi.PanoramaResult>() {
						@Override
						public void onResult(PanoramaApi.PanoramaResult result) {
							if (result.getStatus().isSuccess()) {
								Intent viewerIntent = result.getViewerIntent();
								if (viewerIntent != null) {
									startActivity(viewerIntent);
									return;
								}
							}
							Intent i = new Intent(getActivity(), TourPanoramaActivity.class);
							i.putExtra(FILE_EXTRA, s.getPanoFile());
							i.putExtra(PITCH_EXTRA,(float)s.getPanoPitch());
							i.putExtra(ZOOM_EXTRA,(float)s.getPanoZoom());
							i.putExtra(HEADING_EXTRA,(float)s.getPanoHeading());
							startActivity(i);
						}
					});
				} else {
					// show street view activity
					Intent i = new Intent(getActivity(), TourStreetViewActivity.class);
					i.putExtra(FILE_EXTRA, s.getPanoFile());
					i.putExtra(PITCH_EXTRA,(float)s.getPanoPitch());
					i.putExtra(ZOOM_EXTRA,(float)s.getPanoZoom());
					i.putExtra(HEADING_EXTRA,(float)s.getPanoHeading());
					// Pano coordinates are preferred, with the stop's own used when a pano value
					// is exactly 0.
					i.putExtra(LAT_EXTRA,s.getPanoLatitude() == 0 ? s.getLatitude() : s.getPanoLatitude());
					i.putExtra(LNG_EXTRA,s.getPanoLongitude() == 0 ? s.getLongitude() : s.getPanoLongitude());
					startActivity(i);

					mIsStreetViewMode = !mIsStreetViewMode;
				}
			}
		} else if (v.getId() == radarButton.getId()) {
			Intent i = new Intent(getActivity(), TourMapArActivity.class);
			// The AR screen receives only the tour id, under the key "TOUR_ID_EXTRA".
			i.putExtra("TOUR_ID_EXTRA", tour.getInternalTourID());
			startActivity(i);
		}
	}


	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_player_map);
	}
}
