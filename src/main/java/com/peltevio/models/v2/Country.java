package com.peltevio.models.v2;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A country of the places reference, with its cities. It is passed whole as an intent extra, so
 * its cities are loaded eagerly and travel with it.
 */
@DatabaseTable
public class Country implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The primary key is supplied by the API.
	 */
	@DatabaseField(id = true)
	private long countryID;

	@DatabaseField
	private String name;

	@DatabaseField
	private boolean visible;

	@ForeignCollectionField(eager = true)
	private ForeignCollection<City> cities;

	/**
	 * Not persisted: the cities parsed from the API, stored by DatabaseManager.addCountry.
	 */
	private List<City> cityList;

	public long getCountryID() {
		return countryID;
	}

	public void setCountryID(long countryID) {
		this.countryID = countryID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * A new list copied from the stored collection, empty when there is none.
	 */
	public List<City> getCities() {
		ArrayList<City> res = new ArrayList<City>();
		if (cities != null) {
			for (City item : cities) {
				res.add(item);
			}
		}
		return res;
	}

	public List<City> getCityList() {
		return cityList == null ? new ArrayList<City>() : cityList;
	}

	public void addCity(City city) {
		if (cityList == null) {
			cityList = new ArrayList<City>();
		}
		cityList.add(city);
	}
}
