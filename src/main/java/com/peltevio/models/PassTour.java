/*
 * Stores one Pass and Tour pair as an ORMLite row, so a pass's tours are found by querying these
 * rows.
 */
package com.peltevio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row linking a Pass to one of its tours.
 */
@DatabaseTable
public class PassTour {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Both references are auto-refreshed on read, so getPass and getTour return loaded objects
	 * rather than id-only ones.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Pass pass;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Tour tour;

	public Pass getPass() {
		return pass;
	}

	public void setPass(Pass pass) {
		this.pass = pass;
	}

	public Tour getTour() {
		return tour;
	}

	public void setTour(Tour tour) {
		this.tour = tour;
	}
}
