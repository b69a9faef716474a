/*
 * Menu category heading whose label comes from the menu_category_tour_info string resource.
 */
package com.peltevio.ui.menu;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.ui.menu.base.MenuCategory;

public class TourInfoMenuCategory extends MenuCategory {
    //region Constructor
    public TourInfoMenuCategory(Context context) {
        super(context);
    }
    //endregion

    //region MenuCategory implementation
    @Override
    protected int specifyLabelResId() {
        return R.string.menu_category_tour_info;
    }
    //endregion
}
