/*
 * Shows a string with the first accent- and case-insensitive match of a search term in white bold,
 * and the text around it in italics; with no match the plain string is shown.
 */
package com.peltevio.ui.menu.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.Normalizer;

@SuppressLint("DefaultLocale")
public class SearchableTextView extends TextView {

	public SearchableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * searchedString must be non-null; only value is stripped of accents, so a term that still has
	 * accents finds nothing. For "Café Noir" and "noir", "cafe noir" gives start 5, end 9.
	 */
	public void apply(String value, String searchedString) {
		Spannable wordToSpan = new SpannableString(value);
		// strip diacritics so matching ignores accents
		String normlizedValue = Normalizer
				.normalize(value, Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
				.toLowerCase();
		int start = normlizedValue.toLowerCase().indexOf(
				searchedString.toLowerCase());
		int end = start + searchedString.length();

		// A missing match (start -1) or an empty term (end equal to start) leaves the text
		// unstyled.
		if (start >= 0 && end > start) {
			wordToSpan.setSpan(new ForegroundColorSpan(Color.WHITE), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordToSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordToSpan.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Italics cover only the text before and after the match.
			wordToSpan.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC),
					0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordToSpan.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC),
					end, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(wordToSpan);
	}

}
