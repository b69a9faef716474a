/*
 * Callback told that a stop's values have changed.
 */
package com.peltevio.ui.game;

import com.peltevio.models.Stop;

public interface IStopValuesChangedListener {
	
	public void onStopValuesChanged(Stop stop);

}
