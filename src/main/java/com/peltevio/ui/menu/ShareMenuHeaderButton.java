/*
 * Header icon that shares the tour when clicked. It takes the tour from TourRepository at click
 * time rather than from the one passed to setTour. It also passes the hosting activity's current
 * stop index.
 */
package com.peltevio.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.models.Tour;
import com.peltevio.ui.menu.base.TourDependentView;
import com.peltevio.utilities.sharing.Sharing;
import com.peltevio.utilities.utils.TourRepository;

public class ShareMenuHeaderButton extends MenuHeaderButton implements TourDependentView {

    private Tour tour;

    //region Constructors
    public ShareMenuHeaderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // set share icon
        setImageResource(R.drawable.model_tourpages_icon_share);
    }
    //endregion

    //region OnClickListener
    @Override
    public void onClick(View v) {
        // The tour comes from the TourRepository singleton at each click, so it follows whatever
        // tour that repository holds then.
        new Sharing(getContext())
                .shareTour(TourRepository.getInstance().getCurrentTour(),
                        ((WithMenuDrawerActivity) getContext()).getCurrentStopIndex());
    }
    //endregion

    @Override
    public void setTour(Tour tour) {
        this.tour = tour;
    }
}
