/*
 * Base class for header image buttons: it applies the menu item background and registers itself as
 * its own click listener, so subclasses only need to implement onClick.
 */
package com.peltevio.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.peltevio.R;

public abstract class MenuHeaderButton extends ImageView implements View.OnClickListener {
	
	
	public MenuHeaderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.g_menu_item_background);
		this.setOnClickListener(this);
	}

}
