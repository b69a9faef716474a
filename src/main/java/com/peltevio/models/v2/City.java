/*
 * Holds one city of the places reference as an ORMLite table row linked to its Country. It is
 * Serializable because a Country passed as an intent extra carries its cities with it.
 */
package com.peltevio.models.v2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A city of the places reference.
 */
@DatabaseTable
public class City implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The primary key is supplied by the API.
	 */
	@DatabaseField(id = true)
	private long cityID;

	@DatabaseField
	private String name;

	@DatabaseField
	private int orderPopular;

	@DatabaseField
	private boolean popularCity;

	@DatabaseField
	private boolean visible;

	/**
	 * Not auto-refreshed, unlike the other foreign fields here: a city read back holds a country
	 * with only its id filled in.
	 */
	@DatabaseField(foreign = true)
	private Country country;

	public long getCityID() {
		return cityID;
	}

	public void setCityID(long cityID) {
		this.cityID = cityID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderPopular(int orderPopular) {
		this.orderPopular = orderPopular;
	}

	public void setPopularCity(boolean popularCity) {
		this.popularCity = popularCity;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setCountry(Country country) {
		this.country = country;
	}
}
