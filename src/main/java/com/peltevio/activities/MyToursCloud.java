/*
 * Shows the user's cloud passes and downloaded tours in one list. Passes stored locally fill the
 * list when it is created. Each resume with a stored user reloads those passes and then sends two
 * requests, one for passes and one for downloaded tours. Their results are synced through
 * PassHelper and TourHelper and reach the adapter on the UI thread. Tapping a row opens pass
 * details or tour info through the enclosing MyToursGroup.
 */
package com.peltevio.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltevio.R;
import com.peltevio.activities.adapters.CloudToursAdapter;
import com.peltevio.activities.basegroup.MyToursGroup;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.api.eventlisteners.IAsyncMyPassesListener;
import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.MyDownloadedTours;
import com.peltevio.api2.MyPasses;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.PassHelper;
import com.peltevio.helpers.TourHelper;
import com.peltevio.models.Pass;
import com.peltevio.models.Tour;
import com.peltevio.models.User;

import java.util.ArrayList;
import java.util.List;

public class MyToursCloud extends BaseActivity implements IAsyncExceptionListener{

	private MyToursGroup parentGroup;
	private ListView lvCloudTours;
	private User user;
	private List<Pass> passes;
	private List<Tour> tours;
	private CloudToursAdapter adapter;
	private Typeface rounded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tours_cloud);
		init();
		
		bind();
	}	

	@Override
	protected void onResume() {		
		super.onResume();
		user = DatabaseManager.getInstance().getUser();
		// Without a stored user nothing loads, and the list stays as it was.
		if (user!=null)
		{
			resume();
			callAPI();
		}
	}

	private void init() {
		// This activity sits in a MyTours tab whose parent is the MyToursGroup, so the group is
		// reached with two getParent calls.
		parentGroup = (MyToursGroup) getParent().getParent();
		lvCloudTours = (ListView) findViewById(R.id.lvCloudTours);
		rounded = Typeface.createFromAsset(getAssets(), "fonts/ARLRDBD.TTF");
		tours = new ArrayList<Tour>();
		// Local passes are shown before any request returns; the tours list starts empty.
		passes = DatabaseManager.getInstance().getAllPasses();
	}
	
	
	private void bind() {
		adapter = new CloudToursAdapter(getApplicationContext(), passes, tours, rounded);
		lvCloudTours.setAdapter(adapter);
		lvCloudTours.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// Rows of view type 1 hold a Pass and rows of type 3 hold a Tour; a tap on any
				// other row type does nothing.
				switch (adapter.getItemViewType(position)) {
				case 1: // pass row
					Pass pass= (Pass) adapter.getItem(position);
					intent = new Intent(getApplicationContext(), MyToursCloudPassDetails.class);
					intent.putExtra("passCode", pass.getPassCode());
					parentGroup.startActivity(intent);
					break;
				case 3: // tour row
					intent = new Intent(getApplicationContext(), TourInfo.class);
					intent.putExtra("internalTourID", ((Tour)adapter.getItem(position)).getInternalTourID());				
					parentGroup.startActivity(intent);
					break;
				}	
			}
		});		
	}
	
	
	private void resume() {		
		this.passes = DatabaseManager.getInstance().getAllPasses();
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.setPasses(passes);
				adapter.notifyDataSetChanged();				
			}
		});
	}

	private void callAPI() {
		// Loading is set before both requests start and is cleared by the tours callback or an error.
		adapter.setLoading(true);
		MyPasses api = new MyPasses(new IAsyncMyPassesListener() {
			
			@Override
			public void OnResultReady(final List<Pass> res) {
				PassHelper.init(getApplicationContext());				
				// passes keeps the raw server list, while the adapter gets the synced list, which
				// is appended to the rows it already holds.
				passes = res;	
				
				final List<Pass> sync = PassHelper.getInstance().syncPasses(res); 
				
				runOnUiThread(new Runnable() {						
					@Override
					public void run() {
						adapter.addPasses(sync);
						adapter.notifyDataSetChanged();
					}
				});				
			}
		}, this);
		api.get();
		
		MyDownloadedTours api2 = new MyDownloadedTours(new IAsyncTourListListener() {

			@Override
			public void OnResultReady(final List<Tour> res) {
				adapter.setLoading(false);
				// A null or empty result leaves the adapter's tours unchanged; a non-empty result
				// replaces them after syncing.
				if (res!=null && res.size()>0){
					TourHelper.init(getApplicationContext());					
					tours = TourHelper.getInstance().syncTours(res, null);
					
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							adapter.setTours(tours);
							adapter.notifyDataSetChanged();
						}
					});
					
				}
			}
		}, this);
		api2.get();
	}
	
	/**
	 * A failure in either request ends the loading state, so the list is shown without the
	 * indicator.
	 */
	public void ExceptionCaught(APIException exception) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.setLoading(false);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_my_tours_cloud);
	}

}
