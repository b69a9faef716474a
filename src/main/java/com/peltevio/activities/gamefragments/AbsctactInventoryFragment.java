/*
 * Base for inventory tab pages. onCreateView inflates a shared frame with a titled header and
 * clears the current tour's cached data. It then places the subclass view from
 * onCreateInventoryContent into the content frame at full width and height. The header title comes
 * from the TITLE_PARAM argument, and an empty title hides the header. onStart reports the
 * subclass's screen path, and onDestroyView passes cleanup to onDestroyInventoryContent.
 */
package com.peltevio.activities.gamefragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.TourRepository;

@SuppressLint("InflateParams")
public abstract class AbsctactInventoryFragment extends Fragment {

	/**
	 * Argument key for the header title; InventoryFragment.addTab writes it for every tab.
	 */
	public final static String TITLE_PARAM = "TITLE_PARAM";

	private String inventoryTitle;
	private Typeface rounded;
	private FrameLayout inventoryContent;
	private Tour tour;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.game_fragment_inventory_main, null);

		// The font is loaded from assets again on every view creation rather than taken from the
		// host activity.
		rounded = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ARLRDBD.TTF");
		
		tour = TourRepository.getInstance().getCurrentTour();
		// Each stop's cache is cleared first, then the tour's own, before the subclass content is
		// built below.
		for (Stop s : tour.getStops()) {
			s.invalidateCache();
		}
		
		tour.invalidateTourCache();
		
		// Arguments must be present and must hold a String under this key; a missing value gives
		// null, and the equals call below would then throw.
		inventoryTitle = (String) getArguments().get(TITLE_PARAM);

		TextView inventoryView = (TextView) mainView.findViewById(R.id.inventoryTitle);
		inventoryView.setTypeface(rounded);
		inventoryView.setText(inventoryTitle);

		TextView inventoryLabel = (TextView) mainView.findViewById(R.id.inventoryLabel);
		inventoryLabel.setTypeface(rounded);

		View view1 = (View) mainView.findViewById(R.id.view1);

		// An empty title hides the title text, its label and view1 together. InventoryFragment
		// passes "" for every tab, so its tabs show no header.
		if (inventoryTitle.equals("")) {
			inventoryView.setVisibility(View.GONE);
			inventoryLabel.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		}

		inventoryContent = (FrameLayout) mainView.findViewById(R.id.inventoryContent);
		// The subclass runs after tour, rounded and inventoryTitle are set, so its getTour,
		// getRounded and getInventoryTitle calls return them.
		View v = onCreateInventoryContent(inflater, container, savedInstanceState);
		inventoryContent.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		return mainView;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getScreenPath());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after the base view is torn down; subclasses override onDestroyInventoryContent
		// rather than onDestroyView.
		onDestroyInventoryContent();
	}

	public void onDestroyInventoryContent() {
	}

	public Tour getTour() {
		return tour;
	}

	public abstract String getScreenPath();

	public abstract View onCreateInventoryContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public Typeface getRounded() {
		return rounded;
	}

	public String getInventoryTitle() {
		return inventoryTitle;
	}
}
