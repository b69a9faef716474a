/*
 * Lists the private tours held by the enclosing MyTours activity and opens TourInfo for a tapped
 * tour. The hosting chain is this activity, its parent MyTours and that one's parent MyToursGroup,
 * and both casts in onCreate rely on it. Each resume rebuilds the adapter from the parent's tours,
 * and OnResultReady lets a later result refill the list on the UI thread.
 */
package com.peltevio.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltevio.R;
import com.peltevio.activities.adapters.TourAdapter;
import com.peltevio.activities.basegroup.MyToursGroup;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.models.Tour;

import java.util.List;

public class MyToursPrivate extends BaseActivity{

	private ListView lvTours;
	private TourAdapter adapter;
	private MyTours parent;
	private MyToursGroup parentGroup;
	private Typeface font;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_tours_private);
		
		// Both casts throw ClassCastException if the activity is hosted elsewhere, and init reads
		// parent on every resume, so this must run first.
		parent = (MyTours)this.getParent();
		parentGroup = (MyToursGroup)parent.getParent();
		
		font = Typeface.createFromAsset(getAssets(), "fonts/ARLRDBD.TTF");
		
		lvTours = (ListView)findViewById(R.id.lvTours);
		lvTours.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try
				{
					Intent intent = new Intent (getApplicationContext(),TourInfo.class);
					intent.putExtra("internalTourID", ((TourAdapter)lvTours.getAdapter()).tours.get(position - 1).getInternalTourID());
					parentGroup.startActivity(intent);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}
	
	private void init(){
		// When the parent has no private tours, no adapter is set and the parent re-checks whether
		// the private tab should show.
		if (parent.getPrivateTours()!=null)
		{
			adapter = new TourAdapter(MyToursPrivate.this, parent.getPrivateTours(), font, TourAdapter.HeaderType.Nothing, TourAdapter.UpperRightCorner.RatingStars);
			lvTours.setAdapter(adapter);
		}
		else
		{
			parent.checkPrivateTourTabVisibility();
		}
	}
	
	public void OnResultReady(final List<Tour> Tours)
	{
		try
		{
			// Results may arrive off the main thread, so the adapter and list changes are posted
			// to the UI thread.
			runOnUiThread(new Runnable() {
                public void run() {
					
					if (adapter==null)
					{
						// The first result builds the adapter from the parent's tours, not from
						// Tours. A later result is the whole list again and replaces the shown one.
						adapter = new TourAdapter(MyToursPrivate.this, parent.getPrivateTours(), font, TourAdapter.HeaderType.Nothing, TourAdapter.UpperRightCorner.RatingStars);
						lvTours.setAdapter(adapter);
					}
					else
					{
						adapter.tours.clear();
						adapter.addTours(Tours);
					}
					adapter.notifyDataSetChanged();
                }
            });
		}
		catch (Exception ex){
			
		}
	}
	
	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_my_tours_private);
	}
}
