/*
 * Static drawer entry with the map icon and label. When clicked, it opens the activity's current
 * map fragment.
 */
package com.peltevio.ui.menu;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.ui.menu.base.StaticMenuButtonWithFragmentChangeOnClick;

public class TourMapMenuButton extends StaticMenuButtonWithFragmentChangeOnClick {
    @Override
    protected TourAwareMenuFragment specifyFragmentToOpenOnClick() {
        // Asks the activity for its current map fragment instead of creating one, so the same
        // fragment can be shown again.
        return getWithMenuDrawerActivity().getCurrentMapFragment();
    }

    //region Constructor
    public TourMapMenuButton(Context context) {
        super(context);
    }
    //endregion

    //region Implements methods from MenuButton
    @Override
    protected int specifyIconResId() {
        return R.drawable.model_tourpages_icon_map_menu;
    }

    @Override
    public String specifyLabel() {
        return context.getString(R.string.menu_tour_map);
    }
    //endregion
}
