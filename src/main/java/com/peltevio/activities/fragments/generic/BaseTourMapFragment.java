/*
 * Declares the hooks a tour map screen must supply, on top of the tour-aware menu behavior: a
 * beacon-discovered callback, a GPS status query and teardown.
 */
package com.peltevio.activities.fragments.generic;

public abstract class BaseTourMapFragment extends TourAwareMenuFragment {
    public abstract void onBeaconDiscovered();

    public abstract boolean isGPSEnabled();

    public abstract void destroy();
}
