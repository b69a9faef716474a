/*
 * Keeps app settings as key/value text rows in the database, read and written only through the
 * static helpers, which load the row by key through DatabaseManager. Getters fall back to built-in
 * defaults when no row exists; setters insert a new row on the first write and update that row
 * afterwards.
 */
package com.peltevio.models;

import com.peltevio.db.DatabaseManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Preferences{
	@DatabaseField (id=true)
	private String key;

	@DatabaseField
	private String value;
	
	public static final String DISTANCE_UNIT_KEY = "distance_unit";
	public static final String AROUND_ME_LIIT_KEY = "around_me_limit";
	public static final String AUTOPLAY_AUDIO_KEY = "autoplay_audio";
	public static final String CONTINUOUS_AUDIO_AUDIO_PLAY_KEY = "continuous_audio_play";
	public static final String VIBRATE_KEY = "vibrate";
	
	/**
	 * Supplies the value used when a key has no stored row: "0" for the distance unit, "60000" for
	 * the around-me limit, "false" for the three switches, and an empty string for anything else.
	 */
	private static String getDefault(String key){
		return (key==DISTANCE_UNIT_KEY) ? "0" :
			(key==AROUND_ME_LIIT_KEY) ? "60000" :
			(key==AUTOPLAY_AUDIO_KEY) ? "false" :
			(key==CONTINUOUS_AUDIO_AUDIO_PLAY_KEY) ? "false" :
			(key==VIBRATE_KEY) ? "false" : "";
	}
	
	public static String getString(String key) {
		Preferences res = DatabaseManager.getInstance().getPreferenceById(key);

		return (res!=null) ? res.value : getDefault(key);
	}

	public static void setString(String key, String value) {
		Preferences res = DatabaseManager.getInstance().getPreferenceById(key);

		if(res == null) {
			res = new Preferences();
			res.key = key;
			res.value = value;
			
			DatabaseManager.getInstance().addPreference(res);
		} else {
			res.value = value;

			DatabaseManager.getInstance().updatePreference(res);
		}
	}

	/**
	 * Parses the stored text, or the default when no row exists; for example, an unset around-me
	 * limit yields 60000.
	 */
	public static int getInt(String key) {
		int i = 0;
		try{
			Preferences res = DatabaseManager.getInstance().getPreferenceById(key);
			i = (res!=null) ? Integer.parseInt(res.value) : Integer.parseInt(getDefault(key));
		}catch(NumberFormatException e){
			// unparsable values fall back to 0
		}
		return i;
	}

	/**
	 * Stores the number as decimal text so getInt can parse it back.
	 */
	public static void setInt(String key, int value) {
		Preferences res = DatabaseManager.getInstance().getPreferenceById(key);

		if (res == null) {
			res = new Preferences();
			res.key = key;
			res.value = "" + value;
			
			DatabaseManager.getInstance().addPreference(res);
		} else {
			res.value = "" + value;

			DatabaseManager.getInstance().updatePreference(res);
		}
	}

	/**
	 * Only the exact text "true" counts as true; any other stored value, such as "True", gives
	 * false.
	 */
	public static boolean getBoolean(String key) {
		Preferences res = DatabaseManager.getInstance().getPreferenceById(key);

		return (res!=null) ? res.value.equals("true") : getDefault(key).equals("true");
	}

	public static void setBoolean(String key, boolean value) {
		Preferences res = DatabaseManager.getInstance().getPreferenceById(key);
	
		if(res == null) {
			res = new Preferences();
			res.key = key;
			res.value = value ? "true" : "false";
			
			DatabaseManager.getInstance().addPreference(res);
		} else {
			res.value = value ? "true" : "false";

			DatabaseManager.getInstance().updatePreference(res);
		}
	}
}
