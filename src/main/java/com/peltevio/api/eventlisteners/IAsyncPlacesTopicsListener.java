package com.peltevio.api.eventlisteners;

import com.peltevio.models.PlaceTopics;

import java.util.List;

/**
 * Receives the list of place topics produced by an asynchronous request.
 */
public interface IAsyncPlacesTopicsListener {
	void OnResultReady(List<PlaceTopics> result);
}
