/*
 * Shows the current tour's game statistics. onCreate reads the tour from TourRepository, and
 * onCreateView then inflates the layout. initView looks up each view and applies the activity's
 * rounded typeface, and bindView fills the views from the tour's counters. Because bindView reads
 * the tour, onCreate must have run first. No menu item is highlighted and the activity title is
 * left alone. Back returns to the stop whose index the activity holds.
 */
package com.peltevio.activities.gamefragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.models.Tour;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.game.statistics.StatisticsList;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.utils.TourRepository;

@SuppressLint("ValidFragment")
public class GameStatisticsFragment extends TourAwareMenuFragment implements OnBackPressedListener {

	/**
	 * Read once in onCreate and not written to saved state; after re-creation it is read again
	 * from the repository.
	 */
	private Tour tour;

	private ActionBarViewHolder actionBarViewHolder;
	private TextView tvScore;
	private TextView tvScoreLabel;
	private TextView tvStops;
	private TextView tvStopsLabel;
	private TextView tvStopsTotal;
	private TextView tvChallenges;
	private TextView tvChallengesLabel;
	private TextView tvChallengesTotal;
	private TextView tvWonChallenges;
	private TextView tvLostChallenges;
	private TextView tvDuration;
	private TextView tvDistance;
	private TextView tvChallengesScoreLabel;
	private TextView tvEarnedScoreLabel;
	private StatisticsList statisticsList;

	/**
	 * Takes no arguments; everything the screen shows comes from the repository and the host
	 * activity.
	 */
	public static final GameStatisticsFragment newInstance() {
		GameStatisticsFragment f = new GameStatisticsFragment();
		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tour = TourRepository.getInstance().getCurrentTour();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Adds nothing beyond the superclass, so the tour is not stored in the bundle.
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflating with a null root means layout parameters on the layout's root element are not
		// applied here.
		View v = inflater.inflate(R.layout.game_fragment_statistics, null);
		initView(v);
		bindView();
		return v;
	}

	private void initView(final View v) {
		actionBarViewHolder = (ActionBarViewHolder) v.findViewById(R.id.actionBarViewHolder);
		tvScore = (TextView) v.findViewById(R.id.tvScore);
		tvScoreLabel = (TextView) v.findViewById(R.id.tvScoreLabel);
		tvStops = (TextView) v.findViewById(R.id.tvStops);
		tvStopsTotal = (TextView) v.findViewById(R.id.tvStopsTotal);
		tvStopsLabel = (TextView) v.findViewById(R.id.tvStopsLabel);
		tvChallenges = (TextView) v.findViewById(R.id.tvChallenges);
		tvChallengesTotal = (TextView) v.findViewById(R.id.tvChallengesTotal);
		tvChallengesLabel = (TextView) v.findViewById(R.id.tvChallengesLabel);
		tvWonChallenges = (TextView) v.findViewById(R.id.tvWonChallenges);
		tvLostChallenges = (TextView) v.findViewById(R.id.tvLostChallenges);
		tvDuration = (TextView) v.findViewById(R.id.tvDuration);
		tvDistance = (TextView) v.findViewById(R.id.tvDistance);
		tvChallengesScoreLabel = (TextView) v.findViewById(R.id.tvChallengesScoreLabel);
		tvEarnedScoreLabel = (TextView) v.findViewById(R.id.tvEarnedScoreLabel);
		statisticsList = (StatisticsList) v.findViewById(R.id.statisticsList);

		// The typeface comes from the host activity, unlike the inventory base class, which loads
		// its own from assets.
		tvScore.setTypeface(getRoundedTypeFace());
		tvScoreLabel.setTypeface(getRoundedTypeFace());
		tvStops.setTypeface(getRoundedTypeFace());
		tvStopsTotal.setTypeface(getRoundedTypeFace());
		tvStopsLabel.setTypeface(getRoundedTypeFace());
		tvChallenges.setTypeface(getRoundedTypeFace());
		tvChallengesTotal.setTypeface(getRoundedTypeFace());
		tvChallengesLabel.setTypeface(getRoundedTypeFace());
		tvWonChallenges.setTypeface(getRoundedTypeFace());
		tvLostChallenges.setTypeface(getRoundedTypeFace());
		tvDuration.setTypeface(getRoundedTypeFace());
		tvDistance.setTypeface(getRoundedTypeFace());
		tvChallengesScoreLabel.setTypeface(getRoundedTypeFace());
		tvEarnedScoreLabel.setTypeface(getRoundedTypeFace());
	}

	private void bindView() {
		actionBarViewHolder.configure(tour, getWithMenuDrawerActivity(), ActionBarViewHolder.ActionBarTypeEnum.ReturnToActionBar, ActionBarViewHolder.GameActionBarTypeEnum.CloseActionBar);
		// Concatenating with "" turns the number into text; passing an int straight to setText
		// would select the resource-id overload.
		tvScore.setText("" + tour.getEarnedScore());
		tvStops.setText("" + tour.getNumberOfVisitedGamingStops());
		// The plural form follows the visited count: in English, 1 picks the one form and 0 or 3
		// pick the other form.
		tvStopsLabel.setText(getResources().getQuantityText(R.plurals.statistics_stops_visited, tour.getNumberOfVisitedGamingStops()));
		// The total carries a leading slash, so 3 visited of 10 reads as 3 next to /10.
		tvStopsTotal.setText("/" + tour.getNumberOfGamingStops());
		tvChallenges.setText("" + tour.getNumberOfVisitedChallenges());
		tvChallengesLabel.setText(getResources().getQuantityText(R.plurals.statistics_challenges_completed, tour.getNumberOfVisitedChallenges()));
		tvChallengesTotal.setText("/" + tour.getNumberOfChallenges());
		tvWonChallenges.setText("" + tour.getNumberOfAccomplishedChallenges());
		tvLostChallenges.setText("" + tour.getNumberOfFailedChallenges());
		// The tour formats the distance number, and only the km unit is appended here.
		tvDistance.setText(tour.getDistanceString() + "km");
		// The duration text needs a Context for formatting, so the activity is passed.
		tvDuration.setText(tour.getGameDuration(getActivity()));
		statisticsList.configure(getWithMenuDrawerActivity(), tour);
	}

	@Override
	public MenuButton specifyMenuItemToHighlight(final MenuItemsRepository menuItemsRepository) {
		// null means no menu button is highlighted for this screen.
		return null;
	}

	@Override
	public String specifyActivityTitle() {
		// null makes the base class keep the activity's existing title.
		return null;
	}

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_player_game_statistics);
	}

	private void returnToCurrentStop() {
		// The stop index is read from the activity, which returns 0 when detached.
		goToStop(getCurrentStopIndex());
	}

	@Override
	public void onBackPressed() {
		returnToCurrentStop();
	}
}
