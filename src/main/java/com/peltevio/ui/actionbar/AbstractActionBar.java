/*
 * Base title bar for tour pages that holds the tour, optional stop and menu-drawer activity shared
 * by its subclasses. Each configure overload stores its arguments first and then calls
 * bindUpButton and bindView, so subclass binding reads fresh values through the getters. The stop
 * overload leaves currentActiveButton as it was, while the other sets it but leaves the stop
 * untouched.
 */
package com.peltevio.ui.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.actionbar.ActionBarViewHolder.CurrentActiveButtonEnum;
import com.peltevio.ui.game.CustomRelativeLayout;

public abstract class AbstractActionBar extends CustomRelativeLayout{

	private Stop stop;
	private Tour tour;
	private WithMenuDrawerActivity withMenuDrawerActivity;
	
	/**
	 * Protected so subclasses can switch on it in bindView. It stays null on a new bar until the
	 * second configure overload sets it.
	 */
	protected CurrentActiveButtonEnum currentActiveButton;
	
	public AbstractActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbstractActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractActionBar(Context context) {
		super(context);
	}
	
	public void configure(Tour tour, Stop stop, WithMenuDrawerActivity withMenuDrawerActivity) {
		this.stop = stop;
		this.tour = tour;
		this.withMenuDrawerActivity = withMenuDrawerActivity;
		
		bindUpButton();
		
		bindView();
	}
	
	public void configure(Tour tour, WithMenuDrawerActivity withMenuDrawerActivity, CurrentActiveButtonEnum currentActiveButtonEnum) {
		this.tour = tour;
		this.withMenuDrawerActivity = withMenuDrawerActivity;
		this.currentActiveButton = currentActiveButtonEnum;
		
		bindUpButton();
		bindView();
	}
	
	private void bindUpButton() {
		ImageButton ibUp = (ImageButton)findViewById(R.id.ibUp);
		
		// Layouts without an ibUp button skip this step.
		if (ibUp == null) {
			return;
		}
		
		ibUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is read at click time, so a later setWithMenuDrawerActivity changes
				// which menu is toggled.
				getWithMenuDrawerActivity().toggleMenu();
			}
		});
	}
	
	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public Tour getTour() {
		return tour;
	}

	public void setTour(Tour tour) {
		this.tour = tour;
	}

	public WithMenuDrawerActivity getWithMenuDrawerActivity() {
		return withMenuDrawerActivity;
	}

	public void setWithMenuDrawerActivity(
			WithMenuDrawerActivity withMenuDrawerActivity) {
		this.withMenuDrawerActivity = withMenuDrawerActivity;
	}
	
}
