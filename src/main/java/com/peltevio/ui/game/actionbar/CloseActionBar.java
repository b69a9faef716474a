/*
 * Shows an action bar with a close button, map and inventory buttons and a score view for the
 * tour. getLayout names the layout resource and initView looks up the widgets in it. bindView then
 * highlights the active button, sends each click to navigation on the menu-drawer activity and
 * hands the tour to the score view.
 */
package com.peltevio.ui.game.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.peltevio.R;
import com.peltevio.activities.gamefragments.InventoryFragment;
import com.peltevio.ui.actionbar.AbstractActionBar;

/**
 * this view is a custom ActionBar (label and buttons)
 * with close, map and inventory buttons and the tour score
 */
public class CloseActionBar extends AbstractActionBar {

	private ImageButton ibClose;
	private ImageButton ibMap;
	private ImageButton ibInventory;
	private ScoreView	scoreView;

	public CloseActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CloseActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CloseActionBar(Context context) {
		super(context);
	}


	@Override
	protected int getLayout() {
		return R.layout.game_layout_close_actionbar;
	}

	@Override
	protected void initView() {
		ibClose = (ImageButton) findViewById(R.id.ibClose);
		ibMap = (ImageButton) findViewById(R.id.ibMap);
		ibInventory = (ImageButton) findViewById(R.id.ibInventory);
		scoreView = (ScoreView) findViewById(R.id.scoreView);

	}

	@Override
	protected void bindView() {
		// Only the Inventory and Map cases mark a button as selected; any other value leaves both
		// buttons unselected.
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


		ibClose.setEnabled(true);
		ibClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				returnToCurrentStop();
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
				getWithMenuDrawerActivity().reloadContentView(new InventoryFragment(), false);
			}
		});
		
		getWithMenuDrawerActivity().configureMapButton(ibMap);
		getWithMenuDrawerActivity().configureInventoryButton(ibInventory);

		// Each bind passes the tour again, which makes the score view redraw its progress and
		// score.
		scoreView.configure(getTour());
	}


	/**
	 * Closing goes back to the stop the activity reports as current, looked up by its stop index,
	 * instead of moving to another stop.
	 */
	public void returnToCurrentStop() {
		getWithMenuDrawerActivity().goToStop(getWithMenuDrawerActivity().getCurrentStopIndex());
	}

}
