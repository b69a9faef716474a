/*
 * Lists one country and its visible cities, taken from the Country passed in the intent, and
 * starts a SearchTour for the tapped entry. onCreate converts the country and each visible city
 * into PlaceTopics items, country first, before init builds the adapter over that list. A tapped
 * entry sends its country or city ID and labels, with zero IDs and empty labels for whatever was
 * not chosen, ordered by top rating; the action bar button instead searches by nearest.
 */
package com.peltevio.activities;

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
import com.peltevio.models.PlaceTopics;
import com.peltevio.models.v2.City;
import com.peltevio.models.v2.Country;
import com.peltevio.utilities.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlacesAll extends BaseActivity {

	private ListView lvPlacesTopics;
	private PlacesTopicsAdapter adapter;
	
	private ImageButton ibRightButton;
	
	private Typeface font;
	
	private Country country;
	
	private List<PlaceTopics> placestopics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_places_all);
		
		placestopics = new ArrayList<PlaceTopics>();

		// Without the Country extra the list stays empty.
		if (getIntent().hasExtra("Country")) 
		{
            country = (Country)getIntent().getSerializableExtra("Country");
            
            // The list items are the com.peltevio.models types, separate from the v2 Country and
            // City read from the intent, hence the fully qualified names.
            PlaceTopics c = new com.peltevio.models.Country ();
            c.setLabel(country.getName());
            c.setId(country.getCountryID());
            placestopics.add(c);
            
            for (City item:country.getCities())
            	if (item.isVisible())
            	{
		            com.peltevio.models.City ci = new com.peltevio.models.City ();
		            ci.setId(item.getCityID());
		            // The city keeps its country's ID, narrowed to int by the cast.
		            ci.setCountryId((int)country.getCountryID());
		            ci.setLabel(item.getName());
		            
		            placestopics.add(ci);
            	}	
		}
		
		init();
	}
	
	@Override
	protected String getActivityTitle() {
		return getString(R.string.browse_tours_places_country);
	}
	
	private void init()
	{
		font = Typeface.createFromAsset(getAssets(),"fonts/ARLRDBD.TTF");
		
		lvPlacesTopics = (ListView)findViewById(R.id.lvPlacesTopics);
		lvPlacesTopics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String TopicID = "0";
				String TopicLabel = "";
				
				String CountryID = "0";
				String CountryLabel = "";
				
				String CityID = "0";
				String CityLabel = "";
				
				//Countries & Cities
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>)adapter.getItem(position);
				
				String CountryDefaultLabel, CityDefaultLabel;
				
				if (map.get("Type").equals("Country"))
				{
					CountryID = map.get("ID");
					CountryLabel = map.get("Label");
					CountryDefaultLabel = map.get("DefaultLabel");
					
					AnalyticsHelper.getInstance().searchByCountry(CountryDefaultLabel);
				}
				else if (map.get("Type").equals("City"))
				{
					CityID = map.get("ID");
					CityLabel = map.get("Label");
					CityDefaultLabel = map.get("DefaultLabel");
					
					CountryLabel = map.get("LastCountryLabel");
					CountryDefaultLabel = map.get("LastCountryDefaultLabel");
					
					// Analytics gets the two default labels joined with a dash, so France and
					// Paris give France-Paris.
					AnalyticsHelper.getInstance().searchByPlaceCity(CountryDefaultLabel + "-" + CityDefaultLabel);
				}

				// For a city row CountryID stays "0" and only CountryLabel is filled from the row.
				Intent intent = new Intent (getApplicationContext(),SearchTour.class);
				intent.putExtra("TopicID", TopicID);
				intent.putExtra("TopicLabel", TopicLabel);
				intent.putExtra("CountryID", CountryID);
				intent.putExtra("CountryLabel", CountryLabel);
				intent.putExtra("CityID", CityID);
				intent.putExtra("CityLabel", CityLabel);
				intent.putExtra("OrderBy", "TopRated");
				startActivity(intent);
			}
		});
		
		adapter = new PlacesTopicsAdapter(PlacesAll.this, font, placestopics, "places", false);
		lvPlacesTopics.setAdapter(adapter);
		
		ibRightButton = (ImageButton)findViewById(R.id.ibRightButton);
		ibRightButton.setImageResource(R.drawable.common_actionbar_white_icon_location);
		ibRightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (getApplicationContext(),SearchTour.class);
				// Only OrderBy is sent, so SearchTour gets no place or topic extras.
				intent.putExtra("OrderBy", "Nearest");
				startActivity(intent);
			}
		});
	}
	
	@Override
	public String getScreenPath()
	{
		return getString(R.string.path_analytics_discover_places_all);
	}
}
