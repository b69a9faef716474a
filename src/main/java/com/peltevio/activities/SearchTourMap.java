/*
 * Plots the tours held by the SearchTour parent activity as pins on an embedded Google MapView,
 * and opens a tour's details when its info window is tapped. setupMapIfNeeded builds the MapView
 * once. Once a GoogleMap is obtained, it registers the listeners and schedules showMarkers. It
 * runs from onCreate and again from each onResume, so a map that was not ready the first time is
 * retried. Each marker's snippet stores the tour's index in parentActivity.tours, which both
 * info-window callbacks parse to find the tour. The camera position saved in onPause is restored,
 * instead of refitting the bounds, when markers are redrawn.
 */
package com.peltevio.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peltevio.R;
import com.peltevio.activities.basegroup.BaseActivityGroup;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.api.Peltevio;
import com.peltevio.models.Tour;
import com.peltevio.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchTourMap extends BaseActivity{

    /**
     * Markers currently on the map; removeOldMarkers removes them from the map and replaces the
     * list before each redraw.
     */
    private List<Marker> markers;
    private LayoutInflater inflater; 
    private LinearLayout mapLayout;
    private GoogleMap mMap;
    private MapView mapView;
    public Marker currentMarker;
    private BaseActivityGroup parentGroup;
    private SearchTour parentActivity;
    /**
     * A single info-window view, inflated on first use and reused for every marker.
     */
    private View savedView;
    private CameraPosition lastCameraPosition;
	/**
	 * Screen density, used to turn the thumbnail's layout width into the pixel width requested for
	 * the image.
	 */
	private float scaleDensity;
    
    /**
     * True only while ShowInfoWindow re-renders an open window after its thumbnail loads;
     * getInfoContents then returns the saved view without starting another image load.
     */
    boolean mRefreshingView = false;

    /**
     * Kept so that the MapView, which may only be created later in onResume, still receives the
     * activity's saved state.
     */
    Bundle savedInstanceState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            scaleDensity = getResources().getDisplayMetrics().density;
            this.savedInstanceState = savedInstanceState;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setContentView(R.layout.activity_search_tour_map);
            parentActivity = (SearchTour) getParent();
            parentGroup = (BaseActivityGroup) parentActivity.getParent();
            initViewItems(savedInstanceState);
    }

    

    @Override
    protected void onResume() {
            super.onResume();
            // The MapView needs its host's lifecycle calls forwarded. mapView exists by this
            // point, because setupMapIfNeeded inflates it before any early return.
            setupMapIfNeeded();
            if (mMap != null)
                    mMap.setMyLocationEnabled(true);
            mapView.onResume();
    }

	@Override
	protected void onPause() {
		super.onPause();
		if (mMap != null) {
			mMap.setMyLocationEnabled(false);
			// Saving the camera makes the next showMarkers move back to this view rather than zoom
			// to fit all pins.
			lastCameraPosition = mMap.getCameraPosition();
		}
		mapView.onPause();
	}
    
    

    @Override
    protected void onDestroy() {
            super.onDestroy();
            if (mapView != null) {
                    mapView.onDestroy();
            }
    }
    
    private void showMarkers()
    {
            try
            {
                    removeOldMarkers();
            }
            catch (Exception e) {

            }
            // The sentinels lie outside valid coordinates (latitude ±90, longitude ±180), so the
            // first tour replaces them: any real value beats -1000 for the maxima, and the 1000
            // checks seed the minima from the first tour.
            double northeastLat = -1000;
            double northeastLng = -1000;
            double southwestLat = 1000;
            double southwestLng = 1000;
            
            // Margin in degrees added around the pins' box, so a single pin still gets a box 0.02
            // degrees wide.
            double dec = 0.01;
            
            for(int i=0;i<parentActivity.tours.size();i++)
            {
                    Tour tour = parentActivity.tours.get(i);
                    // The snippet holds the tour's list index as text, e.g. "3", which the
                    // info-window callbacks parse back to find the tour.
                    markers.add(mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(tour.getLatitude(),tour.getLongitude()))
                    .title(tour.getName())
                    .snippet(i+"")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.common_pin))));
                   
                    if (southwestLat == 1000)
                		southwestLat = tour.getLatitude();
					if (southwestLng == 1000)
						southwestLng = tour.getLongitude();
					if (tour.getLatitude() > northeastLat)
						northeastLat = tour.getLatitude();
					if (tour.getLatitude() < southwestLat)
						southwestLat = tour.getLatitude();
					if (tour.getLongitude() > northeastLng)
						northeastLng = tour.getLongitude();
					if (tour.getLongitude() < southwestLng)
						southwestLng = tour.getLongitude();
					
            }
            if (lastCameraPosition == null) 
            {
	            // Example: tours at (10, 20) and (12, 18) give a box from (9.99, 17.99) to (12.01,
	            // 20.01), fitted with 50 pixels of padding.
	            mMap.animateCamera(
						CameraUpdateFactory.newLatLngBounds(
								new LatLngBounds(new LatLng(southwestLat-dec, southwestLng-dec), 
												 new LatLng(northeastLat+dec, northeastLng+dec)), 50));
            }
            else
            {
            	mMap.moveCamera(CameraUpdateFactory.newCameraPosition(lastCameraPosition));
            }
    }
    
    /**
     * Called before each redraw; it also creates the list on the first call, when markers is still
     * null.
     */
    private void removeOldMarkers()
    {
            if(markers != null)
                    for(Marker marker : markers)
                    {
                        
                            marker.remove();
                    }
            markers = null;
            markers = new ArrayList<Marker>();
    }
    
    /**
     * Re-shows a window only if it is already open, so a thumbnail that finishes after the window
     * closed does not reopen it. Google Maps draws info windows as static images, so calling
     * showInfoWindow again is what makes a newly loaded image appear.
     */
    public void ShowInfoWindow()
    {
            if(currentMarker != null && currentMarker.isInfoWindowShown())
            {
                    currentMarker.showInfoWindow();
            }
    }
    

    
    private void setupMapIfNeeded() 
    {
            // Builds the MapView only once, and its listeners once the map is obtained.
            if (mapView == null  || mMap == null) 
            {
                if (mapView == null)
                {
                	// The map container is inflated into mapLayout only once; later calls only
                	// retry getting the map.
                	View vi = inflater.inflate(R.layout.map_fragment_container, null);
                    mapLayout.addView(vi);
                    mapView = (MapView) vi.findViewById(R.id.mapView);
                    mapView.onCreate(savedInstanceState);
                }
                MapsInitializer.initialize(this);
                // getMap can return null when the map is not ready; the method then returns
                // without setting listeners, and the setup is retried on the next onResume.
                mMap = mapView.getMap();
                if (mMap == null)
                        return;
                
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {                
                        @Override                             
                        public void onInfoWindowClick(Marker marker) {                                                                                                                                                                                    
                        	try {
                        		// The snippet is parsed back to an index into
                        		// parentActivity.tours; a bad value, or an index past the end of a
                        		// changed list, is caught and printed.
                        		int i = Integer.parseInt(marker.getSnippet());
                        		final Tour tour = parentActivity.tours.get(i);                                       


					            // The Handler is created on the main thread, where map callbacks
					            // run, so the thread only posts showTourInfo back to the main
					            // thread to run after this click callback returns.
					            final Handler h = new Handler();
					            marker.hideInfoWindow();
					            new Thread(new Runnable() {
					                public void run() {
					                    h.post(new Runnable() {
					                        public void run() {
					                        	parentActivity.showTourInfo(tour.getInternalTourID());
					                        }
					                    });
					                }
					            }).start();
							} catch (Exception e) {
								e.printStackTrace();
							}                
           
                        }                                                                                                            
			      });   
                
                mMap.setMyLocationEnabled(true); 

                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    // Use default InfoWindow frame
                    @Override
                    public View getInfoWindow(Marker marker)
                    {
                            return null;
                    }

                    // Defines the contents of the InfoWindow
                    @Override
                    public View getInfoContents(final Marker marker)
                    {
                            View vi = savedView;
                            if (!mRefreshingView)
                            {
	                            if(vi == null)
	                            {
	                                    LayoutInflater inflater =
	                                            (LayoutInflater) SearchTourMap.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                                
	                                    vi = inflater.inflate(R.layout.layout_info_window, null);
	                                    savedView = vi;
	                            }
	                            // Remembered so that ShowInfoWindow can refresh this marker once
	                            // its thumbnail loads.
	                            currentMarker = marker;

	
	                            TextView tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
	                            tvTitle.setTypeface(parentGroup.getRoundedTypeface());
	                            tvTitle.setText(marker.getTitle());
	                            
	                            
	                            int i = Integer.parseInt(marker.getSnippet());
	                            Tour tour = parentActivity.tours.get(i);
	                            
	                            ImageView ivThumbnail = (ImageView) vi.findViewById(R.id.ivThumbnail);
	                            
	                    		 ImageLoader.ImageLoaderOption options = new ImageLoader.ImageLoaderOption();
	                    		 options.palceHolderRes(R.drawable.common_list_thumbnail_mask);
	                    		 options.listener(new ImageLoader.OnImageLoaderFinishedListener() {
	                    			
	                    			@Override
	                    			public void onLoadFinished() {
	                    				// When the load completes, the open window is re-rendered;
	                    				// the flag makes that nested getInfoContents call return
	                    				// the view as it is, so it does not load the image again
	                    				// and loop.
	                    				mRefreshingView = true;
		                    		 	ShowInfoWindow();
		                    		 	mRefreshingView = false;
	                    			}
	                    		});
	                    		// The requested width is the layout width scaled by density, e.g.
	                    		// 60 × 2.0 = 120 pixels.
	                    		ImageLoader.getInstance().DisplayImage(Peltevio.GetImageLink(tour.getThumbnail(), (int)(ivThumbnail.getLayoutParams().width*scaleDensity)),
	                    				ivThumbnail, options);
                            }
                            return vi;
                    }
            });

                
                // Markers are drawn only when there are tours; posting through a thread defers
                // showMarkers to a later turn of the main loop, after this setup has returned.
                if (parentActivity.tours.size()>0)
                {
                        final Handler h = new Handler();

                        new Thread(new Runnable() {
                            public void run() {
                                h.post(new Runnable() {
                                    public void run() {
                                            showMarkers();
                                    }
                                });
                            }
                        }).start();
                }
            }
            
    }
    
    private void initViewItems(Bundle savedInstanceState) {
    	mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
    	// Map setup is attempted right away during onCreate and repeated in onResume.
    	setupMapIfNeeded();
  	}

   
  
    @Override
    public void onBackPressed() {
    	parentGroup.back();
    }



	@Override
	public String getScreenPath() {		
		return getString(R.string.path_analytics_discover_search_map);
	}
    
}
