/*
 * A new install runs onCreate, which builds each listed table once. An older database file goes
 * through onUpgrade, which creates tables with createTableIfNotExists and queues ALTER TABLE
 * statements chosen by version thresholds. For versions up to LAST_DATABASE_VERSION_WITH_BUG it
 * then runs correctDbBug, which reads the real schema and adds only the tables and columns still
 * absent. checkEncodingError can be called at any time to create whichever tables are absent. The
 * DAO getters build each DAO on first call and keep it; if getDao throws, they print the trace,
 * return null and try again on the next call.
 */
package com.peltevio.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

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
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ORMLite helper for PeltevioDB.sqlite that creates the schema, migrates it step by step by old
 * version, and hands out cached DAOs.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Databases whose stored version is at or below this value also run correctDbBug after the
     * normal upgrade steps.
     */
    private static final int LAST_DATABASE_VERSION_WITH_BUG = 7;
    
    //  name of the database file
    private static final String DATABASE_NAME = "PeltevioDB.sqlite";
    //  any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 15;

    // lazily created DAOs
    private Dao<Tour, Long> tourDao = null;
    private Dao<Stop, Long> stopDao = null;
    private Dao<StopImage, Integer> stopImageDao = null;
    private Dao<StopVideo, Integer> stopVideoDao = null;
    private Dao<Waypoint, Integer> waypointDao = null;
    private Dao<User, Long> userDao = null;
    private Dao<MoreInfo, Integer> moreInfoDao = null;
    private Dao<MoreInfoSection, Integer> moreInfoSectionDao = null;
    private Dao<CustomMap, Integer> customMapDao = null;
    private Dao<Pass, String> passDao = null;
    private Dao<PassTour, Integer> passTourDao = null;
    private Dao<Preferences, String> preferencesDao = null;
    private Dao<Challenge, Integer> challengeDao = null;
    private Dao<Proposition, Integer> propositionDao = null;
    private Dao<TourGamePhoto, Integer> tourGamePhotoDao = null;
    private Dao<Token, Integer> tokenDao = null;
    private Dao<Country, Long> countryDao = null;
    private Dao<City, Long> cityDao = null;
    private Dao<StopTrigger, Integer> stopTriggerDao = null;
    private Dao<StopBonus, Integer> stopBonusDao = null;

    public DatabaseHelper(Context context) {
        // The stored version is compared with DATABASE_VERSION on open; a lower stored value makes
        // the helper call onUpgrade with it as oldVersion.
        super(context,DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @SuppressLint("DefaultLocale")
	void correctDbBug(SQLiteDatabase db, ConnectionSource connectionSource) throws SQLException {
    	// Keys are upper-cased table names and values are that table's upper-cased column names.
    	// Each comparison below upper-cases its literal too, so "Tour" and "TOUR" match.
    	Map<String, List<String>> existingTableColumns = new HashMap<String, List<String>>();
    	
    	List<String> tableList = new ArrayList<String>();
    	// sqlite_master holds one row per schema object; the type filter keeps only tables.
    	Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
    	if (c.moveToFirst()) {
    	    while ( !c.isAfterLast() ) {
    	    	tableList.add(c.getString(0).toUpperCase());
    	        c.moveToNext();
    	    }
    	}
    	c.close();

    	for (String tableName : tableList) {
    		Cursor c2 = db.rawQuery("PRAGMA table_info("+tableName+")", null);
    		List<String> culumnList = new ArrayList<String>();
    		existingTableColumns.put(tableName, culumnList);
    	
	    	if (c2.moveToFirst()) {
	    	    while ( !c2.isAfterLast() ) {
	    	    	culumnList.add(c2.getString(1).toUpperCase() );
	    	        c2.moveToNext();
	    	    }
	    	}
	    	c2.close();
    	}    
		
		// Each missing table is created from its model class, so its columns are already complete
		// and need no ALTER below.
		if (!tableList.contains("challenge".toUpperCase()))	TableUtils.createTableIfNotExists(connectionSource, Challenge.class);
		if (!tableList.contains("proposition".toUpperCase())) TableUtils.createTableIfNotExists(connectionSource, Proposition.class);
		if (!tableList.contains("tourgamephoto".toUpperCase())) TableUtils.createTableIfNotExists(connectionSource, TourGamePhoto.class);
		if (!tableList.contains("stopvideo".toUpperCase())) TableUtils.createTableIfNotExists(connectionSource, StopVideo.class);
		if (!tableList.contains("token".toUpperCase())) TableUtils.createTableIfNotExists(connectionSource, Token.class);
		
		if (!tableList.contains("country".toUpperCase())) TableUtils.createTableIfNotExists(connectionSource, Country.class);
		if (!tableList.contains("city".toUpperCase())) TableUtils.createTableIfNotExists(connectionSource, City.class);
	 	
		List<String> allSql = new ArrayList<String>();
		// The tour, stop, user and waypoint tables must already exist here, because their column
		// lists are read from the map without a null check.
		List<String> tourColums = existingTableColumns.get("tour".toUpperCase());
		if (!tourColums.contains("gameIntroduction".toUpperCase()))  allSql.add("ALTER TABLE tour ADD `gameIntroduction` VARCHAR");
		if (!tourColums.contains("gameRules".toUpperCase()))  allSql.add("ALTER TABLE tour ADD `gameRules` VARCHAR");
		if (!tourColums.contains("gameStopsLocked".toUpperCase()))  allSql.add("ALTER TABLE tour ADD `gameStopsLocked` SMALLINT");
		if (!tourColums.contains("gameType".toUpperCase()))  allSql.add("ALTER TABLE tour ADD `gameType` VARCHAR");
		if (!tourColums.contains("haveFinalChallenge".toUpperCase()))  allSql.add("ALTER TABLE tour ADD `haveFinalChallenge` SMALLINT");
		if (!tourColums.contains("numberOfNewArtefacts".toUpperCase()))  allSql.add("ALTER TABLE tour ADD `numberOfNewArtefacts` INTEGER");
		if (!tourColums.contains("scoreUnit".toUpperCase()))  allSql.add("ALTER TABLE tour ADD `scoreUnit` INTEGER");
		if (!tourColums.contains("moodstockAPIKey".toUpperCase()))  allSql.add("ALTER TABLE tour ADD `moodstockAPIKey` VARCHAR");
		if (!tourColums.contains("moodstockAPISecret".toUpperCase())) allSql.add("ALTER TABLE tour ADD `moodstockAPISecret` VARCHAR");
		if (!tourColums.contains("lastUnlockedStop".toUpperCase())) allSql.add("ALTER TABLE tour ADD `lastUnlockedStop` INTEGER");
		if (!tourColums.contains("beginDate".toUpperCase())) allSql.add("ALTER TABLE tour ADD `beginDate` VARCHAR");
		if (!tourColums.contains("endDate".toUpperCase())) allSql.add("ALTER TABLE tour ADD `endDate` VARCHAR");
		
		List<String> stopColums = existingTableColumns.get("stop".toUpperCase());
		if (!stopColums.contains("unlockWhenAccomplished".toUpperCase())) allSql.add("ALTER TABLE stop  ADD COLUMN `unlockWhenAccomplished` SMALLINT");
		
		List<String> userColums = existingTableColumns.get("user".toUpperCase());
		if (!userColums.contains("email".toUpperCase())) allSql.add("ALTER TABLE user ADD `email` VARCHAR");

		List<String> waypointColums = existingTableColumns.get("waypoint".toUpperCase());
		if (!waypointColums.contains("linkId".toUpperCase())) allSql.add("ALTER TABLE waypoint ADD `linkId` INTEGER");
		
		// None of these statements has its own try block, so one failing ALTER stops the ones
		// after it and throws out of this method.
		for (String sql: allSql){
			db.execSQL(sql);
		}				    	
    }
    
    
    /**
     * Creates every model table that is absent and leaves existing ones untouched. Platform SQL
     * errors are ignored without output, and ORMLite errors are printed; either one skips the
     * tables after the failing one.
     */
    public void checkEncodingError() {
        ConnectionSource connectionSource = getConnectionSource();
        try {
	        TableUtils.createTableIfNotExists(connectionSource, Tour.class);
	        TableUtils.createTableIfNotExists(connectionSource, Stop.class);
	    	TableUtils.createTableIfNotExists(connectionSource, StopImage.class);
	    	TableUtils.createTableIfNotExists(connectionSource, StopVideo.class);
	    	TableUtils.createTableIfNotExists(connectionSource, Waypoint.class);
	    	TableUtils.createTableIfNotExists(connectionSource, User.class);
	    	TableUtils.createTableIfNotExists(connectionSource, MoreInfo.class);
	    	TableUtils.createTableIfNotExists(connectionSource, MoreInfoSection.class);
	    	TableUtils.createTableIfNotExists(connectionSource, Pass.class);
	    	TableUtils.createTableIfNotExists(connectionSource, PassTour.class);
	    	TableUtils.createTableIfNotExists(connectionSource, CustomMap.class);
	    	TableUtils.createTableIfNotExists(connectionSource, Preferences.class);
	    	TableUtils.createTableIfNotExists(connectionSource, Challenge.class);
	    	TableUtils.createTableIfNotExists(connectionSource, Proposition.class);
	    	TableUtils.createTableIfNotExists(connectionSource, TourGamePhoto.class);
	    	TableUtils.createTableIfNotExists(connectionSource, Token.class);
	    	TableUtils.createTableIfNotExists(connectionSource, Country.class);
	    	TableUtils.createTableIfNotExists(connectionSource, City.class);
	    	TableUtils.createTableIfNotExists(connectionSource, StopTrigger.class);
	    	TableUtils.createTableIfNotExists(connectionSource, StopBonus.class);
           } catch (android.database.SQLException e) {
        	   // do nothing
        	} catch (SQLException e) {
			e.printStackTrace();
		}
	}
    
    
    @Override
    public void onOpen(SQLiteDatabase db) {
    	super.onOpen(db);
    }


    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // createTable does not check for an existing table, so this relies on being called only on
        // a fresh database. An ORMLite error is printed and stops the remaining tables; a platform
        // SQL error becomes a RuntimeException.
        try {
        	TableUtils.createTable(connectionSource, Tour.class);
        	TableUtils.createTable(connectionSource, Stop.class);
        	TableUtils.createTable(connectionSource, StopImage.class);
            TableUtils.createTable(connectionSource, StopVideo.class);
        	TableUtils.createTable(connectionSource, Waypoint.class);
        	TableUtils.createTable(connectionSource, User.class);
        	TableUtils.createTable(connectionSource, MoreInfo.class);
        	TableUtils.createTable(connectionSource, MoreInfoSection.class);
        	TableUtils.createTable(connectionSource, Pass.class);
        	TableUtils.createTable(connectionSource, PassTour.class);
        	TableUtils.createTable(connectionSource, CustomMap.class);
        	TableUtils.createTable(connectionSource, Preferences.class);
        	TableUtils.createTable(connectionSource, Challenge.class);
        	TableUtils.createTable(connectionSource, Proposition.class);
        	TableUtils.createTable(connectionSource, TourGamePhoto.class);
        	TableUtils.createTable(connectionSource, Token.class);
        	TableUtils.createTable(connectionSource, Country.class);
        	TableUtils.createTable(connectionSource, City.class);
        	TableUtils.createTable(connectionSource, StopTrigger.class);
        } catch (android.database.SQLException e) {
            throw new RuntimeException(e);
        } catch (SQLException e) {
			e.printStackTrace();
		}
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.e("DatabaseHelper", "onUpgrade, oldVersion=[" + oldVersion + "], newVersion=[" + newVersion + "]");
		try {

			// ALTER statements are collected here and run only after every table-creation step, so
			// a table created by an earlier step exists before any ALTER touches it.
			List<String> allSql = new ArrayList<String>();
			
			// The thresholds add up. For oldVersion 4, every block from the "<=4" check onward
			// runs except the "==9" one, and correctDbBug runs afterwards because 4 is at most 7.
			if (oldVersion<=2) {
	        	TableUtils.createTableIfNotExists(connectionSource, Challenge.class);
	        	TableUtils.createTableIfNotExists(connectionSource, Proposition.class);
				TableUtils.createTableIfNotExists(connectionSource, TourGamePhoto.class);
								
				allSql.add("ALTER TABLE stop  ADD COLUMN `unlockWhenAccomplished` SMALLINT");
				allSql.add("ALTER TABLE tour ADD `gameIntroduction` VARCHAR");
				allSql.add("ALTER TABLE tour ADD `gameRules` VARCHAR");
				allSql.add("ALTER TABLE tour ADD `gameStopsLocked` SMALLINT");
				allSql.add("ALTER TABLE tour ADD `gameType` VARCHAR");
				allSql.add("ALTER TABLE tour ADD `haveFinalChallenge` SMALLINT");
				allSql.add("ALTER TABLE tour ADD `numberOfNewArtefacts` INTEGER");
				allSql.add("ALTER TABLE tour ADD `scoreUnit` INTEGER");
				allSql.add("ALTER TABLE tour ADD `moodstockAPIKey` VARCHAR");
				allSql.add("ALTER TABLE tour ADD `moodstockAPISecret` VARCHAR");
				allSql.add("ALTER TABLE tour ADD `lastUnlockedStop` INTEGER");
			}
			if (oldVersion<=3) {
				allSql.add("ALTER TABLE tour ADD `beginDate` VARCHAR");
				allSql.add("ALTER TABLE tour ADD `endDate` VARCHAR");
			}
			if (oldVersion<=4) {
				allSql.add("ALTER TABLE user ADD `email` VARCHAR");
			}
			if (oldVersion<=5) {
				allSql.add("ALTER TABLE waypoint ADD `linkId` INTEGER");	
			}
			if (oldVersion<=6) {
	            // This uses createTableIfNotExists, so an existing table does not stop the later
	            // steps or the collected ALTERs.
	            TableUtils.createTableIfNotExists(connectionSource, StopVideo.class);
			}
			
			if (oldVersion<=8) {
			   	TableUtils.createTableIfNotExists(connectionSource, Token.class);
		    	TableUtils.createTableIfNotExists(connectionSource, Country.class);
		    	TableUtils.createTableIfNotExists(connectionSource, City.class);
		    	TableUtils.createTableIfNotExists(connectionSource, MoreInfo.class);
		    	TableUtils.createTableIfNotExists(connectionSource, MoreInfoSection.class);
			}
			
			
			// Only a database at exactly version 9 gets this ALTER.
			if (oldVersion==9) {
				allSql.add("ALTER TABLE Token ADD `provider` VARCHAR");				
			}
			
			// Versions 9 and 10 meet this block as well as the Token ALTER above it.
			if (oldVersion<=10) {
	            // An existing table is left as it is, as for StopVideo.
	            TableUtils.createTableIfNotExists(connectionSource, StopTrigger.class);
			}

            if (oldVersion<=11) {
                allSql.add("ALTER TABLE Tour ADD `beaconUUID` VARCHAR");
                allSql.add("ALTER TABLE Tour ADD `beaconProximity` INT");
            }

            if (oldVersion<=12) {
                // These seven columns hold the panorama data for a stop.
                allSql.add("ALTER TABLE Stop ADD `PanoFile` VARCHAR");
                allSql.add("ALTER TABLE Stop ADD `PanoType` VARCHAR");
                allSql.add("ALTER TABLE Stop ADD `PanoLatitude` NUMERIC");
                allSql.add("ALTER TABLE Stop ADD `PanoLongitude` NUMERIC");
                allSql.add("ALTER TABLE Stop ADD `PanoHeading` NUMERIC");
                allSql.add("ALTER TABLE Stop ADD `PanoPitch` NUMERIC");
                allSql.add("ALTER TABLE Stop ADD `PanoZoom` NUMERIC");
            }

            if (oldVersion<=13) {
                allSql.add("ALTER TABLE Tour ADD `inCloud` SMALLINT");
            }

            if (oldVersion<=14) {
                // Lower-case "tour" is used here and "Tour" in the blocks above; SQLite table
                // names are not case-sensitive, so both name the same table.
                allSql.add("ALTER TABLE tour ADD `isAnonymousDownload` SMALLINT");
            }


            // ALTER failures are printed and do not abort the upgrade; a failing statement is
            // skipped and the ones after it still run. For databases at version 7 or older,
            // correctDbBug then adds whatever columns are still missing.
            for (String sql: allSql){
                try {
            		db.execSQL(sql);
                } catch (android.database.SQLException e) {
                    e.printStackTrace();
                }
            }
		} catch (android.database.SQLException e) {
            // A platform SQL error raised while tables are being created ends the upgrade with a
            // RuntimeException, and correctDbBug is then not reached.
            throw new RuntimeException(e);
        } catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Runs after the collected ALTERs, so it sees the columns they added and adds only the
		// ones still absent.
		if (oldVersion<=LAST_DATABASE_VERSION_WITH_BUG) {
			try {
				correctDbBug(db, connectionSource);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
    }

    /**
     * Returns the cached DAO when there is one. On a failed getDao it returns null, and callers
     * must handle that.
     */
    public Dao<Tour, Long> GetTourDao() {
        if (null == tourDao) {
           try {
				tourDao = getDao(Tour.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return tourDao;
    }

    public Dao<Stop, Long> GetStopDao() {
        if (null == stopDao) {
           try {
				stopDao = getDao(Stop.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return stopDao;
    }

    public Dao<StopImage, Integer> getStopImageDao() {
        if (null == stopImageDao) {
           try {
			   stopImageDao = getDao(StopImage.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return stopImageDao;
    }

    public Dao<StopVideo, Integer> getStopVideoDao() {
        if (null == stopVideoDao) {
           try {
			   stopVideoDao = getDao(StopVideo.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return stopVideoDao;
    }

    public Dao<Waypoint, Integer> getWaypointDao() {
        if (null == waypointDao) {
           try {
				waypointDao = getDao(Waypoint.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return waypointDao;
    }
    
    public Dao<User, Long> getUserDao() {
        if (null == userDao) {
           try {
				userDao = getDao(User.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return userDao;
    }    
 
    public Dao<MoreInfo, Integer> getMoreInfoDao() {
        if (moreInfoDao == null) {
           try {
				moreInfoDao = getDao(MoreInfo.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return moreInfoDao;
    }

    public Dao<MoreInfoSection, Integer> getMoreInfoSectionDao() {
        if (moreInfoSectionDao == null) {
           try {
				moreInfoSectionDao = getDao(MoreInfoSection.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return moreInfoSectionDao;
    }


    public Dao<CustomMap, Integer> getCustomMapDao() {
        if (customMapDao == null) {
           try {
				customMapDao = getDao(CustomMap.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return customMapDao;
    }
    
    /**
     * Pass rows are keyed by a String id. The Tour, Stop, User, Country and City DAOs use Long
     * keys, and the rest use Integer keys.
     */
    public Dao<Pass, String> getPassDao() {
        if (passDao == null) {
           try {
				passDao = getDao(Pass.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return passDao;
    }    

    public Dao<PassTour, Integer> getPassTourDao() {
        if (passTourDao == null) {
           try {
				passTourDao = getDao(PassTour.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return passTourDao;
    }
    
    /**
     * Preferences rows are also keyed by a String.
     */
    public Dao<Preferences, String> getPreferencesDao() {
        if (preferencesDao == null) {
           try {
				preferencesDao = getDao(Preferences.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return preferencesDao;
    } 

    public Dao<Challenge, Integer> getChallengeDao() {
        if (challengeDao == null) {
           try {
				challengeDao = getDao(Challenge.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return challengeDao;
    }

    public Dao<Proposition, Integer> getPropositionDao() {
        if (propositionDao == null) {
           try {
				propositionDao = getDao(Proposition.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return propositionDao;
    }
    
    public Dao<TourGamePhoto, Integer> getTourGamePhotoDao() {
        if (tourGamePhotoDao == null) {
           try {
        	   tourGamePhotoDao = getDao(TourGamePhoto.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return tourGamePhotoDao;
    }
    
    /**
     * The Token table this DAO reads is created by onCreate, by the "<=8" upgrade step or by
     * correctDbBug.
     */
    public Dao<Token, Integer> getTokenDao() {
        if (tokenDao == null) {
           try {
        	   tokenDao = getDao(Token.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return tokenDao;
    }   
    
    public Dao<Country, Long> getCountryDao() {
        if (countryDao == null) {
           try {
        	   countryDao = getDao(Country.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return countryDao;
    }
    
    public Dao<City, Long> getCityDao() {
        if (cityDao == null) {
           try {
        	   cityDao = getDao(City.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return cityDao;
    }
    
    public Dao<StopTrigger, Integer> getStopTriggerDao() {
        if (stopTriggerDao == null) {
           try {
        	   stopTriggerDao = getDao(StopTrigger.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return stopTriggerDao;
    }

    /**
     * StopBonus is created only by checkEncodingError, which adds it when it is absent.
     */
    public Dao<StopBonus, Integer> getStopBonusDao() {
        if (stopBonusDao == null) {
           try {
               stopBonusDao = getDao(StopBonus.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        }
        return stopBonusDao;
    }
}
