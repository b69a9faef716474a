/*
 * Callback that receives a location once one has been found.
 */
package com.peltevio.activities;

import android.location.Location;

public interface LocationFoundListener {

	public void onLocationFound(Location location);
	
}
