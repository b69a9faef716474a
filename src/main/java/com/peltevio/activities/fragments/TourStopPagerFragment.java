/*
 * Hosts a ViewPager over the current tour, where page 0 is the menu and page n from 1 up to the
 * unlocked count shows unlocked stop n-1. The starting page comes from the constructor, from saved
 * state, or, when it is -1, from the repository's current stop index, and `onResume` binds the
 * pager and jumps to it. `setStop` is the single place that updates the current stop, the page,
 * the repository index and the action bar, whether it is reached by a swipe, by `goToStop`, or by
 * a stop change from the media player. Game listeners for unlock, score and reset events are
 * registered in `onResume` and removed in `onDestroy`, and each one pushes the new tour into the
 * adapter on the UI thread.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.R;
import com.peltevio.activities.adapters.TourContextStopsAdapter;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.game.GameListenersManager;
import com.peltevio.ui.game.IStopUnlockedListener;
import com.peltevio.ui.game.ITourResetListener;
import com.peltevio.ui.game.ITourScoreChangedListener;
import com.peltevio.ui.mediaplayer.MediaPlayerManager;
import com.peltevio.ui.mediaplayer.OnStopChangedListener;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.utils.TourRepository;

@SuppressLint({"ValidFragment", "InflateParams"})
public class TourStopPagerFragment extends TourAwareMenuFragment implements OnBackPressedListener,
															   OnStopChangedListener,
															   ViewPager.OnPageChangeListener,
															   IStopUnlockedListener,
															   ITourScoreChangedListener,
															   ITourResetListener
{

	private ViewPager vpStopPlayer;
	private TourContextStopsAdapter adapter;
	// Page last handled by `setStop`, where 0 is the menu. It is set to -1 in `initiValues` and on
	// restore so that the first `setStop` runs even for position 0.
	private int currentPage = 0;
	private ActionBarViewHolder actionBarViewHolder;
	private boolean autoplay;
	private boolean isPlaying;
	private Stop stop;
	private Tour tour;
	private static final String CURRENT_PAGE = "currentPage";
	private static final String IS_PLAYING = "isPlaying";
	private static final String AUTOPLAY = "autoplay";

	// Page to open in `bind`; -1 means that `onResume` takes the repository's current stop index
	// instead.
	private int stopOrderToInit = -1;


	public TourStopPagerFragment() {}

	public TourStopPagerFragment(boolean autoplay, boolean isPlaying, int stopOrder) {
		this.initiValues(autoplay, isPlaying, stopOrder);
	}

	// The type argument is unused, so the fragment starts with `stopOrderToInit` at -1 and
	// `currentPage` at 0. If the repository index is then 0, `setStop(0)` returns early and the
	// stop stays null.
	public static final TourStopPagerFragment newInstance(String type) {
		TourStopPagerFragment f = new TourStopPagerFragment();

		return f;
	}

	public void initiValues(boolean autoplay, boolean isPlaying, int stopOrder)
	{
		this.autoplay = autoplay;
		this.isPlaying = isPlaying;
		this.stopOrderToInit = stopOrder;
		// -1 can match no page, so the next `setStop` always counts as a change.
		this.currentPage = -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The system destroyed the activity, restore the values that you need
		if (savedInstanceState != null) {
			this.autoplay = savedInstanceState.getBoolean(AUTOPLAY);
			this.isPlaying = savedInstanceState.getBoolean(IS_PLAYING);
			// The saved current page becomes the page to reopen.
			this.stopOrderToInit = savedInstanceState.getInt(CURRENT_PAGE);
			this.currentPage = -1;
		}

		// Listener registration and unregistration are both keyed by this tour.
		this.tour = TourRepository.getInstance().getCurrentTour();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Also copies the page into `stopOrderToInit`, so a resume without recreation reopens on
		// the same page.
		this.stopOrderToInit = this.currentPage;
		outState.putBoolean(AUTOPLAY, this.autoplay);
		outState.putBoolean(IS_PLAYING, this.isPlaying);
		outState.putInt(CURRENT_PAGE, this.currentPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tourpages_tour_stop, null);

		// This only builds the views and the adapter; they are wired together in `bind` during
		// `onResume`.
		this.init(v);

		return v;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// -1 means "not set": the pager then opens at the repository's current stop index.
		if(this.stopOrderToInit == -1)
		{
			// For example, a repository index of 3 makes the pager open at page 3.
			this.stopOrderToInit = TourRepository.getInstance().getCurrentStopIndex();
		}
		// Runs on every resume, setting the adapter again and jumping to `stopOrderToInit`.
		this.bind();
		MediaPlayerManager.getInstance().addOnStopChangedListener(this);

		GameListenersManager.getInstance().registerScoreChangedValuesListener(this.tour, this);
		GameListenersManager.getInstance().registerStopUnlockedListener(this.tour, this);
		GameListenersManager.getInstance().registerTourResetListener(this.tour, this);

	}
	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onDestroy() {
		MediaPlayerManager.getInstance().removeOnStopChangedListener(this);
		GameListenersManager.getInstance().unRegisterStopUnlockedListener(this.tour, this);
		GameListenersManager.getInstance().unRegisterTourResetListener(this.tour, this);
		GameListenersManager.getInstance().unRegisterScoreChangedValuesListener(this.tour, this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Steps back one page, for example from 2 to 1; on the menu page the activity is closed
		// instead.
		if (this.currentPage > 0) {
			goToStop(this.currentPage - 1);
		}
		else
		{
			this.getWithMenuDrawerActivity().close();
		}
	}

	@Override
	public MenuButton specifyMenuItemToHighlight(MenuItemsRepository menuItemsRepository) {
		// The introduction is highlighted on the menu page or when no stop is set; otherwise the
		// menu item for the current stop is highlighted.
		return
				//if menu page: return intruduction
			this.currentPage == 0?
				menuItemsRepository.INTRODUCTION
				: this.stop == null?
					menuItemsRepository.INTRODUCTION
					: menuItemsRepository.findViewByStop(this.stop)
				;
	}

	@Override
	public String specifyActivityTitle() {
		return null;
	}

	@Override
	public void onStopChanged(Stop newStop) {
		// The stop order is used directly as the page index, the same value that `setStop` writes
		// to the repository from `getStopOrder`.
		goToStop(newStop.getStopOrder());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Swipes go through the same `setStop` path as programmatic jumps.
		this.setStop(position);
	}

	private void init(View v) {
		this.actionBarViewHolder = (ActionBarViewHolder) v.findViewById(R.id.actionBarViewHolder);
		this.vpStopPlayer = (ViewPager) v.findViewById(R.id.vpStopPlayer);

		// The adapter receives autoplay and playing flags only here; later tour changes reach it
		// through `setTour`.
		this.adapter = new TourContextStopsAdapter(this.getWithMenuDrawerActivity(), this.getChildFragmentManager()
				, this.tour
				, this.autoplay
				, this.isPlaying);
	}

	private void bind() {
		if (this.stop != null) {
			this.actionBarViewHolder.configure(this.tour, this.stop, this.getWithMenuDrawerActivity());
		}else {
			this.actionBarViewHolder.configure(this.tour, this.getWithMenuDrawerActivity(), ActionBarViewHolder.CurrentActiveButtonEnum.None);
		}

		this.vpStopPlayer.setAdapter(this.adapter);
		this.goToStop(this.stopOrderToInit);
		// Any selection callback caused by the jump above finds `currentPage` already equal to the
		// position, so `setStop` does nothing.
		this.vpStopPlayer.setOnPageChangeListener(this);
	}


	private void setStop(int position) {
		if (this.currentPage != position) {
			// With 2 unlocked stops, position 2 selects unlocked stop index 1, while position 3 or
			// position 0 falls to the menu with repository index 0.
			if ((position != 0) && (position <= this.tour.getUnlockedStops().size())) {
				//reload actionbar
				this.stop = this.tour.getUnlockedStops().get(position - 1);
				// The repository stores the stop order, not the page position.
				TourRepository.getInstance().setCurrentStopIndex(this.stop.getStopOrder());
			} else {
				//to menu
				this.stop = null;
				TourRepository.getInstance().setCurrentStopIndex(0);
			}

			this.currentPage = position;
			if (this.stop != null) {
				this.actionBarViewHolder.configure(this.tour, this.stop, this.getWithMenuDrawerActivity());
			}
			else
			{
				// Any exception while configuring the menu-state action bar is caught and dropped,
				// so the page state below is still updated.
				try
				{
					this.actionBarViewHolder.configure(this.tour, this.getWithMenuDrawerActivity(),
							ActionBarViewHolder.CurrentActiveButtonEnum.None);
				}
				catch(Exception e){}
			}

			// The stop, which is null on the menu page, and the page position are handed to the
			// base class.
			this.setCurrentStop(this.stop);
			this.setCurrentStopIndex(position);
		}
	}

	@Override
	public void goToStop(int position) {
		// State is updated before the pager moves, so pager callbacks see the new page.
		setStop(position);
		vpStopPlayer.setCurrentItem(position, true);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public String getScreenPath() {
		return null;
	}

	@Override
	public void onStopUnlocked(final Tour tour, Stop stop)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces the adapter's tour and refreshes the pages so they reflect the unlock.
				adapter.setTour(tour);
				adapter.notifyDataSetChanged();
			}});
	}

	@Override
	public void onScoreChanged(final Tour tour)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				adapter.setTour(tour);
				adapter.notifyDataSetChanged();
			}});
	}

	@Override
	public void onTourReset(final Tour tour)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.setTour(tour);
				adapter.notifyDataSetChanged();
			}});
	}

	// Game events may arrive off the main thread. With an activity the runnable goes to its UI
	// thread; without one it goes to a `Handler` on the calling thread's looper.
	public void runOnUiThread(Runnable r)
	{
		if(this.getWithMenuDrawerActivity() != null) {
			this.getWithMenuDrawerActivity().runOnUiThread(r);
		}
		else
		{
			new Handler().post(r);
		}
	}
}
