/*
 * Tour search screen that hosts a list tab and a map tab and holds the parameters of the current
 * query. onCreate reads those parameters from the launching intent's extras, falling back to
 * defaults, and resolves the sort order. For nearby searches it also picks a radius and the last
 * known location, then builds the title bar from these values. Public fields carry the parameters
 * and the result list, and the language dialog changes Lang and asks the list tab to refresh.
 */
package com.peltevio.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.adapters.TourAdapter;
import com.peltevio.activities.basegroup.BaseActivityGroup;
import com.peltevio.models.Tour;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.LanguageUtils;
import com.peltevio.utilities.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class SearchTour extends TabActivity {
    private SearchTourList listTab;
    public Typeface font;
    public BaseActivityGroup parentGroup;
    public TextView tvLanguage, tvTitleBarText, tvTitleBarText2;
    /**
     * lang is the checked index in the language dialog and Lang the code it maps to, where "0"
     * means any language; sortBy is 0, 1 or 2 for TopRated, Nearest and Latest.
     */
    public int lang = 0, sortBy = 0;
    public TourAdapter.UpperRightCorner urc = TourAdapter.UpperRightCorner.RatingStars;
    /**
     * The string "0" marks an unset filter; the title bar treats a Keywords or AuthorID that is
     * empty or "0" as absent.
     */
    public String Lang = "0", AuthorID = "0";
    private String TopicID = "0", TopicLabel = "", CountryID = "0", CountryLabel = "",
            CityID = "0", CityLabel = "";
    public String Keywords = "0", OrderBy = "0", OrderByDescription = "desc", GameType = "", Mode= "default";
    public double Lat = 0.0d, Lng = 0.0d;
	public int Distance = 0, PageSize = 10, PageIndex = 0;
	public String ApplicationID;

    public List<Tour> tours;

    private ImageButton ibUp;
    private long internalTourID;

    public long getInternalTourID() {
        return internalTourID;
    }

    public void setInternalTourID(long internalTourID) {
        this.internalTourID = internalTourID;
    }

    public TabHost tabHost;
    public ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes this activity runs inside a BaseActivityGroup; any other parent throws
        // ClassCastException.
        parentGroup = (BaseActivityGroup)getParent();

        setContentView(R.layout.activity_search_tour);

        font = Typeface.createFromAsset(getAssets(),"fonts/ARLRDBD.TTF");

        // Parameters are read before the title bar is built because initTitleBar picks its text
        // from them, and the font is loaded first because both steps use it.
        initSearchParameters();

        initTitleBar();

        tabHost = getTabHost();

        addTab(SearchTourList.class, "list", R.string.search_tour_list_tab, R.drawable.list_tab_icon_selector);
        addTab(SearchTourMap.class, "map", R.string.search_tour_map_tab, R.drawable.map_tab_icon_selector);

        tabHost.setCurrentTab(0);

        // Looked up only after the tabs are added and the first tab is selected, since the local
        // activity manager returns only activities it has already started.
        listTab = (SearchTourList)getLocalActivityManager().getActivity("list");
        tours = new ArrayList<Tour>();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_discover_search));
    }

    private void addTab(Class<?> t, String TabId, int tabText, int drawableId){
    	// Create the intent for the tab
    	Intent intent = new Intent().setClass(this, t);
		// Create the tab and add it to the TabHost
		TabHost.TabSpec spec = tabHost.newTabSpec(TabId).setIndicator(createTabView(tabText, drawableId)).setContent(intent);
		tabHost.addTab(spec);
    }

    private View createTabView(int tabText, int drawableId) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab_search_tour, null, false);
		view.setBackgroundResource(R.drawable.tab_background_selector);

		TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
		tv.setText(tabText);
		tv.setTypeface(font);

		ImageView iv = (ImageView) view.findViewById(R.id.tabTitleImage);
		iv.setImageResource(drawableId);

		return view;
	}

    private void initSearchParameters(){
    	ApplicationID=getResources().getString(R.string.AppID);
    	internalTourID = this.getLong("InternalTourID", 0);
    	AuthorID = this.getString("AuthorID", "");
    	Lang = this.getString("Lang", "0");
    	TopicID = this.getString("TopicID", "0");
    	TopicLabel = this.getString("TopicLabel", "");
    	CountryID = this.getString("CountryID", "0");
    	CountryLabel = this.getString("CountryLabel", "");
    	CityID = this.getString("CityID", "0");
    	CityLabel = this.getString("CityLabel", "");
    	Keywords = this.getString("Keywords", "0");
        OrderBy = this.getString("OrderBy", "TopRated");
        Mode = this.getString("Mode", "default");
        GameType = this.getString("GameType", "");

    	if (Mode.equals("arroundme") || OrderBy.equals("Nearest")) {
            // In arroundme mode the radius is the stored around-me limit, or 60000 when the stored
            // value is 0; a Nearest sort in any other mode gets 0. The TopRated and Latest
            // branches below reset Distance to 0, so arroundme with the default TopRated order
            // ends with Distance 0.
            Distance = Mode.equals("arroundme") ? (com.peltevio.models.Preferences.getInt("around_me_limit") == 0) ? 60000 : com.peltevio.models.Preferences.getInt("around_me_limit") : 0;
            getLocation();
		}
    	// Logged after getLocation so the analytics call receives the coordinates just read; if no
    	// provider had a fix, Lat and Lng are still 0.0.
    	if (Mode.equals("arroundme"))
    		AnalyticsHelper.getInstance().searchArroundMe(Lat, Lng);
    	// An OrderBy matching none of the three names keeps the field defaults: sortBy 0, rating
    	// stars and descending order.
    	if (OrderBy.equals("TopRated"))
    	{
    		this.sortBy = 0;
    		this.urc = TourAdapter.UpperRightCorner.RatingStars;
    		Distance = 0;
    		OrderByDescription = "desc";
    	}
    	else if (OrderBy.equals("Nearest"))
    	{
    		this.sortBy = 1;
    		OrderByDescription = "asc";
    		this.urc = TourAdapter.UpperRightCorner.Distance;
    	}
    	else if (OrderBy.equals("Latest"))
    	{
    		this.sortBy = 2;
    		this.urc = TourAdapter.UpperRightCorner.Date;
    		Distance = 0;
    		OrderByDescription = "desc";
    	}
    }

    /**
     * Overloads Context.getString(int), which is used elsewhere in this class; a missing key or
     * any exception, such as getExtras returning null, yields defaultValue.
     */
    private String getString(String key, String defaultValue)
    {
    	String res = defaultValue;
    	try
    	{
    		res = getIntent().getExtras().getString(key);
    		if (res==null){
    			res = defaultValue;
    		}
    	}
    	catch (Exception ex){}
    	return res;
    }
	
    /**
     * Bundle.getLong gives 0 rather than defaultValue for a missing key, so defaultValue applies
     * only when reading the extras throws.
     */
    private Long getLong(String key, long defaultValue)
    {
    	Long res = defaultValue;
    	try
    	{
    		res = getIntent().getExtras().getLong(key);
    	}
    	catch (Exception ex){}
    	return res;
    }

    /**
     * Uses only cached last known fixes, preferring gps, then passive, then network; if all three
     * are null, Lat and Lng keep their previous values.
     */
    public void getLocation(){    	
    	LocationManager locMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location locpassive = locMgr.getLastKnownLocation("passive");
        Location locgps = locMgr.getLastKnownLocation("gps");
        Location locnetwork = locMgr.getLastKnownLocation("network");
        
        if(locgps!=null) {
			Lat = locgps.getLatitude();
			Lng = locgps.getLongitude();
		}
		else if (locpassive != null)
		{
			Lat = locpassive.getLatitude();
			Lng = locpassive.getLongitude();
		}
		else if (locnetwork!=null)
		{
			Lat = locnetwork.getLatitude();
			Lng = locnetwork.getLongitude();
        }
		
		if (Lat == 0 && Lng == 0) {
		}
    }
    
	public void showTourInfo(long tourId) {
		Intent intent = new Intent(getApplicationContext(), TourInfo.class);
		intent.putExtra("internalTourID", tourId);
		parentGroup.startActivity(intent);
	}

	private void initTitleBar() {
		tvLanguage = (TextView)findViewById(R.id.tvLanguage);
		tvTitleBarText = (TextView)findViewById(R.id.tvTitleBarText);
		tvTitleBarText2 = (TextView)findViewById(R.id.tvTitleBarText2);

		tvTitleBarText.setTypeface(font);
		tvTitleBarText2.setTypeface(font);

        // Title precedence: the translations heading when internalTourID is set, then a keyword
        // search, then an author's tours, otherwise a title composed from the labels below.
        if (internalTourID != 0)
            tvTitleBarText.setText(R.string.title_translations);
        else if (!StringUtils.isEmpty(Keywords) && !Keywords.equals("0"))
            tvTitleBarText.setText(String.format(getResources().getString(R.string.title_search_keyword), Keywords));
        else if (!StringUtils.isEmpty(AuthorID) && !AuthorID.equals("0"))
            tvTitleBarText.setText(R.string.MoreFromAuthorButton);
        else
        {
            // Each later check overrides the earlier ones: a city is prefixed to the country
            // (labels "A" and "B" give "B, A"), a topic replaces both, a Nearest sort replaces
            // that, and a game type wins over all, with "1" meaning all game tours.
            String title1 = "";
            if (!CountryLabel.equals(""))
                title1 = CountryLabel;
            if (!CityLabel.equals(""))
                title1 = CityLabel + ", " + title1;
            if (!TopicLabel.equals(""))
                title1 = TopicLabel;
            if (OrderBy.equals("Nearest"))
                title1 = getString(R.string.titla_around_me);
            if (!StringUtils.isEmpty(GameType))
            {
                if (GameType.equals("1"))
                    title1 = getString(R.string.title_all_game_tours);
                else
                    title1 = StringUtils.getGameType(this, GameType);
            }
            tvTitleBarText.setText(title1);
        }
		tvLanguage.setTypeface(font);
		// A Lang of "0" shows the any-language icon with no text; any other code is shown
		// upper-cased.
		if (Lang.equals("0")){
			tvLanguage.setBackgroundResource(R.drawable.model_tourresults_icon_language_any);
			tvLanguage.setText("");
		}else{
			tvLanguage.setBackgroundResource(R.drawable.model_tourresults_icon_language);
			tvLanguage.setText(Lang.toUpperCase());
		}
		tvLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLanguageSelectionDialog();
			}
		});

		// UP button
		ibUp = (ImageButton) findViewById(R.id.ibUp);
		// The handler is attached only when the layout contains ibUp; a press goes back in
		// whichever tab activity is current.
		if (ibUp != null) {
			ibUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Go back to the previous view
					getLocalActivityManager().getCurrentActivity().onBackPressed();
				}
			});
		}
	}

    private void showLanguageSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        final LanguageUtils l = new LanguageUtils();
        builder.setTitle("")
                .setSingleChoiceItems(l.getLanguageDisplayName(), lang, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { 
                        // Choosing the current language only closes the dialog; a different one
                        // updates lang, Lang, the badge and the subtitle, then shows a progress
                        // dialog and refreshes the list tab.
                        if (lang != which) {
                            lang = which;
                            Lang = l.getLanguage(lang);
                            if (Lang.equals("0")){
                                tvLanguage.setBackgroundResource(R.drawable.model_tourresults_icon_language_any);
                                tvLanguage.setText("");
                                tvTitleBarText2.setText(R.string.title_language_filter_all);
                            }else {
                                tvLanguage.setBackgroundResource(R.drawable.model_tourresults_icon_language);
                                tvLanguage.setText(Lang.toUpperCase());
                                tvTitleBarText2.setText(String.format(getString(R.string.title_language_filter), l.getLanguageDisplayName(which)));
                            }
                            // Qualified with SearchTour.this because the callback's dialog
                            // parameter shadows the field; storing it in the field keeps it
                            // reachable after this callback returns.
                            SearchTour.this.dialog = ProgressDialog.show(parentGroup, "", 
                    			       getString(R.string.popup_loading_please_wait), true);
                            listTab.refreshContent();
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
		alert.show();
    }

    public String getTopicID()
    {
        return TopicID;
    }
    public void setTopicID(String topicID)
    {
        TopicID = topicID;
    }
    public String getCountryID()
    {
        return CountryID;
    }
    public void setCountryID(String countryID)
    {
        CountryID = countryID;
    }
    public String getCityID()
    {
        return CityID;
    }
    public void setCityID(String cityID)
    {
        CityID = cityID;
    }
    /**
     * Appends rather than replaces, so results from successive calls accumulate in tours.
     */
    public void addTours(List<Tour> tours){
        this.tours.addAll(tours);
    }
}
