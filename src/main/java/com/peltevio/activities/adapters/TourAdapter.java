/*
 * Feeds a list of tours in which position 0 is a header row, positions 1 to n are one row per
 * tour, and an optional last row is a show-more button. The header layout depends on the
 * HeaderType given to the constructor. Each tour row shows name, place, language and price, plus
 * the rating, distance or publish date chosen by UpperRightCorner. Adding or replacing tours
 * starts an asynchronous store query for tours that have a product identifier but no price
 * details; when the query succeeds, the details are attached and the list is redrawn. Click
 * listeners can be set before or after the header views exist, because each setter also applies
 * the listener to a view that is already found.
 */
package com.peltevio.activities.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.billing.util.IabHelper;
import com.peltevio.billing.util.IabResult;
import com.peltevio.billing.util.Inventory;
import com.peltevio.billing.util.SkuDetails;
import com.peltevio.billing.util.StoreQueue;
import com.peltevio.models.Tour;
import com.peltevio.ui.RatingView;
import com.peltevio.ui.RibbonView;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.utils.DateUtils;
import com.peltevio.utilities.utils.LanguageUtils;
import com.peltevio.utilities.utils.MathUtils;
import com.peltevio.utilities.utils.StringUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "DefaultLocale", "TrulyRandom", "InflateParams" })
public class TourAdapter extends BaseAdapter
{
	//#region ### MEMBERS ###
	
	private LayoutInflater inflater = null;
	// Adopted by reference and appended to by addTours, so it must be a mutable list. The tour at
	// index i is shown at list position i + 1.
	public List<Tour> tours;
	private Context context;
	private Typeface font;
	// Read each time a tour row is drawn, so a call to setUpperRightCorner takes effect on the
	// next redraw.
	private UpperRightCorner upperRightCorner;
	private View.OnClickListener BrowsToursPlacesClicklistener, BrowsToursTopicsClicklistener, showMoreClicklistener, orderByClicklistener;
	// The PlacesAndTopics header, inflated once and returned for every later draw of position 0,
	// so the header fields keep pointing at live views.
	private View vTourHeaderPlacesAndTopics;
	private ImageView ivBrowseToursLocation, ivBrowseToursTopics, ivShowMore, ivThumbnail;
	private RelativeLayout rlLayout;
	// The row fields are repointed by initViewItems at the children of whichever row is being
	// bound, so they are only meaningful during one getView call.
	private TextView tvPlaces, tvTopics, tvPlacesDescription, tvTopicsDescription, tvListTitle, tvTourName, tvCityCountry, tvPrice, tvLang, tvSortDate, tvSortDistance, tvOrderBy;
	private TextView tvResultCurrent, tvResultTotal, tvOf, tvSortBy;
	private RatingView ratingView;
	private RibbonView ribbon;
	private View rlDistance, rlDate;
	private HeaderType headerType;
	// The user's position, used only in Distance mode; it stays 0,0 until setLocation is called.
	private double Lat,Lng;
	
	// Made unique per instance in the constructor and passed to ImageLoader with every thumbnail
	// request from this adapter.
	public String OWNER_ID = "TourAdapterOwnerID";
	
	private boolean withShowMore = false;
	// Kept so that a search header built later can still show the text set earlier.
	private String OrderBy = "";
	
	//#endregion
	
	//#region ### ENUMS ###
	
	public enum HeaderType
	{
		PlacesAndTopics,
		SearchResults,
		Nothing
	}
	
	public enum UpperRightCorner
	{
		RatingStars,
		Distance,
		Date
	}

	//#endregion
	
	//#region ### CONSTRUCTOR ###
	
	public TourAdapter(Context context, List<Tour> tours, Typeface font, HeaderType headerType, UpperRightCorner upperRightCorner)
	{
		this.tours = tours;
		this.context = context;
		this.font = font;
		this.headerType = headerType;
		this.upperRightCorner = upperRightCorner;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SecureRandom random = new SecureRandom();
		// BigInteger(130, random) lies in [0, 2^130), so its base-32 form has at most 26 digits
		// (130 / 5).
		OWNER_ID += new BigInteger(130, random).toString(32);
	}

	//#endregion

	//#region ### INOFICATORS ###
	
	public void setLocation(double Lat, double Lng)
	{
		this.Lat = Lat;
		this.Lng = Lng;
	}

	public void setBrowsToursPlacesClicklistener(View.OnClickListener browsToursPlacesClicklistener)
	{
		// Stored for drawHeaderPlacesAndTopics, which reapplies it after each layout, and set at
		// once if the header is already inflated.
		BrowsToursPlacesClicklistener = browsToursPlacesClicklistener;
		if(ivBrowseToursLocation != null)
			ivBrowseToursLocation.setOnClickListener(BrowsToursPlacesClicklistener);
	}

	public void setBrowsToursTopicsClicklistener(View.OnClickListener browsToursTopicsClicklistener)
	{
		BrowsToursTopicsClicklistener = browsToursTopicsClicklistener;
		if(ivBrowseToursTopics != null)
			ivBrowseToursTopics.setOnClickListener(BrowsToursTopicsClicklistener);
	}

	public void setShowMoreClicklistener(View.OnClickListener showMoreClicklistener) 
	{		
		this.showMoreClicklistener = showMoreClicklistener;
		if(ivShowMore != null)
			ivShowMore.setOnClickListener(this.showMoreClicklistener);
	}

	public void setOrderByClicklistener(View.OnClickListener orderByClicklistener) 
	{		
		this.orderByClicklistener = orderByClicklistener;
		if(tvOrderBy != null)
			tvOrderBy.setOnClickListener(this.orderByClicklistener);
	}
	
	public void setUpperRightCorner(UpperRightCorner upperRightCorner)
	{
		this.upperRightCorner = upperRightCorner;
	}

	public void setOrderBy(String orderBy) 
	{
		OrderBy = orderBy;
		if(tvOrderBy != null)
			tvOrderBy.setText(orderBy);
	}

	// Does not call notifyDataSetChanged itself; the redraw comes from the store query callback,
	// and only if that query succeeds.
	public void addTours(List<Tour> tours)
	{
		for(Tour tour : tours)
			this.tours.add(tour);
		refreshInapp();
	}

	private void refreshInapp()
	{
		// Example: with one free tour (empty id), one tour already priced and one unpriced tour,
		// only the unpriced tour's id is queried.
		ArrayList<String> skus = new ArrayList<String>();
		if(tours != null)
		{
			for(Tour tour:tours)
			{
				if(!StringUtils.isEmpty(tour.getProductIdentifier()) && tour.getSkuDetail() == null)
					skus.add(tour.getProductIdentifier());
			}
			// The query may be sent with an empty id list when every tour is free or already
			// priced.
			StoreQueue.getInstance().querySkuDetailsAsync(skus, new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					// The callback reads the tours field when it runs, so it walks whatever list
					// is current then. On failure or a null inventory, nothing changes and no
					// redraw happens.
					if(tours == null || !result.isSuccess() || inv==null) return;
					for(Tour tour:tours)
					{
						if(!StringUtils.isEmpty(tour.getProductIdentifier()) && tour.getSkuDetail() == null)
						{
							SkuDetails skuDetail = inv.getSkuDetails(tour.getProductIdentifier());
							// Tours missing from the inventory keep a null detail and are asked
							// for again on the next refresh.
							if(skuDetail != null)tour.setSkuDetail(skuDetail);
						}
					}
					notifyDataSetChanged();
				}
			});
		}
	}

	public void setTours(List<Tour> tours)
	{
		this.tours = new ArrayList<Tour>();
		this.tours = tours;
		refreshInapp();
	}

	@Override
	public boolean isEmpty()
	{
		// Counts tours only, not the header and show-more rows that keep getCount at 1 or more.
		return tours == null || tours.size() == 0;
	}

	//#endregion

	//#region ### ADAPTER FUNCTIONS ###
	
	private void getHeaderPlacesAndTopics(View vi)
	{
		// Header children go into fields so that drawHeaderPlacesAndTopics and the listener
		// setters can reach them later.
		tvPlaces = (TextView) vi.findViewById(R.id.tvPlaces);
		tvTopics = (TextView) vi.findViewById(R.id.tvTopics);
		tvPlacesDescription = (TextView) vi.findViewById(R.id.tvPlacesDescription);
		tvTopicsDescription = (TextView) vi.findViewById(R.id.tvTopicsDescription);
		tvListTitle = (TextView) vi.findViewById(R.id.tvListTitle);
		ivBrowseToursLocation = (ImageView) vi.findViewById(R.id.ivBrowseToursLocation);
		ivBrowseToursTopics = (ImageView) vi.findViewById(R.id.ivBrowseToursTopics);
		rlLayout = (RelativeLayout) vi.findViewById(R.id.rlLayout);
		
		tvPlaces.setTypeface(font);
		tvTopics.setTypeface(font);
		tvPlacesDescription.setTypeface(font);
		tvTopicsDescription.setTypeface(font);
		tvListTitle.setTypeface(font);
	}

	private void initViewItems(View vi)
	{
		ribbon = (RibbonView) vi.findViewById(R.id.ribbon);
		tvTourName = (TextView) vi.findViewById(R.id.tvTourName);
		tvCityCountry = (TextView) vi.findViewById(R.id.tvCityCountry);
		tvLang = (TextView) vi.findViewById(R.id.tvLang);
		tvPrice = (TextView) vi.findViewById(R.id.tvPrice);
		ivThumbnail = (ImageView) vi.findViewById(R.id.ivThumbnail);
		rlDistance = (View) vi.findViewById(R.id.rlDistance);
		rlDate = (View) vi.findViewById(R.id.rlDate);
		ratingView = (RatingView) vi.findViewById(R.id.iRatingView);
		tvSortDistance = (TextView) vi.findViewById(R.id.tvSortDistance);
		tvSortDate = (TextView) vi.findViewById(R.id.tvSortDate);

		tvCityCountry.setTypeface(font);
		tvLang.setTypeface(font);
		tvPrice.setTypeface(font);
		tvTourName.setTypeface(font);

    // The sort labels use a bundled Arial font loaded from assets on every bind; the other texts
    // use the font passed to the constructor.
    Typeface arial = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		tvSortDate.setTypeface(arial);
		tvSortDistance.setTypeface(arial);
	}

	private void setDate(Date creationDate)
	{
		tvSortDate.setText(DateUtils.timeAgo(creationDate, context));
	}

	private void setDistance(double distance)
	{
		tvSortDistance.setText(MathUtils.getDistanceString(context, distance));
	}

	private void drawHeaderPlacesAndTopics()
	{
		// Widths are only real after layout, which is why this runs from a global layout listener
		// rather than right after inflation.
		int ParentWidth = rlLayout.getWidth();
		RelativeLayout.LayoutParams rlpLocation = (RelativeLayout.LayoutParams)ivBrowseToursLocation.getLayoutParams();
		RelativeLayout.LayoutParams rlpTopic = (RelativeLayout.LayoutParams)ivBrowseToursTopics.getLayoutParams();
		
		// The spare width is split into thirds for equal gaps. Example: parent 900 and two
		// 150-wide icons give (900 - 150 - 150) / 3 = 200 for each outer margin.
		rlpLocation.leftMargin = (ParentWidth-ivBrowseToursLocation.getWidth()-ivBrowseToursTopics.getWidth())/3;
		rlpTopic.rightMargin = (ParentWidth-ivBrowseToursLocation.getWidth()-ivBrowseToursTopics.getWidth())/3;
		
		if(BrowsToursPlacesClicklistener != null)
			ivBrowseToursLocation.setOnClickListener(BrowsToursPlacesClicklistener);
		if(BrowsToursTopicsClicklistener != null)
			ivBrowseToursTopics.setOnClickListener(BrowsToursTopicsClicklistener);
	}

	/**
	 * @return the withShowMore
	 */
	public boolean isWithShowMore() 
	{
		return withShowMore;
	}

	/**
	 * @param withShowMore the withShowMore to set
	 */
	public void setWithShowMore(boolean withShowMore) 
	{
		this.withShowMore = withShowMore;
	}

	// BaseAdapter
	@Override
	public int getCount()
	{
		// Example: 5 tours with show-more gives 1 + 5 + 1 = 7, so position 0 is the header, 1 to 5
		// are tours and 6 is show-more.
		int count = 1 + tours.size() + (withShowMore ? 1 : 0);
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		return tours.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Matches the three values from getItemViewType, so a recycled convertView always comes
		// from a row of the same kind.
		return 3;
	}
	   
	@Override
	public int getItemViewType(int position)
	{
		// The last position is the show-more row only when withShowMore is set; otherwise it is an
		// ordinary tour row.
		if(position == 0)
			return 0;
		else if(position == getCount() - 1 && withShowMore)
			return 1;
		else
			return 2;
	}
	
	@Override
	public boolean isEnabled(int position)
	{		
		// Only the header is unclickable; tour rows and the show-more row stay enabled.
		return position != 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		
		if(getItemViewType(position) == 0)
		{			
			switch (headerType) 
			{
				case Nothing:
				{
					// A blank view is created on every draw, so nothing is kept for this mode.
					vi = new View(context);
					break;
				}
				
				case PlacesAndTopics:
				{
					if(vTourHeaderPlacesAndTopics == null)
					{
						vi = inflater.inflate(R.layout.layout_tour_header_places_and_topics, null);
						
						getHeaderPlacesAndTopics(vi);
						vTourHeaderPlacesAndTopics = vi;
						
						// The listener stays registered, so the icon margins are recomputed after
						// every layout pass of the header.
						vTourHeaderPlacesAndTopics.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
						{			
							@Override
							public void onGlobalLayout() 
							{
								drawHeaderPlacesAndTopics();
							}
						});
					}
					else
						vi = vTourHeaderPlacesAndTopics;
					
					break;
				}
				
				case SearchResults:
				{				
					if(vTourHeaderPlacesAndTopics == null)
					{
						vi = inflater.inflate(R.layout.layout_tour_header_search_params, null);						
					}
					
					// The search header views are looked up and refreshed on every draw, so the
					// counts follow the current list. Example: 12 tours show "1" and "12"; an
					// empty list shows "0" and "0".
					tvOrderBy = (TextView) vi.findViewById(R.id.tvOrderBy);
					
					tvOrderBy.setTypeface(font);
					if(orderByClicklistener != null)
						tvOrderBy.setOnClickListener(orderByClicklistener);
					
					tvOrderBy.setText(OrderBy); 
					
					tvSortBy = (TextView) vi.findViewById(R.id.tvSortBy);
					tvResultCurrent = (TextView) vi.findViewById(R.id.tvResultCurrent);
					tvResultTotal = (TextView) vi.findViewById(R.id.tvResultTotal);
					tvOf = (TextView) vi.findViewById(R.id.tvOf);
					
					tvSortBy.setTypeface(font);
					tvResultCurrent.setTypeface(font);
					tvResultTotal.setTypeface(font);
					tvOf.setTypeface(font);
					
					tvResultTotal.setText("" + tours.size());
					
					if(tours.size()>0)
						tvResultCurrent.setText("1");
					else
						tvResultCurrent.setText("0");
					
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
		else if(getItemViewType(position) == 1)
		{
			// A recycled show-more view is reused as is; its listener is rebound below.
			if(vi == null)
				vi = inflater.inflate(R.layout.layout_tour_showmore, null);
			
			// INVISIBLE hides the button but keeps its space in the list.
			if(tours.size() < 1)
				vi.setVisibility(View.INVISIBLE);
			else
				vi.setVisibility(View.VISIBLE);
			
			ivShowMore = (ImageView) vi.findViewById(R.id.ivShowMore);
			if(showMoreClicklistener != null)
				ivShowMore.setOnClickListener(showMoreClicklistener);
		}
		else
		{
			// Tour rows are recycled, so every branch below sets each view's visibility and
			// content explicitly instead of relying on defaults.
			if(vi == null)
				vi = inflater.inflate(R.layout.layout_tour, null);
			
			//#region ### SET VALUES INTO LIST ITEM VIEW ###
			
			final Tour tour = tours.get(position - 1);
			
			// Must run before any field is set, because it repoints the row fields at this row's
			// children.
			initViewItems(vi);
			
			String gameType = tour.getGameType(context);
			// The ribbon appears only for a game whose type text is non-empty; otherwise it is
			// GONE and takes no space.
			if(tour.isGame() && gameType != null && !gameType.isEmpty())
			{
				ribbon.setVisibility(View.VISIBLE);
				ribbon.setText(gameType);
			}
			else
			{
				ribbon.setVisibility(View.GONE);
			}
			
			tvTourName.setText(tours.get(position - 1).getName());
			tvCityCountry.setText(tours.get(position - 1).getCity() + ", " + tours.get(position - 1).getCountry());
			
			LanguageUtils languageUtils = new LanguageUtils();
			tvLang.setText(languageUtils.get(tours.get(position - 1).getLanguageID()));
			if(tour.isPaying())
			{
				tvPrice = this.tvPrice;

        // A paid tour's price shows only when in-app billing is available and the store details
        // have arrived; until then the label is invisible but keeps its space.
        if(StoreQueue.getInstance().IsInAppAvailable && tour.getSkuDetail()!=null)
        {
          this.tvPrice.setVisibility(View.VISIBLE);
          this.tvPrice.setText(tour.getSkuDetail().getPrice());
        }
        else
        {
          this.tvPrice.setVisibility(View.INVISIBLE);
        }
			}
			else
			{
				this.tvPrice.setVisibility(View.VISIBLE);
				this.tvPrice.setText(R.string.tour_free);
			}

			// Each case sets all three corner views, so a recycled row never keeps the widget from
			// another mode.
			switch (upperRightCorner) 
			{
				case Date:
				{			
					ratingView.setVisibility(View.INVISIBLE);
					rlDistance.setVisibility(View.INVISIBLE);
					rlDate.setVisibility(View.VISIBLE);
					
					setDate(tours.get(position - 1).getPublishDate());
					
					break;
				}
				
				case Distance:
				{
					ratingView.setVisibility(View.INVISIBLE);
					rlDistance.setVisibility(View.VISIBLE);
					rlDate.setVisibility(View.INVISIBLE);
					 
					// The tour's and the user's coordinates are narrowed to float before the
					// distance is computed.
					setDistance(MathUtils.distance((float)tour.getLatitude(), (float)tour.getLongitude(), (float)Lat, (float)Lng));
					
					break;
				}
				
				case RatingStars:
				{
					ratingView.setVisibility(View.VISIBLE);
					rlDistance.setVisibility(View.INVISIBLE);
					rlDate.setVisibility(View.INVISIBLE);
					
					ratingView.setRating(tours.get(position - 1).getAverageRating());
					
					break;
				}

				default:
					break;
			}

			if(tour.isContainsAudio())
			{
				tvLang.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.common_icons_audio_orange_small,0);
			}
			else
			{
				// Clears the audio icon that a recycled row may still show.
				tvLang.setCompoundDrawables(null,null,null,null);
			}
			// Tags the request with this adapter's OWNER_ID.
			ImageLoader.getInstance().displayImagePeltevio(tours.get(position - 1).getThumbnail(), ivThumbnail, new ImageLoader.ImageLoaderOption().ownerId(OWNER_ID));
			//#endregion ### SET VALUES INTO LIST ITEM VIEW ###
		}		
		return vi;
	}
	
	public void prepareDestroy(){
		// Only logs the owner id; nothing is released here.
		Log.d("TourAdapter", "prepareDestroy() :: clean cache by owner id: " + OWNER_ID);
	}

	//#endregion
}
