package com.peltevio.models;

import java.io.Serializable;

/**
 * A row of the places and topics lists: a country, a city, a topic or a game type. Game types
 * have no numeric id and use sId instead.
 */
public class PlaceTopics implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String sId;
	private String label;
	private String defaultLabel;
	private int tourCount;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSId() {
		return sId;
	}

	public void setSId(String sId) {
		this.sId = sId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDefaultLabel() {
		return defaultLabel;
	}

	public void setDefaultLabel(String defaultLabel) {
		this.defaultLabel = defaultLabel;
	}

	public int getTourCount() {
		return tourCount;
	}

	public void setTourCount(int tourCount) {
		this.tourCount = tourCount;
	}
}
