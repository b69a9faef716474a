/*
 * Constants used across the app, in nested groups. They cover text fragments, lookups from icon
 * IDs and transport names to drawable and string resources, intent extra keys, base addresses for
 * shared links and preference keys with one default. The lookup tables are filled once by
 * initializer blocks when the interface is first loaded.
 */
package com.peltevio.utilities.utils;

import android.util.SparseIntArray;

import com.peltevio.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Container interface classes for constants used in the code for its easy reference.
 * Note: constants are only in an interface and not a class. This is because, all 
 * constants are static and final implicitly.
 * 
 */
public class C {

	/**
	 * Being private, the constructor blocks instantiation, so the class only serves as a
	 * namespace.
	 */
	private C() {
		// no instances required or allowed of this class
	}

	public interface Chars {
		/**
		 * WHITESPACE holds the regex \s, meant for split or replace calls, not for a literal
		 * space.
		 */
		public String DOTS = "...", EMPTY_STRING = "", NEW_LINE = "\n", NULL_STRING = "null", SPACE = " ", WHITESPACE = "\\s";
	}

	public interface API {
		public String MORE_INFO_TYPE_GENERIC = "Generic";
		public String MORE_INFO_TYPE_TRANSPORT = "Transport";
		/**
		 * Maps numeric icon IDs 1 to 4 to drawables; SparseIntArray.get returns 0 for any other
		 * ID.
		 */
		public SparseIntArray MORE_INFO_ICON_TO_ICON_RES_ID = new SparseIntArray() {
			{
				put(1, R.drawable.model_tourpages_icon_directions);
				put(2, R.drawable.model_tourpages_icon_know);
				put(3, R.drawable.model_tourpages_icon_links);
				put(4, R.drawable.model_tourpages_icon_videos);
			}
		};

		/**
		 * Keys are lowercase transport names, and "car" maps to the road icon. The label map below
		 * uses the same seven keys, so a new type needs an entry in both; an unknown name gets
		 * null.
		 */
		public Map<String, Integer> MORE_INFO_TRANSPORT_ICON_TO_ICON_RES_ID = new HashMap<String, Integer>() {

			// The anonymous HashMap subclass is serializable, so it declares its own
			// serialVersionUID.
			private static final long serialVersionUID = -5834883644764684537L;

			{
				put("metro", R.drawable.model_howtoget_icon_metro);
				put("bus", R.drawable.model_howtoget_icon_bus);
				put("tramway", R.drawable.model_howtoget_icon_tramway);
				put("car", R.drawable.model_howtoget_icon_road);
				put("parking", R.drawable.model_howtoget_icon_parking);
				put("train", R.drawable.model_howtoget_icon_train);
				put("other", R.drawable.model_howtoget_icon_other);
			}
		};

		public Map<String, Integer> MORE_INFO_TRANSPORT_NAME_TO_LABEL_RES_ID = new HashMap<String, Integer>() {

			private static final long serialVersionUID = -556275340728247171L;

			{
				put("metro", R.string.label_transport_type_metro);
				put("bus", R.string.label_transport_type_bus);
				put("tramway", R.string.label_transport_type_tramway);
				put("car", R.string.label_transport_type_car);
				put("parking", R.string.label_transport_type_parking);
				put("train", R.string.label_transport_type_train);
				put("other", R.string.label_transport_type_other);
			}
		};
	}

	public interface IntentKeys {
		public String ACTIVITY_TITLE = "intentKeyActivityTitle", CREDITS_FROM = "intentKeyCreditsFrom",
				TOUR_ID = "intentKeyTourId", WEB_VIEW_URL_TO_OPEN = "intentKeyWebViewURLToOpen";
	}

	public interface Share {
		public String BASE_URL = "http://www.tourapp.example/";
		public String BASE_URL_CULTREX = "http://partner.example/tour/";
	}

	public interface Preferences {
		/**
		 * Preference keys; of these, only SHOW_TOUR_WARNING has a default declared here.
		 */
		public static String SHOW_TOUR_WARNING = "prefShowTourWarning", SHOW_PUZZLE_INFO = "prefShowPuzzleInfo",
				SHOW_LETTER_INFO = "prefShowLetterInfo", SHOW_BEACON_WARNING = "prefShowBeaconWarning", SHOW_CLOUD_BUBBLE = "prefShowCloudBubble";

		public static boolean SHOW_TOUR_WARNING_DEFAULT = false;
	}
}
