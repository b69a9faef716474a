/*
 * Shows one page of tour search results in a list inside the SearchTour parent activity, whose
 * public fields hold the query, paging and sort state. callAPI reads those fields to start a
 * TourList request, with this activity listening for both results and errors. OnResultReady
 * appends the returned page to the parent and to the adapter, while ExceptionCaught only closes
 * the loading dialog. The adapter's "show more" row advances PageIndex and asks for the next page.
 * Choosing a new sort order in the dialog clears the list, resets PageIndex to 0 and asks again.
 * onCreate must run before any request, since it builds the adapter that the callbacks write to.
 */
package com.peltevio.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltevio.R;
import com.peltevio.activities.adapters.TourAdapter;
import com.peltevio.activities.basegroup.BaseActivityGroup;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.TourList;
import com.peltevio.models.Tour;

import java.util.ArrayList;
import java.util.List;

public class SearchTourList extends BaseActivity implements IAsyncTourListListener, IAsyncExceptionListener{

	private TourAdapter adapter;
	public ListView lvTours;
	private SearchTour parentActivity;
	private BaseActivityGroup parentGroup;
	 




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tour_list);
		parentActivity = (SearchTour)getParent();
		parentGroup = (BaseActivityGroup) parentActivity.getParent();
		initViewItems();

		// The adapter starts empty and is filled only by OnResultReady; its show-more row stays on
		// until a short page arrives.
		adapter = new TourAdapter(this,new ArrayList<Tour>(), parentActivity.font,
				TourAdapter.HeaderType.SearchResults, parentActivity.urc);
		adapter.setWithShowMore(true);
		lvTours.setAdapter(adapter);

		lvTours.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try
				{
					// Position is shifted down by one, so list position 1 maps to tours index 0;
					// any failed lookup, including position 0 giving index -1, is caught and only
					// printed.
					Tour t = ((TourAdapter)lvTours.getAdapter()).tours.get(position - 1);
					parentActivity.showTourInfo(t.getInternalTourID());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		lvTours.setVisibility(View.INVISIBLE);
		// The list stays hidden behind a cancelable progress dialog until the first page or an
		// error arrives; cancelling leaves the search screen through the group's back navigation.
		parentActivity.dialog = ProgressDialog.show(parentActivity.getParent(), "",
				"Loading. Please wait...",true);
		parentActivity.dialog.setCancelable(true);
		parentActivity.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				parentGroup.back();
			}
		});

		callAPI();


		adapter.setShowMoreClicklistener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// The request reads PageIndex, so incrementing it before callAPI asks for the
				// following page, e.g. index 0 becomes 1. Cancelling this dialog does nothing.
				parentActivity.PageIndex++;
				lvTours.setVisibility(View.INVISIBLE);
				parentActivity.dialog = ProgressDialog.show(parentActivity.getParent(), "",
						getString(R.string.popup_loading_please_wait),true);
				parentActivity.dialog.setCancelable(true);
				parentActivity.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				callAPI();

			}
		});

		adapter.setOrderByClicklistener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showSingleChoiceDialog();
			}
		});

		// The sort label indexes the sort_criteria array with parentActivity.sortBy, so sortBy
		// must be a valid index into it.
		adapter.setOrderBy(getResources().getStringArray(R.array.sort_criteria)[parentActivity.sortBy]);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.prepareDestroy();
	}




	@Override
	public void OnResultReady(final List<Tour> Tours) {
		// Results also go to the parent's list, which callAPI replaced with an empty one before
		// the request.
		parentActivity.addTours(Tours);
		lvTours.setVisibility(View.VISIBLE);
		parentActivity.dialog.hide();
		parentActivity.dialog.dismiss();
		// A page shorter than PageSize is taken as the last one: with PageSize 20 and 12 tours
		// returned, the show-more row is turned off.
		if(Tours.size()< parentActivity.PageSize)
			adapter.setWithShowMore(false);

		adapter.setLocation(parentActivity.Lat, parentActivity.Lng);

		runOnUiThread(new Runnable() {      
			@Override
			public void run() {
				// The adapter is appended to rather than replaced, so earlier pages stay above the
				// new one.
				adapter.addTours(Tours);
				adapter.notifyDataSetChanged();
			}
		});
	}



	/**
	 * After an API failure the loading dialog is closed and the list is shown again.
	 */
	@Override
	public void ExceptionCaught(APIException exception) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				parentActivity.dialog.dismiss();
				lvTours.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initViewItems() {
		lvTours = (ListView) findViewById(R.id.lvTours);

	}


	private void showSingleChoiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity.getParent());

		builder.setTitle(R.string.sort_by)
		.setSingleChoiceItems(R.array.sort_criteria, parentActivity.sortBy,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Picking the entry that is already selected only closes the dialog; a new choice
				// maps index 0, 1 and 2 to top-rated descending, nearest ascending with a fresh
				// location lookup, and latest descending, each with its own corner display.
				if (parentActivity.sortBy != which)
				{
					parentActivity.sortBy = which;
					switch (parentActivity.sortBy)
					{
					case 0:
						parentActivity.OrderBy = "TopRated";
						parentActivity.OrderByDescription = "desc";
						parentActivity.urc = TourAdapter.UpperRightCorner.RatingStars;
						break;
					case 1:
						parentActivity.OrderBy = "Nearest";
						parentActivity.OrderByDescription = "asc";
						parentActivity.urc = TourAdapter.UpperRightCorner.Distance;
						parentActivity.getLocation();
						break;
					case 2:
						parentActivity.OrderBy = "Latest";
						parentActivity.OrderByDescription = "desc";
						parentActivity.urc = TourAdapter.UpperRightCorner.Date;
						break;
					default:
						break;
					}
					// The list is emptied, paging restarts at 0 and show-more is re-enabled, so
					// the new order is fetched from the first page.
					parentActivity.dialog = ProgressDialog.show(parentActivity.getParent(),
							"", getString(R.string.popup_loading_please_wait),true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.tours = null;
							adapter.tours = new ArrayList<Tour>();
							adapter.notifyDataSetChanged();
						}
					}); 
					adapter.setOrderBy(getResources().getStringArray(R.array.sort_criteria)[parentActivity.sortBy]);
					adapter.setUpperRightCorner(parentActivity.urc);
					parentActivity.PageIndex = 0;
					adapter.setWithShowMore(true);
					callAPI();
				}



				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears the shown tours and requests the first page again with the parent's current filters;
	 * the adapter's list is swapped for a new empty list rather than cleared.
	 */
	public void refreshContent() {
		//reset tours parent
		//call library
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.tours = null;
				adapter.tours = new ArrayList<Tour>();
				adapter.notifyDataSetChanged();
			}
		});

		parentActivity.PageIndex = 0;
		adapter.setWithShowMore(true);
		callAPI();
	}


	private void callAPI()
	{
		// The parent's tours list is replaced with an empty list before each request, and
		// OnResultReady then adds the returned page to it.
		TourList peltevio = new TourList(this,this);
		parentActivity.tours = null;
		parentActivity.tours = new ArrayList<Tour>();
		// A nonzero internal tour ID on the parent switches from the filtered, paged search to
		// fetching the translations of that one tour.
		if(parentActivity.getInternalTourID() == 0)
			peltevio.get(parentActivity.Lang,parentActivity.AuthorID, parentActivity.getTopicID(), parentActivity.getCountryID(),
					parentActivity.getCityID(),
					parentActivity.Keywords, parentActivity.Lat, parentActivity.Lng, parentActivity.Distance,
					parentActivity.PageSize,
					parentActivity.PageIndex, parentActivity.OrderBy, parentActivity.OrderByDescription,
					parentActivity.GameType);
		else
			peltevio.getTranslation(parentActivity.getInternalTourID());
	}  


	@Override
	public void onBackPressed() {
		parentGroup.back();
	}


	@Override
	public String getScreenPath() {		
		return getString(R.string.path_analytics_discover_search_list);
	}


}
