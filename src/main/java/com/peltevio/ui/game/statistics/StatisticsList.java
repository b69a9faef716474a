/*
 * Builds the statistics page as one flat vertical list: for each unlocked stop of the tour it adds
 * a stop header followed by one row per challenge. Nothing is shown until configure supplies the
 * tour and the activity.
 */
package com.peltevio.ui.game.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;

public class StatisticsList extends LinearLayout {

    private Tour tour;
    private WithMenuDrawerActivity activity;

    public StatisticsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatisticsList(Context context) {
        super(context);
    }

    public void configure(WithMenuDrawerActivity activity, Tour tour) {
        this.tour = tour;
        this.activity = activity;
        bindView();
    }

    private void bindView() {
        for (Stop stop : tour.getUnlockedStops()) {
            // Stops without challenges are skipped entirely, header included.
            if (stop.getChallenges().size() > 0) {
                addView(new StatisticsStopListItem(getContext(), stop));
                for (Challenge challenge : stop.getChallenges())
                    addView(new StatisticsChallengeListItem(activity, challenge));
            }
        }
    }

}
