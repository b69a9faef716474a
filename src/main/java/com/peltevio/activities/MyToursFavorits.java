/*
 * Lists the user's bookmarked tours and refreshes them from a sync. init builds the TourAdapter
 * over the stored list, using an empty list when the database returns null. onResume reloads from
 * the database, shows the progress bar when nothing is stored, then starts TourHelper.syncFavorits
 * with this activity as listener. OnResultReady then swaps in the returned list and hides the bar
 * on the UI thread. Taps open TourInfo through the parent group, and long presses confirm and
 * remove a favourite.
 */
package com.peltevio.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.peltevio.R;
import com.peltevio.activities.adapters.TourAdapter;
import com.peltevio.activities.basegroup.MyToursGroup;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.TourHelper;
import com.peltevio.models.Tour;
import com.peltevio.utilities.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyToursFavorits extends BaseActivity implements IAsyncTourListListener {
	private ListView lvTours;
	private TourAdapter adapter;
	private List<Tour> favorits;
	private MyToursGroup parentGroup;

	private ProgressBar pbLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tours_favorits);
		// The grandparent activity is cast to MyToursGroup; it supplies the typeface and starts
		// TourInfo.
		parentGroup = (MyToursGroup) getParent().getParent();

		// TourHelper is set up before init and before onResume calls syncFavorits.
		TourHelper.init(getApplicationContext());
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		favorits = DatabaseManager.getInstance().getBookmarkedTours();
		adapter.setTours(favorits);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});

		// The spinner shows only when nothing is stored; OnResultReady hides it whether or not the
		// sync returns a list.
		if (favorits == null || favorits.size() == 0) {
			pbLoader.setVisibility(View.VISIBLE);
		}

		TourHelper.getInstance().syncFavorits(this);
	}

	private void init() {
		pbLoader = (ProgressBar) findViewById(R.id.pbLoader);

		favorits = DatabaseManager.getInstance().getBookmarkedTours();
		if (favorits == null) {
			favorits = new ArrayList<Tour>();
		}

		adapter = new TourAdapter(this, favorits, parentGroup.getRoundedTypeface(), TourAdapter.HeaderType.Nothing, TourAdapter.UpperRightCorner.RatingStars);
		lvTours = (ListView) findViewById(R.id.lvTours);
		lvTours.setAdapter(adapter);
		lvTours.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), TourInfo.class);
				// The row position is shifted down by one to index the adapter's tours, e.g. row 3
				// opens tours[2].
				intent.putExtra("internalTourID", ((TourAdapter) lvTours.getAdapter()).tours.get(position - 1).getInternalTourID());
				parentGroup.startActivity(intent);
			}
		});

		lvTours.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				DialogUtils.createOkCancelDialog(getParent().getParent(), R.string.dialog_delete_tour_from_favorits_title,
						R.string.dialog_delete_tour_from_favorits_message, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Uses the same one-row shift as the tap handler.
								Tour tourToRemove = (Tour) lvTours.getAdapter().getItem(position - 1);
								TourHelper.getInstance().removeFromFavorits(tourToRemove);
								// The list is reloaded from the database after removal, rather
								// than only having the item dropped from it.
								favorits = DatabaseManager.getInstance().getBookmarkedTours();
								adapter.setTours(favorits);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
							}
						}, new DialogInterface.OnClickListener() {
							// Cancel performs no action here.
							public void onClick(DialogInterface dialog, int id) {
							}
						}).show();

				return true;
			}
		});
	}

	@Override
	public void OnResultReady(final List<Tour> tours) {
		// A null result keeps the current list and only hides the spinner; either way, the views
		// are changed on the UI thread.
		if (tours != null) {
			favorits = tours;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pbLoader.setVisibility(View.GONE);
					adapter.setTours(tours);
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pbLoader.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public String getScreenPath() {
		return getString(R.string.path_analytics_my_tours_favorits);
	}
}
