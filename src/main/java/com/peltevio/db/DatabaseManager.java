/*
 * Keeps one process-wide DatabaseHelper behind a singleton that callers set up with init and then
 * reach through getInstance. It offers create, read, update, delete and refresh calls for tours
 * and their dependent records, users, passes, tokens, preferences, countries and cities. Adding a
 * tour, stop, challenge, more-info or country walks the parent's in-memory child lists: each child
 * gets its parent reference and is stored after the parent row exists. Deleting a tour, stop,
 * challenge or more-info walks both the in-memory lists and the stored collections. Most methods
 * catch SQLException and either print it or drop it, so callers see a failure only as a null
 * result or a change that was not applied.
 */
package com.peltevio.db;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.models.CustomMap;
import com.peltevio.models.MoreInfo;
import com.peltevio.models.MoreInfoSection;
import com.peltevio.models.Pass;
import com.peltevio.models.PassTour;
import com.peltevio.models.Preferences;
import com.peltevio.models.Proposition;
import com.peltevio.models.Stop;
import com.peltevio.models.StopBonus;
import com.peltevio.models.StopImage;
import com.peltevio.models.StopTrigger;
import com.peltevio.models.StopVideo;
import com.peltevio.models.Token;
import com.peltevio.models.Tour;
import com.peltevio.models.TourGamePhoto;
import com.peltevio.models.User;
import com.peltevio.models.Waypoint;
import com.peltevio.models.v2.City;
import com.peltevio.models.v2.Country;
import com.peltevio.ui.game.GameListenersManager;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Every method goes through the single helper made in init; the class itself does no locking, so
 * DAO calls run on whatever thread calls them.
 */
public class DatabaseManager {
	
    /**
     * Stays null until init runs; getInstance hands it back as is, so any call made before init
     * gets null.
     */
    private static DatabaseManager instance;
    /**
     * Filled once, alongside instance, from the encrypted_app_id string resource; it stays null
     * until init.
     */
    public static String app_id_encrypted;
    
    /**
     * The source of every DAO used in this class, built once per singleton from the context passed
     * to init.
     */
    private DatabaseHelper helper;
    
    private DatabaseManager(Context ctx)
    {
    	helper = new DatabaseHelper(ctx);
    }

    /**
     * Only the first call builds the singleton and reads the resource; later calls change nothing,
     * even with a different context.
     */
    public static void init(Context ctx) {
        
        if (null == instance) {
            instance = new DatabaseManager(ctx);
            app_id_encrypted = ctx.getResources().getString(R.string.encrypted_app_id);
        }
        
        
    }

    public static DatabaseManager getInstance() {
        return instance;
    }
    
    public DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Filters on the InternalTourID column instead of the primary-key lookup that getTourById
     * uses, and returns the first match. No match and a SQLException both give null; the exception
     * is dropped without being printed.
     */
    public Tour getTourByInternalTourID(long InternalTourID)
    {
    	List<Tour> tours = null;
		try {
			tours = getHelper().GetTourDao().queryBuilder().where().eq("InternalTourID", InternalTourID).query();
		} catch (SQLException e) {
			
		}
		
		return (tours == null || tours.size() <= 0 ? null : tours.get(0));
    }
    
    /**
     * Returns the rows whose DownloadStatus is 2, an empty list if there are none, or null if the
     * query throws.
     */
    public List<Tour> getDownloadedTours() {
    	List<Tour> tours = null;
		try {
			tours = getHelper().GetTourDao().queryBuilder().where().eq("DownloadStatus", 2).query();
		} catch (SQLException e) {
			
		}
		
		return tours;
    }
    
    /**
     * Returns the rows whose DownloadStatus is 0, an empty list if there are none, or null if the
     * query throws.
     */
    public List<Tour> getDownloadingTours() {
    	List<Tour> tours = null;
		try {
			tours = getHelper().GetTourDao().queryBuilder().where().eq("DownloadStatus", 0).query();
		} catch (SQLException e) {
			
		}
		
		return tours;
    }
    
    /**
     * Covers what the two queries above leave out. Both ne clauses are built on the same Where and
     * joined with and, giving DownloadStatus <> 0 AND DownloadStatus <> 2; a status of 1 matches,
     * while 0 and 2 do not.
     */
    public List<Tour> getOtherTours() {
        List<Tour> tours = null;
        try {
            Where<Tour, Long> qb = getHelper().GetTourDao().queryBuilder().where();

            tours = qb.and(
                    qb.ne("DownloadStatus", 0),
                    qb.ne("DownloadStatus", 2)).query();
        } catch (SQLException e) {

        }

        return tours;
    }
    
    /**
     * Unfiltered; returns null only when the read throws.
     */
    public List<Tour> getAllTours(){
    	List<Tour> tours = null;
		try {
			tours = getHelper().GetTourDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return tours;
    }
    
    public List<Tour> getAllToursForDownload(){
    	List<Tour> tours = null;
		try {
			// orderBy is set on the builder before where() so the ordering applies to the same
			// query; true means ascending, so the oldest DownloadDate comes first.
			Where<Tour, Long> qb = getHelper().GetTourDao().queryBuilder().orderBy("DownloadDate", true).where();

			// Keeps every tour whose status differs from DownloadManager.NOT_DOWNLOADED, whatever
			// that status is.
			tours = qb.ne("DownloadStatus", DownloadManager.NOT_DOWNLOADED).query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return tours;
    }
    
    /**
     * Matches tours that are NOT_DOWNLOADED, not flagged as removed, and flagged by IsBookmarked
     * or IsAddedToBookmarks. For example, IsBookmarked false, IsAddedToBookmarks true and
     * IsRemovedFromBookmarks false qualifies; setting IsRemovedFromBookmarks to true drops the
     * tour whatever the other two flags hold.
     */
    public List<Tour> getBookmarkedTours(){
    	List<Tour> tours = null;
		try {
			Where<Tour, Long> qb = getHelper().GetTourDao().queryBuilder().where();
			tours = qb.and(
					qb.eq("DownloadStatus", DownloadManager.NOT_DOWNLOADED),
					qb.eq("IsRemovedFromBookmarks", false),
						qb.or(
								qb.eq("IsBookmarked", true),
								qb.eq("IsAddedToBookmarks", true)
								)
					).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return tours;
    }
    
    /**
     * Stores a tour together with its transient graph. The tour row goes first so every child can
     * point at it. Custom maps go before stops and waypoints because both look up their map by id
     * in the table. Only the tour insert can raise the SQLException caught here, since each add
     * helper catches its own; if that insert fails, no child is written.
     */
    public void addTour(Tour t) {
    	try {
			getHelper().GetTourDao().create(t);
			
			// Each map is tied to the tour before insert so its reference to the tour is set when
			// the row is written.
			for (CustomMap item : t.getCustomMapTransientList()) {
				item.setTour(t);
				addCustomMap(item);
			}
			
			
			for (Stop item : t.getStopTransientList()) {
				item.setTour(t);
				try{
					// A map id of 0 means no map; any exception during the lookup is ignored and
					// the stop is stored without one.
					if(item.getMapId() != 0){
						item.setCustomMap(getCustomMapById(item.getMapId()));
					}
				} catch (Exception ex) {
					
				}
				AddStop(item);
				item.invalidateCache();
			}
			// Waypoints are assigned only after the stops are created, so each one refers to a
			// stored stop. Each stop's scan starts at the first waypoint not taken by an earlier
			// stop and takes every waypoint up to and including the first whose LinkID equals
			// that stop's StopID. If none matches, it runs to the end of the list.
			int posPrecStop = 0;
			boolean found = false;
			// Walks the stored stops through t.getStops() but takes waypoints from the transient
			// list. Example: stops with StopIDs 10 and 20 and waypoints with LinkIDs 5, 10, 7, 20,
			// 9. The first stop takes indexes 0 and 1, the second takes 2 and 3, and index 4 is
			// never stored.
			for (Stop itemStop : t.getStops()) {
				for (int i = posPrecStop; i < t.getAllWaypointTransientList().size() && !found; i++) {
					Waypoint item = t.getAllWaypointTransientList().get(i);
					item.setStop(itemStop);
					item.setTour(t);
					try{
						// Same map rule as for stops: 0 means none, and lookup failures leave the
						// map unset.
						if(item.getMapId() != 0){
							item.setCustomMap(getCustomMapById(item.getMapId()));
						}
					} catch (Exception ex) {
						
					}

					AddWaypoint(item);
					// Moves forward on every waypoint stored, matched or not, so the next stop
					// resumes just past the last one taken.
					posPrecStop = i + 1;
					if (item.getLinkID() == itemStop.getStopID()) {
						found = true;
					}
				}
				// Reset for the next stop; otherwise every later stop's inner loop would stop at
				// once and store nothing.
				found = false;
			}
			
			// AddMoreInfo also stores each item's sections after linking them.
			for (MoreInfo item : t.getMoreInfoList()) {
				item.setTour(t);
				AddMoreInfo(item);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Primary-key lookup that returns null when the id is absent or the read fails.
     */
    public Tour getTourById(long InternalTourID) {
    	Tour tour = null;
    	try {
    		tour = getHelper().GetTourDao().queryForId(InternalTourID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return tour;
    }
    
    /**
     * Inserts an empty Tour right away and returns it; if the insert fails, the returned object
     * has no row behind it.
     */
    public Tour newTour() {
    	Tour tour = new Tour();
    	
    	try {
			getHelper().GetTourDao().create(tour);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return tour;
    }
    
    /**
     * Removes children before the tour row, taking each kind from both its in-memory list and its
     * stored collection. Game progress is reset first, and any exception from that reset is
     * ignored. Custom maps go after stops and waypoints, whose delete methods clear and save their
     * map reference before removing their own rows.
     */
    public void deleteTour(Tour tour) {
    	try {
    		
    		if(tour.isGame()){
    			try {
    				tour.resetProgress(true);
    			} catch (Exception ex) {
    				
    			}
    		}
    		
    		for (Stop item : tour.getStopTransientList()) {
				getInstance().DeleteStop(item);
			}
    		
    		for (Stop item : tour.getStops()) {
				getInstance().DeleteStop(item);
			}
    		
    		
    		for (Waypoint item : tour.getAllWaypointTransientList()) {
				getInstance().DeleteWaypoint(item);
			}
    		
    		for (Waypoint item : tour.getWaypoints()) {
				getInstance().DeleteWaypoint(item);
			}
    		
    		
    		for (MoreInfo item : tour.getMoreInfoList()) {
				getInstance().DeleteMoreInfo(item);
			}
    		
    		for (MoreInfo item : tour.getMoreInfos()) {
				getInstance().DeleteMoreInfo(item);
			}
    		
    		
    		for (CustomMap item : tour.getCustomMaps()) {
				getInstance().deleteCustomMap(item);
			}
    		
    		
			getHelper().GetTourDao().delete(tour);
    	} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public void updateTour(Tour item) {
    	try {
			getHelper().GetTourDao().update(item);
    	} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Reloads the tour's fields from its stored row into this same object.
     */
    public void refreshTour(Tour tour) {
    	try {
    		getHelper().GetTourDao().refresh(tour);
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Inserts the stop, then each image, challenge, video, trigger and bonus from its in-memory
     * lists, setting the child's stop first so its foreign key points at the new row. Only the
     * stop insert can raise the caught SQLException; if it fails, all children are skipped.
     */
    public void AddStop(Stop s) {
    	try {
			getHelper().GetStopDao().create(s);
			
			for (StopImage item : s.getStopImageList()) {
				item.setStop(s);
				addStopImage(item);
			}
			
			// addChallenge also stores each challenge's propositions.
			for (Challenge item : s.getChallengeList()) {
				item.setStop(s);
				addChallenge(item);
			}
			
			for (StopVideo item : s.getStopVideoList()) {
				item.setStop(s);
				addStopVideo(item);
			}
			
			for (StopTrigger item : s.getStopTriggerList()) {
				item.setStop(s);
				addStopTrigger(item);
			}
			
			for (StopBonus item : s.getStopBonusList()) {
				item.setStop(s);
				addStopBonus(item);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same primary-key lookup as getStopById further down.
     */
    public Stop GetStopById(long StopID) {
    	Stop stop = null;
    	try {
    		stop = getHelper().GetStopDao().queryForId(StopID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return stop;
    }
    
    /**
     * Inserts a blank Stop at once; on failure, the returned object is not stored.
     */
    public Stop NewStop() {
    	Stop stop = new Stop();
    	
    	try {
			getHelper().GetStopDao().create(stop);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return stop;
    }
    
    /**
     * Clears the custom map reference and writes it before deleting the row, then deletes children
     * from both the in-memory lists and the stored collections. The caught SQLException can only
     * come from the stop delete; if it throws, no child is deleted.
     */
    public void DeleteStop(Stop stop) {
    	try {
    		
    		stop.setCustomMap(null);
    		UpdateStop(stop);
    		
			getHelper().GetStopDao().delete(stop);
			
			for (StopImage item : stop.getStopImageList()) {
				getInstance().deleteStopImage(item);
			}
			
			for (StopImage item : stop.getStopImages()) {
				getInstance().deleteStopImage(item);
			}
			
			for (Challenge item : stop.getChallengeList()) {
				getInstance().deleteChallenge(item);
			}
			
			for (Challenge item : stop.getChallenges()) {
				getInstance().deleteChallenge(item);
			}
			
			for (StopVideo item : stop.getStopVideoList()) {
				getInstance().deleteStopVideo(item);
			}
			
			for (StopVideo item : stop.getStopVideos()) {
				getInstance().deleteStopVideo(item);
			}
			
			for (StopTrigger item : stop.getStopTriggerList()) {
				getInstance().deleteStopTrigger(item);
			}
			
			for (StopTrigger item : stop.getStopTriggers()) {
				getInstance().deleteStopTrigger(item);
			}
			
			for (StopBonus item : stop.getStopBonusList()) {
				getInstance().deleteStopBonus(item);
			}
			
			for (StopBonus item : stop.getStopBonus()) {
				getInstance().deleteStopBonus(item);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public void UpdateStop(Stop item) {
    	try {
			getHelper().GetStopDao().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Overwrites the object's fields with the values in its stored row.
     */
    public void RefreshStop(Stop stop) {
    	try {
    		getHelper().GetStopDao().refresh(stop);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public List<StopImage> getAllStopImages(){
    	List<StopImage> stopImages = null;
    	try {
			stopImages = getHelper().getStopImageDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
		return stopImages;
    }
    
    /**
     * Expects the caller to set the image's stop beforehand, as AddStop does.
     */
    public void addStopImage(StopImage item) {
    	try {
			getHelper().getStopImageDao().create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public StopImage getStopImageById(int id) {
    	StopImage stopImage = null;
    	try {
    		stopImage = getHelper().getStopImageDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return stopImage;
    }
    
    public void deleteStopImage(StopImage item) {
    	try {
			getHelper().getStopImageDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

	public void updateStopImage(StopImage item) {
		try {
			getHelper().getStopImageDao().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	public List<Challenge> getAllChallenges(){
    	List<Challenge> challenges = null;
    	try {
			challenges = getHelper().getChallengeDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return challenges;
    }
    
    /**
     * Propositions are stored after the challenge row, and each is linked to it first.
     */
    public void addChallenge(Challenge item) {
    	try {
			getHelper().getChallengeDao().create(item);
			for (Proposition subitem : item.getPropositionList()) {
				subitem.setChallenge(item);
				addProposition(subitem);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public void refreshChallenge(Challenge challenge) {
    	try {
    		getHelper().getChallengeDao().refresh(challenge);
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    }
    
    public Challenge getChallengeById(int id) {
    	Challenge challenge = null;
    	try {
    		challenge = getHelper().getChallengeDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return challenge;
    }
    
    /**
     * The challenge row is deleted before its propositions; if that delete throws, the
     * propositions stay in the table.
     */
    public void deleteChallenge(Challenge item) {
    	try {
			getHelper().getChallengeDao().delete(item);
			
			for (Proposition itemProposition : item.getPropositionList()) {
				getInstance().deleteProposition(itemProposition);
			}
			
			for (Proposition itemProposition : item.getPropositions()) {
				getInstance().deleteProposition(itemProposition);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Saves a challenge and can notify game listeners. After the update, the cache of the owning
	 * stop is cleared, and so is the next stop's; any exception from that second call is ignored.
	 * The notify block sits outside the try, so listeners are still called when the update throws.
	 */
	public void updateChallenge(Challenge item, boolean notify) {
		try {
			getHelper().getChallengeDao().update(item);

            item.getStop().invalidateCache();
            try {
                item.getStop().getNextStop().invalidateCache();
            } catch (Exception e) {
            }
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (notify) {
			// The score change is always sent first. While the game is running, only this stop is
			// reported, plus an unlock event for the next stop when one exists and this stop is
			// unlocked. Once the game is finished, every stop of the tour is reported instead.
			GameListenersManager.getInstance().notifyTourScoreChanged(item.getStop().getTour());
            if (!item.getStop().getTour().isGameFinished()) {
                GameListenersManager.getInstance().notifyStopValuesChanged(item.getStop());

                if (item.getStop().hasNextStop() && item.getStop().isUnlocked()) {
                	GameListenersManager.getInstance().notifyStopUnlocked(item.getStop().getTour(), item.getStop().getNextStop());
                }
            } else {
                for (Stop stop : item.getStop().getTour().getStops())
                    GameListenersManager.getInstance().notifyStopValuesChanged(stop);
            }
		}
	}
    
    
    public List<Proposition> getAllPropositions(){
    	List<Proposition> propositions = null;
    	try {
			propositions = getHelper().getPropositionDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return propositions;
    }
    
    /**
     * Expects the proposition's challenge to be set beforehand, as addChallenge does.
     */
    public void addProposition(Proposition item) {
    	try {
			getHelper().getPropositionDao().create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public Proposition getPropositionById(int id) {
    	Proposition proposition = null;
    	try {
    		proposition = getHelper().getPropositionDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return proposition;
    }
    
    public void deleteProposition(Proposition item) {
    	try {
			getHelper().getPropositionDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

	public void updateProposition(Proposition item) {
		try {
			getHelper().getPropositionDao().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	public List<TourGamePhoto> getAllTourGamePhotos(){
    	List<TourGamePhoto> tourGamePhotos = null;
    	try {
			tourGamePhotos = getHelper().getTourGamePhotoDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return tourGamePhotos;
    }
    
    public void addTourGamePhoto(TourGamePhoto item) {
    	try {
			getHelper().getTourGamePhotoDao().create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public TourGamePhoto getTourGamePhotoById(int id) {
    	TourGamePhoto tourGamePhoto = null;
    	try {
    		tourGamePhoto = getHelper().getTourGamePhotoDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return tourGamePhoto;
    }
    
    /**
     * Returns the first photo whose reference column equals the argument, or null when nothing
     * matches or the query throws. The size check means get(0) runs only on a non-empty list.
     */
    public TourGamePhoto getTourGamePhotoByReference(String reference) {
    	TourGamePhoto tourGamePhoto = null;
    	try {
			List<TourGamePhoto> listPhoto = getHelper().getTourGamePhotoDao().queryBuilder().where().eq("reference", reference).query();
			tourGamePhoto = listPhoto.size()>0?listPhoto.get(0):null;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch(ArrayIndexOutOfBoundsException  oob){
			
		} 
    	
    	return tourGamePhoto;
    }
    
    public void deleteTourGamePhoto(TourGamePhoto item) {
    	try {
			getHelper().getTourGamePhotoDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

	public void updateTourGamePhoto(TourGamePhoto item) {
		try {
			getHelper().getTourGamePhotoDao().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
    	
	public List<Waypoint> GetAllWaypoints() {
    	List<Waypoint> waypoints = null;
    	try {
			waypoints = getHelper().getWaypointDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return waypoints;
    }
    
    public void AddWaypoint(Waypoint wp) {
    	try {
			getHelper().getWaypointDao().create(wp);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public Waypoint GetWaypointById(int WaypointID) {
    	Waypoint waypoint = null;
    	try {
    		waypoint = getHelper().getWaypointDao().queryForId(WaypointID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return waypoint;
    }
    
    /**
     * Inserts a blank Waypoint at once; on failure, the returned object is not stored.
     */
    public Waypoint NewWaypoint() {
    	Waypoint waypoint = new Waypoint();
    	
    	try {
			getHelper().getWaypointDao().create(waypoint);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return waypoint;
    }
    
    /**
     * As in DeleteStop, the map reference is cleared and saved before the row is deleted.
     */
    public void DeleteWaypoint(Waypoint waypoint) {
    	try {
    		waypoint.setCustomMap(null);
    		UpdateWaypoint(waypoint);
    		
			getHelper().getWaypointDao().delete(waypoint);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
	public void UpdateWaypoint(Waypoint item) {
    	try {
			getHelper().getWaypointDao().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public void RefreshWaypoint(Waypoint waypoint) {
    	try {
    		getHelper().getWaypointDao().refresh(waypoint);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Filters on the userId column and returns the first match; both no match and a query error
     * give null, and the error is not printed.
     */
    public User getUserById(long userId){
    	List<User> users = null;
    	try {
			users = getHelper().getUserDao().queryBuilder().where().eq("userId", userId).query();
		} catch (SQLException e) {
			
		}
    	return (users == null || users.size() <= 0 ? null : users.get(0));
    }
    
    /**
     * Takes the first of all stored users; an empty table or a failed read gives null.
     */
    public User getUser(){
    	List<User> users = null;
    	try {
			users = getHelper().getUserDao().queryForAll();
		} catch (SQLException e) {
			
		}
    	return (users == null || users.size() <= 0 ? null : users.get(0));
    }
    
    public void AddUser(User u){
    	try {
			getHelper().getUserDao().create(u);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Each bookmarked tour that is not in a pass and is NOT_DOWNLOADED is deleted with its whole
     * graph. Every other one stays stored with all three bookmark flags cleared, which also keeps
     * it out of later getBookmarkedTours results.
     */
    public void deleteLocalBookmarks() {
    	for (Tour tour : getBookmarkedTours()) {
			if(!tour.isInPass() && tour.getDownloadStatus() == DownloadManager.NOT_DOWNLOADED){
				deleteTour(tour);
			} else {
				tour.setIsBookmarked(false);
				tour.setIsAddedToBookmarks(false);
				tour.setIsRemovedFromBookmarks(false);
				updateTour(tour);
			}
		}
    }
    
    /**
     * Runs in this order: passes with their tour links, then local bookmarks, then every user row,
     * then every token. The SQLException caught here comes from the user read or delete; if either
     * throws, deleteToken is skipped.
     */
    public void deleteUser() {
    	try {
    		for (Pass item : getAllPasses()) {
				deletePass(item);
    		}
    		
    		deleteLocalBookmarks();
    		
			// Deletes every row returned by queryForAll in one collection delete.
			getHelper().getUserDao().delete(getHelper().getUserDao().queryForAll());
			deleteToken();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public List<MoreInfo> GetAllMoreInfos() {
    	List<MoreInfo> moreInfos = null;
    	try {
			moreInfos = getHelper().getMoreInfoDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return moreInfos;
    }
    
    /**
     * Sections are stored after the MoreInfo row, and each is linked to it first.
     */
    public void AddMoreInfo(MoreInfo wp) {
    	try {
			getHelper().getMoreInfoDao().create(wp);
			
			for (MoreInfoSection item : wp.getMoreInfoSectionList()) {
				item.setMoreInfo(wp);
				AddMoreInfoSection(item);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public MoreInfo GetMoreInfoById(int MoreInfoID) {
    	MoreInfo moreInfo = null;
    	try {
    		moreInfo = getHelper().getMoreInfoDao().queryForId(MoreInfoID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return moreInfo;
    }
    
    public MoreInfo NewMoreInfo() {
    	MoreInfo moreInfo = new MoreInfo();
    	
    	try {
			getHelper().getMoreInfoDao().create(moreInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return moreInfo;
    }
    
    /**
     * The parent row goes first, then sections from both the in-memory list and the stored
     * collection; if the parent delete throws, no section is removed.
     */
    public void DeleteMoreInfo(MoreInfo moreInfo) {
    	try {
    		getHelper().getMoreInfoDao().delete(moreInfo);
			
    		for (MoreInfoSection item : moreInfo.getMoreInfoSectionList()) {
				getInstance().DeleteMoreInfoSection(item);
			}
			
			for (MoreInfoSection item : moreInfo.getMoreInfoSections()) {
				getInstance().DeleteMoreInfoSection(item);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
	public void UpdateMoreInfo(MoreInfo item) {
    	try {
			getHelper().getMoreInfoDao().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public void RefreshMoreInfo(MoreInfo moreInfo) {
    	try {
    		getHelper().getMoreInfoDao().refresh(moreInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public List<MoreInfoSection> GetAllMoreInfoSections() {
    	List<MoreInfoSection> moreInfoSections = null;
    	try {
			moreInfoSections = getHelper().getMoreInfoSectionDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return moreInfoSections;
    }
    
    public void AddMoreInfoSection(MoreInfoSection wp) {
    	try {
			getHelper().getMoreInfoSectionDao().create(wp);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public MoreInfoSection GetMoreInfoSectionById(int MoreInfoSectionID) {
    	MoreInfoSection moreInfoSection = null;
    	try {
    		moreInfoSection = getHelper().getMoreInfoSectionDao().queryForId(MoreInfoSectionID);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return moreInfoSection;
    }
    
    public MoreInfoSection NewMoreInfoSection() {
    	MoreInfoSection moreInfoSection = new MoreInfoSection();
    	
    	try {
			getHelper().getMoreInfoSectionDao().create(moreInfoSection);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return moreInfoSection;
    }
    
    public void DeleteMoreInfoSection(MoreInfoSection moreInfoSection) {
    	try {
    		getHelper().getMoreInfoSectionDao().delete(moreInfoSection);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
	public void UpdateMoreInfoSection(MoreInfoSection item) {
    	try {
			getHelper().getMoreInfoSectionDao().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public void RefreshMoreInfoSection(MoreInfoSection moreInfoSection) {
    	try {
    		getHelper().getMoreInfoSectionDao().refresh(moreInfoSection);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public List<Pass> getAllPasses(){
    	List<Pass> items = null;
    	
    	try {
			items = getHelper().getPassDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return items;
    }
    
    /**
     * Passes are keyed by a String id.
     */
    public Pass getPassById(String passId) {
    	Pass item = null;
    	
    	try {
    		item = getHelper().getPassDao().queryForId(passId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return item;
    }
    
    public void addPass(Pass item) {
    	try {
			getHelper().getPassDao().create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Links are removed before the pass row; a failed link delete is only printed, and the pass is
     * still deleted.
     */
    public void deletePass(Pass item) {
    	try {
    		for (PassTour passtour : item.getPassTours()) {
				deletePassTour(passtour);
			}
    		
			getHelper().getPassDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    
    public List<PassTour> getAllPassTours(){
    	List<PassTour> items = null;
    	
    	try {
			items = getHelper().getPassTourDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return items;
    }
    
    /**
     * Shares its name with the String overload above but reads the PassTour table by its int id.
     */
    public PassTour getPassById(int id) {
    	PassTour item = null;
    	
    	try {
    		item = getHelper().getPassTourDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return item;
    }
    
    /**
     * Inserts the link, then stores its tour through addTour only when no tour with that
     * InternalTourID exists yet, so a tour shared by several passes is written once. If the link
     * insert throws, the tour check is skipped.
     */
    public void addPassTour(PassTour item) {
    	try {
			getHelper().getPassTourDao().create(item);
			
			Tour tour = getTourByInternalTourID(item.getTour().getInternalTourID());
			if(tour == null){
				addTour(item.getTour());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public void deletePassTour(PassTour item) {
    	try {
    		// Both references are cleared on the object before the delete, which removes the row
    		// by its id.
    		item.setPass(null);
    		item.setTour(null);
			getHelper().getPassTourDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    
    public void addCustomMap(CustomMap item) {
    	try {
			getHelper().getCustomMapDao().create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public CustomMap getCustomMapById(int customMapId) {
    	CustomMap res = null;
    	try {
    		res = getHelper().getCustomMapDao().queryForId(customMapId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return res;
    }
    
    public void deleteCustomMap(CustomMap item) {
    	try {
			getHelper().getCustomMapDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    

    
    
    public void addPreference(Preferences item) {
    	try {
			getHelper().getPreferencesDao().create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public void updatePreference(Preferences item) {
    	try {
			getHelper().getPreferencesDao().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Preferences are keyed by a string; a key with no row gives null.
     */
    public Preferences getPreferenceById(String key) {
    	Preferences res = null;
    	try {
    		res = getHelper().getPreferencesDao().queryForId(key);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return res;
    }
    
    
    public List<StopVideo> getAllStopVideos(){
    	List<StopVideo> stopVideos = null;
    	try {
			stopVideos = getHelper().getStopVideoDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return stopVideos;
    }
    
    public void addStopVideo(StopVideo item) {
    	try {
			getHelper().getStopVideoDao().create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The long id is narrowed to int for the DAO, so it must fit the int range; 2147483648 would
     * become -2147483648.
     */
    public StopVideo getStopVideoById(long id) {
    	StopVideo stopVideo = null;
    	try {
    		stopVideo = getHelper().getStopVideoDao().queryForId((int) id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return stopVideo;
    }
    
    public void deleteStopVideo(StopVideo item) {
    	try {
			getHelper().getStopVideoDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

	public void updateStopVideo(StopVideo item) {
		try {
			getHelper().getStopVideoDao().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void addToken(Token item) {
    	try {
    		getHelper().getTokenDao().create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Returns the first token row, or null when there is none or the read fails; errors are
	 * dropped silently.
	 */
	public Token getToken() {
    	Token token = null;
    	try {
    		token = getHelper().getTokenDao().queryBuilder().queryForFirst();
		} catch (SQLException e) {
			
		}
    	
    	return token;
    }
	
	public List<Token> getTokens() {
    	List<Token> token = null;
    	try {
    		token = getHelper().getTokenDao().queryForAll();
		} catch (SQLException e) {
			
		}
    	
    	return token;
    }
	
	/**
	 * Deletes stored tokens one at a time; the first failing delete ends the loop, and that error
	 * is dropped.
	 */
	public void deleteToken() {
    	try {
    		for (Token token : getTokens()) {
				getHelper().getTokenDao().delete(token);
			}
		} catch (SQLException e) {
			
		}
    }
	
	public void deleteToken(Token token) {
    	try {
    		getHelper().getTokenDao().delete(token);
		} catch (SQLException e) {
			
		}
    }
	
	
	
	public List<Country> getAllCountries(){
    	List<Country> countries = null;
    	try {
			countries = getHelper().getCountryDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return countries;
    }
    
    /**
     * createOrUpdate inserts or overwrites by id, so calling this again with the same country and
     * cities updates them instead of failing on a duplicate key. Each city's country is set before
     * the city is stored.
     */
    public void addCountry(Country item) {
    	try {
			getHelper().getCountryDao().createOrUpdate(item);
			
			for (City city: item.getCityList()) {
				city.setCountry(item);
				addCity(city);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public Country getCountryById(long id) {
    	Country country = null;
    	try {
    		country = getHelper().getCountryDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return country;
    }
    
    public void deleteCountry(Country item) {
    	try {
			getHelper().getCountryDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

	public void updateCountry(Country item) {
		try {
			getHelper().getCountryDao().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public List<City> getAllCities(){
    	List<City> cities = null;
    	try {
			cities = getHelper().getCityDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return cities;
    }
    
    /**
     * Uses createOrUpdate for the same reason as addCountry, so repeated cities overwrite rather
     * than duplicate.
     */
    public void addCity(City item) {
    	try {
			getHelper().getCityDao().createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public City getCityById(long id) {
    	City city = null;
    	try {
    		city = getHelper().getCityDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return city;
    }
    
    public void deleteCity(City item) {
    	try {
			getHelper().getCityDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

	public void updateCity(City item) {
		try {
			getHelper().getCityDao().update(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void addStopTrigger(StopTrigger item) {
    	try {
			getHelper().getStopTriggerDao().create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public void deleteStopTrigger(StopTrigger item) {
    	try {
			getHelper().getStopTriggerDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
	
	public void addStopBonus(StopBonus item) {
    	try {
			getHelper().getStopBonusDao().create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public void deleteStopBonus(StopBonus item) {
    	try {
			getHelper().getStopBonusDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Same primary-key lookup as GetStopById; both return null when the id is absent or the read
	 * fails.
	 */
	public Stop getStopById(long stopID) {
		Stop stop = null;
		try {
			stop = getHelper().GetStopDao().queryForId(stopID);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
		return stop;
	}
    
	/*
	 * CHECK ENCODING
	 */
	public void checkEncodingError() {
		// Delegates to the helper without adding anything.
		getHelper().checkEncodingError();
	}
}
