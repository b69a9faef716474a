/*
 * Drawer menu button with the list icon and label; a click opens a ListOfStopsFragment through the
 * base class that changes fragments on click.
 */
package com.peltevio.ui.menu;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.activities.fragments.ListOfStopsFragment;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.ui.menu.base.StaticMenuButtonWithFragmentChangeOnClick;

/**
 * Standard menu button launching list of stops
 */
public class ListOfStopsMenuButton extends StaticMenuButtonWithFragmentChangeOnClick {

    /**
     * Constructor
     *
     * @param context - Context
     */
    public ListOfStopsMenuButton(Context context) {
        super(context);
    }

    @Override
    protected int specifyIconResId() {
        return R.drawable.model_tourpages_icon_list;
    }

    @Override
    public String specifyLabel() {
        return context.getString(R.string.menu_list_of_stops);
    }

    @Override
    protected TourAwareMenuFragment specifyFragmentToOpenOnClick() {
        // A new fragment instance is returned on every request, so none is reused between clicks.
        return new ListOfStopsFragment();
    }

}
