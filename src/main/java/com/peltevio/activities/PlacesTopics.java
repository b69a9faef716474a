/*
 * Shows a browse list of either places or topics, chosen by the reference extra, and turns a
 * tapped row into a search. In places mode callAPI builds the list locally from the stored
 * countries, sorted by name, with each visible country followed by its visible cities, and passes
 * it straight to OnResultReady; in any other mode ReferenceTopics fetches topics and calls back
 * OnResultReady or ExceptionCaught. The loading dialog is shown in callAPI and dismissed in either
 * callback, so those callbacks must come after it. Tapped rows start SearchTour with place, topic
 * or game filters, or PlacesAll for a country's full city list.
 */
package com.peltevio.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.peltevio.R;
import com.peltevio.activities.adapters.PlacesTopicsAdapter;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.ReferenceTopics;
import com.peltevio.api2.listeners.IAsyncTopicsListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.PlaceTopics;
import com.peltevio.models.v2.City;
import com.peltevio.models.v2.Country;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PlacesTopics extends BaseActivity implements IAsyncTopicsListener, IAsyncExceptionListener {
	
	private ProgressDialog dialog;

	private ListView lvPlacesTopics;
	private PlacesTopicsAdapter adapter;

	private ImageButton ibRightButton;

	private Typeface font;

	private String reference = "places";
	
	/**
	 * Set only in places mode by callAPI; findCountryById reads it for the show-all rows.
	 */
	List<Country> countries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_places_topics);

		// Any intent extras set the mode from the reference key; only "places" builds the local
		// list, and only "topics" changes the title.
		if (getIntent().getExtras() != null)
			reference = getIntent().getExtras().getString("reference");
		else
			reference = "places";
		
		init();
		callAPI();
	}
	
	@Override
	protected String getActivityTitle() {
		return (("topics".equals(reference)) ? getString(R.string.browse_tour_topics): getString(R.string.browse_tour_places));
	}

	private void showLoadingDialog(boolean bool) {
		if (bool)
			dialog = ProgressDialog.show(getParent(), "",
					getString(R.string.popup_loading_please_wait), true);
		else {
			// The hide path expects the dialog made by an earlier show call; callAPI shows it
			// before either callback can hide it.
			dialog.hide();
			dialog.dismiss();
		}
	}

	private void init() {

		font = Typeface.createFromAsset(getAssets(), "fonts/ARLRDBD.TTF");

		lvPlacesTopics = (ListView) findViewById(R.id.lvPlacesTopics);
		lvPlacesTopics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				boolean isArroundMe = false;
				boolean isCountry = false;
				
				// View type 2 marks a row that opens the full city list of a country; every other
				// type starts a search.
				int position2= adapter.getItemViewType(position);
				if (position2!=2)
				{	
					String TopicID = "0";
					String TopicLabel = "";
					String TopicDefaultLabel = "";
					
					String CountryID = "0";
					String CountryLabel = "";
					String CountryDefaultLabel = "";
					
					String CityID = "0";
					String CityLabel = "";
					String CityDefaultLabel = "";
					
					String GameType = "";
					String GameLabel = "";
					String GameDefaultLabel = "";

					if ("places".equals(reference)) {
						// Countries & Cities
						@SuppressWarnings("unchecked")
						HashMap<String, String> map = (HashMap<String, String>) adapter.getItem(position);

						if (map.get("Type").equals("Country")) {
							CountryID = map.get("ID");
							CountryLabel = map.get("Label");
							CountryDefaultLabel = map.get("DefaultLabel");
							
							isCountry = true;
						} else if (map.get("Type").equals("City")) {

							// A city row whose ID parses to -1000 sets isArroundMe, which replaces
							// all filters with a nearest-first search in arroundme mode.
							if (Integer.parseInt(map.get("ID"))==-1000)
								isArroundMe = true;
							else
							{	
								CityID = map.get("ID");
								CityLabel = map.get("Label");
								CityDefaultLabel = map.get("DefaultLabel");
	
								CountryLabel = map.get("LastCountryLabel");
								CountryDefaultLabel = map.get("LastCountryDefaultLabel");
							}
						}
					} else {
						// Topics
						
						long id1 = ((PlaceTopics)adapter.getItem(position)).getId();
						
						// A positive ID marks a topic row; zero or less marks a game-type row
						// whose filter is its string ID from getSId.
						if (id1>0)
						{
							TopicID = id1 + "";
							TopicLabel = ((PlaceTopics)adapter.getItem(position)).getLabel();
							TopicDefaultLabel = ((PlaceTopics)adapter.getItem(position)).getDefaultLabel();
						}
						else {
							GameType = ((PlaceTopics)adapter.getItem(position)).getSId();
							GameLabel = ((PlaceTopics)adapter.getItem(position)).getLabel();
							GameDefaultLabel = ((PlaceTopics)adapter.getItem(position)).getDefaultLabel();
						}
						
					}

					Intent intent = new Intent(getApplicationContext(),SearchTour.class);
					
					if (isArroundMe)
					{
						intent.putExtra("OrderBy", "Nearest");
						intent.putExtra("Mode", "arroundme");
					}
					else
					{
						intent.putExtra("TopicID", TopicID);
						intent.putExtra("TopicLabel", TopicLabel);
						intent.putExtra("CountryID", CountryID);
						intent.putExtra("CountryLabel", CountryLabel);
						intent.putExtra("CityID", CityID);
						intent.putExtra("CityLabel", CityLabel);
						intent.putExtra("GameType", GameType);
						intent.putExtra("GameLabel", GameLabel);
						intent.putExtra("OrderBy", "TopRated");
					}

					//Tracking
					if ("places".equals(reference)) {
						if (!isArroundMe)
						{
							if (isCountry)
							{
								AnalyticsHelper.getInstance().searchByCountry(CountryDefaultLabel);
							}
							else
							{
								AnalyticsHelper.getInstance().searchByPlaceCity(CountryDefaultLabel + "-" + CityDefaultLabel);
							}
						}
					} else {
						//Topic
						if (!StringUtils.isEmpty(GameType))
						{
							if (GameType.equals("1"))
								AnalyticsHelper.getInstance().searchByGameType("ALL");
							else
								AnalyticsHelper.getInstance().searchByGameType(GameDefaultLabel);
						}
						else
						{
							AnalyticsHelper.getInstance().searchByTopic(TopicDefaultLabel);
						}
					}
					
					startActivity(intent);
				
				}
				else
				{
					// Show all cities of the selected country
					@SuppressWarnings("unchecked")
					HashMap<String,String> map=(HashMap<String,String>)adapter.getItem(position);
					
					Intent intent = new Intent (getApplicationContext(),PlacesAll.class);
					// The row's LastCountry value is matched against the stored country IDs; with
					// no match the extra is null.
					Country country = findCountryById(map.get("LastCountry"));
					intent.putExtra("Country", country);
					startActivity(intent);
				}
			}
		});

		ibRightButton = (ImageButton) findViewById(R.id.ibRightButton);
		ibRightButton.setImageResource(R.drawable.common_actionbar_white_icon_location);
		ibRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),SearchTour.class);
				intent.putExtra("OrderBy", "Nearest");
				startActivity(intent);
			}
		});
	}

	private Country findCountryById(String id)
	{
		// Linear scan comparing the ID as text, so "12" matches a country whose ID is 12.
		for (int i=0;i<countries.size();i++)
		{
			if (id.equals(countries.get(i).getCountryID() + ""))
			{
				return countries.get(i);
			}
		}
		
		return null;
	}
	
	private void callAPI() {
		showLoadingDialog(true);

		if (reference.equals("places")) {
			
			countries = DatabaseManager.getInstance().getAllCountries();
			
            // Sorts with String.compareTo on the names, which is case-sensitive, so "Zambia" sorts
            // before "austria".
            Collections.sort(countries, new Comparator<Country>() {
  			public int compare (Country lhs, Country rhs) {
  				return lhs.getName().compareTo(rhs.getName());
  				}
  			});
            
			List<PlaceTopics> placestopics = new ArrayList<PlaceTopics>();
			
			// A hidden country is skipped along with all its cities; a visible country's hidden
			// cities are skipped on their own.
			for (Country country:countries)
			{
				if (country.isVisible())
				{
					com.peltevio.models.Country c = new com.peltevio.models.Country ();
		            c.setId(country.getCountryID());
		            c.setLabel(country.getName());
		            c.setDefaultLabel(country.getName());
		            placestopics.add(c);
		            
		            for (City city:country.getCities())
		            {
		            	if (city.isVisible())
		            	{
		            		com.peltevio.models.City c1 = new com.peltevio.models.City ();
				            c1.setId(city.getCityID());
				            c1.setCountryId((int)country.getCountryID());
				            c1.setLabel(city.getName());
				            c1.setDefaultLabel(city.getName());
				            placestopics.add(c1);
		            	}
		            }
				}
			}
			
			// Called synchronously here, while the topics path gets it later from ReferenceTopics.
			OnResultReady(placestopics);
		}
		else
		{
			ReferenceTopics rt = new ReferenceTopics(this, this);
			rt.get();
		}
	}

	@Override
	public void OnResultReady(List<PlaceTopics> placestopics) {
		showLoadingDialog(false);
		// Each result builds a new adapter, replacing the previous list.
		adapter = new PlacesTopicsAdapter(PlacesTopics.this, font, placestopics,
				reference, true);
		lvPlacesTopics.setAdapter(adapter);
	}

	@Override
	public void ExceptionCaught(APIException ex) {
		// On an API error only the dialog closes; the list is left as it was.
		showLoadingDialog(false);

	}

	@Override
	public String getScreenPath()
	{
		return getString(R.string.path_analytics_discover_places_topics);
	}
	
}
