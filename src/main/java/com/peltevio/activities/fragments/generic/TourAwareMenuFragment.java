/*
 * Ties a screen to its hosting WithMenuDrawerActivity. In onCreate it sets the activity title from
 * specifyActivityTitle. In onStart it reports an analytics screen from getScreenPath and then
 * calls onStartChildFragment. Tour state (current stop, stop-changed flag, map fragment, last
 * location, zoom, camera) lives in the activity, and the accessors here only forward to it. Most
 * of them return null, 0 or false, or do nothing, when no activity is attached. goToStop,
 * isStopChanged, setStopChanged, getCurrentStop and setCurrentStop have no such check and need an
 * attached activity.
 */
package com.peltevio.activities.fragments.generic;

import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.peltevio.activities.LocationFoundListener;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.models.Stop;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.utilities.analytics.AnalyticsHelper;

public abstract class TourAwareMenuFragment extends SlideMenuFragment {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs inside super.onCreate, so a subclass's specifyActivityTitle is called before
		// the rest of that subclass's onCreate assigns its fields. A null title leaves the
		// activity's current title unchanged.
		reloadActivityTitleIfNeeded();
	}

	@Override
	public final void onStart() {
		super.onStart();

		String path = getScreenPath();
		// A subclass returning null from getScreenPath opts out of screen tracking.
		if (path != null) {
			AnalyticsHelper.getInstance().enterScreen(path);
		}

		onStartChildFragment();
	}

	public void onStartChildFragment() {
		// hook for subclasses, called at the end of onStart
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void reloadActivityTitleIfNeeded() {
		String title = specifyActivityTitle();
		if (title != null) {
			// Called from onCreate, where the fragment is attached; getActivity is not
			// null-checked here.
			getActivity().setTitle(title);
		}
	}

	protected WithMenuDrawerActivity getWithMenuDrawerActivity() {
		// Returns null once detached, which most callers below test. The cast throws if the host
		// is any other activity class.
		return (WithMenuDrawerActivity) getActivity();
	}

	abstract public String getScreenPath();

	abstract public String specifyActivityTitle();

	abstract public MenuButton specifyMenuItemToHighlight(MenuItemsRepository menuItemsRepository);

	public void goToStop(final int stopOrder) {
		getWithMenuDrawerActivity().goToStop(stopOrder);
	}

	public Typeface getRoundedTypeFace() {
		// The same pattern applies to the accessors that follow: when detached, getters return a
		// neutral value (null, 0 or false) and setters are skipped.
		return getWithMenuDrawerActivity() == null ? null : getWithMenuDrawerActivity().getRoundedTypeFace();
	}

	protected int getCurrentStopIndex() {
		return getWithMenuDrawerActivity() == null ? 0 : getWithMenuDrawerActivity().getCurrentStopIndex();
	}

	protected void setCurrentStopIndex(final int currentStop) {
		if (getWithMenuDrawerActivity() != null) {
			getWithMenuDrawerActivity().setCurrentStopIndex(currentStop);
		}
	}

	/**
	 * synchronized locks only this fragment instance, so it does not serialize access from other
	 * fragments that reach the same activity flag.
	 */
	public synchronized boolean isStopChanged() {
		return getWithMenuDrawerActivity().isStopChanged();
	}

	public synchronized void setStopChanged(boolean stopChanged) {
		getWithMenuDrawerActivity().setStopChanged(stopChanged);
	}

	public Stop getCurrentStop() {
		return getWithMenuDrawerActivity().getCurrentStop();
	}

	public void setCurrentStop(final Stop currentStop) {
		getWithMenuDrawerActivity().setCurrentStop(currentStop);
	}

	public BaseTourMapFragment getCurrentMapFragment() {
		return getWithMenuDrawerActivity() == null ? null : getWithMenuDrawerActivity().getCurrentMapFragment();
	}

	public boolean isGpsEnabledOnMapFragment() {
		// This reports false when no map fragment is registered with the activity, as well as when
		// the registered one has GPS off.
		return getCurrentMapFragment() == null ? false : getCurrentMapFragment().isGPSEnabled();
	}

	public void setCurrentMapFragment(final BaseTourMapFragment currentMapFragment) {
		if (getWithMenuDrawerActivity() != null) {
			getWithMenuDrawerActivity().setCurrentMapFragment(currentMapFragment);
		}
	}

	public Location getLastCapturedLocation() {
		return getWithMenuDrawerActivity() == null ? null : getWithMenuDrawerActivity().getLastCapturedLocation();
	}

	public boolean isLastCapturedLocationTooOld() {
		return getWithMenuDrawerActivity() == null ? false : getWithMenuDrawerActivity().isLastCapturedLocationTooOld();
	}

	public void forceUpdateLocation(final LocationFoundListener locationFoundListener) {
		if (getWithMenuDrawerActivity() != null) {
			getWithMenuDrawerActivity().forceUpdateLocation(locationFoundListener);
		}
	}

	public void setLastCapturedLocation(final Location lastCapturedLocation) {
		if (getWithMenuDrawerActivity() != null) {
			getWithMenuDrawerActivity().setLastCapturedLocation(lastCapturedLocation);
		}
	}

	public float getZoomLevel() {
		return getWithMenuDrawerActivity() == null ? 0 : getWithMenuDrawerActivity().getZoomLevel();
	}

	public void setZoomLevel(final float zoomLevel) {
		if (getWithMenuDrawerActivity() != null) {
			getWithMenuDrawerActivity().setZoomLevel(zoomLevel);
		}
	}

	public CameraPosition getLastCameraPosition() {
		return getWithMenuDrawerActivity() == null ? null : getWithMenuDrawerActivity().getLastCameraPosition();
	}

	public void setCameraPosition(final CameraPosition cameraPosition) {
		if (getWithMenuDrawerActivity() != null) {
			getWithMenuDrawerActivity().setCameraPosition(cameraPosition);
		}
	}
}
