/*
 * Menu button with the author icon and label; a click opens an AboutAuthorFragment through the
 * base class that changes fragments on click.
 */
package com.peltevio.ui.menu;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.activities.fragments.AboutAuthorFragment;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.ui.menu.base.StaticMenuButtonWithFragmentChangeOnClick;

/**
 * 
 * Menu button opening information about the author of the tour
 * 
 */
public class AboutAuthorMenuButton extends StaticMenuButtonWithFragmentChangeOnClick {
	
	
	/**
	 * Constructor
	 * @param context - Context
	 */
	public AboutAuthorMenuButton(Context context) {
		super(context);
	}
	
	@Override
	protected int specifyIconResId() {
		return R.drawable.model_tourpages_icon_author;		 
	}
	
	@Override
	public String specifyLabel() {
		return context.getString(R.string.menu_about_author);
	}

	@Override
	protected TourAwareMenuFragment specifyFragmentToOpenOnClick() {
		// A new fragment instance is built on every request, so no instance is shared between
		// clicks.
		return new AboutAuthorFragment();
	}
	
}
