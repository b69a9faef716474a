/*
 * Shows a Google Street View panorama built from intent extras, and offers a button that opens the
 * same view in the Google Maps app. Camera bearing, tilt and zoom, plus either a panorama id or a
 * latitude/longitude pair, come from the extra keys defined by TourMapFragment. The
 * StreetViewPanoramaView is created in code, so the activity forwards onCreate, onResume, onPause
 * and onDestroy to it as the Maps API requires.
 */
package com.peltevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.peltevio.R;
import com.peltevio.activities.fragments.TourMapFragment;
import com.peltevio.utilities.utils.StringUtils;

import java.util.Locale;

public class TourStreetViewActivity extends Activity {

    StreetViewPanoramaView panoramaView;

    private float bearing;
    private float tilt;
    private float zoom;

    private String panoId;

    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StreetViewPanoramaOptions options = new StreetViewPanoramaOptions();

        // Each camera value defaults to 0 when its extra is missing.
        bearing = getIntent().getFloatExtra(TourMapFragment.HEADING_EXTRA, 0);
        tilt = getIntent().getFloatExtra(TourMapFragment.PITCH_EXTRA, 0);
        zoom = getIntent().getFloatExtra(TourMapFragment.ZOOM_EXTRA, 0);

        panoId = getIntent().getStringExtra(TourMapFragment.FILE_EXTRA);

        latitude = getIntent().getDoubleExtra(TourMapFragment.LAT_EXTRA, 0);
        longitude = getIntent().getDoubleExtra(TourMapFragment.LNG_EXTRA, 0);

        StreetViewPanoramaCamera camera = StreetViewPanoramaCamera.builder()
                .bearing(bearing)
                .tilt(tilt)
                .zoom(zoom)
                .build();

        options.panoramaCamera(camera);

        // A panorama id takes precedence. Only when it is empty is the panorama located by
        // latitude and longitude.
        if (StringUtils.isEmpty(panoId))
            options.position(new LatLng(latitude, longitude));
        else
            options.panoramaId(panoId);

        setContentView(R.layout.activity_tour_streetview);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.street_view_container);

        panoramaView = new StreetViewPanoramaView(this, options);

        // The view must receive onCreate with the saved state before it is shown.
        panoramaView.onCreate(savedInstanceState);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        panoramaView.setLayoutParams(params);

        // Index 0 places the panorama first in the container, beneath any children already there.
        layout.addView(panoramaView, 0);

        findViewById(R.id.tour_sv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tour_sv_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Builds a google.streetview URI. For example, latitude 1.5, longitude 2.25,
                // bearing 90, zoom 0 and tilt 0 give
                // cbll=1.500000,2.250000&cbp=0,90.000000,0,0.000000,0.000000. Locale.ENGLISH keeps
                // the dot as the decimal separator.
                String uri = "google.streetview:";

                if (StringUtils.isEmpty(panoId))
                    uri += String.format(Locale.ENGLISH, "cbll=%f,%f", latitude, longitude);
                else
                    uri += String.format(Locale.ENGLISH, "panoid=%s", panoId);

                uri += String.format(Locale.ENGLISH, "&cbp=0,%f,0,%f,%f", bearing, zoom, tilt);

                Uri gmmIntentUri = Uri.parse(uri);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricts the intent to the Google Maps app.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the panorama view; the pause and destroy calls below
        // do the same.
        panoramaView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        panoramaView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        panoramaView.onDestroy();
    }

}
