/*
 * Stores one tour as an ORMLite row and derives its game state from the stops and challenges it
 * holds. Foreign collections (stops, waypoints, maps, more-info, passes, game photos) are copied
 * into plain lists. Scores, challenge counts, final challenge and finished state are computed by
 * walking getStops() and each stop's challenges. Most of these results are memoized in nullable
 * fields that invalidateTourCache() sets back to null, so callers must invalidate after changing
 * progress. resetProgress() clears dates, photos and challenge progress, writes them through
 * DatabaseManager, then invalidates the caches and notifies GameListenersManager.
 */
package com.peltevio.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.peltevio.R;
import com.peltevio.billing.util.SkuDetails;
import com.peltevio.db.DatabaseManager;
import com.peltevio.ui.game.GameListenersManager;
import com.peltevio.utilities.utils.DateUtils;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.StringUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * ORMLite stores each instance as a row, with InternalTourID as the id column. equals and hashCode
 * use only that id, so the in-memory caches below play no part in identity.
 */
@DatabaseTable
@SuppressLint("DefaultLocale")
public class Tour implements Serializable {
    public static final String INTERNAL_TOUR_ID_KEY = "internalTourID";
    /**
     * Number of game levels. getLevel() returns 0 to GAME_LEVELS - 1, and that value indexes the
     * level string arrays.
     */
    private static final int GAME_LEVELS = 5;
    private static final long serialVersionUID = -53948957213471971L;
    @DatabaseField
    private String AdImage;
    @DatabaseField
    private String AuthorCategoryColor;
    @DatabaseField
    private String AuthorCategoryTitle;
    @DatabaseField
    private String AuthorDescription;
    @DatabaseField
    private String AuthorDisplayName;
    @DatabaseField
    private String AuthorID;
    @DatabaseField
    private String AuthorPhoto;
    @DatabaseField
    private String AuthorShortDescription;
    @DatabaseField
    private double AverageRating = 0.0;
    @DatabaseField
    private String City;
    @DatabaseField
    private String CityID;
    @DatabaseField
    private boolean ContainsAudio;
    @DatabaseField
    private boolean ContainsText;
    @DatabaseField
    private String Country;
    @DatabaseField
    private String CountryID;
    @DatabaseField
    private String CoverThumbnail;
    /**
     * Read through getCustomMaps(), which copies this collection and sorts the copy by order. The
     * collection itself is never handed out.
     */
    @ForeignCollectionField
    private ForeignCollection<CustomMap> customMaps;
    @DatabaseField
    private Date publishDate;
    @DatabaseField
    private long DataSize = 0;
    @DatabaseField
    private double Distance = 0.0;
    @DatabaseField
    private Date DownloadDate;
    @DatabaseField
    private int DownloadStatus = -2;
    @DatabaseField
    private float DownloadProgress = 0;
    @DatabaseField
    private int Duration = 0;
    @DatabaseField
    private String EncryptTourID;
    /**
     * Primary key. It stays 0 until set, and equals treats all tours that share an id as the same
     * tour, including two tours that both have id 0.
     */
    @DatabaseField(id = true)
    private long InternalTourID = 0;
    @DatabaseField
    private boolean IsAddedToBookmarks = false;
    @DatabaseField
    private boolean IsBookmarked = false;
    @DatabaseField
    private boolean IsCustom = false;
    @DatabaseField
    private boolean IsMultiLang;
    @DatabaseField
    private boolean IsRemovedFromBookmarks = false;
    @DatabaseField
    private String LanguageID;
    @DatabaseField
    private double Latitude = 0.0;
    @DatabaseField
    private double Longitude = 0.0;
    @ForeignCollectionField
    private ForeignCollection<MoreInfo> moreInfos;
    @DatabaseField
    private String Name;
    @DatabaseField
    private int NumberOfPOIs = 0;
    @DatabaseField
    private int NumberOfReviews = 0;
    @DatabaseField
    private int NumberOfStops = 0;
    @ForeignCollectionField
    private ForeignCollection<PassTour> passTours;
    /**
     * Iterated once by getStops(), which caches the result in stopListCache. findStopByOrder and
     * findStopById iterate this collection directly instead of using that cache.
     */
    @ForeignCollectionField
    private ForeignCollection<Stop> Stops;
    @DatabaseField
    private int Popularity = 0;
    @DatabaseField
    private String Presentation;
    /**
     * Starts as an empty string, so isPaying() is false and getProductIdentifier() returns ""
     * until a value is set. It must not be set to null, because getProductIdentifier() calls
     * toLowerCase on it.
     */
    @DatabaseField
    private String ProductIdentifier = "";
    @DatabaseField
    private String TextCredit;
    @DatabaseField
    private String Thumbnail;
    @DatabaseField
    private String ThumbnailCredit;
    @DatabaseField
    private int TourID = 0;
    @DatabaseField
    private int TersionID = 0;
    @DatabaseField
    private int Version = 0;
    @ForeignCollectionField
    private ForeignCollection<Waypoint> Waypoints;
    @DatabaseField
    private boolean WithRoute = false;
    /**
     * When false, getOnlyUnlockedStopTransientList() returns every transient stop, whatever
     * gameStopsLocked says.
     */
    @DatabaseField
    private boolean game = false;
    @DatabaseField
    private Date lastCheckUpdateDate;
    @DatabaseField
    private Date beginDate;
    @DatabaseField
    private Date endDate;
    @DatabaseField
    private String gameIntroduction;
    @DatabaseField
    private String gameRules;
    /**
     * Selects the locked-stop branches of getLastUnlockedStop(),
     * getOnlyUnlockedStopTransientList() and isGameFinished().
     */
    @DatabaseField
    private boolean gameStopsLocked;
    @DatabaseField
    private String gameType;
    /**
     * When true, getFinalChallenge() looks up a final challenge, and isGameFinished() judges the
     * whole game by that challenge alone.
     */
    @DatabaseField
    private boolean haveFinalChallenge;
    @DatabaseField
    private int numberOfNewArtefacts = 0;
    /**
     * Used as an index into the score_unit_enum string array by the score string methods, so it
     * must lie within that array's bounds.
     */
    @DatabaseField
    private int scoreUnit;
    @DatabaseField
    private String moodstockAPIKey;
    @DatabaseField
    private String moodstockAPISecret;
    @ForeignCollectionField
    private ForeignCollection<TourGamePhoto> tourGamePhotos;
    @DatabaseField
    private boolean updateAvailable;
    @DatabaseField
    private boolean updating;
    /* In Cloud flag */
    @DatabaseField
    private boolean inCloud;

    /* In Cloud getter/setter */
    public boolean isInCloud() {
        return inCloud;
    }

    public void setInCloud(boolean inCloud) {
        this.inCloud = inCloud;
    }

    // Transient properties
    private int transientRetryDownloadCount = 0;
    private SkuDetails skuDetail;

    /**
     * Linear scan over the persisted Stops collection. It returns the first stop whose order
     * equals the argument, or null when none matches.
     */
    public Stop findStopByOrder(int order) {
        Stop tmp;
        Iterator<Stop> iterator = Stops.iterator();
        while (iterator.hasNext()) {
            tmp = (Stop) iterator.next();
            if (tmp.getStopOrder() == order) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * Same scan as findStopByOrder, but it compares the long stop id instead of the order.
     */
    public Stop findStopById(long StopID) {
        Stop tmp;
        Iterator<Stop> iterator = Stops.iterator();
        while (iterator.hasNext()) {
            tmp = (Stop) iterator.next();
            if (tmp.getStopID() == StopID) {
                return tmp;
            }
        }
        return null;
    }

    public String getAdImage() {
        return this.AdImage;
    }

    public void setAdImage(final String adImage) {
        this.AdImage = adImage;
    }

    public String getAuthorCategoryColor() {
        return this.AuthorCategoryColor;
    }

    public void setAuthorCategoryColor(final String authorCategoryColor) {
        this.AuthorCategoryColor = authorCategoryColor;
    }

    public String getAuthorCategoryTitle() {
        return this.AuthorCategoryTitle;
    }

    public void setAuthorCategoryTitle(final String authorCategoryTitle) {
        this.AuthorCategoryTitle = authorCategoryTitle;
    }

    public String getAuthorDescription() {
        return this.AuthorDescription;
    }

    public void setAuthorDescription(final String authorDescription) {
        this.AuthorDescription = authorDescription;
    }

    public String getAuthorDisplayName() {
        return this.AuthorDisplayName;
    }

    public void setAuthorDisplayName(final String authorDisplayName) {
        this.AuthorDisplayName = authorDisplayName;
    }

    public String getAuthorID() {
        return this.AuthorID;
    }

    public void setAuthorID(final String authorID) {
        this.AuthorID = authorID;
    }

    public String getAuthorPhoto() {
        return this.AuthorPhoto;
    }

    public void setAuthorPhoto(final String authorPhoto) {
        this.AuthorPhoto = authorPhoto;
    }

    public String getAuthorShortDescription() {
        return this.AuthorShortDescription;
    }

    public void setAuthorShortDescription(final String authorShortDescription) {
        this.AuthorShortDescription = authorShortDescription;
    }

    public double getAverageRating() {
        return this.AverageRating;
    }

    public void setAverageRating(final double averageRating) {
        this.AverageRating = averageRating;
    }

    /**
     * Resolves the name through DatabaseManager, using CityID parsed as a long. Any failure
     * returns "": a null or non-numeric CityID, a lookup that throws, or a missing city whose
     * getName() throws. For example, CityID "12" looks up city 12, while "abc" fails to parse and
     * gives "".
     */
    public String getCity() {

        String city = "";
        try {
            // Long.parseLong throws on null or non-numeric text. The catch below absorbs that
            // error together with the lookup errors.
            com.peltevio.models.v2.City c = DatabaseManager.getInstance().getCityById(Long.parseLong(CityID));

            city = c.getName();
        } catch (Exception e) {
        }

        return city;
    }

    public void setCity(final String city) {
        this.City = city;
    }

    public String getCityID() {
        return this.CityID;
    }

    public void setCityID(final String cityID) {
        this.CityID = cityID;
    }

    public boolean isContainsAudio() {
        return this.ContainsAudio;
    }

    public void setContainsAudio(final boolean containsAudio) {
        this.ContainsAudio = containsAudio;
    }

    public boolean isContainsText() {
        return this.ContainsText;
    }

    public void setContainsText(final boolean containsText) {
        this.ContainsText = containsText;
    }

    /**
     * Same lookup pattern as getCity(), keyed on CountryID. It returns "" on any exception.
     */
    public String getCountry() {

        String country = "";
        try {
            com.peltevio.models.v2.Country c = DatabaseManager.getInstance().getCountryById(Long.parseLong(CountryID));
            country = c.getName();
        } catch (Exception e) {
        }
        return country;
    }

    public void setCountry(final String country) {
        this.Country = country;
    }

    public String getCountryID() {
        return this.CountryID;
    }

    public void setCountryID(final String countryID) {
        this.CountryID = countryID;
    }

    public String getCoverThumbnail() {
        return this.CoverThumbnail;
    }

    public void setCoverThumbnail(final String coverThumbnail) {
        this.CoverThumbnail = coverThumbnail;
    }

    /**
     * Builds a new list on each call, so sorting or editing it does not touch the persisted
     * collection. A null collection yields an empty list.
     */
    public List<CustomMap> getCustomMaps() {
        final ArrayList<CustomMap> CustomMapList = new ArrayList<CustomMap>();
        if (this.customMaps != null) {
            for (final CustomMap item : this.customMaps) {
                CustomMapList.add(item);
            }
        }
        // Sorts in ascending getOrder() order. For example, maps with orders 3, 1, 2 come back as
        // 1, 2, 3.
        Collections.sort(CustomMapList, new Comparator<CustomMap>() {

            @Override
            public int compare(CustomMap lhs, CustomMap rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });
        return CustomMapList;
    }

    public void setCustomMaps(final ForeignCollection<CustomMap> customMaps) {
        this.customMaps = customMaps;
    }

    /**
     * In-memory maps kept apart from the persisted customMaps collection. The list is created on
     * the first addTransientCustomMap call.
     */
    private List<CustomMap> customMapTransientList;

    public List<CustomMap> getCustomMapTransientList() {
        // While the field is null, this returns a fresh empty list, and anything added to that
        // list is lost. Add maps through addTransientCustomMap instead.
        return this.customMapTransientList == null ? new ArrayList<CustomMap>() : this.customMapTransientList;
    }

    public void addTransientCustomMap(final CustomMap customMap) {
        if (this.customMapTransientList == null) {
            this.customMapTransientList = new ArrayList<CustomMap>();
        }
        this.customMapTransientList.add(customMap);
    }

    public Date getPublishDate() {
        return this.publishDate;
    }

    public void setPublishDate(final Date creationDate) {
        this.publishDate = creationDate;
    }

    public long getDataSize() {
        return this.DataSize;
    }

    public void setDataSize(final long dataSize) {
        this.DataSize = dataSize;
    }

    public double getDistance() {
        return this.Distance;
    }

    public void setDistance(final double distance) {
        this.Distance = distance;
    }

    @SuppressLint("DefaultLocale")
    public String getDistanceString() {
        // Divides the distance by 1000 and keeps one decimal, so 3400 becomes "3.4". The format
        // uses the default locale, so the separator can be a comma.
        final String res = String.format("%.01f", this.Distance / 1000);
        return res;
    }

    public Date getDownloadDate() {
        return this.DownloadDate;
    }

    public void setDownloadDate(final Date downloadDate) {
        this.DownloadDate = downloadDate;
    }

    public int getDownloadStatus() {
        return this.DownloadStatus;
    }

    public void setDownloadStatus(final int downloadStatus) {
        this.DownloadStatus = downloadStatus;
    }

    public float getDownloadProgress() {
        return this.DownloadProgress;
    }

    public void setDownloadProgress(final float downloadProgress) {
        this.DownloadProgress = downloadProgress;
    }

    public int getDuration() {
        return this.Duration;
    }

    public void setDuration(final int duration) {
        this.Duration = duration;
    }

    /**
     * Whole hours by integer division: a Duration of 135 gives "2".
     */
    public String getDuationH() {
        return "" + this.Duration / 60;
    }

    public String getDuationM() {
        // Remaining minutes, padded to two digits: 135 gives "15" and 125 gives "05".
        return String.format("%02d", this.Duration % 60);
    }

    public String getEncryptTourID() {
        return this.EncryptTourID;
    }

    public void setEncryptTourID(final String encryptTourID) {
        // An empty string is ignored and the previous value is kept. The argument must not be
        // null, because equals is called on it.
        if (!encryptTourID.equals("")) {
            this.EncryptTourID = encryptTourID;
        }
    }

    public long getInternalTourID() {
        return this.InternalTourID;
    }

    public void setInternalTourID(final long internalTourID) {
        this.InternalTourID = internalTourID;
    }

    public boolean isIsAddedToBookmarks() {
        return this.IsAddedToBookmarks;
    }

    public void setIsAddedToBookmarks(final boolean isAddedToBookmarks) {
        this.IsAddedToBookmarks = isAddedToBookmarks;
    }

    public boolean isIsBookmarked() {
        return this.IsBookmarked;
    }

    public void setIsBookmarked(final boolean isBookmarked) {
        this.IsBookmarked = isBookmarked;
    }

    public boolean isIsCustom() {
        return this.IsCustom;
    }

    public void setIsCustom(final boolean isCustom) {
        this.IsCustom = isCustom;
    }

    public boolean isIsMultiLang() {
        return this.IsMultiLang;
    }

    public void setIsMultiLang(final boolean isMultiLang) {
        this.IsMultiLang = isMultiLang;
    }

    public boolean isIsRemovedFromBookmarks() {
        return this.IsRemovedFromBookmarks;
    }

    public void setIsRemovedFromBookmarks(final boolean isRemovedFromBookmarks) {
        this.IsRemovedFromBookmarks = isRemovedFromBookmarks;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public String getLanguageID() {
        return this.LanguageID;
    }

    public void setLanguageID(final String languageID) {
        this.LanguageID = languageID;
    }

    public double getLatitude() {
        return this.Latitude;
    }

    public void setLatitude(final double latitude) {
        this.Latitude = latitude;
    }

    public double getLongitude() {
        return this.Longitude;
    }

    public void setLongitude(final double longitude) {
        this.Longitude = longitude;
    }

    /**
     * Copies the persisted collection into a new list, or returns an empty list when the
     * collection is null.
     */
    public List<MoreInfo> getMoreInfos() {
        final ArrayList<MoreInfo> MoreInfoList = new ArrayList<MoreInfo>();
        if (this.moreInfos != null) {
            for (final MoreInfo item : this.moreInfos) {
                MoreInfoList.add(item);
            }
        }
        return MoreInfoList;
    }

    public void setMoreInfos(final ForeignCollection<MoreInfo> moreInfos) {
        this.moreInfos = moreInfos;
    }

    /**
     * Scans the persisted moreInfos collection and returns the first entry with a matching int id,
     * or null.
     */
    public MoreInfo findMoreInfosById(int id) {
        MoreInfo tmp;
        Iterator<MoreInfo> iterator = moreInfos.iterator();
        while (iterator.hasNext()) {
            tmp = (MoreInfo) iterator.next();
            if (tmp.getId() == id) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * In-memory list kept apart from moreInfos. It is filled by addMoreInfo or replaced by
     * setMoreInfoList.
     */
    private List<MoreInfo> moreInfoList;

    public List<MoreInfo> getMoreInfoList() {
        // While unset, this returns a new empty list on each call, so edits to that list are not
        // kept.
        return this.moreInfoList == null ? new ArrayList<MoreInfo>() : this.moreInfoList;
    }

    public void setMoreInfoList(final List<MoreInfo> moreInfoList) {
        this.moreInfoList = moreInfoList;
    }

    public void addMoreInfo(final MoreInfo moreInfo) {
        if (this.moreInfoList == null) {
            this.moreInfoList = new ArrayList<MoreInfo>();
        }
        this.moreInfoList.add(moreInfo);
    }

    public String getName() {
        return this.Name;
    }

    public void setName(final String name) {
        this.Name = name;
    }

    public int getNumberOfPOIs() {
        return this.NumberOfPOIs;
    }

    public void setNumberOfPOIs(final int numberOfPOIs) {
        this.NumberOfPOIs = numberOfPOIs;
    }

    public int getNumberOfReviews() {
        return this.NumberOfReviews;
    }

    public void setNumberOfReviews(final int numberOfReviews) {
        this.NumberOfReviews = numberOfReviews;
    }

    public int getNumberOfStops() {
        return this.NumberOfStops;
    }

    public void setNumberOfStops(final int numberOfStops) {
        this.NumberOfStops = numberOfStops;
    }

    public List<PassTour> getPassTours() {
        final ArrayList<PassTour> PassTourList = new ArrayList<PassTour>();
        if (this.passTours != null) {
            for (final PassTour item : this.passTours) {
                PassTourList.add(item);
            }
        }
        return PassTourList;
    }

    public void setPassTour(ForeignCollection<PassTour> passTours) {
        this.passTours = passTours;
    }

    /**
     * Maps each PassTour link to its Pass, in the order the collection iterates.
     */
    public List<Pass> getPasses() {
        final List<Pass> passes = new ArrayList<Pass>();
        if (this.passTours != null) {
            for (final PassTour item : passTours) {
                passes.add(item.getPass());
            }
        }
        return passes;
    }

    public boolean isInPass() {
        // True only when the collection exists and holds at least one link.
        return this.passTours != null && this.passTours.size() > 0;
    }

    public int getPopularity() {
        return this.Popularity;
    }

    public void setPopularity(final int popularity) {
        this.Popularity = popularity;
    }

    public String getPresentation() {
        return this.Presentation;
    }

    public void setPresentation(final String presentation) {
        this.Presentation = presentation;
    }

    public String getProductIdentifier() {
        // The value is lowercased on read only. The field keeps whatever case was set, and
        // isPaying() tests that raw field.
        return this.ProductIdentifier.toLowerCase();
    }

    public void setProductIdentifier(final String productIdentifier) {
        this.ProductIdentifier = productIdentifier;
    }

    /**
     * Sets the derived caches back to null, including stopListCache, so the next getter reads the
     * Stops collection again and recomputes from it. It is synchronized like getUnlockedStops(),
     * so the two do not interleave on one instance.
     */
    public synchronized void invalidateTourCache() {
        stopListCache = null;
        unlockedWayPointsCache = null;
        cacheUnlockedStops = null;
        cacheUnlockedStopsIds = null;
        cacheEarnedScore = null;
        cacheTotalScore = null;
        cacheArtefacts = null;
        cacheMessages = null;
        cachefinalChalenge = null;
        cacheNumberOfNotStartedChallenges = null;
        cacheNumberOfChallengesInProgress = null;
        cacheNumberOfAccomplishedChallenges = null;
        cacheNumberOfFailedChallenges = null;

        cacheNumberOfFinishedChallenges = null;
        cacheNumberOfVisitedChallenges = null;

        cacheNumberOfGamingStops = null;
        cacheNumberOfVisitedGamingStops = null;
        cacheNumberOfNotStartedStops = null;
        this.cacheLastUnlockedStop = null;
    }

    /**
     * Filled once by getStops() and shared by every derived calculation. invalidateTourCache()
     * clears it.
     */
    private ArrayList<Stop> stopListCache;

    /**
     * Returns the same cached, mutable list on every call until invalidated. Stops appear in the
     * order the foreign collection iterates them.
     */
    public List<Stop> getStops() {
        if (this.stopListCache == null) {
            ArrayList<Stop> StopList = new ArrayList<Stop>();
            // Any exception during iteration is swallowed, including a null Stops collection. The
            // partial or empty list built so far is still cached.
            try {
                for (final com.peltevio.models.Stop item : this.Stops) {
                    StopList.add(item);
                }
            } catch (Exception e) {
            }

            this.stopListCache = StopList;
        }
        return this.stopListCache;

    }

    public void setStops(final ForeignCollection<Stop> stops) {
        this.Stops = stops;
    }

    private List<Stop> cacheUnlockedStops;
    private List<Long> cacheUnlockedStopsIds;

    /**
     * Walks getStops() in order and stops at the first stop that is not unlocked, so only the
     * leading run of unlocked stops is kept. For example, unlocked flags true, true, false, true
     * yield the first two stops. The same pass fills cacheUnlockedStopsIds, so the two caches
     * always describe the same stops.
     */
    public synchronized List<Stop> getUnlockedStops() {
        if (this.cacheUnlockedStops == null) {
            this.cacheUnlockedStopsIds = new ArrayList<Long>();
            final List<Stop> res = new ArrayList<Stop>();
            for (final Stop stopItem : this.getStops()) {
                if (!stopItem.isUnlocked())
                    break;
                this.cacheUnlockedStopsIds.add(stopItem.getStopID());
                res.add(stopItem);
            }
            this.cacheUnlockedStops = res;
        }
        return this.cacheUnlockedStops;
    }

    /**
     * Builds both unlocked caches on first use, then tests membership by stop id rather than by
     * object identity.
     */
    public boolean isStopUnlocked(final Stop stop) {
        if (this.cacheUnlockedStopsIds == null) {
            getUnlockedStops();
        }

        return cacheUnlockedStopsIds.contains(stop.getStopID());
    }

    private Integer cacheLastUnlockedStop;

    /**
     * With locked stops, returns the order of the first stop that is not yet complete. A stop
     * counts as complete when it is accomplished if it unlocks on accomplishment, or when it is
     * finished otherwise. If every stop is complete, the last stop's order is returned. For
     * example, with orders 1, 2, 3, stop 1 complete and stop 2 not, the result is 2. Without
     * locking, the result is the stop count. The value is cached until invalidateTourCache().
     */
    public int getLastUnlockedStop() {
        if (this.cacheLastUnlockedStop == null) {
            if (this.isGameStopsLocked()) {
                // the first stop that is not yet completed is the last unlocked one
                Stop stop = this.getStops().get(0);
                for (final Stop item : this.getStops()) {
                    stop = item;
                    if ((item.isUnlockWhenAccomplished() && item.isStopAccomplished())
                            || (!item.isUnlockWhenAccomplished() && item.isStopFinished())) {
                        continue;
                    }
                    break;
                }
                // stop holds either the stop where the loop broke or, when no stop broke it, the
                // last stop visited.
                this.cacheLastUnlockedStop = stop.getStopOrder();
            } else {
                this.cacheLastUnlockedStop = this.getStops().size();
            }
        }

        return cacheLastUnlockedStop;
    }

    /**
     * Transient stop list, filled through addTransientStop and kept apart from the persisted Stops
     * collection.
     */
    private List<Stop> StopTransientList;
    /**
     * Built by getOnlyUnlockedStopTransientList() on the first locked-game call and returned as is
     * on later calls. invalidateTourCache() does not clear it.
     */
    private List<Stop> UnLockedStopransientList;

    public List<Stop> getStopTransientList() {
        if (this.StopTransientList == null) {
            this.StopTransientList = new ArrayList<Stop>();
        }

        return this.StopTransientList;
    }

    public void addTransientStop(final Stop stop) {
        if (this.StopTransientList == null) {
            this.StopTransientList = new ArrayList<Stop>();
        }

        this.StopTransientList.add(stop);

    }

    /**
     * Non-game tours and games without locked stops get the whole transient list. A game with
     * locked stops exposes only the first transient stop, or nothing when the transient list is
     * empty.
     */
    public List<Stop> getOnlyUnlockedStopTransientList() {
        if (!this.isGame()) {
            return this.getStopTransientList();
        } else if (!this.isGameStopsLocked()) {
            return this.getStopTransientList();
        } else {
            if (UnLockedStopransientList != null) {
                return UnLockedStopransientList;
            }
            UnLockedStopransientList = new ArrayList<Stop>();
            if (getStopTransientList().size() > 0) {
                UnLockedStopransientList.add(getStopTransientList().get(0));
            }
            return UnLockedStopransientList;
        }
    }

    public String getTextCredit() {
        return this.TextCredit;
    }

    public void setTextCredit(final String textCredit) {
        this.TextCredit = textCredit;
    }

    public String getThumbnail() {
        return this.Thumbnail;
    }

    public void setThumbnail(final String thumbnail) {
        this.Thumbnail = thumbnail;
    }

    public String getThumbnailCredit() {
        return this.ThumbnailCredit;
    }

    public void setThumbnailCredit(final String thumbnailCredit) {
        this.ThumbnailCredit = thumbnailCredit;
    }

    public int getTourID() {
        return this.TourID;
    }

    public void setTourID(final int tourID) {
        this.TourID = tourID;
    }

    public int getTersionID() {
        return this.TersionID;
    }

    public void setTersionID(final int tersionID) {
        this.TersionID = tersionID;
    }

    public int getVersion() {
        return this.Version;
    }

    public void setVersion(final int version) {
        this.Version = version;
    }

    /**
     * Copies the persisted waypoints into a new list on each call. A null collection yields an
     * empty list.
     */
    public List<Waypoint> getWaypoints() {
        final ArrayList<Waypoint> waypointItem = new ArrayList<Waypoint>();
        if (Waypoints != null) {
            for (final Waypoint item : this.Waypoints) {
                waypointItem.add(item);
            }
        }
        return waypointItem;
    }

    public void setWaypoints(final ForeignCollection<Waypoint> waypoints) {
        this.Waypoints = waypoints;
    }

    private List<Waypoint> WaypointTransientList;

    public List<Waypoint> getAllWaypointTransientList() {
        if (this.WaypointTransientList == null) {
            this.WaypointTransientList = new ArrayList<Waypoint>();
        }

        return this.WaypointTransientList;
    }

    public void addTransientWaypoint(final Waypoint waypoint) {
        if (this.WaypointTransientList == null) {
            this.WaypointTransientList = new ArrayList<Waypoint>();
        }

        this.WaypointTransientList.add(waypoint);

    }

    /**
     * Concatenates the transient waypoints of each stop chosen by
     * getOnlyUnlockedStopTransientList(), in stop order. A new list is built on each call.
     */
    public List<Waypoint> getOnlyUnlockedWaypointsTansientList() {
        final List<Waypoint> res = new ArrayList<Waypoint>();

        for (final Stop stopItem : getOnlyUnlockedStopTransientList()) {
            res.addAll(stopItem.getWaypointTransientList());
        }

        return res;
    }

    private ArrayList<Waypoint> unlockedWayPointsCache;

    /**
     * Concatenates the persisted waypoints of the leading unlocked stops, in stop order. The
     * result is cached until invalidateTourCache().
     */
    public List<Waypoint> getUnlockedWaypoints() {
        if (this.unlockedWayPointsCache == null) {
            this.unlockedWayPointsCache = new ArrayList<Waypoint>();
            for (final Stop stopItem : this.getUnlockedStops()) {
                this.unlockedWayPointsCache.addAll(stopItem.getWaypoints());
            }
        }
        return this.unlockedWayPointsCache;
    }

    public boolean isWithRoute() {
        return this.WithRoute;
    }

    public void setWithRoute(final boolean withRoute) {
        this.WithRoute = withRoute;
    }

    public Date getLastCheckUpdateDate() {
        return lastCheckUpdateDate;
    }

    public void setLastCheckUpdateDate(Date lastCheckUpdateDate) {
        this.lastCheckUpdateDate = lastCheckUpdateDate;
    }

    public SkuDetails getSkuDetail() {
        return skuDetail;
    }

    public void setSkuDetail(SkuDetails skuDetail) {
        this.skuDetail = skuDetail;
    }

    public boolean isPaying() {
        // A tour counts as paying whenever its stored product identifier is non-empty.
        return StringUtils.isEmpty(ProductIdentifier) ? false : true;
    }

    @Override
    public boolean equals(final Object o) {
        // Only InternalTourID is compared. Tours with the same id are equal even when every other
        // field differs.
        if (o instanceof Tour && ((Tour) o).getInternalTourID() == this.InternalTourID) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high half into its low half, so equal
        // ids always give equal hashes. For example, id 5 hashes to 5.
        return (int) (this.InternalTourID ^ (this.InternalTourID >>> 32));
    }

    public boolean isGame() {
        return game;
    }

    public void setGame(boolean game) {
        this.game = game;
    }

    public String getGameIntroduction() {

        return gameIntroduction;
    }

    public void setGameIntroduction(String gameIntroduction) {
        this.gameIntroduction = gameIntroduction;
    }

    public String getGameRules() {

        return gameRules;
    }

    public void setGameRules(String gameRules) {
        this.gameRules = gameRules;
    }

    public boolean isGameStopsLocked() {
        return gameStopsLocked;
    }

    public void setGameStopsLocked(boolean gameStopsLocked) {
        this.gameStopsLocked = gameStopsLocked;
    }

    public String getGameTypes() {
        return gameType;
    }

    public String formatGameGameType() {
        if (gameType == null) {
            return "";
        }
        int lasPos = 0;
        StringBuffer formated = new StringBuffer();
        for (int i = 0; i < gameType.length(); i++) {
            if (Character.isUpperCase(gameType.charAt(i))) {
                formated.append(gameType.substring(lasPos, i)).append(' ');
                lasPos = i;
            }
        }
        formated.append(gameType.substring(lasPos, gameType.length())).append(' ');
        return formated.toString().trim();
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    /**
     * Converts the stored type into display text through StringUtils, using the given context.
     */
    public String getGameType(final Context context) {
        return StringUtils.getGameType(context, gameType);
    }

    public boolean isHaveFinalChallenge() {
        return haveFinalChallenge;
    }

    public void setHaveFinalChallenge(boolean haveFinalChallenge) {
        this.haveFinalChallenge = haveFinalChallenge;
    }

    public int getNumberOfNewArtefacts() {
        return numberOfNewArtefacts;
    }

    public void setNumberOfNewArtefacts(int numberOfNewArtefacts) {
        this.numberOfNewArtefacts = numberOfNewArtefacts;
    }

    public int getScoreUnit() {
        return scoreUnit;
    }

    public void setScoreUnit(int scoreUnit) {
        this.scoreUnit = scoreUnit;
    }

    public String getMoodstockAPIKey() {
        return moodstockAPIKey;
    }

    public void setMoodstockAPIKey(String moodstockAPIKey) {
        this.moodstockAPIKey = moodstockAPIKey;
    }

    public String getMoodstockAPISecret() {
        return moodstockAPISecret;
    }

    public void setMoodstockAPISecret(String moodstockAPISecret) {
        this.moodstockAPISecret = moodstockAPISecret;
    }

    public List<TourGamePhoto> getTourGamePhotos() {
        final ArrayList<TourGamePhoto> TourGamePhotoList = new ArrayList<TourGamePhoto>();
        try {

            for (final TourGamePhoto item : this.tourGamePhotos) {
                TourGamePhotoList.add(item);
            }
        } catch (Exception e) {
        }
        return TourGamePhotoList;
    }

    public void setTourGamePhotos(final ForeignCollection<TourGamePhoto> tourGamePhotos) {
        this.tourGamePhotos = tourGamePhotos;
    }

    private List<TourGamePhoto> tourGamePhotoList;

    public List<TourGamePhoto> getTourGamePhotoList() {
        return this.tourGamePhotoList == null ? new ArrayList<TourGamePhoto>() : this.tourGamePhotoList;
    }

    public void setTourGamePhotoList(final List<TourGamePhoto> tourGamePhotoList) {
        this.tourGamePhotoList = tourGamePhotoList;
    }

    public void addTourGamePhoto(final TourGamePhoto tourGamePhoto) {
        if (this.tourGamePhotoList == null) {
            this.tourGamePhotoList = new ArrayList<TourGamePhoto>();
        }
        this.tourGamePhotoList.add(tourGamePhoto);
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Measures milliseconds from the begin date to the end date, or to now while the game is still
     * running. It is 0 when the game has not begun. DateUtils.shortDuration formats the result.
     */
    public String getGameDuration(final Context context) {
        long res = 0;
        if (this.getBeginDate() == null) {
            res = 0;
        } else if (this.getEndDate() == null) {
            res = new Date().getTime() - this.getBeginDate().getTime();
        } else {
            res = this.getEndDate().getTime() - this.getBeginDate().getTime();
        }
        return DateUtils.shortDuration(res, context);
    }

    private Integer cacheTotalScore = null;

    /**
     * Sums getTotalScore() over all stops and caches the total until invalidateTourCache().
     */
    public int getTotalScore() {
        if (this.cacheTotalScore == null) {
            int res = 0;
            for (final Stop itemStop : this.getStops()) {
                res += itemStop.getTotalScore();
            }
            this.cacheTotalScore = res;
        }

        return this.cacheTotalScore;
    }

    private Integer cacheEarnedScore = null;

    /**
     * Sums the points earned on each stop, with the same caching as getTotalScore().
     */
    public int getEarnedScore() {
        if (this.cacheEarnedScore == null) {
            int res = 0;
            for (final Stop itemStop : this.getStops()) {
                res += itemStop.getEarnedScore();
            }
            this.cacheEarnedScore = res;
        }

        return this.cacheEarnedScore;
    }

    public String getTotalScoreString(final Context context) {
        // Fills R.string.score_string with the score and the unit name. The unit name is picked
        // from score_unit_enum by scoreUnit.
        return context.getResources().getString(R.string.score_string, getTotalScore(),
                                                context.getResources().getStringArray(R.array.score_unit_enum)[this.getScoreUnit()]);
    }

    public String getEarnedScoreString(final Context context) {
        return context.getResources().getString(R.string.score_string, getEarnedScore(),
                                                context.getResources().getStringArray(R.array.score_unit_enum)[this.getScoreUnit()]);
    }

    private Challenge cachefinalChalenge;

    /**
     * Returns null unless haveFinalChallenge is set. Otherwise it scans the stops from last to
     * first, skipping trailing stops without challenges, and takes the last challenge of the first
     * stop that has any. For example, with stop A (two challenges) followed by stop B (none), it
     * returns A's second challenge. A found challenge is cached. When none is found the cache
     * stays null, so the scan repeats on the next call. Any exception returns null.
     */
    public Challenge getFinalChallenge() {
        Challenge res = null;
        if (!this.isHaveFinalChallenge()) {
            res = null;
        } else {
            if (this.cachefinalChalenge == null) {
                try {
                    Challenge lastChallenge = null;
                    // attempt to get last challenge (if exists)in case of
                    // empty stops exists
                    for (int i = this.getStops().size() - 1; i >= 0; i--) {
                        Stop lastStop = this.getStops().get(i);
                        if (lastStop.getChallenges().size() > 0) {
                            lastChallenge = lastStop.getChallenges().get(lastStop.getChallenges().size() - 1);
                            break;
                        }

                    }

                    this.cachefinalChalenge = lastChallenge;
                } catch (Exception e) {
                    return res;
                }
            }

            res = this.cachefinalChalenge;

        }
        return res;
    }

    /**
     * Zero doubles as "not yet counted", so a tour with no challenges rescans its stops on every
     * call. invalidateTourCache() does not reset this counter.
     */
    private int numberOfChallenges = 0;

    public int getNumberOfChallenges() {
        if (this.numberOfChallenges == 0) {
            for (final Stop itemStop : this.getStops()) {
                this.numberOfChallenges += itemStop.getChallenges().size();
            }
        }
        return this.numberOfChallenges;
    }

    private Integer cacheNumberOfNotStartedChallenges = null;

    /**
     * Sums the not-started challenge counts of all stops and caches the sum until invalidated.
     */
    public int getNumberOfNotStartedChallenges() {
        if (this.cacheNumberOfNotStartedChallenges == null) {
            int res = 0;
            for (final Stop itemStop : this.getStops()) {
                res += itemStop.getNumberOfNotStartedChallenges();
            }
            this.cacheNumberOfNotStartedChallenges = res;
        }

        return this.cacheNumberOfNotStartedChallenges;
    }

    private Integer cacheNumberOfChallengesInProgress = null;

    /**
     * Sums the in-progress challenge counts of all stops, with the same caching.
     */
    public int getNumberOfChallengesInProgress() {
        if (this.cacheNumberOfChallengesInProgress == null) {
            int res = 0;
            for (final Stop itemStop : this.getStops()) {
                res += itemStop.getNumberOfChallengesInProgress();
            }
            this.cacheNumberOfChallengesInProgress = res;
        }

        return this.cacheNumberOfChallengesInProgress;
    }

    private Integer cacheNumberOfAccomplishedChallenges = null;

    /**
     * Sums the accomplished challenge counts of all stops, with the same caching.
     */
    public int getNumberOfAccomplishedChallenges() {
        if (this.cacheNumberOfAccomplishedChallenges == null) {
            int res = 0;
            for (final Stop itemStop : this.getStops()) {
                res += itemStop.getNumberOfAccomplishedChallenges();
            }
            this.cacheNumberOfAccomplishedChallenges = res;
        }
        return this.cacheNumberOfAccomplishedChallenges;
    }

    /**
     * Sums the failed challenge counts of all stops, with the same caching.
     */
    public int getNumberOfFailedChallenges() {
        if (this.cacheNumberOfFailedChallenges == null) {
            int res = 0;
            for (final Stop itemStop : this.getStops()) {
                res += itemStop.getNumberOfFailedChallenges();
            }
            this.cacheNumberOfFailedChallenges = res;
        }

        return this.cacheNumberOfFailedChallenges;
    }

    private Integer cacheNumberOfFailedChallenges = null;

    private Integer cacheNumberOfFinishedChallenges = null;

    /**
     * Sums the finished challenge counts of all stops. getProgressPercentage() uses this sum as
     * its numerator.
     */
    public int getNumberOfFinishedChallenges() {
        if (this.cacheNumberOfFinishedChallenges == null) {
            int numberOfFinishedChallenges = 0;
            for (final Stop itemStop : this.getStops()) {
                numberOfFinishedChallenges += itemStop.getNumberOfFinishedChallenges();
            }
            this.cacheNumberOfFinishedChallenges = numberOfFinishedChallenges;
        }

        return this.cacheNumberOfFinishedChallenges;
    }

    private Integer cacheNumberOfVisitedChallenges = null;

    /**
     * Unlike the counts above, it sums only over getUnlockedStops(), so stops after the first
     * locked stop add nothing.
     */
    public int getNumberOfVisitedChallenges() {
        if (this.cacheNumberOfVisitedChallenges == null) {
            int numberOfFinishedChallenges = 0;
            for (final Stop itemStop : this.getUnlockedStops()) {
                numberOfFinishedChallenges += itemStop.getNumberOfVisitedChallenges();
            }
            this.cacheNumberOfVisitedChallenges = numberOfFinishedChallenges;
        }

        return this.cacheNumberOfVisitedChallenges;
    }

    /**
     * The game is over as soon as a stop that unlocks on accomplishment holds a challenge that is
     * not accomplished and has used up its attempts. Attempts count as used up when at least one
     * was made and the count has reached the maximum. For example, a maximum of 3 and 3 attempts
     * without success ends the game. Stops that do not unlock on accomplishment are never checked.
     * The result is not cached.
     */
    public boolean isGameOver() {
        boolean isGameOver = false;

        for (final Stop itemsStop : this.getStops()) {
            if (itemsStop.isUnlockWhenAccomplished()) {
                // check child Challenges
                for (final Challenge itemChallenge : itemsStop.getChallenges()) {
                    if (itemChallenge.isProgressIsAccomplished()) {
                        continue;
                    }

                    if (itemChallenge.getProgressNumberOfAttempts() >= itemChallenge.getMaximumNumberOfAttempts()
                            && itemChallenge.getProgressNumberOfAttempts() > 0) {
                        isGameOver = true;
                        break;
                    }
                }

            }

            if (isGameOver) {
                break;
            }
        }

        return isGameOver;
    }

    public void setIsGameFinished(int isGameFinished) {
        this.isGameFinished = isGameFinished;
    }

    /**
     * Starts at -1 and is overwritten with 1 or 0 each time isGameFinished() runs.
     */
    int isGameFinished = -1;

    /**
     * Picks one of three rules. With a final challenge, the game finishes when that challenge is
     * accomplished or has used up its attempts. With locked stops, the game finishes when every
     * challenge is finished, or when the isGameOver() condition holds. In any other case, every
     * challenge must be finished. The result is also recorded in isGameFinished.
     */
    public boolean isGameFinished() {
        boolean finished;
        if (isHaveFinalChallenge()) {
            Challenge finalchallenge = getFinalChallenge();
            if (finalchallenge.isProgressIsAccomplished()
                    || (finalchallenge.getProgressNumberOfAttempts() >= finalchallenge.getMaximumNumberOfAttempts()
                            && finalchallenge.getProgressNumberOfAttempts() > 0)) {
                finished = true;
            } else {
                finished = false;
            }
        } else if (isGameStopsLocked()) {

            finished = isAllChallengesFinished();

            if (!finished) {
                // The label lets the first exhausted challenge leave both loops at once.
                stopLoop: for (final Stop itemsStop : this.getStops()) {
                    if (itemsStop.isUnlockWhenAccomplished()) {
                        // check child Challenges
                        for (final Challenge itemChallenge : itemsStop.getChallenges()) {
                            if (itemChallenge.isProgressIsAccomplished()) {
                                continue;
                            }

                            if (itemChallenge.getProgressNumberOfAttempts() >= itemChallenge.getMaximumNumberOfAttempts()
                                    && itemChallenge.getProgressNumberOfAttempts() > 0) {
                                finished = true;
                                break stopLoop;

                            }
                        }

                    }
                }

            }
        } else {
            finished = isAllChallengesFinished();
        }

        isGameFinished = finished ? 1 : 0;

        return finished;
    }

    /**
     * A challenge stays open while it is not accomplished and either has had no attempts or still
     * has attempts left under a positive maximum. For example, maximum 3 with 1 attempt is open,
     * maximum 3 with 3 attempts is closed, maximum 0 with 2 attempts is closed, and 0 attempts is
     * open for any maximum. The method returns true only when no challenge is open, which includes
     * a tour without stops or challenges.
     */
    private boolean isAllChallengesFinished() {
        boolean finished;
        finished = true;
        for (Stop stop : getStops()) {

            for (Challenge challenge : stop.getChallenges()) {
                if (!challenge.isProgressIsAccomplished()
                        && ((challenge.getProgressNumberOfAttempts() < challenge.getMaximumNumberOfAttempts()
                                && challenge.getMaximumNumberOfAttempts() > 0)
                                || challenge.getProgressNumberOfAttempts() == 0)) {
                    finished = false;
                    break;
                }
            }
            if (!finished) {
                break;
            }
        }
        return finished;
    }

    public int getProgressPercentage() {
        // Gives 100 when the game is finished. Otherwise the finished share is multiplied before
        // the integer division, so 3 finished of 8 gives 37 rather than 0.
        return this.isGameFinished() ? 100 : this.getNumberOfFinishedChallenges() * 100 / this.getNumberOfChallenges();
    }

    private Integer cacheNumberOfNotStartedStops = null;

    /**
     * Counts only stops that have challenges and are not started. Stops without challenges never
     * count.
     */
    public int getNumberOfNotStartedStops() {
        if (this.cacheNumberOfNotStartedStops == null) {
            int res = 0;
            for (final Stop itemStop : this.getStops()) {
                if (itemStop.getChallenges().size() > 0 && itemStop.isStopNotStarted()) {
                    res++;
                }
            }
            this.cacheNumberOfNotStartedStops = res;
        }

        return this.cacheNumberOfNotStartedStops;
    }

    private Integer cacheNumberOfGamingStops = null;

    /**
     * A gaming stop is any stop holding at least one challenge. The count is cached until
     * invalidated.
     */
    public int getNumberOfGamingStops() {
        if (this.cacheNumberOfGamingStops == null) {
            int res = 0;
            for (final Stop itemStop : this.getStops()) {
                if (itemStop.getChallenges().size() > 0) {
                    res++;
                }
            }
            this.cacheNumberOfGamingStops = res;
        }

        return this.cacheNumberOfGamingStops;
    }

    private Integer cacheNumberOfVisitedGamingStops = null;

    /**
     * Among the leading unlocked stops, counts those with challenges. The increment is undone for
     * stops still not started, so a count only survives for stops that have been started.
     */
    public int getNumberOfVisitedGamingStops() {
        if (this.cacheNumberOfVisitedGamingStops == null) {
            int res = 0;
            for (final Stop itemStop : this.getUnlockedStops()) {
                if (itemStop.getChallenges().size() > 0) {
                    res++;
                    if (itemStop.isStopNotStarted())
                        res--;
                }
            }
            this.cacheNumberOfVisitedGamingStops = res;
        }

        return this.cacheNumberOfVisitedGamingStops;
    }

    /**
     * Steps run in a fixed order. The gallery folder name comes from the begin date, so it is
     * built before that date is cleared. The dates are cleared and saved first. Game photos are
     * then copied if asked, deleted from disk and deleted from the database. Each challenge's
     * photo is handled the same way and its progress is reset and saved. Each stop is invalidated
     * and announced. Last, the tour is invalidated and announced, so listeners read the cleared
     * state.
     */
    @SuppressLint("SimpleDateFormat")
    public void resetProgress(boolean saveImagesToGalery)
    {
        String dirname = "/PelteVio/";
        if (saveImagesToGalery && this.getBeginDate() != null) {
            // The timestamped subfolder, formatted as yyyyMMddHHmmss, is added only when images
            // are kept and a begin date exists. Otherwise copies go straight into the base folder.
            dirname = dirname + new SimpleDateFormat("yyyyMMddHHmmss").format(this.getBeginDate()) + "/";
        }

        this.setBeginDate(null);
        this.setEndDate(null);
        // Persists the cleared begin and end dates before any photo or challenge work starts.
        DatabaseManager.getInstance().updateTour(this);

        // getTourGamePhotos() returns a copied list, so rows can be deleted from the database
        // while this loop walks it.
        for (final TourGamePhoto tourGamePhoto : this.getTourGamePhotos()) {
            if (saveImagesToGalery)
                FileUtils.copyFile(FileUtils.getGameImagesPath(), tourGamePhoto.getReference(),
                                   Environment.getExternalStorageDirectory() + dirname);
            // The stored image is deleted whether or not it was copied to the gallery first.
            FileUtils.deleteFile(FileUtils.getGameImagesPath(tourGamePhoto.getReference()));
            DatabaseManager.getInstance().deleteTourGamePhoto(tourGamePhoto);
        }
        for (final Stop stopItem : this.getStops()) {
            for (final Challenge challengeItem : stopItem.getChallenges()) {

                // The copy must run before the delete below, or no file would be left to copy.
                if (saveImagesToGalery && !StringUtils.isEmpty(challengeItem.getProgressTakenPhotoReference())) {
                    FileUtils.copyFile(FileUtils.getGameImagesPath(), challengeItem.getProgressTakenPhotoReference(),
                                       Environment.getExternalStorageDirectory() + dirname);

                }

                if (!StringUtils.isEmpty(challengeItem.getProgressTakenPhotoReference())) {
                    FileUtils.deleteFile(FileUtils.getGameImagesPath(challengeItem.getProgressTakenPhotoReference()));
                }
                // Zeroing the attempts and clearing the accomplished flag makes
                // isAllChallengesFinished() treat every challenge as untried again.
                challengeItem.setProgressIsAccomplished(false);
                challengeItem.setProgressAnswer("");
                challengeItem.setProgressLastAttemptDate(null);
                challengeItem.setProgressTakenPhotoReference("");
                challengeItem.setProgressNumberOfAttempts(0);
                challengeItem.setProgressObjectOrder(0);
                DatabaseManager.getInstance().updateChallenge(challengeItem, false);
            }
            // A stop's cache is dropped and its listeners told once its challenges are cleared.
            stopItem.invalidateCache();
            GameListenersManager.getInstance().notifyStopValuesChanged(stopItem);
            GameListenersManager.getInstance().notifyStopUnlocked(this, stopItem);
        }

        // The tour's caches are dropped and its listeners told once all its progress is cleared, so
        // they read the cleared dates and challenges.
        invalidateTourCache();

        GameListenersManager.getInstance().notifyTourScoreChanged(this);
        GameListenersManager.getInstance().notifyTourReset(this);
    }

    public int getLevel() {

        // While earned is below total, the level is earned times 5 divided by total. For example,
        // total 200 and earned 90 give 450 / 200 = 2. Reaching or passing the total gives the top
        // level, 4. A total of 0 with 0 earned also takes that branch, so no division by zero
        // happens there.
        return this.getEarnedScore() < this.getTotalScore() ? this.getEarnedScore() * GAME_LEVELS / this.getTotalScore() : GAME_LEVELS - 1;
    }

    public String getLevelTitle(final Context context) {
        // Indexes game_level_enum by getLevel(), so the array needs at least GAME_LEVELS entries.
        return context.getResources().getStringArray(R.array.game_level_enum)[this.getLevel()];
    }

    public String getLevelStarTitle(final Context context) {
        // Indexes game_level_star_enum by the same level, so it needs the same length.
        return context.getResources().getStringArray(R.array.game_level_star_enum)[this.getLevel()];
    }

    private List<Challenge> cacheArtefacts = null;

    /**
     * Collects the challenges of type Object from every stop, in stop order. The list is cached
     * until invalidateTourCache().
     */
    public List<Challenge> getArtefacts() {
        if (this.cacheArtefacts == null) {
            final List<Challenge> res = new ArrayList<Challenge>();
            for (final Stop stopItem : this.getStops()) {
                for (final Challenge challengeItem : stopItem.getChallenges()) {
                    if (challengeItem.getObjectType() == Challenge.ObjectTypeEnum.Object.getValue()) {
                        res.add(challengeItem);
                    }
                }
            }
            this.cacheArtefacts = res;
        }
        return this.cacheArtefacts;
    }

    private List<Challenge> cacheMessages = null;

    /**
     * Collects the Audio and Text challenges in stop order, with the same caching as
     * getArtefacts().
     */
    public List<Challenge> getMessages() {
        if (this.cacheMessages == null) {
            final List<Challenge> res = new ArrayList<Challenge>();
            for (final Stop stopItem : this.getStops()) {
                for (final Challenge challengeItem : stopItem.getChallenges()) {
                    if (challengeItem.getObjectType() == Challenge.ObjectTypeEnum.Audio.getValue()
                            || challengeItem.getObjectType() == Challenge.ObjectTypeEnum.Text.getValue()) {
                        res.add(challengeItem);
                    }
                }
            }
            this.cacheMessages = res;
        }
        return this.cacheMessages;
    }

    /**
     * Tri-state memo: -1 means not yet computed, 1 means true and 0 means false. It is computed
     * once per instance, and invalidateTourCache() does not reset it.
     */
    int hasObjects = -1;

    public boolean hasObjects() {

        if (hasObjects > -1) {
            return hasObjects == 1;
        }

        final boolean result = has(Challenge.ObjectTypeEnum.Object);

        hasObjects = result ? 1 : 0;

        return result;

    }

    int hasMessages = -1;

    /**
     * Audio and Text types both count. Text is checked only when no Audio challenge exists.
     */
    public boolean hasMessages() {

        if (hasMessages > -1) {
            return hasMessages == 1;
        }

        final boolean result = has(Challenge.ObjectTypeEnum.Audio) || has(Challenge.ObjectTypeEnum.Text);

        hasMessages = result ? 1 : 0;

        return result;

    }

    int hasLetters = -1;

    /**
     * Same one-time memo pattern as hasObjects(), for Letter challenges.
     */
    public boolean hasLetters() {

        if (hasLetters > -1) {
            return hasLetters == 1;
        }

        final boolean result = has(Challenge.ObjectTypeEnum.Letter);

        hasLetters = result ? 1 : 0;

        return result;

    }

    int hasPuzzles = -1;

    /**
     * Same one-time memo pattern as hasObjects(), for Puzzle challenges.
     */
    public boolean hasPuzzles() {

        if (hasPuzzles > -1) {
            return hasPuzzles == 1;
        }

        final boolean result = has(Challenge.ObjectTypeEnum.Puzzle);

        hasPuzzles = result ? 1 : 0;

        return result;

    }

    /**
     * Uncached scan that returns true at the first challenge whose stored type value equals the
     * enum's value.
     */
    public boolean has(final Challenge.ObjectTypeEnum objectType) {

        for (final Stop stop : this.getStops()) {
            for (final Challenge challenge : stop.getChallenges()) {
                if (challenge.getObjectType() == objectType.getValue()) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Numeric values run from 0 to 4 in declaration order. getValue() exposes them.
     */
    public enum ScoreUnitEnum {
        Diamonds(0),
        Coins(1),
        Points(2),
        Pearls(3),
        GoldNuggets(4);

        private int value;

        private ScoreUnitEnum(final int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Numeric values run from 0 to 3 in declaration order, with None as 0.
     */
    public enum GameTypeEnul {
        None(0),
        TriviaQuestion(1),
        Investigation(2),
        EasyInvestigation(3);

        private int value;

        private GameTypeEnul(final int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Not annotated, so ORMLite does not store it. It lives only on this instance.
     */
    private String lastFailReason;

    public String getLastFailReason() {
        return lastFailReason;
    }

    public void setLastFailReason(final String lastFailReason) {
        this.lastFailReason = lastFailReason;
    }

    public int getTransientRetryDownloadCount() {
        return transientRetryDownloadCount;
    }

    public void setTransientRetryDownloadCount(final int transientRetryDownloadCount) {
        this.transientRetryDownloadCount = transientRetryDownloadCount;
    }

    /**
     * Memo for isExploreModeActivate(). Once calculated it is kept for the life of the instance,
     * and invalidateTourCache() does not reset it.
     */
    private boolean _isExploreModeCalculated = false;
    private boolean _isExploreModeActivate = false;

    /**
     * The first call computes the value and marks it as calculated. Later calls return the stored
     * value even if the stops have since changed.
     */
    public boolean isExploreModeActivate() {
        if (!_isExploreModeCalculated)
            _isExploreModeActivate = calcExploreModeActivate();
        _isExploreModeCalculated = true;
        return _isExploreModeActivate;
    }

    /**
     * The loop starts at index 1, so the first stop's triggers are never examined. The method
     * returns true at the first later trigger whose type equals "Beacon".
     */
    public boolean calcExploreModeActivate() {
        List<Stop> _s = getStops();
        for (int i = 1; i < _s.size(); i++) {
            Stop s = _s.get(i);
            for (int j = 0; j < s.getStopTriggers().size(); j++) {
                StopTrigger st = s.getStopTriggers().get(j);
                if (st.getTriggerType().equals("Beacon"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Same test as calcExploreModeActivate(), but evaluated fresh on each call with no memo.
     */
    public boolean isBeaconAssisted() {
        List<Stop> _s = getStops();
        for (int i = 1; i < _s.size(); i++) {
            Stop s = _s.get(i);
            for (int j = 0; j < s.getStopTriggers().size(); j++) {
                StopTrigger st = s.getStopTriggers().get(j);
                if (st.getTriggerType().equals("Beacon"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks every stop, including the first. A stop is added once for each Beacon trigger whose
     * value parses to the given minor, so a stop with two matching triggers appears twice. A
     * Beacon trigger with a non-numeric value makes Integer.parseInt throw.
     */
    public List<Stop> getStopsNearBeacon(int minor) {
        List<Stop> result = new ArrayList<Stop>();
        for (Stop s : getStops()) {
            for (StopTrigger st : s.getStopTriggers()) {
                if (st.getTriggerType().equals("Beacon")) {
                    if (Integer.parseInt(st.getValue()) == minor) {
                        result.add(s);
                    }
                }
            }
        }
        return result;
    }

    @DatabaseField
    private String beaconUUID;

    public String getBeaconUUID() {
        return beaconUUID;
    }

    public void setBeaconUUID(String beaconUUID) {
        this.beaconUUID = beaconUUID;
    }

    @DatabaseField
    private int beaconProximity;

    public int getBeaconProximity() {
        return beaconProximity;
    }

    public void setBeaconProximity(int beaconProximity) {
        this.beaconProximity = beaconProximity;
    }

    public boolean isAnonymousDownload() {
        return isAnonymousDownload;
    }

    public void setAnonymousDownload(boolean anonymousDownload) {
        isAnonymousDownload = anonymousDownload;
    }

    /**
     * Stored by ORMLite like the other annotated fields, even though it is declared after its
     * accessors.
     */
    @DatabaseField
    private boolean isAnonymousDownload;
}
