/*
 * Non-clickable drawer header for tour stops, with its label upper-cased and hidden during search
 * by MenuCategory.
 */
package com.peltevio.ui.menu;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.ui.menu.base.MenuCategory;

public class TourStopsMenuCategory extends MenuCategory {
    @Override
    protected int specifyLabelResId() {
        return R.string.menu_category_tour_stops;
    }

    public TourStopsMenuCategory(Context context) {
        super(context);
    }
}
