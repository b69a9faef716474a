/*
 * Header image button with the exit icon; on click it calls the activity's prepareDestroy and then
 * finishes it, in the same order as the drawer exit button.
 */
package com.peltevio.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;

/**
 * 
 * Special menu button.
 * 
 */
public class ExitMenuHeaderButton extends MenuHeaderButton {

	
	/**
	 * Constructor
	 * @param context - Context
	 */
	public ExitMenuHeaderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.model_tourpages_icon_exit);
	}

	@Override
	public void onClick(View v) {
		// End session
		getWithMenuDrawerActivity().prepareDestroy();
		getWithMenuDrawerActivity().finish();
	}
	
	private WithMenuDrawerActivity getWithMenuDrawerActivity() {
		// The view must be inflated with a WithMenuDrawerActivity as its context; any other
		// context throws ClassCastException here when clicked.
		return (WithMenuDrawerActivity) getContext();
	}

}
