/*
 * Callback told that a tour has been reset.
 */
package com.peltevio.ui.game;

import com.peltevio.models.Tour;

public interface ITourResetListener {

	public void onTourReset(Tour tour);
}
