/*
 * Stop is an ORMLite-persisted stop within a tour. It stores scalar content, a link to its Tour
 * and CustomMap, and several child collections. The database collections are copied into plain
 * lists on access, and separate in-memory lists can be filled through the add and setList methods.
 * The challenge statistics and some Tour properties are computed on first use and kept in nullable
 * or flagged fields until invalidateCache clears them. Navigation and unlocking treat StopOrder as
 * a 1-based position in the tour's stop list.
 */
package com.peltevio.models;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.models.Challenge.ChallengeStatusEnum;
import com.peltevio.utilities.utils.JavaUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class to represent an individual Stop.
 */
@DatabaseTable
public class Stop implements Serializable {
	/**
	 * Fixed serialVersionUID keeps Java serialization of Stop compatible across rebuilds as long
	 * as the value stays the same.
	 */
	private static final long serialVersionUID = 4136734066164684051L;
	@DatabaseField
    private String AudioCredit;
	@DatabaseField
    private String AudioReference;
	/**
	 * foreignAutoRefresh makes ORMLite load the referenced Tour's fields when the stop is read;
	 * navigation, unlocking, score strings and invalidateCache all dereference getTour() without a
	 * null check.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Tour Tour;
	@DatabaseField
    private String Description;
	@DatabaseField
    private double Distance = 0;
	@DatabaseField
    private int Duration = 0;
	/**
	 * Raw stored coordinates; getLatitude and getLongitude return calculatedLatitude and
	 * calculatedLongitude instead, which fall back to these values only when no geolocalized
	 * custom map is attached.
	 */
	@DatabaseField
    private double Latitude = 0;
	@DatabaseField
    private double Longitude = 0;
	
	/**
	 * Filled once by calculateCustomMapLocation; not persisted.
	 */
	private double calculatedLatitude = 0;
	private double calculatedLongitude = 0;
	
	/**
	 * Nothing in this class clears this flag, so changes to Latitude, Longitude, X, Y or customMap
	 * after the first coordinate read do not change what the getters return.
	 */
	private boolean isCustomMapLocationCalculated = false;

	@DatabaseField
    private String Location;
	/**
	 * Primary key supplied by the data rather than generated by ORMLite.
	 */
	@DatabaseField(id = true)
    private long StopID = 0;
	@DatabaseField
    private String Name;
	/**
	 * 1-based position in the tour; a stop with order n is expected at index n-1 of
	 * getTour().getStops().
	 */
	@DatabaseField
    private int StopOrder = 0;
	@DatabaseField
    private String Presentation;
	@DatabaseField
    private String Text;
	@DatabaseField
    private String TextCredit;
	@DatabaseField
    private String Thumbnail;
	@DatabaseField
    private String ThumbnailCredit;
	/**
	 * Position on the custom map image, in the same units as the map's X1/Y1/X2/Y2 reference
	 * points; converted to latitude and longitude in calculateCustomMapLocation.
	 */
	@DatabaseField
    private double X;
	@DatabaseField
    private double Y;
	@DatabaseField
    private double PanoLatitude;
	@DatabaseField
    private double PanoLongitude;
	@DatabaseField
    private double PanoHeading;
	@DatabaseField
    private double PanoPitch;
	@DatabaseField
    private double PanoZoom;
	@DatabaseField
	private String PanoFile;
	@DatabaseField
	private String PanoType;
	@DatabaseField
	private boolean IsSync;

	/**
	 * Database-backed images; StopImageList below is a separate in-memory list that getStopImages
	 * does not read.
	 */
	@ForeignCollectionField
    private ForeignCollection<StopImage> stopImages;
	private List<StopImage> StopImageList = new ArrayList<StopImage>();

	@ForeignCollectionField
    private ForeignCollection<StopVideo> stopVideos;
	private List<StopVideo> StopVideoList = new ArrayList<StopVideo>();

	@ForeignCollectionField
	private ForeignCollection<StopBonus> stopBonus;
	/**
	 * Copy of stopBonus built on the first getStopBonus call and then reused.
	 */
	ArrayList<StopBonus> stopBonuses;
	private List<StopBonus> stopBonusList = new ArrayList<StopBonus>();

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
    private CustomMap customMap;
	@DatabaseField
	private int mapId;
	
	@ForeignCollectionField
    private ForeignCollection<Challenge> challenges;
	/**
	 * In-memory challenge list set by setChallengeList; independent of the database collection
	 * that getChallenges reads.
	 */
	private List<Challenge> challengeList;
	/**
	 * Sorted copy of challenges built by getChallenges; reset by invalidateCache so that the next
	 * read reloads it.
	 */
	ArrayList<Challenge> challengeListCache = null; // cache
	
	@ForeignCollectionField
    private ForeignCollection<Waypoint> waypoints;
	private List<Waypoint> waypointTransientList;
	
	@ForeignCollectionField
    private ForeignCollection<StopTrigger> stopTriggers;
	private List<StopTrigger> StopTriggerList = new ArrayList<StopTrigger>();
	/**
	 * Copy of stopTriggers built by the first getStopTriggers call; invalidateCache does not reset
	 * it.
	 */
	ArrayList<StopTrigger> StopTriggers;
	
	@DatabaseField
	private boolean unlockWhenAccomplished;
	
	/**
	 * Not a DatabaseField, so it is not persisted and starts at 0 on every load.
	 */
	private int numberOfReviews = 0;

	// Caches
	private Integer cacheNumberOfNotStartedChallenges = null;
	/**
	 * Null means not yet computed; each value is filled by its getter and cleared by
	 * invalidateCache.
	 */
	private Integer cacheNumberOfChallengesInProgress = null;
	private Integer cacheNumberOfAccomplishedChallenges = null;
	private Integer cacheNumberOfFailedChallenges = null;
	private Integer cacheNumberOfFinishedChallenges = null;
	private Integer cacheNumberOfVisitedChallenges = null;
	private Boolean cacheIsStopFailed = null;
	private Boolean cacheIsUnlocked = null;
	private Integer cacheNumberOfObjects = null;
	private Integer cacheNumberOfEarnedObjects = null;
	private Integer cacheTotalScore = null;
	private Integer cacheEarnedScore = null;
	
	/**
	 * -1 marks the internal tour ID as not yet read; a tour whose ID is really -1 is re-read on
	 * every call.
	 */
	private long tourInternalIdCache = -1;
	private String tourEncryptTourID = null;
	private boolean isTourGameCalculated = false;
	private boolean isTourGameValue = false;
	
	public String getAudioCredit() {
		return AudioCredit;
	}

	public void setAudioCredit(String audioCredit) {
		AudioCredit = audioCredit;
	}

	public String getAudioReference() {
		return AudioReference;
	}

	public void setAudioReference(String audioReference) {
		AudioReference = audioReference;
	}


	public CustomMap getCustomMap() {
		return customMap;
	}

	public void setCustomMap(CustomMap customMap) {
		this.customMap = customMap;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public double getDistance() {
		return Distance;
	}

	public void setDistance(double distance) {
		Distance = distance;
	}

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}

	public boolean isIsSync() {
		return IsSync;
	}

	public void setIsSync(boolean isSync) {
		IsSync = isSync;
	}

	/**
	 * Returns the derived latitude: either the value mapped from X/Y on a geolocalized custom map,
	 * or the stored Latitude.
	 */
	public double getLatitude() {
		calculateCustomMapLocation();
		return calculatedLatitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public double getLongitude() {
		calculateCustomMapLocation();
		return calculatedLongitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public String getPresentation() {
		return Presentation;
	}

	public void setPresentation(String presentation) {
		this.Presentation = presentation;
	}

	public long getStopID() {
		return StopID;
	}

	public void setStopID(long stopID) {
		StopID = stopID;
	}

	public int getStopOrder() {
		return StopOrder;
	}

	public void setStopOrder(int stopOrder) {
		StopOrder = stopOrder;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		this.Text = text;
	}

	public String getTextCredit() {
		return TextCredit;
	}

	public void setTextCredit(String textCredit) {
		TextCredit = textCredit;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

	public String getThumbnailCredit() {
		return ThumbnailCredit;
	}

	public void setThumbnailCredit(String thumbnailCredit) {
		ThumbnailCredit = thumbnailCredit;
	}

	public Tour getTour() {
		return Tour;
	}

	public void setTour(Tour tour) {
		Tour = tour;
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

	/**
	 * Builds a new list on each call from the database collection and sorts it by ascending order.
	 * When there are no images, it adds a placeholder made from Thumbnail and Name with order 1,
	 * so callers get at least one entry.
	 */
	public List<StopImage> getStopImages() {
		ArrayList<StopImage> StopImageList = new ArrayList<StopImage>();
		if (stopImages != null) {
			for (StopImage item : stopImages) {
				StopImageList.add(item);
			}
		}
		if (!JavaUtils.isNotEmpty(StopImageList)) {
			StopImage thumb = new StopImage();
			thumb.setImage(Thumbnail);
			thumb.setTitle(Name);
			thumb.setOrder(1);
			StopImageList.add(thumb);
		}
		Collections.sort(StopImageList, new Comparator<StopImage>() {
			@Override
			public int compare(StopImage lhs, StopImage rhs) {
				return lhs.getOrder() - rhs.getOrder();
			}

		});
		return StopImageList;
	}

	public void setStopImages(ForeignCollection<StopImage> StopImages) {
		this.stopImages = StopImages;
	}

	/**
	 * A null field yields a fresh empty list, so anything added to that returned list is not kept;
	 * use addStopImage instead.
	 */
	public List<StopImage> getStopImageList() {
		return StopImageList == null ? new ArrayList<StopImage>() : StopImageList;
	}

	public void setStopImageList(List<StopImage> StopImageList) {
		this.StopImageList = StopImageList;
	}

	public void addStopImage(StopImage StopImage) {
		if (StopImageList == null) {
			StopImageList = new ArrayList<StopImage>();
		}
		StopImageList.add(StopImage);
	}
	
	/**
	 * The next stop must exist by order and must be unlocked. For example, order 3 in a 5-stop
	 * tour checks 3 < 5, then isUnlocked on the stop at index 3, which has order 4.
	 */
	public boolean hasNextStop() {
		return getStopOrder() < getTour().getStops().size()
				&& getNextStop().isUnlocked();
	}

	public boolean hasPrevStop() {
		return getStopOrder() > 1;
	}

	/**
	 * Order n sits at index n-1, so index n holds the next stop. Any exception, such as an
	 * out-of-range index for the last stop or a missing tour, is swallowed and null is returned.
	 */
	public Stop getNextStop() {
		Stop stop = null;
		try {
			stop = (Stop) getTour().getStops().get(getStopOrder());
		} catch (Exception e) {
		}
		return stop;
	}

	/**
	 * Index n-2 is the previous stop; for order 1 the index is -1, the exception is swallowed and
	 * null is returned.
	 */
	public Stop getPrevStop() {
		Stop stop = null;
		try {
			stop = (Stop) getTour().getStops().get(getStopOrder() - 2);
		} catch (Exception e) {
		}
		return stop;
	}

	public boolean isUnlockWhenAccomplished() {
		return unlockWhenAccomplished;
	}

	public void setUnlockWhenAccomplished(boolean unlockWhenAccomplished) {
		this.unlockWhenAccomplished = unlockWhenAccomplished;
	}
	
	/**
	 * Sorts stops by ascending StopOrder; use the shared INSTANCE because the constructor is
	 * private.
	 */
	public static class StopOrderAscendingComparator implements Comparator<Stop> {
		public static StopOrderAscendingComparator INSTANCE = new StopOrderAscendingComparator();

		private StopOrderAscendingComparator() {
		}

		@Override
		public int compare(Stop lhs, Stop rhs) {
			return lhs.getStopOrder() - rhs.getStopOrder();
		}
	}

	/**
	 * Clears every challenge-derived cache and the cached tour properties, so the next reads
	 * recompute them; call it after challenge progress changes. The location, trigger and bonus
	 * copies are kept. It then invalidates the tour's own cache, so a tour must be attached.
	 */
	public void invalidateCache() {
		challengeListCache = null;
		cacheNumberOfNotStartedChallenges = null;
		cacheNumberOfChallengesInProgress = null;
		cacheNumberOfAccomplishedChallenges = null;
		cacheNumberOfFailedChallenges = null;
		cacheNumberOfFinishedChallenges = null;
		cacheNumberOfVisitedChallenges = null;
		cacheIsStopFailed = null;
		cacheIsUnlocked = null;
		cacheNumberOfObjects = null;
		cacheNumberOfEarnedObjects = null;
		cacheTotalScore = null;
		cacheEarnedScore = null;
		tourInternalIdCache = -1;
		tourEncryptTourID = null;
		isTourGameCalculated = false;
		
		getTour().invalidateTourCache();
	}
	
	/**
	 * Builds the list once and sorts it by challenge order. Any exception while iterating, such as
	 * a null collection, is swallowed and leaves an empty or partial list. The cached list object
	 * itself is returned, so changes made to it show up in later calls.
	 */
	public List<Challenge> getChallenges() {
		if (challengeListCache == null) {
			ArrayList<Challenge> ChallengeList = new ArrayList<Challenge>();
			try {
				for (Challenge item : challenges) {
					ChallengeList.add(item);
				}
			} catch (Exception e) {
			}
			Collections.sort(ChallengeList, new Comparator<Challenge>() {
				@Override
				public int compare(Challenge lhs, Challenge rhs) {
					return lhs.getOrder() - rhs.getOrder();
				}

			});
			challengeListCache = ChallengeList;
		}
		return challengeListCache;
	}
	
	public void setChallenges(ForeignCollection<Challenge> Challenges) {
		this.challenges = Challenges;
	}

	/**
	 * Copies the database collection into a new list on every call, without caching or sorting.
	 */
	public List<Waypoint> getWaypoints() {
		ArrayList<Waypoint> WaypointList = new ArrayList<Waypoint>();
		for (Waypoint item : waypoints) {
			WaypointList.add(item);
		}
		return WaypointList;
	}

	public void setWaypoints(ForeignCollection<Waypoint> waypoints) {
		this.waypoints = waypoints;
	}

	/**
	 * Creates the transient list lazily, so callers can add to the returned list and the additions
	 * are kept.
	 */
	public List<Waypoint> getWaypointTransientList() {
		if (waypointTransientList == null) {
			waypointTransientList = new ArrayList<Waypoint>();
		}
		return waypointTransientList;
	}

	public void setWaypointTransientList(List<Waypoint> waypointTransientList) {
		this.waypointTransientList = waypointTransientList;
	}

	public int getNumberOfReviews() {
		return numberOfReviews;
	}

	public void setNumberOfReviews(int numberOfReviews) {
		this.numberOfReviews = numberOfReviews;
	}

	/**
	 * Sum of every challenge's score whatever its state; cached until invalidateCache.
	 */
	public int getTotalScore() {
		if (cacheTotalScore == null) {
			int res = 0;
			for (Challenge itemChallenge : getChallenges()) {
				res += itemChallenge.getScore();
			}
			this.cacheTotalScore = res;
		}
		return cacheTotalScore;		
	}
	
	/**
	 * Adds only the scores of challenges whose progress is accomplished. For example, scores 10,
	 * 20 and 5 with only the first accomplished give 10.
	 */
	public int getEarnedScore() {
		if (cacheEarnedScore == null) {
			int res = 0;
			for (Challenge itemChallenge : getChallenges()) {
				if (itemChallenge.isProgressIsAccomplished()) {
					res += itemChallenge.getScore();
				}
			}
			this.cacheEarnedScore = res;
		}
		return cacheEarnedScore;		
	}

	/**
	 * Formats the score with R.string.score_string. The unit text comes from indexing the
	 * score_unit_enum array with the tour's scoreUnit, so that value must be a valid index into
	 * the array.
	 */
	public String getTotalScoreString(Context context) {
		return context.getResources().getString(R.string.score_string,
				getTotalScore(), context.getResources().getStringArray(
						R.array.score_unit_enum)[getTour().getScoreUnit()]);
	}

	public String getEarnedScoreString(Context context) {
		return context.getResources().getString(R.string.score_string,
				getEarnedScore(), context.getResources().getStringArray(
						R.array.score_unit_enum)[getTour().getScoreUnit()]);
	}
	
	/**
	 * Counts challenges whose status is NOT_STARTED; cached like the other counters.
	 */
	public int getNumberOfNotStartedChallenges() {
		if (cacheNumberOfNotStartedChallenges == null) {
			int res = 0;
			for (Challenge itemChallenge : getChallenges()) {
				if (itemChallenge.getChallengeStatus() == ChallengeStatusEnum.NOT_STARTED) {
					res++;
				}
			}
			this.cacheNumberOfNotStartedChallenges = res;
		}
		return cacheNumberOfNotStartedChallenges;
	}
	
	public int getNumberOfChallengesInProgress() {
		if (cacheNumberOfChallengesInProgress == null) {
			int res = 0;
			for (Challenge itemChallenge : getChallenges()) {
				if (itemChallenge.getChallengeStatus() == ChallengeStatusEnum.IN_PROGRESS) {
					res++;
				}
			}
			this.cacheNumberOfChallengesInProgress = res;
		}
		return cacheNumberOfChallengesInProgress;
	}
	
	/**
	 * Counts by the isProgressIsAccomplished flag, not by the ACCOMPLISHED status value.
	 */
	public int getNumberOfAccomplishedChallenges() {
		if (cacheNumberOfAccomplishedChallenges == null) {
			int res = 0;
			for (Challenge itemChallenge : getChallenges()) {
				if (itemChallenge.isProgressIsAccomplished()) {
					res++;
				}
			}
			this.cacheNumberOfAccomplishedChallenges = res;
		}
		return cacheNumberOfAccomplishedChallenges;
	}
	
	public int getNumberOfFailedChallenges() {
		if (cacheNumberOfFailedChallenges == null) {
			int res = 0;
			for (Challenge itemChallenge : getChallenges()) {
				if (itemChallenge.getChallengeStatus() == ChallengeStatusEnum.FAILED) {
					res++;
				}
			}
			this.cacheNumberOfFailedChallenges = res;
		}
		return cacheNumberOfFailedChallenges;
	}
	
	/**
	 * A challenge is finished when it is accomplished, or when it is not accomplished but has at
	 * least one attempt and has reached its attempt maximum. For example, maximum 3 with 3
	 * attempts counts, and maximum 0 with 0 attempts does not.
	 */
	public int getNumberOfFinishedChallenges() {
		if (cacheNumberOfFinishedChallenges == null) {
			int numberOfFinishedChallenges = 0;
			for (Challenge itemChallenge : getChallenges()) {
				if ((!itemChallenge.isProgressIsAccomplished() && itemChallenge
						.getProgressNumberOfAttempts() >= itemChallenge
						.getMaximumNumberOfAttempts() && itemChallenge
						.getProgressNumberOfAttempts() > 0)
						|| itemChallenge.isProgressIsAccomplished()) {
					numberOfFinishedChallenges++;
				}
			}
			cacheNumberOfFinishedChallenges = numberOfFinishedChallenges;
		}
		return cacheNumberOfFinishedChallenges;
	}
	
	/**
	 * Counts challenges with at least one attempt, whatever their outcome.
	 */
	public int getNumberOfVisitedChallenges() {
		if (cacheNumberOfVisitedChallenges == null) {
			int numberOfFinishedChallenges = 0;
			for (Challenge itemChallenge : getChallenges()) {
				if (itemChallenge.getProgressNumberOfAttempts() > 0) {
					numberOfFinishedChallenges++;
				}
			}
			cacheNumberOfVisitedChallenges = numberOfFinishedChallenges;
		}
		return cacheNumberOfVisitedChallenges;
	}
	
	/**
	 * Requires at least one challenge, so a stop without challenges never counts as not started.
	 */
	public boolean isStopNotStarted() {
		return getNumberOfNotStartedChallenges() == getChallenges().size()
				&& getChallenges().size() > 0;
	}

	/**
	 * A stop whose challenges are all not started also counts as in progress here.
	 */
	public boolean isStopInProgress() {
		return getNumberOfNotStartedChallenges() > 0
				|| getNumberOfChallengesInProgress() > 0;
	}

	/**
	 * With no challenges both sides are 0, so a stop without challenges is finished;
	 * isStopAccomplished behaves the same way.
	 */
	public boolean isStopFinished() {
		return getNumberOfFinishedChallenges() == getChallenges().size();
	}

	public boolean isStopAccomplished() {
		return getNumberOfAccomplishedChallenges() == getChallenges().size();
	}

	/**
	 * True only when every challenge has status FAILED. The loop does not stop at the first
	 * mismatch, and an empty challenge list leaves the result true.
	 */
	public boolean isStopFailed() {
		if (cacheIsStopFailed == null) {
			boolean res = true;
			for (Challenge itemChallenge : getChallenges()) {
				if (itemChallenge.getChallengeStatus() != ChallengeStatusEnum.FAILED) {
					res = false;
				}
			}
			this.cacheIsStopFailed = res;
		}
		return cacheIsStopFailed;
	}

	/**
	 * Unlocked when StopOrder is at most the tour's last unlocked stop; for example, a last
	 * unlocked stop of 3 unlocks orders 1 to 3. Without a tour, only order 1 is unlocked and that
	 * result is not cached.
	 */
	public boolean isUnlocked() {
		if (cacheIsUnlocked == null) {
			if (getTour() != null) {
				int lastUnlockedStop = getTour().getLastUnlockedStop();
				boolean res;
				if (getStopOrder() <= lastUnlockedStop) {
					res = true;
				}
				else {
					res = false;
				}
				this.cacheIsUnlocked = res;
			}
			else {
				if (StopOrder == 1) {
					return true;
				}
				else {
					return false;
				}
			}
		}
		return cacheIsUnlocked;
	}

	/**
	 * Counts challenges that carry an object to win, whatever their state.
	 */
	public int getNumberOfObjects() {
		if (cacheNumberOfObjects == null) {
			int res = 0;
			for (Challenge itemChallenge : getChallenges()) {
				if (itemChallenge.hasObjectToWin()) {
					res++;
				}
			}
			this.cacheNumberOfObjects = res;
		}
		return cacheNumberOfObjects;
	}

	/**
	 * An object counts as earned when its challenge is ACCOMPLISHED, or FAILED with
	 * isGiveObjectOnFailure set.
	 */
	public int getNumberOfEarnedObjects() {
		if (cacheNumberOfEarnedObjects == null) {
			int res = 0;
			for (Challenge itemChallenge : getChallenges()) {
				if (itemChallenge.hasObjectToWin()
						&& (itemChallenge.getChallengeStatus() == ChallengeStatusEnum.ACCOMPLISHED || (itemChallenge
								.getChallengeStatus() == ChallengeStatusEnum.FAILED && itemChallenge
								.isGiveObjectOnFailure()))) {
					res++;
				}
			}
			this.cacheNumberOfEarnedObjects = res;
		}
		return cacheNumberOfEarnedObjects;
	}
	
	/**
	 * Returns true if the tour locks its stops, this stop is unlocked by
	 * accomplishing it and no unlocked next stop follows.
	 */
	public boolean isGameOverIfFailed() {
		boolean res = false;
		if (getTour().isGameStopsLocked()) {
			if (isUnlockWhenAccomplished()
					&& !hasNextStop()) {
				res = true;
			}
		}
		return res;
	}
	
	// Cached tour properties
	public long getTourInternalId() {
		// Reads the tour's ID once and caches it until invalidateCache resets the -1 marker.
		if (tourInternalIdCache == -1) {
			tourInternalIdCache = getTour().getInternalTourID();
		}
		return tourInternalIdCache;
	}
	
	public String getTourEncryptTourID() {
		// Null marks the encrypted ID as not yet read; invalidateCache resets it.
		if (tourEncryptTourID == null) {
			tourEncryptTourID = getTour().getEncryptTourID();
		}
		return tourEncryptTourID;
	}

	public boolean isTourGame() {
		// A separate flag is needed because false is a valid cached value of isTourGameValue.
		if (!isTourGameCalculated) {
			isTourGameValue = getTour().isGame();
			isTourGameCalculated = true;
		}
		return isTourGameValue;
	}

	/**
	 * Returns a fresh empty list when the field is null; additions to that list are not kept.
	 */
	public List<Challenge> getChallengeList() {
		return challengeList == null ? new ArrayList<Challenge>() : challengeList;
	}

	public void setChallengeList(List<Challenge> ChallengeList) {
		this.challengeList = ChallengeList;
	}

	/**
	 * Builds a new list on each call, sorted by ascending order; unlike getStopImages it adds no
	 * placeholder when empty.
	 */
	public List<StopVideo> getStopVideos() {
		ArrayList<StopVideo> StopVideoList = new ArrayList<StopVideo>();
		if (stopVideos != null) {
			for (StopVideo item : stopVideos) {
				StopVideoList.add(item);
			}
		}
		Collections.sort(StopVideoList, new Comparator<StopVideo>() {
			@Override
			public int compare(StopVideo lhs, StopVideo rhs) {
				return lhs.getOrder() - rhs.getOrder();
			}

		});
		return StopVideoList;
	}

	public void setStopVideos(ForeignCollection<StopVideo> StopVideos) {
		this.stopVideos = StopVideos;
	}

	public List<StopVideo> getStopVideoList() {
		return StopVideoList == null ? new ArrayList<StopVideo>() : StopVideoList;
	}

	public void setStopVideoList(List<StopVideo> StopVideoList) {
		this.StopVideoList = StopVideoList;
	}

	/**
	 * Creates the in-memory list lazily before adding.
	 */
	public void addStopVideo(StopVideo StopVideo) {
		if (StopVideoList == null) {
			StopVideoList = new ArrayList<StopVideo>();
		}
		StopVideoList.add(StopVideo);
	}

	/**
	 * Checks both the database collection and the in-memory list; for a lazy ORMLite collection,
	 * size() can query the database.
	 */
	public boolean hasVideo() {
		return ((stopVideos != null && stopVideos.size() > 0) || (StopVideoList != null && StopVideoList.size() > 0));
	}

	/**
	 * @param id
	 * @return null if no challenge found.
	 */
	public Challenge findChallengeById(int id) {
		// Returns null for tours that are not games even when a matching challenge exists.
		// Otherwise it returns the first match in the order-sorted list.
		if (isTourGame()) {
			for (Challenge challenge : getChallenges()) {
				if (challenge.getChallengeID() == id) {
					return challenge;
				}
			}
		}
		return null;
	}

	/**
	 * Maps X/Y to coordinates by linear interpolation between the map's two reference points. For
	 * example, x1=0, x2=100, long1=10 and long2=20 give a scale of 10 units per degree, so
	 * xStop=50 maps to 50/10+10 = 15. Latitude works the same way from Y.
	 */
	private void calculateCustomMapLocation() {
		if (!isCustomMapLocationCalculated) {
			getCustomMap();
			if (customMap != null && customMap.isGeolocalized()) {
				double lat1 = customMap.getLatitude1();
				double long1 = customMap.getLongitude1();
				double lat2 = customMap.getLatitude2();
				double long2 = customMap.getLongitude2();
				double x1 = customMap.getX1();
				double y1 = customMap.getY1();
				double x2 = customMap.getX2();
				double y2 = customMap.getY2();
				double xStop = getX();
				double yStop = getY();
				double horizontalScale = (x2 - x1)/(long2 - long1);
				double verticalScale = (y2 - y1)/(lat2 - lat1);
				double stopLongitude = (xStop - x1)/horizontalScale + long1;
				double stopLatitude = (yStop - y1)/verticalScale + lat1;
				calculatedLatitude = stopLatitude;
				calculatedLongitude = stopLongitude;
			}
			else {
				calculatedLatitude = Latitude;
				calculatedLongitude = Longitude;
			}
			// Set in both branches, so the mapping runs at most once per instance.
			isCustomMapLocationCalculated = true;
		}
	}

	public List<StopTrigger> getStopTriggers() {
		// The list is built once and later setStopTriggers calls do not rebuild it; a null
		// collection gives an empty list.
		if (StopTriggers == null) {
			StopTriggers = new ArrayList<StopTrigger>();
			if (stopTriggers != null) {
				for (StopTrigger item : stopTriggers) {
					StopTriggers.add(item);
				}
			}
		}
		return StopTriggers;
	}

	public void setStopTriggers(ForeignCollection<StopTrigger> stopTriggers) {
		this.stopTriggers = stopTriggers;
	}

	public List<StopTrigger> getStopTriggerList() {
		return StopTriggerList == null ? new ArrayList<StopTrigger>() : StopTriggerList;
	}

	public void setStopTriggerList(List<StopTrigger> StopTriggerList) {
		this.StopTriggerList = StopTriggerList;
	}

	public void addStopTrigger(StopTrigger StopTrigger) {
		if (StopTriggerList == null) {
			StopTriggerList = new ArrayList<StopTrigger>();
		}
		StopTriggerList.add(StopTrigger);
	}

	/**
	 * Checks both the database collection and the in-memory list, as hasVideo does.
	 */
	public boolean hasTrigger() {
		return ((stopTriggers != null && stopTriggers.size() > 0) || (StopTriggerList != null && StopTriggerList.size() > 0));
	}
	
	/**
	 * Returns the value of the first trigger whose type is exactly "Beacon", or an empty string
	 * when there is none.
	 */
	public String getBeaconMinor() {
		String value = "";
		for (StopTrigger trigger : getStopTriggers()) {
			if (trigger.getTriggerType().equals("Beacon")) {
				value = trigger.getValue();
				break;
			}
		}
		return value;
	}

	public double getPanoLatitude() {
		return PanoLatitude;
	}

	public void setPanoLatitude(double panoLatitude) {
		PanoLatitude = panoLatitude;
	}

	public double getPanoLongitude() {
		return PanoLongitude;
	}

	public void setPanoLongitude(double panoLongitude) {
		PanoLongitude = panoLongitude;
	}

	public double getPanoHeading() {
		return PanoHeading;
	}

	public void setPanoHeading(double panoHeading) {
		PanoHeading = panoHeading;
	}

	public double getPanoPitch() {
		return PanoPitch;
	}

	public void setPanoPitch(double panoPitch) {
		PanoPitch = panoPitch;
	}

	public double getPanoZoom() {
		return PanoZoom;
	}

	public void setPanoZoom(double panoZoom) {
		PanoZoom = panoZoom;
	}

	public String getPanoFile() {
		return PanoFile;
	}

	public void setPanoFile(String panoFile) {
		PanoFile = panoFile;
	}

	public String getPanoType() {
		return PanoType;
	}

	public void setPanoType(String panoType) {
		PanoType = panoType;
	}

	public List<StopBonus> getStopBonus() {
		// Builds the bonus list once and reuses it on later calls; setStopBonus after the first
		// call does not change the result.
		if (stopBonuses == null) {
			stopBonuses = new ArrayList<>();
			for (StopBonus item : stopBonus) {
				stopBonuses.add(item);
			}
		}
		return stopBonuses;
	}

	public void setStopBonus(ForeignCollection<StopBonus> stopBonus) {
		this.stopBonus = stopBonus;
	}

	/**
	 * Unlike the other list getters, this returns the field as is, so it is null if
	 * setStopBonusList was given null.
	 */
	public List<StopBonus> getStopBonusList() {
		return stopBonusList;
	}

	public void setStopBonusList(List<StopBonus> stopBonusList) {
		this.stopBonusList = stopBonusList;
	}
}
