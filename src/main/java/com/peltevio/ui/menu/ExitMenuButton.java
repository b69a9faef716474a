/*
 * Drawer menu button with the exit icon that ends the session: on click it calls prepareDestroy on
 * the hosting activity and then finishes it.
 */
package com.peltevio.ui.menu;

import android.content.Context;
import android.view.View;

import com.peltevio.R;
import com.peltevio.ui.menu.base.StaticMenuButton;

/**
 * 
 * Special menu button.
 * 
 */
public class ExitMenuButton extends StaticMenuButton {

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - Context
	 */
	public ExitMenuButton(Context context) {
		super(context);
	}

	@Override
	protected int specifyIconResId() {
		return R.drawable.model_tourpages_icon_exit;
	}

	@Override
	public String specifyLabel() {
		return context.getString(R.string.menu_exit);
	}

	@Override
	public void onClick(View v) {
		// End session
		getWithMenuDrawerActivity().prepareDestroy();
		// finish comes after prepareDestroy, so the cleanup runs while the activity is still
		// active.
		getWithMenuDrawerActivity().finish();
	}
	
}
