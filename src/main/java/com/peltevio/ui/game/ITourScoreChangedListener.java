/*
 * Callback told that a tour's score has changed.
 */
package com.peltevio.ui.game;

import com.peltevio.models.Tour;

public interface ITourScoreChangedListener {
	
	public void onScoreChanged(Tour tour);

}
