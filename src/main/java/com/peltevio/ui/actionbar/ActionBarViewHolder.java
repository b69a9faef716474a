/*
 * Container that shows one tour action bar at a time, choosing its class from whether the tour is
 * a game and from the requested bar types. Every configure path ends in
 * configure(AbstractActionBar), which clears the children and adds the bar, so swapping bars
 * detaches the previous one. The stop overload keeps one bar instance across calls, while the type
 * overloads build a new bar for the matched type.
 */
package com.peltevio.ui.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.game.actionbar.CloseActionBar;
import com.peltevio.ui.game.actionbar.GameActionBar;

public class ActionBarViewHolder extends LinearLayout{
	
	public enum ActionBarTypeEnum {
		ThreeButtonsActionBar,
		ReturnToActionBar,
		WebViewActionBar;
	}
	
	public enum GameActionBarTypeEnum {
		GameActionBar,
		CloseActionBar;
	}
	
	public enum CurrentActiveButtonEnum {
		None,
		Map,
		Inventory;
	}
	
	/**
	 * The bar currently shown; the stop overload of configure reuses it once created.
	 */
	AbstractActionBar actionbar = null;

	public ActionBarViewHolder(Context context) {
		super(context);
	}

	public ActionBarViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void configure(AbstractActionBar view) {
		// Remove from the end so no child is skipped as indexes shift
		for (int i = getChildCount() - 1; i >= 0; i--) {
			removeViewAt(i);
		}
		
		// Clearing first also makes re-adding the same bar instance legal, since Android rejects
		// addView for a view that still has a parent.
		addView(view);
	}

	public void configure(Tour tour, Stop stop, WithMenuDrawerActivity withMenuDrawerActivity) {
		// The bar's class is fixed on the first call: a game tour gets GameActionBar and any other
		// tour ThreeButtonsActionBar. Later calls only reconfigure and re-add that instance.
		if (actionbar == null) {
			if(tour.isGame()){
				actionbar = new GameActionBar(getContext());
			}else{
				actionbar = new ThreeButtonsActionBar(getContext());
			}
		}
		
		actionbar.configure(tour, stop, withMenuDrawerActivity);
		
		configure(actionbar);
	}

	public void configure(Tour tour, WithMenuDrawerActivity withMenuDrawerActivity, CurrentActiveButtonEnum currentActiveButton) {
		// Defaults are the three-button bar for ordinary tours and GameActionBar for games.
		configure(tour, withMenuDrawerActivity, ActionBarTypeEnum.ThreeButtonsActionBar, GameActionBarTypeEnum.GameActionBar, currentActiveButton);
	}

	public void configure(Tour tour, WithMenuDrawerActivity withMenuDrawerActivity, ActionBarTypeEnum actionbartype, GameActionBarTypeEnum gameactionbartype) {
		configure(tour, withMenuDrawerActivity, actionbartype, gameactionbartype, CurrentActiveButtonEnum.None);
	}
	
	public void configure(Tour tour, WithMenuDrawerActivity withMenuDrawerActivity, ActionBarTypeEnum actionbartype, GameActionBarTypeEnum gameactionbartype, CurrentActiveButtonEnum currentActiveButton) {
		// Game tours look only at gameactionbartype, other tours only at actionbartype. For
		// example, a non-game tour asking for ReturnToActionBar gets that bar whatever game type
		// is passed.
		if(tour.isGame()){
			switch(gameactionbartype){
				case GameActionBar:{
					actionbar = new GameActionBar(getContext());
				}
				break;

				case CloseActionBar:{
					actionbar = new CloseActionBar(getContext());
				}
				break;
			}
		}else{
			switch(actionbartype){
				case ThreeButtonsActionBar:{
					actionbar = new ThreeButtonsActionBar(getContext());
				}
				break;

				case ReturnToActionBar:{
					actionbar = new ReturnToActionBar(getContext());
				}
				break;
			}
		}
		
		
		
		actionbar.configure(tour, withMenuDrawerActivity, currentActiveButton);
		configure(actionbar);
	}
	
	
}
