/*
 * Pages through one tour: page 0 is an introduction, and each following page is one unlocked stop.
 * Stop pages are built with the autoplay and playing flags given to the constructor. When the
 * pager destroys a stop page, clear() is called on it.
 */
package com.peltevio.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.activities.fragments.IntroductionFragment;
import com.peltevio.activities.fragments.TourStopFragment;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;

public class TourContextStopsAdapter extends FragmentStatePagerAdapter
{
	//#region ### MEMBER FIELDS ###
	
	private Tour tour;
	private WithMenuDrawerActivity context;
	private boolean autoplay, isPlaying;
	
	//#endregion
	
	//#region ### CONSTRUCTOR ###
	
	public TourContextStopsAdapter(WithMenuDrawerActivity context, FragmentManager fm, Tour tour, boolean autoplay, boolean isPlaying)
	{
		super(fm);
		this.context = context;
		this.tour = tour;
		this.autoplay = autoplay;
		this.isPlaying = isPlaying;
	}

	//#endregion
		
	//#region ### ADPATER FUNCTIONS ###
	
	@Override
	public int getCount()
	{
		// Example: 4 unlocked stops give 5 pages, with the introduction at 0 and the stops at 1 to
		// 4.
		return tour.getUnlockedStops().size() + 1;
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment;

		if (position == 0)
		{
			fragment = new IntroductionFragment();
		}
		else
		{
			// Subtracts one to skip the introduction page.
			final Stop targetStop = (Stop) tour.getUnlockedStops().get(position - 1);
			fragment = new TourStopFragment(context, targetStop.getStopID(), autoplay, isPlaying);
		}

		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Object object = super.instantiateItem(container, position);
		return object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		super.destroyItem(container, position, object);
		// Only stop pages get clear(); the introduction page is destroyed normally.
		if(object instanceof TourStopFragment)
		{
			((TourStopFragment)object).clear();
		}
	}
	
	//#endregion
	
	//#region ### INDICATORS ###
	
	public void setTour(Tour tour)
	{
		// Does not call notifyDataSetChanged, so the page count only updates when the caller does.
		this.tour = tour;
	}
	
	//#endregion
}
