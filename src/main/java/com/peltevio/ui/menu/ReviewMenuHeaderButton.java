/*
 * Header icon button that opens ReviewsFragment(0) in the hosting activity when clicked; it
 * ignores the tour it is given.
 */
package com.peltevio.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.activities.fragments.ReviewsFragment;
import com.peltevio.models.Tour;
import com.peltevio.ui.menu.base.TourDependentView;

public class ReviewMenuHeaderButton extends MenuHeaderButton implements TourDependentView {
    //region Constructors
    public ReviewMenuHeaderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // set review icon
        setImageResource(R.drawable.model_tourpages_icon_review);
    }
    //endregion

    //region OnClickListener
    @Override
    public void onClick(View v) {
        // The view's context must be a WithMenuDrawerActivity, or this cast throws on click.
        WithMenuDrawerActivity activity = (WithMenuDrawerActivity) getContext();
        // Passes the same argument, 0, as ReviewsMenuButton does, so both entry points open the
        // same view.
        activity.reloadContentView(new ReviewsFragment(0));
    }
    //endregion

    @Override
    public void setTour(Tour tour) {
        // does not need tour
    }
}
