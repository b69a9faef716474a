package com.peltevio.models;

/**
 * A city row of the places list.
 */
public class City extends PlaceTopics {
	private static final long serialVersionUID = 1L;

	private int countryId;

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
}
