/*
 * Maps a pass to a database table through ORMLite, holding its validity dates, price, distributor
 * details and a collection of PassTour link rows that tie it to tours. Most members are plain
 * field accessors. The tour logic runs through the link rows: getTours turns each link into a tour
 * loaded from the DatabaseManager singleton, and addTour, containsTour and
 * getNumberOfDownloadedTours all build on that list. The stored numberOfTours count is kept apart
 * from the links and is never recomputed from them.
 */
package com.peltevio.models;

import com.peltevio.db.DatabaseManager;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class Pass {

    @DatabaseField
    private Date activationDate;

    @DatabaseField
    private Date beginDate;

    @DatabaseField
    private String displayCurrency;

    @DatabaseField
    private double displayUnitPrice = 0.00;

    @DatabaseField
    private String distributorCategoryColor;

    @DatabaseField
    private String distributorCategoryTitle;

    @DatabaseField
    private String distributorDescription;

    @DatabaseField
    private String distributorDisplayName;

    @DatabaseField
    private String distributorID;

    @DatabaseField
    private String distributorPhoto;

    @DatabaseField
    private String distributorShortDescription;

    @DatabaseField
    private Date endDate;

    @DatabaseField
    private String instructions;

    @DatabaseField
    private boolean isPublic;

    /**
     * Only its setter changes this count; addTour does not touch it, so it can differ from the
     * number of link rows returned by getPassTours.
     */
    @DatabaseField
    private int numberOfTours = 0;

    /**
     * Primary key of the table; ORMLite does not generate it, so a pass code must be set before
     * the row is saved.
     */
    @DatabaseField(id = true)
    private String passCode;

    @DatabaseField
    private int passContractID = 0;

    @DatabaseField
    private String passDescription;

    @DatabaseField
    private String thumbnail;

    @DatabaseField
    private String title;

    /**
     * ORMLite fills this when a Pass is read from the database; on a Pass made with new it stays
     * null until setPassTours is called, which is why each reader checks for null and then returns
     * an empty list.
     */
    @ForeignCollectionField
    private ForeignCollection<PassTour> passTours;


    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public String getDisplayCurrency() {
        return displayCurrency;
    }

    public void setDisplayCurrency(String displayCurrency) {
        this.displayCurrency = displayCurrency;
    }

    public double getDisplayUnitPrice() {
        return displayUnitPrice;
    }

    public void setDisplayUnitPrice(double displayUnitPrice) {
        this.displayUnitPrice = displayUnitPrice;
    }

    public String getDistributorCategoryColor() {
        return distributorCategoryColor;
    }

    public void setDistributorCategoryColor(String distributorCategoryColor) {
        this.distributorCategoryColor = distributorCategoryColor;
    }

    public String getDistributorCategoryTitle() {
        return distributorCategoryTitle;
    }

    public void setDistributorCategoryTitle(String distributorCategoryTitle) {
        this.distributorCategoryTitle = distributorCategoryTitle;
    }

    public String getDistributorDescription() {
        return distributorDescription;
    }

    public void setDistributorDescription(String distributorDescription) {
        this.distributorDescription = distributorDescription;
    }

    public String getDistributorDisplayName() {
        return distributorDisplayName;
    }

    public void setDistributorDisplayName(String distributorDisplayName) {
        this.distributorDisplayName = distributorDisplayName;
    }

    public String getDistributorID() {
        return distributorID;
    }

    public void setDistributorID(String distributorID) {
        this.distributorID = distributorID;
    }

    public String getDistributorPhoto() {
        return distributorPhoto;
    }

    public void setDistributorPhoto(String distributorPhoto) {
        this.distributorPhoto = distributorPhoto;
    }

    public String getDistributorShortDescription() {
        return distributorShortDescription;
    }

    public void setDistributorShortDescription(String distributorShortDescription) {
        this.distributorShortDescription = distributorShortDescription;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public int getNumberOfTours() {
        return numberOfTours;
    }

    /**
     * Counts linked tours whose download status is anything but NOT_DOWNLOADED, so every other
     * status counts; for example, three linked tours of which one is not downloaded give 2. Each
     * call reloads every tour through getTours.
     */
    public int getNumberOfDownloadedTours() {
        int number = 0;

        for (Tour tour : getTours()) {
            // -2 marks a tour that has not been downloaded
            if (tour.getDownloadStatus() != DownloadManager.NOT_DOWNLOADED) {
                number++;
            }
        }

        return number;
    }

    public void setNumberOfTours(int numberOfTours) {
        this.numberOfTours = numberOfTours;
    }

    public String getPassCode() {
        return passCode;
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }

    public int getPassContractID() {
        return passContractID;
    }

    public void setPassContractID(int passContractID) {
        this.passContractID = passContractID;
    }

    public String getPassDescription() {
        return passDescription;
    }

    public void setPassDescription(String passDescription) {
        this.passDescription = passDescription;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Copies the link rows into a new ArrayList, so callers can sort or change the result without
     * touching the stored collection.
     */
    public List<PassTour> getPassTours() {
        ArrayList<PassTour> PassTourList = new ArrayList<PassTour>();

        if (passTours != null) {
            for (PassTour item : passTours) {
                PassTourList.add(item);
            }
        }

        return PassTourList;
    }

    public void setPassTours(ForeignCollection<PassTour> passTours) {
        this.passTours = passTours;
    }

    /**
     * Builds the tour list in link order by reading each link's internal tour ID and loading that
     * tour again through DatabaseManager, so entries are the loaded rows rather than the link's
     * own tour reference; the cost is one lookup per link on every call.
     */
    public List<Tour> getTours() {
        ArrayList<Tour> tours = new ArrayList<Tour>();

        if (passTours != null) {
            for (PassTour item : passTours) {
                tours.add(DatabaseManager.getInstance().getTourByInternalTourID(item.getTour().getInternalTourID()));
            }
        }

        return tours;
    }

    /**
     * Adds a link only when the tour is not already in getTours, matched with Tour's equals, so
     * calling it twice with the same tour stores one link; the new PassTour is saved through
     * DatabaseManager rather than added to passTours directly.
     */
    public void addTour(Tour tour) {
        if (!getTours().contains(tour)) {
            PassTour item = new PassTour();
            item.setPass(this);
            item.setTour(tour);
            DatabaseManager.getInstance().addPassTour(item);
        }
    }

    /**
     * Rebuilds the whole tour list on each call, so repeated checks in a loop repeat all the
     * database lookups.
     */
    public boolean containsTour(Tour tour) {
        return getTours().contains(tour);
    }
}
