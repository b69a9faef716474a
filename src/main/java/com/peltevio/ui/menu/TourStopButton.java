/*
 * Builds the menu drawer row for one tour stop. The row shows the stop's order number and name,
 * and it is hidden while the stop is locked. For game tours it also fills score, challenge and
 * object counters. The constructor binds values once and then registers with GameListenersManager,
 * whose stop-value and stop-unlocked callbacks swap in the new Stop and rebind. Drawer search goes
 * through matchesWithSearchInput, which checks accent- and case-folded stop fields and shows the
 * matched snippet. A click opens the stop in the hosting WithMenuDrawerActivity.
 */
package com.peltevio.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.game.GameListenersManager;
import com.peltevio.ui.game.IStopUnlockedListener;
import com.peltevio.ui.game.IStopValuesChangedListener;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.StringUtils;

import java.text.Normalizer;

@SuppressLint("DefaultLocale")
public class TourStopButton extends MenuButton implements IStopValuesChangedListener, IStopUnlockedListener {

    /**
     * Current stop model. Each listener callback replaces it, and it is mirrored in the view tag
     * so the row's view can be mapped back to its stop.
     */
    private Stop stop;
    private TextView tvScore;
    private TextView tvChallenges;
    private TextView tvObjects;
    private Tour tour;


    public TourStopButton(Context context, Tour tour, Stop stop) {
        super(context);
        this.asView().setTag(stop);
        this.stop = stop;
        this.tour = tour;

        menuLabelTextView.setText(stop.getName());
        menuIconTextView.setBackgroundResource(R.drawable.g_menu_tour_stop_background);
        // The icon shows the stop's order number, the same number onClick uses to navigate.
        menuIconTextView.setText(Integer.toString(stop.getStopOrder()));
        menuIconTextView.setTextColor(context.getResources().getColorStateList(R.color.g_menu_tour_stop_text_color));


        // These counter views belong to the layout MenuButton inflated and must be looked up
        // before bindGameValues runs below.
        tvScore = (TextView)asView().findViewById(R.id.tvScore);
        tvChallenges = (TextView)asView().findViewById(R.id.tvChallenges);
        tvObjects = (TextView)asView().findViewById(R.id.tvObjects);

        // Binding happens before registering, so the row is correct even if no change event ever
        // fires.
        bindGameValues();
        // Both registrations are keyed by this stop; each callback replaces the stop and rebinds.
        GameListenersManager.getInstance().registerStopValuesListener(stop, this);
        GameListenersManager.getInstance().registerStopUnlockedListenerByStop(stop, this);

    }

    /**
     * Derives visibility and counters from the current stop and tour. A locked stop hides the
     * whole row. For non-game tours or stops without challenges, only the name and number are set,
     * and the counters keep whatever visibility the layout gave them.
     */
    private void bindGameValues()
    {
        if (!stop.isUnlocked()) {
            this.asView().setVisibility(View.GONE);
        }
        else
        {
            this.asView().setVisibility(View.VISIBLE);
            if (tour.isGame())
            {
                // Counters are shown only when the stop has at least one challenge.
                if (stop.getChallenges().size() > 0)
                {
                    tvScore.setVisibility(View.VISIBLE);
                    tvChallenges.setVisibility(View.VISIBLE);
                    if (stop.getNumberOfObjects()>0)
                    {
                        tvObjects.setVisibility(View.VISIBLE);
                    }
                    // With 40 earned out of 100 total, the score reads "40/100".
                    tvScore.setText(stop.getEarnedScore()+"/"+stop.getTotalScore());
                    tvChallenges.setText(stop.getNumberOfAccomplishedChallenges()+"/"+stop.getChallenges().size());
                    // The challenge counter becomes disabled once the stop is finished.
                    tvChallenges.setEnabled(!stop.isStopFinished());
                    if (stop.getNumberOfObjects()>0)
                    {
                        // Counts objects already won. A challenge counts if it is ACCOMPLISHED, or
                        // FAILED with give-on-failure set. Example: three object challenges that
                        // are accomplished, failed with give-on-failure, and failed without it
                        // give res 2, shown as "2/3" when getNumberOfObjects() is 3.
                        int res = 0;
                        for (Challenge challenge: stop.getChallenges())
                        {
                            if (challenge.hasObjectToWin())
                            {
                                if (challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED
                                    || (challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED && challenge.isGiveObjectOnFailure()))
                                {
                                    res++;
                                }
                            }
                        }
                        tvObjects.setText(res+"/"+stop.getNumberOfObjects());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The cast requires the construction context to be a WithMenuDrawerActivity; any other
        // context throws ClassCastException here.
        WithMenuDrawerActivity activity = ((WithMenuDrawerActivity) context);
        AnalyticsHelper.getInstance().openStopFromMenu(stop);
        // Navigation is by stop order number, not by the Stop object; the analytics event is
        // logged first.
        activity.goToStop(stop.getStopOrder());
    }

    @Override
    public boolean matchesWithSearchInput(String input) {
        boolean matches = false;
        if (TextUtils.isEmpty(input)) {
            this.asView().setVisibility(stop.isUnlocked() ? View.VISIBLE : View.GONE);
            menuMatchingSearchable.setVisibility(View.GONE);
            matches = false;
        } else {
            // Locked stops never match, so a search cannot reveal them.
            if (stop.isUnlocked() && (matchesLocation(input) || matchesName(input) || matchesPresentation(input) || matchesText(input))) {
                matches = true;
            }
            if (matches) {
                // The snippet text is filled in before the row and snippet are made visible.
                showMatchingString(input);
                this.asView().setVisibility(View.VISIBLE);
                menuMatchingSearchable.setVisibility(View.VISIBLE);
            } else {
                this.asView().setVisibility(View.GONE);
            }
        }

        return matches;
    }

    private boolean matchesLocation(String input) {
        String location = stop.getLocation();
        return matches(location, input);
    }

    private boolean matchesName(String input) {
        String name = stop.getName();
        return matches(name, input);
    }

    private boolean matchesPresentation(String input) {
        String presentation = stop.getPresentation();
        return matches(presentation, input);
    }

    private boolean matchesText(String input) {
        return false;
    }


    /**
     * A null field never matches. The field is decomposed with NFD, its combining marks are
     * stripped, and it is lowercased, so "Église" becomes "eglise" and contains "egl". The input
     * is compared as given, without that folding.
     */
    @SuppressLint("DefaultLocale")
    private boolean matches(String model, String input) {
        if (model == null) {
            return false;
        }

        String normlizedValue = Normalizer
                .normalize(model, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
        return normlizedValue.contains(input);
    }

    /**
     * Builds one snippet line per matching field, in the order location, presentation, name. Each
     * match check folds the field again, and trim drops the last newline.
     */
    private void showMatchingString(String searchedString) {
        StringBuilder sb = new StringBuilder();
        if (matchesLocation(searchedString)) {
            sb.append(StringUtils.matchingWordExtractor(stop.getLocation(), searchedString));
            sb.append("\n");
        }
        if (matchesPresentation(searchedString)) {
            sb.append(StringUtils.matchingWordExtractor(stop.getPresentation(), searchedString));
            sb.append("\n");
        }
        if (matchesText(searchedString)) {
            sb.append(StringUtils.matchingWordExtractor(stop.getDescription(), searchedString));
            sb.append("\n");
        }
        if (matchesName(searchedString)){
            sb.append(StringUtils.matchingWordExtractor(stop.getName(), searchedString));
            sb.append("\n");
        }
        menuMatchingSearchable.apply(sb.toString().trim(), searchedString);
    }

    @Override
    public void onStopValuesChanged(Stop stop) {
        // Resetting the tag keeps it pointing at the new stop instance the listener delivered.
        this.asView().setTag(stop);
        this.stop = stop;
        bindGameValues();
    }


    @Override
    public void onStopUnlocked(Tour tour, Stop stop) {
        // Same refresh as onStopValuesChanged. The tour argument is not stored, so the tour given
        // at construction still decides whether counters show.
        this.asView().setTag(stop);
        this.stop = stop;
        bindGameValues();
    }
}
