/*
 * Drawer button that opens the tour introduction, which is the first stop's pager, and filters
 * itself against search input over the tour presentation text. matchesWithSearchInput shows or
 * hides the button and its matching-snippet view, depending on whether the input occurs in the
 * presentation.
 */
package com.peltevio.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.peltevio.R;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.ui.menu.base.StaticMenuButtonWithFragmentChangeOnClick;
import com.peltevio.utilities.utils.StringUtils;

import java.text.Normalizer;

/**
 * 
 * Standard menu button opening introduction
 * 
 */
@SuppressLint("DefaultLocale")
public class IntroductionMenuButton extends StaticMenuButtonWithFragmentChangeOnClick {

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - Context
	 */
	public IntroductionMenuButton(Context context) {
		super(context);
	}

	@Override
	protected int specifyIconResId() {
		return R.drawable.model_tourpages_icon_intro;
	}

	@Override
	public String specifyLabel() {
		return context.getString(R.string.menu_introduction);
	}

	@Override
	protected TourAwareMenuFragment specifyFragmentToOpenOnClick() {
		// Go to first stop
		getWithMenuDrawerActivity().goToStop(0);
		// Open introduction
		return getWithMenuDrawerActivity().getPagerFragment();
	}

	@Override
	public boolean matchesWithSearchInput(String input) {
		// Empty input shows the button, hides the snippet and reports no match.
		boolean matched = false;

		// No input, hide matching searchable
		if (TextUtils.isEmpty(input)) {
			this.asView().setVisibility(View.VISIBLE);
			menuMatchingSearchable.setVisibility(View.GONE);
		} else {
			if (this.matches(input)) {
				// The snippet is taken from the raw presentation text around the input.
				String matchingString = StringUtils.matchingWordExtractor(tour.getPresentation(), input);
				menuMatchingSearchable.apply(matchingString, input);
				menuMatchingSearchable.setVisibility(View.VISIBLE);
				this.asView().setVisibility(View.VISIBLE);
				matched = true;
			} else {
				menuMatchingSearchable.setVisibility(View.GONE);
				this.asView().setVisibility(View.GONE);
			}
		}

		return matched;
	}

	private boolean matches(String input) {
		String presentation = tour.getPresentation();
		boolean matched;
		// Contains matching string
		if (TextUtils.isEmpty(presentation)) {
			matched = false;
		} else {
			// NFD decomposition and removal of combining marks strip the accents, then the text is
			// lowercased, e.g. "Café" becomes "cafe"; the input is not normalized, so it matches
			// only if it is already lowercase and without accents.
			String normlizedValue = Normalizer.normalize(presentation, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
			matched = normlizedValue.contains(input);
		}
		return matched;
	}
}
