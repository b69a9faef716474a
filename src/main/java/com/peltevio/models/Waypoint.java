/*
 * Maps one point of a tour path, keyed by WaypointID, with latitude and longitude, planar X and Y
 * coordinates, an order value and foreign links to a tour, a custom map and a stop.
 */
package com.peltevio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Waypoint {
	
	@DatabaseField
	private double Latitude = 0.0;
	
	/**
	 * Each of the three foreign fields is auto-refreshed, so reading one waypoint can issue up to
	 * three further queries to load its Tour, CustomMap and Stop.
	 */
	@DatabaseField (foreign = true, foreignAutoRefresh=true)
	private Tour tour;

	@DatabaseField (foreign = true, foreignAutoRefresh=true)
	private CustomMap customMap;
	
	@DatabaseField
	private double Longitude = 0.0;
	
	/**
	 * A plain integer column kept apart from the customMap reference; the setters do not keep the
	 * two in step.
	 */
	@DatabaseField
	private int mapId;
	
	@DatabaseField
	private int Order = 0;
	
	/**
	 * Caller-assigned primary key starting at 0; it is not generated, so it must be set before the
	 * row is saved.
	 */
	@DatabaseField (id=true)
	private long WaypointID = 0;
	
	@DatabaseField
	private double X = 0.0;
	
	@DatabaseField
	private double Y = 0.0;
	
	@DatabaseField (foreign = true, foreignAutoRefresh=true)
	private Stop stop;
	
	@DatabaseField
	private long linkID;
	
	

	

	public CustomMap getCustomMap() {
		return customMap;
	}

	public void setCustomMap(CustomMap customMap) {
		this.customMap = customMap;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public int getOrder() {
		return Order;
	}

	public void setOrder(int order) {
		Order = order;
	}

	public Tour getTour() {
		return tour;
	}

	public void setTour(Tour tour) {
		this.tour = tour;
	}

	public long getWaypointID() {
		return WaypointID;
	}

	public void setWaypointID(long waypointID) {
		WaypointID = waypointID;
	}

	public double getX() {
		return X;
	}

	public void setX(double x) {
		X = x;
	}

	public double getY() {
		return Y;
	}

	public void setY(double y) {
		Y = y;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}
	
	public long getLinkID() {
		return linkID;
	}

	public void setLinkID(long linkID) {
		this.linkID = linkID;
	}
	
}
