/*
 * Callback told which stop of which tour became unlocked.
 */
package com.peltevio.ui.game;

import com.peltevio.models.Stop;
import com.peltevio.models.Tour;

public interface IStopUnlockedListener {
	
	public void onStopUnlocked(Tour tour, Stop stop);

}
