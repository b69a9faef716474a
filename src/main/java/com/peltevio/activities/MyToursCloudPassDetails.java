/*
 * Lists the tours of one pass, which is picked by the passCode extra and loaded from the local
 * database. If the number of stored tours differs from the pass's declared tour count, the tours
 * are fetched by the pass contract id. They are then synced with TourHelper against the pass and
 * added to the adapter. Otherwise the loader is hidden at once. The right title-bar button queues
 * every tour the adapter holds for download.
 */
package com.peltevio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.peltevio.R;
import com.peltevio.activities.adapters.PassDetailAdapter;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.TourOFPass;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.PassHelper;
import com.peltevio.helpers.TourHelper;
import com.peltevio.models.Pass;
import com.peltevio.models.Tour;

import java.util.ArrayList;
import java.util.List;

public class MyToursCloudPassDetails extends BaseActivity implements
		IAsyncExceptionListener {
	private ListView lvCloudTours;
	private PassDetailAdapter adapter;

	private String passCode;
	private Pass pass;
	private List<Tour> tours = new ArrayList<Tour>();
	private ImageButton ibRightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tours_cloud_pass_details);

		init();

		bind();
		
		// For example, a pass that declares 5 tours with 3 stored fetches the list, while one with
		// 5 stored makes no request.
		if (pass.getTours().size()!= pass.getNumberOfTours()) callAPI();
		else findViewById(R.id.pbLoader).setVisibility(View.GONE);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.title_activity_my_tours_cloud_pass_details);
	}
	
	private void callAPI() {
		// Headers are turned off before the request, and nothing here turns them back on.
		adapter.setShowHeaders(false);
		TourOFPass api = new TourOFPass(new IAsyncTourListListener() {
			
			@Override
			public void OnResultReady(final List<Tour> Tours) {
				TourHelper.init(getApplicationContext());					
				tours = TourHelper.getInstance().syncTours(Tours, pass);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						adapter.addTours(tours);
						adapter.notifyDataSetChanged();	
						findViewById(R.id.pbLoader).setVisibility(View.GONE);
					}
				});				
			}				
		}, this);		
		api.send(pass.getPassContractID());
	}

	private void init() {
		lvCloudTours = (ListView) findViewById(R.id.lvCloudTours);
		// Lookup errors are caught and ignored, which leaves pass null; the next block then falls
		// back to an empty tour list.
		try {
			if (getIntent().hasExtra("passCode"))
					passCode = getIntent().getExtras().getString("passCode");
			this.pass = DatabaseManager.getInstance().getPassById(passCode);
		} catch (Exception e) {
		}

		try {
			tours = pass.getTours();
		} catch (Exception e) {
			tours = new ArrayList<Tour>();
		}
		
		ibRightButton = (ImageButton) findViewById(R.id.ibRightButton);
		ibRightButton.setImageResource(R.drawable.common_actionbar_white_icon_cloud);
	}

	private void bind() {

		adapter = new PassDetailAdapter(getApplicationContext(), pass, tours, getRoundedTypeface());
		lvCloudTours.setAdapter(adapter);
		
		lvCloudTours.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only type 1 rows respond to a tap, and tour info starts directly from this
				// activity rather than through a parent group.
				switch (adapter.getItemViewType(position)) {
				case 1: // tour row
					Intent intent = new Intent(getApplicationContext(),
							TourInfo.class);
					intent.putExtra("internalTourID",
							((Tour) adapter.getItem(position)).getInternalTourID());
					startActivity(intent);
					break;
				}
			}
		});
		
		
		ibRightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PassHelper.init(getApplicationContext());
				
				// Queues the tours currently in the adapter, including fetched ones; the listener
				// does nothing after queueing.
				PassHelper.getInstance().downloadAllToursOfPass(adapter.getTours(), new PassHelper.OnToursQueuedListener() {

					@Override
					public void onToursQueued() {
						
					}
				});
			}
		});
	}

	@Override
	public void ExceptionCaught(APIException exception) {
		// An error only hides the loader, and the tours already shown stay in the list.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.pbLoader).setVisibility(View.GONE);
			}
		});
	}

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_my_tours_my_cloud_pass_details);
	}

}
