/*
 * Shows the player's tour photos in a swipeable pager and lets the shown photo be shared or
 * deleted. reloadPhoto collects the taken-photo references of TakePhoto challenges on the current
 * tour's stops, unless the intent asks for game photos only, then appends the tour's game photos
 * newest first; initAdapter feeds that list to the pager adapter. onPageSelected keeps
 * currentlyShownImage and selectedURL in step with the pager, and both the share and delete
 * handlers act on selectedURL. Deleting rebuilds the whole list and moves to the previous page.
 */
package com.peltevio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltevio.R;
import com.peltevio.activities.adapters.game.PhotoInventaryPagerAdapter;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.models.TourGamePhoto;
import com.peltevio.ui.HackyViewPager;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.sharing.Sharing;
import com.peltevio.utilities.utils.TourRepository;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreview extends Activity implements ViewPager.OnPageChangeListener{
	
	/**
	 * Intent extra keys: URL picks the photo to open on, TourName goes to sharing, and
	 * ONLY_GAME_PHOTO skips the challenge photos.
	 */
	public final static String URL_TAG="URL";
	public final static String TOUR_NAME_TAG="TourName";
	public final static String ONLY_GAME_PHOTO_TAG="ONLY_GAME_PHOTO";
	
	private HackyViewPager previewImageView;
	private ImageView ivDeletePreview;
	private ImageButton ibShare;
	
	private PhotoInventaryPagerAdapter adapter;
	
	private String url="";
	private String selectedURL;
	private String tourName="";
	
	private int currentlyShownImage = -1;
	
	private List<String> photos;
	
	private boolean onlyGamePhoto = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.game_activity_photo_preview);

		if (getIntent().hasExtra(URL_TAG)) 
			url = getIntent().getExtras().getString(URL_TAG);
		if (getIntent().hasExtra(TOUR_NAME_TAG)) 
			tourName = getIntent().getExtras().getString(TOUR_NAME_TAG);
		if(getIntent().hasExtra(ONLY_GAME_PHOTO_TAG))
			onlyGamePhoto = getIntent().getExtras().getBoolean(ONLY_GAME_PHOTO_TAG);
		else
			onlyGamePhoto = false;
		
 		previewImageView = (HackyViewPager)this.findViewById(R.id.previewImageView);

 		ivDeletePreview = (ImageView)this.findViewById(R.id.ivDeletePreview);
 		ibShare = (ImageButton)this.findViewById(R.id.ibShare);
 		
 		ibShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ibShareOnClick(v);
			}
		});
 		
 		ivDeletePreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivDeletePreviewOnClick(v);
			}
		});
 		
 		previewImageView.setOffscreenPageLimit(1);
 		
 		initAdapter();
 		previewImageView.setAdapter(adapter);
 		previewImageView.setOnPageChangeListener(this);
 		

 		// Opens on the page whose reference matches url; when the adapter returns a negative index
 		// for it, page 0 is shown.
 		currentlyShownImage = 0;
 		if (url != null) {
 			int index = adapter.getPositionByImageRef(url);			
 			if (index >= 0)
 				currentlyShownImage = index;
 		}
 		
 		previewImageView.setCurrentItem(currentlyShownImage, false);
 		// Called directly so selectedURL and the button states are set for the opening page before
 		// any tap.
 		onPageSelected(currentlyShownImage);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_player_game_photo_preview));
	}
	
	private void reloadPhoto()
	{
		// Rebuilt from scratch on each call, so the list reflects the repository at the time of
		// the call.
		photos = new ArrayList<String> ();
		
		//Build the photos list from the stop challenges unless only game photos are requested
        if(onlyGamePhoto == false)
    		for (Stop stop : TourRepository.getInstance().getCurrentTour().getStops()) {		
    			for (Challenge itemChallenge : stop.getChallenges()) {		
    				if (itemChallenge.getChallengeType() == Challenge.ChallengeTypeEnum.TakePhoto.getValue()) {
    					//Make sure challenge has a reference (skip cases when the reference was not downloaded)
    					String chalengeImageRef = itemChallenge.getProgressTakenPhotoReference();
    					if (chalengeImageRef != null && !chalengeImageRef.trim().isEmpty())
    						photos.add(itemChallenge.getProgressTakenPhotoReference());		
    				}
    			}
    		}

		List<TourGamePhoto> takenGamePhotos = TourRepository.getInstance().getCurrentTour().getTourGamePhotos();
		//Display taken photos in LIFO order (most recent photo first)
		for(int i=takenGamePhotos.size()-1;i>=0;i--)
		{
			photos.add(takenGamePhotos.get(i).getReference());
		}
	}
	
	private void initAdapter()
	{
		reloadPhoto();
		adapter = new PhotoInventaryPagerAdapter(null);
		adapter.setImageReferences(photos);
	}
	
	public void ibShareOnClick(View view) {
		Sharing sharing = new Sharing(this);
		sharing.sharePhoto(selectedURL, tourName);
	}
		
	public void ivClosePreviewOnClick(View view) {
		finish();
	}
	
	public void ivDeletePreviewOnClick(View view){
		// When no game photo record matches selectedURL, nothing is deleted and an error toast
		// shows.
		TourGamePhoto photoToDelete = DatabaseManager.getInstance().getTourGamePhotoByReference(selectedURL);
		if(photoToDelete!=null)
		{
			DatabaseManager.getInstance().deleteTourGamePhoto(photoToDelete);
			// photos still holds the list from before the delete, so fewer than two entries means
			// the deleted photo was the last one and the screen closes.
			if(photos.size() < 2)
			{
				finish();
			}
			else
			{
				// Steps back one page, or stays at 0 from the first page; for example deleting
				// index 3 of 5 photos shows index 2 of the remaining 4, the photo that preceded
				// it.
				int nextImageIndex = 0;
				if(currentlyShownImage > 0)
					nextImageIndex = currentlyShownImage - 1;
				
				// The list is rebuilt and set on the adapter before notifyDataSetChanged, then the
				// new page is selected and onPageSelected refreshes selectedURL and the buttons.
				reloadPhoto();
		 		adapter.setImageReferences(photos);
		 		adapter.notifyDataSetChanged();
		 		previewImageView.setCurrentItem(nextImageIndex, false);
		 		onPageSelected(nextImageIndex);
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.photo_preview_delete_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) { 
		//NOTE: not using this
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		//NOTE: not using this
	}

	@Override
	public void onPageSelected(int index) {
        // The delete and share handlers read currentlyShownImage and selectedURL, so both follow
        // every page change.
        currentlyShownImage = index;
        adapter.clearPreviousZoom(); //Clear the previous photo zoom ratio
        selectedURL = adapter.getItemAt(index);
        
        //The preview may be brought up even when there are no player photos to show
        //Therefore, check this and disable these items if the page selected is not a photo reference
        if(selectedURL != null && !selectedURL.trim().isEmpty())
        {
        	ibShare.setEnabled(true);
        }
        else //Disable component if reference is not valid
        {
        	ivDeletePreview.setEnabled(false);
        	ibShare.setEnabled(false);
        }
	}
}
