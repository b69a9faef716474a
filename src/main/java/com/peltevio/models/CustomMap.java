package com.peltevio.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Persisted map of a tour, holding its stops and waypoints. Numeric fields stay 0 until set.
 */
@DatabaseTable
public class CustomMap {
    @DatabaseField
    private boolean isGeolocalized;
    @DatabaseField
    private String mapImage;
    @DatabaseField
    private String name;
    @DatabaseField
    private String resizedMapImage;
    @ForeignCollectionField
    private ForeignCollection<Stop> stops;
    /**
     * Transient lists are not DatabaseFields and are never persisted. They exist alongside the
     * foreign collections.
     */
    private List<Stop> stopTransientList;
    @DatabaseField(foreign=true, foreignAutoRefresh=true)
    private Tour tour;
    @ForeignCollectionField
    private ForeignCollection<Waypoint> wayPoints;
    private List<Waypoint> wayPointTransientList;
    @DatabaseField
    private double latitude1 = 0;
    @DatabaseField
    private double latitude2 = 0;
    @DatabaseField
    private double longitude1 = 0;
    @DatabaseField
    private double longitude2 = 0;
    /**
     * Primary key. Stops are matched to this map by comparing their map id with it.
     */
    @DatabaseField(id = true)
    private int mapID = 0;
    @DatabaseField
    private int maxZoom = 0;
    @DatabaseField
    private int order = 0;
    @DatabaseField
    private double x1 = 0;
    @DatabaseField
    private double x2 = 0;
    @DatabaseField
    private double y1 = 0;
    @DatabaseField
    private double y2 = 0;

    /**
     * @return the isGeolocalized
     */
    public boolean isGeolocalized() {
        return isGeolocalized;
    }

    /**
     * @param isGeolocalized the isGeolocalized to set
     */
    public void setGeolocalized(boolean isGeolocalized) {
        this.isGeolocalized = isGeolocalized;
    }

    /**
     * @return the latitude1
     */
    public double getLatitude1() {
        return latitude1;
    }

    /**
     * @param latitude1 the latitude1 to set
     */
    public void setLatitude1(double latitude1) {
        this.latitude1 = latitude1;
    }

    /**
     * @return the latitude2
     */
    public double getLatitude2() {
        return latitude2;
    }

    /**
     * @param latitude2 the latitude2 to set
     */
    public void setLatitude2(double latitude2) {
        this.latitude2 = latitude2;
    }

    /**
     * @return the longitude1
     */
    public double getLongitude1() {
        return longitude1;
    }

    /**
     * @param longitude1 the longitude1 to set
     */
    public void setLongitude1(double longitude1) {
        this.longitude1 = longitude1;
    }

    /**
     * @return the longitude2
     */
    public double getLongitude2() {
        return longitude2;
    }

    /**
     * @param longitude2 the longitude2 to set
     */
    public void setLongitude2(double longitude2) {
        this.longitude2 = longitude2;
    }

    /**
     * @return the mapID
     */
    public int getMapID() {
        return mapID;
    }

    /**
     * @param mapID the mapID to set
     */
    public void setMapID(int mapID) {
        this.mapID = mapID;
    }

    /**
     * @return the mapImage
     */
    public String getMapImage() {
        return mapImage;
    }

    /**
     * @param mapImage the mapImage to set
     */
    public void setMapImage(String mapImage) {
        this.mapImage = mapImage;
    }

    /**
     * @return the resizedMapImage
     */
    public String getResizedMapImage() {
        return resizedMapImage;
    }

    /**
     * @param resizedMapImage the resizedMapImage to set
     */
    public void setResizedMapImage(String resizedMapImage) {
        this.resizedMapImage = resizedMapImage;
    }

    /**
     * @return the maxZoom
     */
    public int getMaxZoom() {
        return maxZoom;
    }

    /**
     * @param maxZoom the maxZoom to set
     */
    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return the stops
     */
    public List<Stop> getStops() {

        // Copies the foreign collection into a new list. Iterating a null collection throws here,
        // unlike Challenge.getPropositions, which swallows it.
        ArrayList<Stop> StopList = new ArrayList<Stop>();

        for (Stop item : stops)
            StopList.add(item);

        return StopList;
    }

    public List<Stop> getUnlockedStopsFromDB() {

        List<Stop> stops;
        Tour tour = this.getTour();

        // All stops of this map are shown when there is no tour, the tour is not a game, or its
        // stops are not locked.
        if(tour == null || !tour.isGame() || !tour.isGameStopsLocked()) {
            stops = this.getStops();
        } else {
            stops = new ArrayList<Stop>();
            // Otherwise only the tour's unlocked stops are kept, and only those whose map id
            // equals this map's id.
            for(Stop stopItem : tour.getUnlockedStops()) {
                if(stopItem.getMapId() == this.getMapID())
                    stops.add(stopItem);
            }
        }

        return stops;
    }

    /**
     * @param Stops the stops to set
     */
    public void setStops(ForeignCollection<Stop> Stops) {
        this.stops = Stops;
    }

    /**
     * @return the stopTransientList
     */
    public List<Stop> getStopTransientList() {
        // Returns a fresh empty list when unset, so adding to the result is lost. Call the setter
        // to keep a list.
        return stopTransientList == null ? new ArrayList<Stop>() : stopTransientList;
    }

    /**
     * @param StopList the StopList to set
     */
    public void setStopTransientList(List<Stop> StopList) {
        this.stopTransientList = StopList;
    }

    /**
     * @return the tour
     */
    public Tour getTour() {
        return tour;
    }

    /**
     * @param tour the tour to set
     */
    public void setTour(Tour tour) {
        this.tour = tour;
    }

    /**
     * @return the waypoints
     */
    public List<Waypoint> getWaypoints() {

        // Same copy rule as getStops: a null collection throws.
        ArrayList<Waypoint> WaypointList = new ArrayList<Waypoint>();

        for (Waypoint item : wayPoints)
            WaypointList.add(item);

        return WaypointList;
    }

    public List<Waypoint> getUnlockedWaypointsFromDB() {

        // Built from the waypoints of the unlocked stops, not from this map's own wayPoints
        // collection. The order follows the stops.
        List<Waypoint> res = new ArrayList<Waypoint>();
        for(Stop itemStop : this.getUnlockedStopsFromDB()) {
            res.addAll(itemStop.getWaypoints());
        }

        return res;
    }

    /**
     * @param Waypoints the wayPoints to set
     */
    public void setWaypoints(ForeignCollection<Waypoint> Waypoints) {
        this.wayPoints = Waypoints;
    }

    /**
     * @return the wayPointTransientList
     */
    public List<Waypoint> getWaypointTransientList() {
        // Returns a fresh empty list when unset, so adding to the result is lost.
        return wayPointTransientList == null ? new ArrayList<Waypoint>() : wayPointTransientList;
    }

    /**
     * @param WaypointList the WaypointList to set
     */
    public void setWaypointTransientList(List<Waypoint> WaypointList) {
        this.wayPointTransientList = WaypointList;
    }

    /**
     * @return the x1
     */
    public double getX1() {
        return x1;
    }

    /**
     * @param x1 the x1 to set
     */
    public void setX1(double x1) {
        this.x1 = x1;
    }

    /**
     * @return the x2
     */
    public double getX2() {
        return x2;
    }

    /**
     * @param x2 the x2 to set
     */
    public void setX2(double x2) {
        this.x2 = x2;
    }

    /**
     * @return the y1
     */
    public double getY1() {
        return y1;
    }

    /**
     * @param y1 the y1 to set
     */
    public void setY1(double y1) {
        this.y1 = y1;
    }

    /**
     * @return the y2
     */
    public double getY2() {
        return y2;
    }

    /**
     * @param y2 the y2 to set
     */
    public void setY2(double y2) {
        this.y2 = y2;
    }
}
