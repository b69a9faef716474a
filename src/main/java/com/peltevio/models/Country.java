package com.peltevio.models;

/**
 * A country row of the places list; the cities listed after it belong to it.
 */
public class Country extends PlaceTopics {
	private static final long serialVersionUID = 1L;
}
