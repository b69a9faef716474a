/*
 * Inventory screen with five tabs in a FragmentTabHost: objects, messages, letters, puzzles and
 * photos, at indexes 0 to 4. Tabs for content the tour lacks are disabled. The opening tab is the
 * one matching the last object type added, or else the lowest enabled tab. Before drawing, the
 * activity's inventory badge is reset. Back asks the close action bar to return to the current
 * stop.
 */
package com.peltevio.activities.gamefragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.models.Challenge;
import com.peltevio.models.Tour;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.game.actionbar.CloseActionBar;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.utils.TourRepository;

@SuppressLint({"ValidFragment", "NewApi", "InlinedApi"})
public class InventoryFragment extends TourAwareMenuFragment implements OnBackPressedListener {

	private FragmentTabHost mTabHost;
	private Tour tour;
	private CloseActionBar closeActionBar;

	public static final InventoryFragment newInstance() {
		InventoryFragment f = new InventoryFragment();
		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tour = TourRepository.getInstance().getCurrentTour();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// Maps the last added object type to a tab index: Audio or Text gives 1, Letter gives 2 and
	// Puzzle gives 3. Any other type, no type, or no activity gives 0, which the caller treats as
	// no preference.
	private int getLastAddTab() {
		WithMenuDrawerActivity parent = getWithMenuDrawerActivity();
		if (parent != null) {
			Number n = parent.getLastAddedObjectType();
			if (n != null) {
				int lastObjectType = n.intValue();
				if (lastObjectType == Challenge.ObjectTypeEnum.Audio.getValue() || lastObjectType == Challenge.ObjectTypeEnum.Text.getValue()) {
					return 1;
				} else if (lastObjectType == Challenge.ObjectTypeEnum.Letter.getValue()) {
					return 2;
				} else if (lastObjectType == Challenge.ObjectTypeEnum.Puzzle.getValue()) {
					return 3;
				}
			}

		}
		return 0;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_fragment_inventory, container, false);

		// The listener stays registered, so the badge reset runs before every draw pass; returning
		// true lets each draw proceed.
		v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onPreDraw() {
				WithMenuDrawerActivity parent = getWithMenuDrawerActivity();
				if (parent != null) {
					parent.resetInventoryBadge();
				}
				return true;
			}
		});

		mTabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);
		// Tab fragments are nested through the child fragment manager and shown in the
		// tabFrameLayout container.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.tabFrameLayout);

		// setShowDividers exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= 11) {
			mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}

		// The order of these calls fixes the tab indexes used by getLastAddTab and the enable
		// checks below. Every tab gets an empty title, which hides the header in
		// AbsctactInventoryFragment.
		addTab(InventoryObjectsFragment.class, "Objects", R.drawable.gaming_inventory_actionbar_icons_objects_selector, "");
		addTab(InventoryMessagesFragment.class, "Messages", R.drawable.gaming_inventory_actionbar_icons_checklist_selector, "");
		addTab(InventoryLettersFragment.class, "Letters", R.drawable.gaming_inventory_actionbar_icons_letters_selector, "");
		addTab(InventoryPuzzlesFragment.class, "Puzzle", R.drawable.gaming_inventory_actionbar_icons_puzzles_selector, "");
		addTab(InventoryPhotosFragment.class, "Photos", R.drawable.gaming_inventory_actionbar_icons_photos_selector, "");

		// Starts at 4 (Photos, which is never disabled). The checks run from index 3 down to 0, so
		// the lowest enabled index ends up here. Example: no objects, no messages, has letters
		// gives 2.
		int firstEnabledTab = 4;

		if (tour.hasPuzzles() == false) {
			mTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
		} else {
			firstEnabledTab = 3;
		}

		if (tour.hasLetters() == false) {
			mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
		} else {
			firstEnabledTab = 2;
		}

		if (tour.hasMessages() == false) {
			mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
		} else {
			firstEnabledTab = 1;
		}

		if (tour.hasObjects() == false) {
			mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
		} else {
			firstEnabledTab = 0;
		}

		if (tour.hasObjects() == false) {
			mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
		} else {
			firstEnabledTab = 0;
		}

		// The view with id actionBarViewHolder is used as a CloseActionBar, and the inventory
		// button is marked active.
		closeActionBar = (CloseActionBar) v.findViewById(R.id.actionBarViewHolder);
		closeActionBar.configure(tour, getWithMenuDrawerActivity(), ActionBarViewHolder.CurrentActiveButtonEnum.Inventory);

		int tab = getLastAddTab();
		// A last-added preference wins. Example: a Letter was added last, so tab 2 opens even if
		// objects exist; a result of 0 falls back to firstEnabledTab.
		if (tab > 0) {
			mTabHost.setCurrentTab(tab);
		} else {
			mTabHost.setCurrentTab(firstEnabledTab);
		}

		return v;
	}

	@Override
	public MenuButton specifyMenuItemToHighlight(final MenuItemsRepository menuItemsRepository) {
		return null;
	}

	@Override
	public String specifyActivityTitle() {
		return null;
	}

	private void addTab(final Class<?> t, final String TabId, final int drawableId, final String inventoryTitle) {
		Bundle bundle = new Bundle();
		bundle.putString(AbsctactInventoryFragment.TITLE_PARAM, inventoryTitle);
		// TabId becomes the tab's tag; the indicator is the custom icon view, and the bundle
		// becomes the tab fragment's arguments.
		mTabHost.addTab(mTabHost.newTabSpec(TabId).setIndicator(createTabView(drawableId)), t, bundle);
	}

	private View createTabView(final int drawableId) {

		// Inflated without a parent; the tab widget attaches it as the indicator.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.game_layout_inventory_tab, null, false);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
		ivIcon.setImageResource(drawableId);

		return view;
	}

	@Override
	public void onBackPressed() {
		// closeActionBar is assigned in onCreateView, so this needs the view to have been created.
		closeActionBar.returnToCurrentStop();
	}

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_player_game_inventory);
	}
}
