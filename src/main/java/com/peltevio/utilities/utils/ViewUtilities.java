/*
 * View helpers: italicise an EditText's hint, collect the views under a layout root by tag, and
 * read the display height in pixels.
 */
package com.peltevio.utilities.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class ViewUtilities {

	public static void ItalicizeHint(EditText editText) {
		CharSequence hint = editText.getHint();
		if (hint == null) {
			return;
		}
		SpannableString italicHint = new SpannableString(hint);
		// The span runs over the whole hint, so every character is italic; the styled copy must be
		// set back for it to show.
		italicHint.setSpan(new StyleSpan(Typeface.ITALIC), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(italicHint);
	}

	/**
	 * Every view under root, at any depth, whose tag equals the given one.
	 */
	public static List<View> findViewsByTag(ViewGroup root, String tag) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			// Calling equals on tag skips children whose tag is null, but a null tag argument
			// throws.
			if (tag.equals(child.getTag())) {
				views.add(child);
			}
			if (child instanceof ViewGroup) {
				// A matching ViewGroup is kept and its children are searched too, so results come
				// depth-first, with each parent before its children.
				views.addAll(findViewsByTag((ViewGroup) child, tag));
			}
		}
		return views;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
