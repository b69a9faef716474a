/*
 * Score panel inflated once from g_score_details and refilled from the tour's game figures.
 * setTour stores the tour, registers for score changes with GameListenersManager and binds; each
 * onScoreChanged callback stores the new tour and binds again. The whole panel is GONE for
 * non-game tours, and the won button shows only once the game is finished.
 * setWithMenuDrawerActivity must be called for the details button to do anything.
 */
package com.peltevio.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.FinalScreen;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.activities.gamefragments.GameStatisticsFragment;
import com.peltevio.models.Tour;
import com.peltevio.ui.game.GameListenersManager;
import com.peltevio.ui.game.ITourScoreChangedListener;
import com.peltevio.ui.menu.base.MenuItemView;
import com.peltevio.ui.menu.base.TourDependentView;

public class ScoreDetails
        implements MenuItemView, TourDependentView, ITourScoreChangedListener {
    private Context context;
    private Tour tour;
    private final View inflatedLayout;
    protected Button bDetails;
    protected Button bYouWon;
    protected TextView tvScore;
    protected TextView tvScoreChallenges;
    protected TextView tvScoreChallengesWonLost;

    //region Constructors & initialization
    public ScoreDetails(Context context) {
        this.context = context;
        // Inflated with no parent, so it stays detached until a menu container adds asView().
        this.inflatedLayout = LayoutInflater.from(context).inflate(R.layout.g_score_details, null);
        this.bDetails = (Button) inflatedLayout.findViewById(R.id.bDetails);
        this.bYouWon = (Button) inflatedLayout.findViewById(R.id.bYouWon);
        this.tvScore = (TextView) inflatedLayout.findViewById(R.id.g_id_tv_score);
        this.tvScoreChallenges =
                (TextView) inflatedLayout.findViewById(R.id.g_id_tv_score_challenges);
        this.tvScoreChallengesWonLost =
                (TextView) inflatedLayout.findViewById(R.id.g_id_tv_score_challenges_won_lost);
    }
    //endregion

    //region asView
    @Override
    public View asView() {
        return inflatedLayout;
    }
    //endregion

    //region Listeners
    public void setWithMenuDrawerActivity(final WithMenuDrawerActivity activity) {
        // A new listener replaces the old one on each call; the activity is captured at call time.
        bDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.reloadContentView(new GameStatisticsFragment(), false);
            }
        });
    }
    //endregion

    //region TourDependentView & ITourScoreChangedListener implementation
    @Override
    public void setTour(Tour tour) {
        this.tour = tour;
        // Registers on every setTour call, then binds at once so the panel matches the new tour.
        GameListenersManager.getInstance().registerScoreChangedValuesListener(tour, this);
        bind();
    }

    @Override
    public void onScoreChanged(Tour tour) {
        // Keeps the tour from the callback so later clicks and binds use the latest object.
        this.tour = tour;
        bind();
    }
    //endregion

    //region Binding and related methods
    private void bind() {
        // Requires a non-null tour; called from setTour and from each score change.
        if (tour.isGame()) {
            inflatedLayout.setVisibility(View.VISIBLE);
            // bind score related values
            tvScore.setText("" + tour.getEarnedScore());
            // Fills the resource's two placeholders, e.g. finished 3 of 10 challenges.
            tvScoreChallenges.setText(context.getString(R.string.challenges_completed,
                    tour.getNumberOfFinishedChallenges(), tour.getNumberOfChallenges()));
            tvScoreChallengesWonLost.setText(context.getString(R.string.challenges_won_lost,
                    tour.getNumberOfAccomplishedChallenges(), tour.getNumberOfFailedChallenges()));

            // show You won button if a tour is finished
            if (tour.isGameFinished()) {
                bYouWon.setVisibility(View.VISIBLE);
                bYouWon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // start FinalScreen
                        Intent i = new Intent(context, FinalScreen.class);
                        // The receiving activity must read these exact extra names.
                        i.putExtra("internalTourID", tour.getInternalTourID());
                        i.putExtra("WithAnimation", false);
                        context.startActivity(i);
                    }
                });
            } else {
                // INVISIBLE keeps the button's space in the layout, so the panel does not change
                // height as the game ends.
                bYouWon.setVisibility(View.INVISIBLE);
            }

        } else {
            // hide this if its not a game
            inflatedLayout.setVisibility(View.GONE);
        }
    }
    //endregion
}
