/*
 * Callback that receives a single Tour result.
 */
package com.peltevio.api.eventlisteners;

import com.peltevio.models.Tour;

public interface IAsyncTourDetailListener {
	void OnResultReady(Tour result);
}
