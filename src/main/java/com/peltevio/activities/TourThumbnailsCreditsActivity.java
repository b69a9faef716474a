/*
 * Lists the image credits of a tour and of its stops, under a top bar whose layout depends on the
 * screen that opened it. onCreate requires a Tour under the "Tour" extra and reloads it from the
 * database when it arrived without stops. It then fills the tour section and builds one
 * ThumbnailCredits row per stop that has a credit. Last, it swaps in the top bar chosen by the
 * intentKeyCreditsFrom extra. Sections with nothing to show are hidden.
 */
package com.peltevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.ThumbnailCredits;
import com.peltevio.ui.TourImagesCreditsLink;
import com.peltevio.utilities.PlatformUtils;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

public class TourThumbnailsCreditsActivity extends Activity {

    private ThumbnailCredits tourCredits;
    private Tour tour;
    private LinearLayout stopsCreditsContainer;
    private RelativeLayout topBar;
    private LinearLayout tourThumbnailCreditsSection;
    private LinearLayout stopThumbnailCreditsSection;
    private TourImagesCreditsLink.From creditsFrom;
    private Typeface font;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_thumbnails_credits);

        // Loaded once here and reused by customizeTopBar for the title text.
        font = Typeface.createFromAsset(getAssets(), "fonts/ARLRDBD.TTF");

        tourCredits = (ThumbnailCredits) findViewById(R.id.tourCredits);
        stopsCreditsContainer = (LinearLayout) findViewById(R.id.llTourStopsCreditsContainer);
        tourThumbnailCreditsSection = (LinearLayout) findViewById(R.id.llTourThumbnailCreditsSection);
        stopThumbnailCreditsSection = (LinearLayout) findViewById(R.id.llStopThumbnailCreditsSection);
        topBar = (RelativeLayout) findViewById(R.id.rlTopBar);

        // Without a Tour extra the activity closes at once, and the return skips every step below
        // that needs the tour.
        if ((getIntent() == null || !getIntent().hasExtra("Tour"))) {
            finish();
            return;
        }

        tour = (Tour) getIntent().getExtras().get("Tour");
        // Holds null when the extra is missing, which customizeTopBar rejects.
        creditsFrom = (TourImagesCreditsLink.From) getIntent().getExtras().get("intentKeyCreditsFrom");

        // reload the tour from the database when it was passed without stops
        if (tour.getStops().size() == 0 && tour.getStopTransientList().size() == 0) {
            tour = DatabaseManager.getInstance().getTourById(tour.getInternalTourID());
        }

        applyTourThumbnailCredits();
        applyStopsThumbnailsCredits();

        customizeTopBar();
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_images_credits));
    }

    @Override
    protected void onDestroy() {
        // Sets the slide-to-bottom animations for the closing transition.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        super.onDestroy();
    }

    private void applyTourThumbnailCredits() {
        String tourCreditsText = tour.getThumbnailCredit();

        // An empty credit hides the whole tour section instead of showing a blank row.
        if (StringUtils.isEmpty(tourCreditsText))
            tourThumbnailCreditsSection.setVisibility(View.GONE);
        else
            tourCredits.setLine1Text(tourCreditsText);
    }

    private void applyStopsThumbnailsCredits() {
        ThumbnailCredits cell;

        ArrayList<Stop> stopOrderedList = new ArrayList<>();

        // Unlocked stops are preferred; the transient list is used only when there are none.
        if (tour.getUnlockedStops().size() > 0) {
            stopOrderedList.addAll(tour.getUnlockedStops());
        } else {
            stopOrderedList.addAll(tour.getStopTransientList());
        }
        // Sorting by ascending stop order makes the rows follow stop order whichever list was the
        // source.
        Collections.sort(stopOrderedList, Stop.StopOrderAscendingComparator.INSTANCE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by every row, with a 32 dp bottom margin converted to
        // pixels.
        params.setMargins(0, 0, 0, PlatformUtils.dp2px(getApplicationContext(), 32));

        // Stays true when no stop has a credit, including when the list is empty, and the stop
        // section is then hidden.
        boolean areAllEmple = true;

        for (Stop stopItem : stopOrderedList) {
            String stopThumbnailCreditsText = stopItem.getThumbnailCredit();
            if (!StringUtils.isEmpty(stopThumbnailCreditsText)) {
                areAllEmple = false;
                // Each row shows the stop's order number next to its credit text.
                cell = new ThumbnailCredits(getApplicationContext(), stopItem.getStopOrder(), stopThumbnailCreditsText);
                stopsCreditsContainer.addView(cell, params);
            }
        }

        if (areAllEmple)
            stopThumbnailCreditsSection.setVisibility(View.GONE);
    }

    private void customizeTopBar() {


        // LIST_OF_STOPS uses the web-view title bar, hides its share button and closes on the
        // close button. TOUR_INFO uses the bar without buttons and closes on the up button. Any
        // other value, null included, throws from within onCreate.
        if (creditsFrom == TourImagesCreditsLink.From.LIST_OF_STOPS) {

            topBar.removeAllViews();
            topBar.addView(getLayoutInflater().inflate(R.layout.titlebar_tourpages_webview, null));

            TextView tvTitleBarText = (TextView) topBar.findViewById(R.id.tvTitleBarText);
            tvTitleBarText.setText(R.string.title_thumbnail_credits);
            tvTitleBarText.setTypeface(font, Typeface.BOLD);

            ImageButton ibShareButton = (ImageButton) topBar.findViewById(R.id.ibShare);
            // INVISIBLE rather than GONE keeps the button's space, so the rest of the bar keeps
            // its layout.
            ibShareButton.setVisibility(View.INVISIBLE);

            ImageButton ibCloseButton = (ImageButton) topBar.findViewById(R.id.ibClose);
            ibCloseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

        } else if (creditsFrom == TourImagesCreditsLink.From.TOUR_INFO) {
            //set new top bar
            topBar.removeAllViews();
            topBar.addView(getLayoutInflater().inflate(R.layout.titlebar_no_buttons, null));

            TextView tvTitleBarText = (TextView) topBar.findViewById(R.id.tvTitleBarText);
            tvTitleBarText.setText(R.string.title_thumbnail_credits);
            tvTitleBarText.setTypeface(font);

            ImageButton ibUpButton = (ImageButton) topBar.findViewById(R.id.ibUp);
            ibUpButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            throw new IllegalArgumentException("Invalid from: " + creditsFrom);
        }
    }

}
