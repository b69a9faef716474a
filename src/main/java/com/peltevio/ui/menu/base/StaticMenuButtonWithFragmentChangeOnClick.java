/*
 * Static button whose click asks the hosting WithMenuDrawerActivity to reload its content with a
 * fragment chosen by the subclass. onClick is final, so subclasses cannot replace this.
 */
package com.peltevio.ui.menu.base;

import android.content.Context;
import android.view.View;

import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.models.Tour;

public abstract class StaticMenuButtonWithFragmentChangeOnClick extends StaticMenuButton
        implements TourDependentView
{
    /**
     * Null until setTour is called; subclasses may use it when building the fragment to open.
     */
    protected Tour tour;

    @Override
    public void setTour(Tour tour) {
        this.tour = tour;
    }

    public StaticMenuButtonWithFragmentChangeOnClick(Context context) {
        super(context);
    }

    @Override
    public final void onClick(View v) {
        WithMenuDrawerActivity activity = getWithMenuDrawerActivity();
        activity.reloadContentView(specifyFragmentToOpenOnClick());
    }

    protected abstract TourAwareMenuFragment specifyFragmentToOpenOnClick();
}
