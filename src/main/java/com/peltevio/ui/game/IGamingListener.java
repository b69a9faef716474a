/*
 * Callbacks for score changes, stop unlocking and stop value changes.
 */
package com.peltevio.ui.game;

import com.peltevio.models.Stop;
import com.peltevio.models.Tour;

public interface IGamingListener {
	
	public void onScoreChanged(Tour tour);
	
	public void onStopUnlocked(Stop stop);
	
	public void onStopValuesChanged(Stop stop);

}
