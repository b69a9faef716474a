/*
 * Callback that hands its implementer a list of place topics.
 */
package com.peltevio.api2.listeners;

import com.peltevio.models.PlaceTopics;

import java.util.List;

public interface IAsyncTopicsListener {
	void OnResultReady(List<PlaceTopics> result);
}
