/*
 * Callback that receives a list of Pass objects; MyPasses calls it.
 */
package com.peltevio.api.eventlisteners;

import com.peltevio.models.Pass;

import java.util.List;

public interface IAsyncMyPassesListener {
	
	void OnResultReady(List<Pass> result);
}
