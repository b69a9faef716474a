/*
 * Static drawer entry with the description icon and label; it gives its base class a new
 * TourDescriptionFragment to open when clicked.
 */
package com.peltevio.ui.menu;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.activities.fragments.TourDescriptionFragment;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.ui.menu.base.StaticMenuButtonWithFragmentChangeOnClick;

public class TourDescriptionMenuButton extends StaticMenuButtonWithFragmentChangeOnClick {
    @Override
    protected TourAwareMenuFragment specifyFragmentToOpenOnClick() {
        // Creates a new fragment on every call.
        return new TourDescriptionFragment();
    }

    //region Constructor
    public TourDescriptionMenuButton(Context context) {
        super(context);
    }

    @Override
    protected int specifyIconResId() {
        return R.drawable.model_tourpages_icon_description;
    }

    @Override
    public String specifyLabel() {
        return context.getString(R.string.menu_tour_description);
    }
    //endregion
}
