package com.peltevio.utilities.utils;

import android.content.Context;

import com.peltevio.R;

import java.text.Normalizer;
import java.util.Locale;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * "Café" becomes "Cafe"; the text keeps its length when its accented letters are composed.
	 */
	public static String removeAccents(String value) {
		return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * The words of text that hold the query, taken from text as it is written. The query comes as
	 * the menu search gives it, lower case and without accents, and is found in text whatever
	 * its case and accents. For example "Notre-Dame de Paris" and "dame de" give "Notre-Dame de".
	 * "" when text does not hold it.
	 */
	public static String matchingWordExtractor(String text, String query) {
		if (isEmpty(text) || isEmpty(query)) {
			return "";
		}
		text = Normalizer.normalize(text, Normalizer.Form.NFC);
		String normalized = removeAccents(text).toLowerCase();
		int start = normalized.indexOf(query.toLowerCase());
		if (start < 0 || normalized.length() != text.length()) {
			return "";
		}
		int end = start + query.length();
		while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
			start--;
		}
		while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
			end++;
		}
		return text.substring(start, end);
	}

	/**
	 * The label of a game type code; an unknown code is shown as it is.
	 */
	public static String getGameType(Context context, String gameType) {
		if ("MysteryWord".equals(gameType)) {
			return context.getString(R.string.game_type_mystery_quest);
		} else if ("TreasureHunt".equals(gameType)) {
			return context.getString(R.string.game_type_treasure_hunt);
		} else if ("Quizz".equals(gameType)) {
			return context.getString(R.string.game_type_quizz);
		}
		return gameType;
	}

	public static String toUpperCase(String value, Locale locale) {
		return value == null ? null : value.toUpperCase(locale);
	}
}
