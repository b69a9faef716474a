/*
 * Lists a tour's custom maps and shows the selected one on a map view. The Tour arrives serialized
 * under TOUR_ID_EXTRA. init wires the list and map callbacks to this activity, fills the list
 * through loadAndShowTour and selects the first entry. List selections arrive in
 * onCustomMapSelected, which attaches the map's stops and waypoints and draws it. A single tap on
 * the map collapses an expanded list, and the zoom level is kept here for IZoomController callers.
 */
package com.peltevio.activities;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.CustomMap;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.models.Waypoint;
import com.peltevio.ui.gmap.CustomMapView;
import com.peltevio.ui.gmap.CustomMapsListView;
import com.peltevio.ui.gmap.IZoomController;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.FileUtils;

import java.util.ArrayList;

public class TourInfoCustomMaps extends FragmentActivity implements
		IZoomController, OnBackPressedListener, CustomMapsListView.OnCustomMapClickListener,
		CustomMapView.OnCustomMapSingleTapListener, CustomMapView.OnCustomMapMarkerClickListener {
	// IntentExtra
	public static final String TOUR_ID_EXTRA = "TOUR_ID_EXTRA";

	// View
	private CustomMapView customMapView;
	private CustomMapsListView customMapsListView;

	/**
	 * Last zoom reported through setZoomLevel; starts at 0.
	 */
	private float zoomLevel = 0.0f;
	private Tour tour;
	private AlertDialog alertDialog;

	///////////////////////////////////////////////////////////////////////////////
	// Life cycle management
	///////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour_info_custom_maps);

		// The extra holds the whole Tour object rather than an ID; it is null when the extra is
		// absent.
		tour = (Tour) getIntent().getSerializableExtra(TOUR_ID_EXTRA);

		init(savedInstanceState);
		// Comes after init, which is where customMapView is looked up.
		customMapView.setParent(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(
				getString(R.string.path_analytics_tour_info_custom_map));
	}

	@Override
	public void onStop() {
		// Dismissed here so no dialog outlives the visible activity.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		super.onStop();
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
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		// Clears the listeners so the map view no longer holds this activity.
		customMapView.setOnCustomMapMarkerClickListener(null);
		customMapView.setOnCustomMapSingleTapListener(null);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	///////////////////////////////////////////////////////////////////////////////
	// IZoomController implementation
	///////////////////////////////////////////////////////////////////////////////
	@Override
	public float getZoomLevel() {
		return zoomLevel;
	}

	@Override
	public void setZoomLevel(float zoomLevel) {
		this.zoomLevel = zoomLevel;

	}

	///////////////////////////////////////////////////////////////////////////////
	// End IZoomController implementation
	///////////////////////////////////////////////////////////////////////////////

	private void init(Bundle savedInstanceState) {
		customMapsListView = (CustomMapsListView) findViewById(R.id.activity_tour_map_customMapsListView1);
		customMapView = (CustomMapView) findViewById(R.id.activity_tour_map_customMapView1);
		customMapView.setOnCustomMapMarkerClickListener(this);
		customMapView.setOnCustomMapSingleTapListener(this);
		customMapView
				.setOnInfoWindowClickListener(new CustomMapView.OnCustomMapMarkerClickListener() {

					@Override
					public void onCustomMapMarkerClick(int orderNumber) {

					}
				});
		customMapsListView.setOnCustomMapClickListener(this);

		loadAndShowTour();

		// title bar
		TextView tvTitleBarText = (TextView) findViewById(R.id.tvTitleBarText);
		ImageButton ibUp = (ImageButton) findViewById(R.id.ibUp);

		// Plural title whose count is the number of custom maps, e.g. a tour with 3 maps picks the
		// plural form and shows 3.
		tvTitleBarText.setText(getResources().getQuantityString(
				R.plurals.tourinfo_custom_maps_included,
				tour.getCustomMapTransientList().size(),
				tour.getCustomMapTransientList().size()));

		ibUp.setImageResource(R.drawable.common_applogo_arrow);
		ibUp.setBackgroundResource(R.drawable.titlebar_button_background_selector);

		ibUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	public void onCustomMapSelected(CustomMap customMap) {

		// Stops and waypoints are attached the first time a map is selected; a map left with an
		// empty stop list is rebuilt on each selection.
		if (customMap.getStopTransientList().size() == 0) {
			ArrayList<Stop> stopList = new ArrayList<Stop>();
			for (Stop stop : tour.getOnlyUnlockedStopTransientList()) {
				// Keeps only unlocked stops whose map ID matches, e.g. stops on maps 1, 2, 2 give
				// two stops for map 2; waypoints are filtered the same way.
				if (stop.getMapId() == customMap.getMapID()) {
					stopList.add(stop);
				}
			}

			ArrayList<Waypoint> waypointList = new ArrayList<Waypoint>();
			for (Waypoint waypoint : tour.getOnlyUnlockedWaypointsTansientList()) {
				if (waypoint.getMapId() == customMap.getMapID()) {
					waypointList.add(waypoint);
				}
			}
			customMap.setStopTransientList(stopList);
			customMap.setWaypointTransientList(waypointList);
			customMap.setTour(tour);

		}

		// Draws the map from the custom tiles folder, with the route shown only when the tour has
		// one.
		customMapView.showCustomMap(customMap,
				FileUtils.getCustomTilesPath(), tour.isWithRoute(), true,
				FileUtils.getImagePath(), true, true);
	}

	@Override
	public void onCustomMapDeselected() {
		customMapView.hideCustomMap();

	}

	@Override
	public void onCustomMapSingleTap() {
		// A tap on the map shrinks an expanded list back to a single item.
		if (customMapsListView.isExpanded()) {
			customMapsListView.showOnlyOneItem();
		}
	}

	@Override
	public void onCustomMapMarkerClick(int orderNumber) {

	}

	private void loadAndShowTour() {

		// With no tour the list stays empty and nothing is selected.
		if (tour != null) {
			customMapsListView.setCustomMaps(tour.getCustomMapTransientList());
			customMapsListView.selectItem(0);
		}
	}

}
