package com.peltevio.utilities.utils;

import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;

/**
 * Holds the tour being played and the stop shown, for the player's activity and fragments.
 */
public class TourRepository {

	private static TourRepository instance;

	private Tour currentTour;
	private int currentStopIndex = 0;

	public static synchronized TourRepository getInstance() {
		if (instance == null) {
			instance = new TourRepository();
		}
		return instance;
	}

	public Tour getCurrentTour() {
		return currentTour;
	}

	/**
	 * Loads the tour from the database; the player starts again at its menu (stop index 0).
	 */
	public void setCurrentTourById(long internalTourId) {
		currentTour = DatabaseManager.getInstance().getTourById(internalTourId);
		currentStopIndex = 0;
	}

	/**
	 * The stop of the current tour with this stop order, or null.
	 */
	public Stop getStop(int order) {
		for (Stop stop : currentTour.getStops()) {
			if (stop.getStopOrder() == order) {
				return stop;
			}
		}
		return null;
	}

	public Stop getStopById(long stopId) {
		for (Stop stop : currentTour.getStops()) {
			if (stop.getStopID() == stopId) {
				return stop;
			}
		}
		return null;
	}

	public int getCurrentStopIndex() {
		return currentStopIndex;
	}

	public void setCurrentStopIndex(int currentStopIndex) {
		this.currentStopIndex = currentStopIndex;
	}
}
