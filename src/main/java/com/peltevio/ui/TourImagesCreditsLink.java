/*
 * Text link that opens TourThumbnailsCreditsActivity for a tour, hidden when neither the tour nor
 * any of its stops carries a thumbnail credit. configure must run before a click, because it
 * stores the tour and the From origin that onClick puts into the intent extras.
 */
package com.peltevio.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.peltevio.activities.TourThumbnailsCreditsActivity;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.utilities.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class TourImagesCreditsLink extends TextView implements View.OnClickListener {

    private From from;
    private Tour tour;

    public TourImagesCreditsLink(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    public void onClick(View view) {
        final Intent intent = new Intent(getContext(), TourThumbnailsCreditsActivity.class);

        // From the stop list, the tour sent is replaced by a new Tour carrying only the internal
        // ID. The field keeps this stripped copy, so later clicks send the same ID.
        if (from == From.LIST_OF_STOPS) {
            final long tourID = tour.getInternalTourID();
            tour = null;
            tour = new Tour();
            tour.setInternalTourID(tourID);
        }

        intent.putExtra("Tour", tour);
        intent.putExtra("intentKeyCreditsFrom", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        getContext().startActivity(intent);
    }

    public void configure(Tour tour, From from) {
        // Visibility is computed from the argument before the fields are stored, so tour must be
        // non-null here.
        this.setVisibility(noCredits(tour) ? View.GONE : View.VISIBLE);
        this.from = from;
        this.tour = tour;
    }

    private boolean noCredits(Tour tourById) {
        return StringUtils.isEmpty(tourById.getThumbnailCredit()) && allStopsCreditsEmpty(tourById);
    }

    private boolean allStopsCreditsEmpty(Tour tourById) {
        boolean result = true;

        // Falls back to the transient stop list when getStops is empty. Example: stop credits ""
        // and "X" give false at the second stop, so with no tour credit the link is visible; an
        // empty list keeps result true.
        final List<Stop> stops = tourById.getStops().size() == 0 ? tourById.getStopTransientList() : tourById.getStops();

        for (final Stop stop : stops) {
            if (!StringUtils.isEmpty(stop.getThumbnailCredit())) {
                result = false;
                break;
            }
        }

        return result;
    }

    public enum From implements Serializable {
        LIST_OF_STOPS, TOUR_INFO
    }
}
