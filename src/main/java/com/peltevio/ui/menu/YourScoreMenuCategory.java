/*
 * Drawer section header labelled with the score statistics string, shown upper-cased and hidden
 * while a search query is active.
 */
package com.peltevio.ui.menu;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.ui.menu.base.MenuCategory;

public class YourScoreMenuCategory extends MenuCategory {

    @Override
    protected int specifyLabelResId() {
        return R.string.statistics_score_label;
    }


    public YourScoreMenuCategory(Context context) {
        super(context);
    }
}
