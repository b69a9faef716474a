package com.peltevio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A photo taken during a tour game. The picture itself is a file in the game images folder, named
 * by reference.
 */
@DatabaseTable
public class TourGamePhoto {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Tour tour;

	@DatabaseField
	private String reference;

	public void setTour(Tour tour) {
		this.tour = tour;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
