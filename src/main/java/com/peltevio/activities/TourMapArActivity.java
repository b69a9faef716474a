/*
 * Shows an augmented-reality view in which a radar and a pop-up layout, drawn over the camera
 * preview, place a tour's unlocked stops around the user. onCreate looks up the views and decides
 * whether the current screen orientation matches the device's natural one. It then loads the stops
 * from the database. onStart registers the accelerometer and magnetometer listener and asks for
 * location updates, and onStop removes both. Each sensor event is smoothed by a per-sensor filter
 * and turned into a compass heading and a pitch angle. These are pushed, with the camera's
 * horizontal view angle, to the radar and the pop-up layout, and each location fix goes to both
 * views too.
 */
package com.peltevio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.peltevio.R;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.ar.PopUpLayout;
import com.peltevio.ui.ar.RadarView;
import com.peltevio.ui.game.camera.CameraManager;
import com.peltevio.ui.game.camera.CameraView;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.ConnectivityUtils;

import java.util.ArrayList;
import java.util.List;

public class TourMapArActivity extends Activity implements View.OnClickListener {

    public static final String TOUR_ID_EXTRA = "TOUR_ID_EXTRA";

    private Button buttonBack;

    private RadarView radarView;
    private CameraView cameraView;
    private PopUpLayout popUpLayout;

    private CameraManager cameraManager;

    /**
     * Latest compass heading in degrees, from 0 up to but not including 360. The sensor listener
     * writes it, and onStart reads it to seed the views. It is 0 until the first successful
     * rotation matrix.
     */
    private float deviceRotation;
    /**
     * True when the current configuration orientation equals the device's natural orientation. The
     * sensor listener uses it to choose which axis remapping to apply.
     */
    private boolean isCompassAlignedWithCamera;

    private SensorManager sensorManager;
    private Sensor sensorGrav;
    private Sensor sensorMag;
    /**
     * Each sensor has its own filter so that the accelerometer and magnetometer smoothing
     * histories never mix.
     */
    private SensorFilter gravityFilter;
    private SensorFilter magneticFilter;
    /**
     * Filtered sensor vectors, written in place by the filters. They start as zeros and stay zero
     * until each filter has seen two events.
     */
    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];

    private LocationManager locationManager;
    private Location lastCapturedLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tour_mapar);

        buttonBack = (Button) findViewById(R.id.tour_mapar_button1);
        radarView = (RadarView) findViewById(R.id.tour_mapar_radarView1);
        cameraView = (CameraView) findViewById(R.id.tour_mapar_cameraView1);

        // cache the manager here to use the horizontal view angle value
        cameraManager = cameraView.getCameraManager();

        popUpLayout = (PopUpLayout) findViewById(R.id.tour_mapar_popUpLayout1);

        buttonBack.setOnClickListener(this);

        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        this.gravityFilter = new SensorFilter();
        this.magneticFilter = new SensorFilter();

        // checkDefaultScreenOrientation reports the shape of the display at its natural rotation.
        // Mapping that to a Configuration constant lets it be compared with the current
        // configuration. For example, a naturally portrait phone held in landscape yields false
        // here.
        int o = checkDefaultScreenOrientation(TourMapArActivity.this);
        int naturalConfigOrientation = o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        isCompassAlignedWithCamera = naturalConfigOrientation == getResources().getConfiguration().orientation;

        Bundle extras = getIntent().getExtras();
        // getLong returns 0 when TOUR_ID_EXTRA is absent.
        long tourId = extras.getLong(TOUR_ID_EXTRA);

        loadAndShowTour(tourId);
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_player_map_ar));

        // Sensors are registered here and unregistered in onStop, so they only deliver events
        // while the activity is visible.
        initSensorDevice();

        Location lastKnwonLocation = null;

        String locationProvider = ConnectivityUtils.getBestLocationProvider(locationManager);

        // When no provider is available, only a toast is shown, and both views are seeded with a
        // null location.
        if (locationProvider != null) {

            lastKnwonLocation = locationManager.getLastKnownLocation(locationProvider);
            // Asks for updates no more often than every 15000 ms, and only after the user moves at
            // least 10 m.
            locationManager.requestLocationUpdates(locationProvider, 15000, 10, userLocationListener);

        } else {
            Toast.makeText(this, R.string.location_services_disabled, Toast.LENGTH_LONG).show();
        }

        // Seeds both views before any sensor or location callback arrives so they can draw at
        // once. On the first start the heading is still 0.
        radarView.updateUserLocation(lastKnwonLocation);
        radarView.updateMagneticHeading(deviceRotation);

        popUpLayout.updateUserLocation(lastKnwonLocation);
        popUpLayout.updateMagneticHeading(deviceRotation);

    }

    @Override
    public void onStop() {
        sensorManager.unregisterListener(sensorEventListener);
        locationManager.removeUpdates(userLocationListener);
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonBack.getId()) {
            finish();
        }
    }

    /**
     * Receives both the accelerometer and magnetometer events. Each event recomputes heading and
     * pitch and pushes them to the views.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {

        private double mVerticalDirection;
        private double mHorizontalDirection;
        private double mCompassDirection;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // An event updates only its own sensor's vector; the other vector keeps its last
            // filtered value.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                gravityFilter.filter(sensorEvent.values, mGravity);

            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                magneticFilter.filter(sensorEvent.values, mGeomagnetic);

            if (mGravity != null && mGeomagnetic != null) {
                float R[] = new float[9];
                float I[] = new float[9];

                // getRotationMatrix returns false when the gravity vector is too small. That is
                // the case while mGravity is still all zeros. The angle block is then skipped and
                // the previous angles are reused.
                boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                // remap to match the screen orientation
                float[] R2 = new float[9];

                // Remaps the device axes so the angles match how the screen is held. One axis pair
                // is used in the natural orientation and another when the screen is rotated from
                // it.
                if (isCompassAlignedWithCamera)
                    SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, R2);
                else
                    SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Z, SensorManager.AXIS_X, R2);

                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R2, orientation);

                    // Azimuth comes in the range -180 to 180, so adding 180 gives 0 to 360, and
                    // 360 wraps to 0. For example, an azimuth of -90 gives 90, and an azimuth of
                    // 180 gives 360, which becomes 0.
                    mCompassDirection = Math.toDegrees(orientation[0]) + 180;
                    if (mCompassDirection >= 360)
                        mCompassDirection = mCompassDirection - 360;

                    // Pitch in degrees; it is passed to the pop-up layout as the vertical
                    // direction.
                    mVerticalDirection = Math.toDegrees(orientation[1]);

                    mHorizontalDirection = Math.toDegrees(orientation[2]) + 90;

                    // Folds values above 180 into the negative range. For example, a roll of 100
                    // gives 190, which becomes -90 - (90 - 10) = -170.
                    if (mHorizontalDirection > 180)
                        mHorizontalDirection = -90 - (90 - (mHorizontalDirection - 180));

                }
            }

            // Runs on every event, even when no new matrix was computed, so the views are
            // refreshed with the last known heading.
            deviceRotation = (float) mCompassDirection;

            radarView.updateMagneticHeading(deviceRotation);
            // The view angle is read from the cached camera manager on every event rather than
            // once.
            radarView.updateCameraViewAngle(cameraManager.getHorizontalViewAngle());

            popUpLayout.updateMagneticHeading(deviceRotation);
            popUpLayout.updateCameraViewAngle(cameraManager.getHorizontalViewAngle());
            popUpLayout.updateVerticalDirection((float) mVerticalDirection);
        }
    };

    /**
     * Forwards each location fix to the radar and the pop-up layout.
     */
    private LocationListener userLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            radarView.updateUserLocation(loc);
            popUpLayout.updateUserLocation(loc);
            lastCapturedLocation = loc;
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle b) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }
    };

    /**
     * Moving average of the last 20 accepted samples, kept in a ring buffer. The buffer starts at
     * zeros, so early averages are pulled toward zero: a first accepted sample of 10 gives 10 / 20
     * = 0.5.
     */
    private class DigitalAverage {
        final int history_len = 20;

        double[] mLocHistory = new double[history_len];

        int mLocPos = 0;

        float lastAvrage = 0;

        float average(float d) {

            // A sample is accepted only while the average is still 0, or when the sample differs
            // from the last average by more than 0.2. Smaller changes return the previous average
            // unchanged, which holds the output steady against jitter.
            if (lastAvrage == 0 || Math.abs(d - lastAvrage) > 0.2) {

                float average = 0f;
                mLocHistory[mLocPos] = d;

                mLocPos++;

                // Wraps the write index back to 0 after slot 19.
                if (mLocPos > mLocHistory.length - 1)
                    mLocPos = 0;

                for (double v : mLocHistory)
                    average += v;

                average = average / mLocHistory.length;
                lastAvrage = average;
            }

            return lastAvrage;
        }
    }

    /**
     * Smooths a 3-axis vector in two stages per axis: a weighted blend with the previous output,
     * then a DigitalAverage.
     */
    private class SensorFilter {

        DigitalAverage[] daigitalAverages;
        private float[] lastVector = null;
        public float kFilteringFactor = 0.9f;

        SensorFilter() {
            daigitalAverages = new DigitalAverage[3];
            daigitalAverages[0] = new DigitalAverage();
            daigitalAverages[1] = new DigitalAverage();
            daigitalAverages[2] = new DigitalAverage();
        }

        public void clear() {
            lastVector = null;
        }

        public void filter(float[] newVector, float[] outVector) {

            // The first call after clear only records the vector and leaves outVector untouched,
            // so the caller's array keeps its earlier contents for that event.
            if (lastVector == null) {
                lastVector = new float[3];
                lastVector[0] = newVector[0];
                lastVector[1] = newVector[1];
                lastVector[2] = newVector[2];

            } else {
                for (int i = 0; i < 3; i++) {
                    // Gives 0.9 weight to the new sample: a new value of 10 against a previous 0
                    // gives 9. lastVector stores the averaged result, so the next blend starts
                    // from the smoothed value.
                    float v = newVector[i] * kFilteringFactor + lastVector[i] * (1.0f - kFilteringFactor);
                    v = daigitalAverages[i].average(v);
                    outVector[i] = v;
                    lastVector[i] = v;
                }
            }
        }
    }

    /**
     * Picks the first sensor listed for each type. It also clears both filters, so readings from
     * an earlier visit are not blended with new ones.
     */
    private void initSensorDevice() {

        List<Sensor> sensorsList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensorsList.size() > 0)
            sensorGrav = sensorsList.get(0);

        sensorsList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensorsList.size() > 0)
            sensorMag = sensorsList.get(0);

        gravityFilter.clear();
        magneticFilter.clear();

        sensorManager.registerListener(sensorEventListener, sensorGrav, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(sensorEventListener, sensorMag, SensorManager.SENSOR_DELAY_UI);

    }

    /**
     * Loads the tour by id and gives both views the unlocked stops that have coordinates. Nothing
     * is set when the tour is not found.
     */
    private void loadAndShowTour(long tourId) {

        // The database manager is initialised before getInstance is used.
        DatabaseManager.init(getApplicationContext());

        Tour loadedTour = DatabaseManager.getInstance().getTourById(tourId);

        if (loadedTour != null) {

            AnalyticsHelper.getInstance().launchAR(loadedTour);

            List<Stop> stopsList = loadedTour.getUnlockedStops();

            List<Stop> stopsListFiltred = new ArrayList<>();

            // A stop is kept only when both its latitude and its longitude are nonzero.
            for (Stop stop : stopsList)
                if (stop.getLatitude() != 0 && stop.getLongitude() != 0)
                    stopsListFiltred.add(stop);

            radarView.setStops(stopsListFiltred);
            popUpLayout.setStops(stopsListFiltred);

        }

    }

    /**
     * Works out the display's natural shape. It temporarily clears the requested orientation,
     * reads the rotation and swaps width and height for 90 or 270. It then restores the requested
     * orientation. For example, a 1080x1920 phone at rotation 90 reports 1920x1080, which is
     * swapped back to portrait.
     */
    private int checkDefaultScreenOrientation(Activity mActivity) {

        int orientation = mActivity.getRequestedOrientation();
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        int width = 0;
        int height = 0;

        Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
        int rotation = display.getOrientation();

        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                width = display.getWidth();
                height = display.getHeight();
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                width = display.getHeight();
                height = display.getWidth();
                break;
        }

        mActivity.setRequestedOrientation(orientation);

        // A square display counts as portrait.
        if (width > height)
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

}
