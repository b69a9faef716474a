/*
 * Static drawer entry with the review icon and label. It gives its base class a new
 * ReviewsFragment(0) to open when clicked.
 */
package com.peltevio.ui.menu;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.activities.fragments.ReviewsFragment;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.ui.menu.base.StaticMenuButtonWithFragmentChangeOnClick;

public class ReviewsMenuButton extends StaticMenuButtonWithFragmentChangeOnClick {
    @Override
    protected TourAwareMenuFragment specifyFragmentToOpenOnClick() {
        // Returns a fresh fragment instance on each call rather than reusing one.
        return new ReviewsFragment(0);
    }

    //region Constructors
    public ReviewsMenuButton(Context context) {
        super(context);
    }
    //endregion

    //region MenuButton implementation
    @Override
    protected int specifyIconResId() {
        return R.drawable.model_tourpages_icon_review;
    }

    @Override
    public String specifyLabel() {
        // The label is read from resources on each call, so it follows the context's current
        // locale.
        return context.getString(R.string.menu_reviews_rate_tour);
    }
    //endregion

}
