/*
 * Shows a tour's custom maps in a CustomMapView, with a list for picking which map is displayed.
 * Tapping a stop marker shows the distance from the user and reveals panorama buttons for that
 * stop. onCreate takes the tour from TourRepository and builds a Panorama client, and onCreateView
 * runs init, which wires the views, registers this fragment as their listener and calls
 * loadAndShowTour to pick the first map. Shared fields carry state between callbacks: panoramaStop
 * from checkPanoramaButton to the two panorama buttons, currentUserLocation from the location
 * toggle to the distance display, and the beacon lists from beacon discovery to the map view and
 * list.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.panorama.Panorama;
import com.google.android.gms.panorama.PanoramaApi;
import com.peltevio.R;
import com.peltevio.activities.TourCardBoardActivity;
import com.peltevio.activities.TourMapArActivity;
import com.peltevio.activities.TourPanoramaActivity;
import com.peltevio.activities.TourStreetViewActivity;
import com.peltevio.activities.TourWarningsActivity;
import com.peltevio.activities.fragments.generic.BaseTourMapFragment;
import com.peltevio.models.CustomMap;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.gmap.CustomMapView;
import com.peltevio.ui.gmap.CustomMapsListView;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.ConnectivityUtils;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.MathUtils;
import com.peltevio.utilities.utils.StringUtils;
import com.peltevio.utilities.utils.TourRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The class implements the toggle, click, custom-map, list and Play services callbacks itself;
 * init and onCreate register this instance with the views and the Panorama client.
 */
@SuppressLint({ "ValidFragment", "InflateParams" })
public class TourCustomMapFragment extends BaseTourMapFragment implements OnBackPressedListener, CompoundButton.OnCheckedChangeListener,
		GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, CustomMapsListView.OnCustomMapClickListener,
		CustomMapView.OnCustomMapSingleTapListener, CustomMapView.OnCustomMapMarkerClickListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener

{
	// Extra key that onClick uses to pass the tour's internal ID to the AR activity.
	public final static String TOUR_ID_EXTRA = "TOUR_ID_EXTRA";;
	// Outlets
	private CustomMapsListView customMapsListView;
	private ToggleButton locationToggleButton;
	private Button radarButton,streetViewButton,cardBoardButton;
	private CustomMapView customMapView;
	private TextView distanceTextView;
	private ActionBarViewHolder actionBarViewHolder;
	// Stop whose panorama the street view and cardboard buttons open. checkPanoramaButton assigns
	// it, and it may be null.
	Stop panoramaStop;

	// Not outlets but used later
	private HashMap<Marker, Stop> selectedMarkerToStopHashMap;
	// Lookup from a clicked marker to its selected twin, which onMarkerClick shows with an info
	// window.
	private HashMap<Marker, Marker> notSelectedMarkerToSelectedMarkerHashMap;
	// Re-applied to the route polyline on every camera change.
	private final static float ROUTE_WIDTH_IN_METERS = 20f;

	// Target of the previous camera position, overwritten at the end of each onCameraChange.
	private LatLng oldCameraPosition;
	private Polyline routePolyline;
	private AlertDialog alertDialog;
	// Keeps the out-of-zone dialog from replacing location updates a second time. It is cleared
	// when the toggle is switched off and is kept across recreation through the saved state.
	private boolean isWarningAlreadyShown = false;
	private Tour tour;
    private CustomMap customMap;
	// Selected marker currently shown, kept so that it can be hidden when another marker is
	// clicked or the map is tapped.
	private Marker lastSelectedSelectedMarker;
	private String provider;
	private LocationManager locationManager;
	private Location currentUserLocation;
	// Set by the app before it moves the camera; onCameraChange clears it after the next camera
	// change.
	private volatile boolean appIsChangingCameraPosition;
    // beaconStops holds stop IDs and beaconMaps holds distinct map IDs of stops near an active
    // beacon. Both are rebuilt from scratch wherever they are filled.
    List<Number> beaconStops, beaconMaps;
    private static final String IS_WARNING_ALREADY_SHOWN = "isBeaconWarningAlreadyShown";

    // Panorama API client: built in onCreate, connected in onStartChildFragment and disconnected
    // in onStop.
    GoogleApiClient mClient;
    // Becomes true in onConnected.
    boolean isGoogleApiConnected;
	
	// Takes no arguments, because the fragment reads its tour from TourRepository.
	public static final TourCustomMapFragment newInstance() {
		TourCustomMapFragment fragment = new TourCustomMapFragment();
		return fragment;
	}
	
	//********Fragment Overrides********//
	@Override
	public void onCreate(Bundle savedInstanceState) {
         // Restores the warning flag so that a recreated fragment does not show the out-of-zone
         // dialog again when location is switched on.
         if(savedInstanceState != null){
                 isWarningAlreadyShown = savedInstanceState.getBoolean(IS_WARNING_ALREADY_SHOWN);
         }
         tour = TourRepository.getInstance().getCurrentTour();
         super.onCreate(savedInstanceState);
         // This fragment serves as both the connection callback and the failure listener, and
         // Panorama is the only API added.
         mClient = new GoogleApiClient.Builder(getWithMenuDrawerActivity(),this,this)
                 .addApi(Panorama.API)
                 .build();
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Saved under the same key that onCreate reads back.
		outState.putBoolean(IS_WARNING_ALREADY_SHOWN, isWarningAlreadyShown);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, which is why the InflateParams lint check is suppressed on
		// the class.
		View v = inflater.inflate(R.layout.fragment_tourpages_tour_custom_map, null);
		init(v, inflater, savedInstanceState);
        // Runs after init, because init is what finds customMapView.
        customMapView.setParent(this);

        return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // destroy is an empty override here, so this only forwards to the base class.
        destroy();
	}

    @Override
    public void destroy() {
    }

    @Override
    public void onStartChildFragment() {
        AnalyticsHelper.getInstance().openCustomMap(tour);
        // Connecting here leads to onConnected, which refreshes the panorama buttons for the
        // current panoramaStop.
        mClient.connect();
    }

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		//removing all
		if ((alertDialog != null) && alertDialog.isShowing()) {
			// Dismissed on stop so that a dialog from showOutOfZoneAlertDialog does not stay
			// attached to a stopped fragment.
			alertDialog.dismiss();
		}
        // Pairs with the connect in onStartChildFragment.
        mClient.disconnect();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		if (customMapView != null) {
			// Detaches this fragment from the map view before it is destroyed.
			customMapView.setOnCustomMapMarkerClickListener(null);
			customMapView.setOnCustomMapSingleTapListener(null);
		}
		// Stops the location updates that onCheckedChanged may have started with the same
		// listener.
		locationManager.removeUpdates(customMapView.getLocationListener());
		selectedMarkerToStopHashMap.clear();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public MenuButton specifyMenuItemToHighlight(MenuItemsRepository menuItemsRepository) {
		// Highlights the tour map entry in the menu drawer.
		return menuItemsRepository.TOUR_MAP;
	}
	
	@Override
	public String specifyActivityTitle() {
		return null;
	}

	// ********* Interface Functions ******** //
	@Override
	public void onBackPressed() {
		// Back returns to the current stop through goToStop.
		returnToCurrentStop();
	}
	
	// Looks up the stop by its order number and, when a stop is found, logs the analytics event
	// before navigating. An unknown order does nothing.
	public void navigateToStopOrder(int stopOrder) {
		Stop stop = findStop(stopOrder);
		if (stop != null) {
			AnalyticsHelper.getInstance().openStopFromCustomMap(stop);
			goToStop(stop.getStopOrder());
		}
	}

    // Linear search that returns the first stop with a matching order, or null when none matches.
    public Stop findStop(int stopOrder){
        for (Stop stop : tour.getStops()) {
            if (stop.getStopOrder() == stopOrder) {
                return stop;
            }
        }
        return null;
    }

	// ********* Private Functions ******** //
	private void init(View view, LayoutInflater inflater, Bundle savedInstanceState) {
		// 1. Outlets
		customMapsListView = (CustomMapsListView) view.findViewById(R.id.activity_tour_map_customMapsListView1);
		locationToggleButton = (ToggleButton) view.findViewById(R.id.activity_tour_map_toggleButton1);
		radarButton = (Button) view.findViewById(R.id.activity_tour_map_radar);
		customMapView = (CustomMapView) view.findViewById(R.id.activity_tour_map_customMapView1);
		distanceTextView = (TextView) view.findViewById(R.id.activity_tour_map_textView1);

        streetViewButton=(Button) view.findViewById(R.id.activity_tour_map_street_view);
        streetViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Copies panoramaStop into a final local, so the asynchronous panorama callback
                // uses the stop that was selected at click time.
                final Stop s=panoramaStop;
                if(s!=null)
                {
                    // The "file" type means a local panorama file, which is shared through a
                    // FileProvider content URI so that the Panorama API can open it.
                    if(s.getPanoType()!=null && s.getPanoType().equals("file")) {
                        // Resolves relative to the app's files directory, so the path points to a
                        // panoramas directory next to it.
                        File imagePath = new File(getWithMenuDrawerActivity().getFilesDir(), "../panoramas");
                        File newFile = new File(imagePath, s.getPanoFile());
                        // The authority string has to match a FileProvider declared in the app
                        // manifest, or getUriForFile throws.
                        Uri contentUri = FileProvider.getUriForFile(getWithMenuDrawerActivity(), "com.peltevio.fileprovider", newFile);
                        // Asks Play services for a viewer intent and grants that viewer access to
                        // the content URI.
                        PendingResult<PanoramaApi.PanoramaResult> result = Panorama.PanoramaApi.loadPanoramaInfoAndGrantAccess(mClient, contentUri);
                        result.setResultCallback(new ResultCallback<PanoramaApi.PanoramaResult>() {
                                                     @Override
                                                     public void onResult(PanoramaApi.PanoramaResult result) {
                                                         // The viewer is started only when the load succeeds
                                                         // and returns an intent. In every other case control
                                                         // falls through to the in-app TourPanoramaActivity.
                                                         if (result.getStatus().isSuccess()) {
                                                             Intent viewerIntent = result.getViewerIntent();
                                                             if (viewerIntent != null) {
                                                                 startActivity(viewerIntent);
                                                                 return;
                                                             }
                                                         }

                                                         Intent intent = new Intent(getActivity(), TourPanoramaActivity.class);
                                                         intent.putExtra(TourMapFragment.FILE_EXTRA, s.getPanoFile());
                                                         // Pitch, zoom and heading are cast and put as float
                                                         // extras.
                                                         intent.putExtra(TourMapFragment.PITCH_EXTRA, (float) s.getPanoPitch());
                                                         intent.putExtra(TourMapFragment.ZOOM_EXTRA, (float) s.getPanoZoom());
                                                         intent.putExtra(TourMapFragment.HEADING_EXTRA, (float) s.getPanoHeading());
                                                         startActivity(intent);
                                                     }
                                                 }
                        );
                    } else {
                        // Panoramas that are not local files open in TourStreetViewActivity, at
                        // the stop's pano coordinates.
                        Intent intent = new Intent(getActivity(), TourStreetViewActivity.class);
                        intent.putExtra(TourMapFragment.FILE_EXTRA, s.getPanoFile());
                        intent.putExtra(TourMapFragment.PITCH_EXTRA, (float) s.getPanoPitch());
                        intent.putExtra(TourMapFragment.ZOOM_EXTRA, (float) s.getPanoZoom());
                        intent.putExtra(TourMapFragment.HEADING_EXTRA, (float) s.getPanoHeading());
                        // A pano coordinate of exactly 0 counts as unset and is replaced by the
                        // stop's own. For example, panoLatitude 0 with latitude 45.46 sends 45.46.
                        intent.putExtra(TourMapFragment.LAT_EXTRA, s.getPanoLatitude() == 0 ? s.getLatitude() : s.getPanoLatitude());
                        intent.putExtra(TourMapFragment.LNG_EXTRA, s.getPanoLongitude() == 0 ? s.getLongitude() : s.getPanoLongitude());
                        startActivity(intent);
                    }
                }
            }
        });
        // Starts hidden, and INVISIBLE keeps its layout space. checkPanoramaButton shows it once a
        // stop with a pano type is chosen.
        streetViewButton.setVisibility(View.INVISIBLE);

        cardBoardButton = (Button) view.findViewById(R.id.activity_tour_map_cardboard);
        cardBoardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same captured-stop pattern as the street view button.
                final Stop s=panoramaStop;
                if(s!=null) {
                    if(s.getPanoType()!=null && s.getPanoType().equals("file")) {
                        Intent intent=new Intent(getActivity(),TourCardBoardActivity.class);
                        // Local panoramas go to the cardboard viewer as an absolute path built by
                        // FileUtils.
                        intent.putExtra("PanoFile",FileUtils.getPanoramaPath(s.getPanoFile()));
                        startActivity(intent);
                    } else {
                        String url = "google.streetview:";
                        if (StringUtils.isEmpty(s.getPanoFile()))
                            url += String.format(Locale.ENGLISH, "cbll=%f,%f", s.getPanoLatitude() == 0 ? s.getLatitude() : s.getPanoLatitude(), s.getPanoLongitude() == 0 ? s.getLongitude() : s.getPanoLongitude());
                        else
                            url += String.format(Locale.ENGLISH, "panoid=%s", s.getPanoFile());
                        // Locale.ENGLISH keeps a decimal point in %f. In some other locales 45.5
                        // would be formatted as 45,500000.
                        url += String.format(Locale.ENGLISH, "&cbp=0,%f,0,%f,%f", s.getPanoHeading(), s.getPanoZoom(), s.getPanoPitch());
                        Uri gmmIntentUri = Uri.parse(url);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Restricts the intent to the Google Maps app.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                }
            }
        });
        // Hidden for the same reason as the street view button.
        cardBoardButton.setVisibility(View.INVISIBLE);

		// 2. Not Outlets
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		selectedMarkerToStopHashMap = new HashMap<Marker, Stop>();
		notSelectedMarkerToSelectedMarkerHashMap = new HashMap<Marker, Marker>();

		// 3. Actions
		List<Stop> stops = tour.getStops();
		boolean hasGeolocalizedStops = false;
		for (Stop stop : stops) {
			// A stop counts as geolocated only when both coordinates are nonzero, and one such
			// stop is enough to offer the radar.
			if (stop.getLatitude() != 0 && stop.getLongitude() != 0) {
				hasGeolocalizedStops = true;
				break;
			}
		}

		if (hasGeolocalizedStops) {
			radarButton.setOnClickListener(this);
			radarButton.setVisibility(View.VISIBLE);
		} else {
			// GONE also releases the button's layout space.
			radarButton.setVisibility(View.GONE);
		}
		customMapView.setOnCustomMapMarkerClickListener(this);
		customMapView.setOnCustomMapSingleTapListener(this);
        // A tap on an info window navigates to that stop. A marker tap only shows the distance and
        // the panorama buttons.
        customMapView.setOnInfoWindowClickListener(new CustomMapView.OnCustomMapMarkerClickListener() {
            @Override
            public void onCustomMapMarkerClick(int orderNumber) {
                navigateToStopOrder(orderNumber);
            }
        });
		customMapsListView.setOnCustomMapClickListener(this);
		locationToggleButton.setOnCheckedChangeListener(this);

		// 5. Loading tour
		loadAndShowTour();
		
		// 6. Actionbar
		actionBarViewHolder = (ActionBarViewHolder) view.findViewById(R.id.actionBarViewHolder);
		// Configures the shared action bar for this tour, with the Map button marked active.
		actionBarViewHolder.configure(tour, getWithMenuDrawerActivity(), ActionBarViewHolder.ActionBarTypeEnum.ReturnToActionBar,
				ActionBarViewHolder.GameActionBarTypeEnum.CloseActionBar, ActionBarViewHolder.CurrentActiveButtonEnum.Map);
	}
	
	private void returnToCurrentStop() {
		// Passes the current stop index straight to goToStop.
		goToStop(getCurrentStopIndex());
	}
	
	// Returns the midpoint of the current custom map's two corners, for example lat1 45.0 and lat2
	// 45.2 give 45.1. It requires customMap, which onCustomMapSelected sets.
	private Location currentMapLocationCenter() {
		Location location = new Location("");
		double lat1 = customMap.getLatitude1();
		double lat2 = customMap.getLatitude2();
		double long1 = customMap.getLongitude1();
		double long2 = customMap.getLongitude2();
		location.setLatitude(((lat2 - lat1) / 2.0) + lat1);
		location.setLongitude(((long2 - long1) / 2.0) + long1);
		return location;
	}
	
	// ********** On Checked Changed Listener ****************
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the location toggle is handled. Other compound buttons are ignored.
		if (buttonView.getId() == locationToggleButton.getId()) {
			if (isChecked) {// leggiamo la posizione corrente
				// A null provider means location services are off. The user is told with a toast
				// and no updates are requested.
				provider = ConnectivityUtils.getBestLocationProvider(locationManager);
				if (provider != null) {
					// The last known fix can be null, and then nothing more happens in this
					// branch.
					currentUserLocation = locationManager.getLastKnownLocation(provider);
				} else {
					currentUserLocation = null;
					Toast.makeText(getActivity(), R.string.location_services_disabled, Toast.LENGTH_LONG).show();
				}
				if (currentUserLocation != null) {
					// The first time the user is more than 30,000 m from the map's centre, the
					// dialog replaces the updates. For example, at 50 km on first activation the
					// dialog appears and no updates start.
					if ((isWarningAlreadyShown == false)
							&& (currentUserLocation.distanceTo(currentMapLocationCenter()) > 30000f)) {
						showOutOfZoneAlertDialog();
						isWarningAlreadyShown = true;
					} else {
						// Updates come at most every 15,000 ms or 10 m to the map view's listener,
						// and the known fix seeds its position right away.
						locationManager.requestLocationUpdates(provider, 15000, 10, customMapView.getLocationListener());
						customMapView.setLastPosition(currentUserLocation);
					}
				}
			} else {
				// Switching off resets the warning flag, so the next switch-on far from the map
				// warns again.
				isWarningAlreadyShown = false;
				locationManager.removeUpdates(customMapView.getLocationListener());
				customMapView.setMyLocationEnabled(isChecked);
			}
			// The my-location layer follows the toggle state in both branches.
			customMapView.setMyLocationEnabled(isChecked);
		}
	}
	
	// ********* On Camera Changed Listener ****************
	
	@Override
	public void onCameraChange(CameraPosition position) {
		// The width is re-applied on every camera change.
		if (routePolyline != null) {
			routePolyline.setWidth(ROUTE_WIDTH_IN_METERS);
		}
		if (locationToggleButton.isChecked() && !appIsChangingCameraPosition) {
			if (oldCameraPosition != null) {
				if (!position.target.equals(oldCameraPosition)) {
				}
			}
		}
		oldCameraPosition = position.target;
		// Clears the app-driven flag after one camera change, so later changes count as user
		// moves.
		if (appIsChangingCameraPosition) {
			appIsChangingCameraPosition = false;
		}
	}
	
	// ********* On Marker Click Listener ****************
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The distance appears only when location is on and known. Otherwise the previous text
		// stays.
		showDistanceToMarker(marker.getPosition().latitude, marker.getPosition().longitude);
		// A marker with an empty title is treated as a selected twin, and clicking it hides it.
		// Any other marker shows its twin and hides the previously shown one.
		if (marker.getTitle().equals("")) {
			marker.setVisible(false);
			marker.hideInfoWindow();
			lastSelectedSelectedMarker = null;
		} else {
			if (lastSelectedSelectedMarker != null) {
				lastSelectedSelectedMarker.setVisible(false);
				lastSelectedSelectedMarker.hideInfoWindow();
			}
			lastSelectedSelectedMarker = notSelectedMarkerToSelectedMarkerHashMap.get(marker);
			lastSelectedSelectedMarker.setVisible(true);
			lastSelectedSelectedMarker.showInfoWindow();
		}
		// Returning true consumes the click, so the map does not apply its default marker
		// behaviour.
		return true;
	}
	
	// ********* On Map Click Listener ****************
	
	@Override
	public void onMapClick(LatLng point) {
		// A tap on the map first collapses an expanded map list. Only when the list is collapsed
		// does it clear the distance and the selection.
		if (customMapsListView.isExpanded()) {
			customMapsListView.showOnlyOneItem();
		} else {
			distanceTextView.setText("");
			if (lastSelectedSelectedMarker != null) {
				lastSelectedSelectedMarker.setVisible(false);
				lastSelectedSelectedMarker.hideInfoWindow();
				lastSelectedSelectedMarker = null;
			}
		}
	}
	
	// ********* On Custom Map Clicked Listener ****************
	
	// TODO: check if it was the same, and then don't do nothing...
	@Override
	public void onCustomMapSelected(final CustomMap customMap) {
        // Stored for currentMapLocationCenter. The panorama buttons are then hidden, because no
        // stop is selected on the new map.
        this.customMap = customMap;
		customMapView.showCustomMap(customMap, FileUtils.getCustomTilesPath(), tour.isWithRoute(), true, FileUtils.getImagePath(), true, false);
        checkPanoramaButton(null);
	}
	
	@Override
	public void onCustomMapDeselected() {
		customMapView.hideCustomMap();
		// Hiding the map also stops the location updates.
		locationManager.removeUpdates(customMapView.getLocationListener());
	}

	@Override
	public void onCustomMapSingleTap() {
		// Mirrors onMapClick, except that the distance text is always cleared.
		if (customMapsListView.isExpanded()) {
			customMapsListView.showOnlyOneItem();
		}
		distanceTextView.setText("");
	}

    @Override
    public void onCustomMapMarkerClick(int orderNumber) {
        // Uses the first stop with a matching order to show the distance and the panorama buttons.
        for (Stop stop : tour.getStops()) {
            if (stop.getStopOrder() == orderNumber) {
                showDistanceToMarker(stop.getLatitude(), stop.getLongitude());
                checkPanoramaButton(stop);
                break;
            }
        }
    }

    private void loadAndShowTour() {
		if (tour != null) {
			// When beacons have been found, the stops near an active beacon and their distinct
			// maps are collected, and the warning screen opens unless prefShowBeaconWarning has
			// been set to false. The preference defaults to true.
			if (getWithMenuDrawerActivity().isHasBeaconsDiscovered()) {
				beaconStops=new ArrayList<>();
	            beaconMaps=new ArrayList<>();
				for (Stop s:tour.getStops()) {
					if (getWithMenuDrawerActivity().isStopNearActiveBeacon(s)) {
	                    beaconStops.add(s.getStopID());
	                    if (!beaconMaps.contains(s.getMapId()))
	                        beaconMaps.add(s.getMapId());
	                }
				}
				customMapView.setBeaconStops(beaconStops);

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getWithMenuDrawerActivity());
                if (sp.getBoolean("prefShowBeaconWarning", true)) {
                    Intent warningIntent = new Intent(getWithMenuDrawerActivity(), TourWarningsActivity.class);
                    warningIntent.putExtra("mode", "beacon");
                    getWithMenuDrawerActivity().startActivity(warningIntent);
                }
			}
			// A current stop index above 0 is reduced by one, otherwise 0 is used. For example,
			// index 3 takes stops.get(2) and index 0 takes stops.get(0).
			customMapView.setCurrentStop(tour.getStops().get(getCurrentStopIndex() > 0 ? (getCurrentStopIndex() - 1) : 0));
			customMapsListView.setCustomMaps(tour.getCustomMaps());
			// Selects the map that getCurrentMapIndex chooses.
			customMapsListView.selectItem(getCurrentMapIndex());
		}
	}
	
	private int getCurrentMapIndex() {
        // Beacons take priority. The first custom map in list order whose ID is among the beacon
        // maps wins.
        if (getWithMenuDrawerActivity().isHasBeaconsDiscovered()) {
        	beaconMaps = new ArrayList<>();
        	for (Stop s:tour.getStops()) {
        		if (getWithMenuDrawerActivity().isStopNearActiveBeacon(s)) {
        			if (!beaconMaps.contains(s.getMapId()))
        				beaconMaps.add(s.getMapId());
        		}
        	}

            for (int i = 0; i < tour.getCustomMaps().size(); i++) {
                if (beaconMaps.contains(tour.getCustomMaps().get(i).getMapID()))
                	return i;
            }
        }

		// Without a beacon match, the current stop is chosen with the same index rule as
		// loadAndShowTour, and its map's position in the list is returned.
		Stop stop = tour.getStops().get(getCurrentStopIndex() > 0 ? (getCurrentStopIndex() - 1) : 0);
		int index = 0;
		List<CustomMap> customMaps = tour.getCustomMaps();
		if (stop != null) {
			for (CustomMap c : customMaps) {
				if (c.getMapID() == stop.getMapId()) {
					return index;
				}
				index++;
			}
		}
		
		// Falls back to the first map when no map matches.
		return 0;
	}

	private void showDistanceToMarker(double latitude, double longitude) {
		Location clickedStopLocation;
		if (locationToggleButton.isChecked() && currentUserLocation != null) {
			clickedStopLocation = new Location("");
			clickedStopLocation.setLatitude(latitude);
			clickedStopLocation.setLongitude(longitude);
			// Builds a Location for the target and measures from the last known user fix, which
			// onCheckedChanged stores.
			distanceTextView.setText(MathUtils.getDistanceString(getActivity(), currentUserLocation.distanceTo(clickedStopLocation)));
		}
	}
	
	private Location getToursFirstStopLocation() {
		// Builds a Location from the coordinates of stop 0.
		Stop firstStop = tour.getStops().get(0);
		Location firstStopLocation = new Location("");
		firstStopLocation.setLatitude(firstStop.getLatitude());
		firstStopLocation.setLongitude(firstStop.getLongitude());
		return firstStopLocation;
	}
	
	private void showOutOfZoneAlertDialog() {
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
		adBuilder.setTitle(R.string.activity_map_out_of_zone_alert_title);
		adBuilder.setMessage(R.string.activity_map_out_of_zone_alert_message);
		adBuilder.setPositiveButton(android.R.string.ok, null);
		// Kept in alertDialog so that onStop can dismiss it.
		alertDialog = adBuilder.create();
		alertDialog.show();
	}
	
	@Override
	public boolean isGPSEnabled() {
		// Reports false until init has found the toggle.
		return (locationToggleButton == null) ? false : locationToggleButton.isChecked();
	}

	@Override
	public void onBeaconDiscovered() {
        // A beacon callback can arrive before the views exist. In that case it returns without
        // doing anything.
        if(customMapView==null || customMapsListView==null)
            return;

		// Both lists are rebuilt on each discovery, so stops no longer near a beacon drop out.
		// With no tour or activity, the views get empty lists.
		beaconStops = new ArrayList<>();
		beaconMaps = new ArrayList<>();
		if (tour!=null && getWithMenuDrawerActivity()!=null)
			for (Stop s : tour.getStops()) {
				if (getWithMenuDrawerActivity().isStopNearActiveBeacon(s)) {
					Log.d("TourCustomMap","beacon near stop"+s.getStopOrder());
					beaconStops.add(s.getStopID());
					if (!beaconMaps.contains(s.getMapId()))
						beaconMaps.add(s.getMapId());
				}
			}
	    customMapView.setBeaconStops(beaconStops);
	    // Invalidated so that the new beacon highlights are drawn.
	    customMapView.invalidate();	    
	    customMapsListView.setBeaconMaps(beaconMaps);
	    customMapsListView.invalidate();
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == radarButton.getId()) {
            Intent intent = new Intent(getActivity(), TourMapArActivity.class);
            // The AR activity receives the tour's internal ID under TOUR_ID_EXTRA.
            intent.putExtra(TOUR_ID_EXTRA, tour.getInternalTourID());
            startActivity(intent);
        }
    }

    @Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_player_custom_map);
	}

    @Override
    public void onConnected(Bundle bundle) {
        isGoogleApiConnected=true;
        // Once connected, re-applies the button state for the stop that is already selected.
        checkPanoramaButton(panoramaStop);
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    // Both buttons become visible only for a non-null stop with a non-empty pano type. The
    // argument, null included, is then stored as panoramaStop for the click handlers.
    public void checkPanoramaButton(Stop s)
    {
        if(s!=null && !StringUtils.isEmpty(s.getPanoType())) {
            streetViewButton.setVisibility(View.VISIBLE);
            cardBoardButton.setVisibility(View.VISIBLE);
        } else {
            streetViewButton.setVisibility(View.INVISIBLE);
            cardBoardButton.setVisibility(View.INVISIBLE);
        }
        panoramaStop=s;
    }
}
