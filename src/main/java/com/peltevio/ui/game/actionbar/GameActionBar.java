/*
 * Shows the in-game action bar with previous and next stop buttons, map and inventory buttons and
 * a score view. initView looks up the widgets, and bindView sets their selected and enabled states
 * from the current stop and tour. It then sends clicks to stop navigation on the menu-drawer
 * activity, logging an analytics event first. A null current stop is treated as the position
 * before the first stop: next opens order 1 and previous is disabled.
 */
package com.peltevio.ui.game.actionbar;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.peltevio.R;
import com.peltevio.activities.gamefragments.InventoryFragment;
import com.peltevio.models.Stop;
import com.peltevio.ui.actionbar.AbstractActionBar;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.DialogUtils;

/**
 * this view is a custom ActionBar (label and buttons)
 * with previous/next stop, map and inventory buttons and the tour score
 */
public class GameActionBar extends AbstractActionBar {

	private ImageButton ibPrev;
	private ImageButton ibNext;
	private ImageButton ibMap;
	private ImageButton ibInventory;
	private ScoreView scoreView;

	public GameActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GameActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameActionBar(Context context) {
		super(context);
	}


	@Override
	protected int getLayout() {
		return R.layout.game_layout_game_actionbar;
	}

	@Override
	protected void initView() {
		ibNext = (ImageButton) findViewById(R.id.ibNext);
		ibPrev = (ImageButton) findViewById(R.id.ibPrev);
		ibMap = (ImageButton) findViewById(R.id.ibMap);
		ibInventory = (ImageButton) findViewById(R.id.ibInventory);
		scoreView = (ScoreView) findViewById(R.id.scoreView);
	}

	@Override
	protected void bindView() {
		// A null active button is allowed here and leaves both buttons unselected.
		if (currentActiveButton != null) {
			switch (currentActiveButton) {
				case Inventory:
					ibInventory.setSelected(true);
					break;
				case Map:
					ibMap.setSelected(true);
					break;
				default:
					break;
			}
		}

		if (getStop() != null) {
			if (getStop().hasNextStop()) {
				ibNext.setEnabled(true);
			} else {
				// Next stays enabled while the stop order is below the stop count, even without an
				// available next stop, so that the click can show the locked dialog. For example,
				// with 5 stops, order 3 without a next stop is enabled, while order 5 is disabled.
				if (getStop().getStopOrder() < getTour().getStops().size()) {
					ibNext.setEnabled(true);
				} else {
					ibNext.setEnabled(false);
				}
			}
		} else {
			ibNext.setEnabled(true);
		}

		// Previous needs a current stop, because before the first stop there is nothing to go back
		// to.
		ibPrev.setEnabled(getStop() == null ? false : true);

		ibNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (getStop() != null) {
					if (getStop().hasNextStop()) {
						AnalyticsHelper.getInstance().openStopFromPrevious(getStop().getNextStop());
						// Navigation goes by stop order, the current order plus one, while the
						// Stop object itself is only passed to analytics.
						getWithMenuDrawerActivity().goToStop(getStop().getStopOrder() + 1);
					} else {
						DialogUtils.createOkDialog(getContext(), R.string.next_stop_locked_title, R.string.next_stop_locked_message, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				} else {
					// Before the first stop, list entry 0 is logged while order 1 is opened, so
					// orders count from 1 here.
					AnalyticsHelper.getInstance().openStopFromPrevious((Stop) getTour().getStops().get(0));
					getWithMenuDrawerActivity().goToStop(1);
				}
			}
		});

		ibPrev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (getStop() != null) {
					if (getStop().hasPrevStop()) {
						AnalyticsHelper.getInstance().openStopFromNext(getStop().getPrevStop());
						getWithMenuDrawerActivity().goToStop(getStop().getStopOrder() - 1);
					} else {
						// we have reached the start point
						getWithMenuDrawerActivity().goToStop(0);
					}
				}
			}
		});

		ibMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getWithMenuDrawerActivity().reloadContentView(getWithMenuDrawerActivity().getCurrentMapFragment());
			}
		});

		ibInventory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The inventory fragment is opened with the one-argument reload, while the close
				// bar also passes false.
				getWithMenuDrawerActivity().reloadContentView(new InventoryFragment());
			}
		});

		getWithMenuDrawerActivity().configureInventoryButton(ibInventory);

		scoreView.configure(getTour());
	}

}
