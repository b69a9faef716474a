package com.peltevio.api2.listeners;

import com.peltevio.models.v2.Country;

import java.util.List;

/**
 * Receives the countries, with their cities, produced by an asynchronous request.
 */
public interface IAsyncPlacesListener {
	void OnResultReady(List<Country> result);
}
