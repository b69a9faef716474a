/*
 * Drawer button that shares the tour given through setTour, along with the activity's current stop
 * index.
 */
package com.peltevio.ui.menu;

import android.content.Context;
import android.view.View;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.models.Tour;
import com.peltevio.ui.menu.base.StaticMenuButton;
import com.peltevio.ui.menu.base.TourDependentView;
import com.peltevio.utilities.sharing.Sharing;

public class ShareMenuButton extends StaticMenuButton implements TourDependentView {
    private Tour tour;
    //region Constructor
    public ShareMenuButton(Context context) {
        super(context);
    }
    //endregion

    @Override
    protected int specifyIconResId() {
        return R.drawable.model_tourpages_icon_share;
    }

    @Override
    public String specifyLabel() {
        return context.getString(R.string.menu_share);
    }

    @Override
    public void onClick(View v) {
        Sharing sharing = new Sharing(context);
        // If setTour was never called, tour is null when passed to Sharing; the context must be a
        // WithMenuDrawerActivity or the cast throws.
        sharing.shareTour(tour, ((WithMenuDrawerActivity) context).getCurrentStopIndex());
    }

    @Override
    public void setTour(Tour tour) {
        // Stored for use when the button is clicked.
        this.tour = tour;
    }
}
