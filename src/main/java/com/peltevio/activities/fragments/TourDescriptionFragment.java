/*
 * Shows the current tour's summary page: its name, author, cover image, stop count, distance,
 * duration and presentation text, under an action bar that returns to the player. onCreate reads
 * the tour from TourRepository, and onViewCreated looks up every view and fills it from that tour,
 * so onCreate has to run first. The cover is loaded from a local file named after the encrypted
 * tour id when that file exists, and otherwise from the server through ImageLoader. Back returns
 * the player to its current stop.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.api.Peltevio;
import com.peltevio.models.Tour;
import com.peltevio.ui.actionbar.ActionBarViewHolder;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.MathUtils;
import com.peltevio.utilities.utils.TourRepository;

import java.io.File;

@SuppressLint("ValidFragment")
public class TourDescriptionFragment extends TourAwareMenuFragment
			implements OnBackPressedListener{

	private ActionBarViewHolder actionBarViewHolder;
	private TextView tvTourName;
    private ImageView ivTourCover;
    private TextView tvTourAuthor;
    private TextView tvNumberOfStops;
    private TextView tvTourDuration;
    private TextView tvTourDistance;
    private TextView tvTourDistanceLabel;
    private TextView tvTourDescription;
    
    private Tour tour;
    
    
    /**
     * Takes no arguments, because all the page's content comes from the repository's current tour.
     */
    public static final TourDescriptionFragment newInstance() {
        TourDescriptionFragment f = new TourDescriptionFragment();
        return f;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tour = TourRepository.getInstance().getCurrentTour(); 
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_tourpages_tour_description, container, false);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.actionBarViewHolder = (ActionBarViewHolder) view
				.findViewById(R.id.actionBarViewHolder);
		this.tvTourName = (TextView) view.findViewById(R.id.tvTourName);
		this.tvTourAuthor = (TextView) view.findViewById(R.id.tvTourAuthor);
	    this.ivTourCover = (ImageView) view.findViewById(R.id.ivTourCover);
	    this.tvNumberOfStops = (TextView) view.findViewById(R.id.tvNumberOfStops);
	    this.tvTourDuration = (TextView) view.findViewById(R.id.tvTourDuration);
	    this.tvTourDistance = (TextView) view.findViewById(R.id.tvTourDistance);
	    this.tvTourDistanceLabel = (TextView) view.findViewById(R.id.tvTourDistanceLabel);
	    this.tvTourDescription = (TextView) view.findViewById(R.id.tvTourDescription);
	    
	    this.tvTourName.setTypeface(this.getRoundedTypeFace());
	    this.tvTourName.setText(this.tour.getName());
	    this.tvTourAuthor.setText(String.format(this.getString(R.string.by_author), 
	    		this.tour.getAuthorDisplayName()));

	    // The local cover path is APP_PATH, then "/tour_cover_", then the encrypted tour id, then
	    // ".png".
	    String path = DownloadManager.APP_PATH + "/tour_cover_"
				+ this.tour.getEncryptTourID() + ".png";
		File file = new File(path);
		if (file.exists()) {
			this.ivTourCover.setImageURI(Uri.fromFile(file));
		} else {
			//Fetching Cover from server.
			ImageLoader.getInstance().displayCover(this.tour.getEncryptTourID(), this.ivTourCover, Peltevio.TOUR_MENU_OWNER_ID);
		}
		
	    // Appending "" turns the count into text; handing an int straight to setText would make it
	    // look up a string resource by that id.
	    this.tvNumberOfStops.setText(this.tour.getNumberOfStops() + "");
	    
	    String distance = MathUtils.getDistanceString(this.getActivity(),
				this.tour.getDistance());
	    
	    // The formatted distance is split on spaces into a number and a unit label, so a value
	    // such as "2.5 km" gives "2.5" and "km". The string needs at least one space, or reading
	    // index 1 throws.
	    this.tvTourDistance.setText(distance.split(" ")[0]);
	    this.tvTourDistanceLabel.setText(distance.split(" ")[1]);
	    
	    // getDuationM pads the minutes to two digits, so 1 and 5 shows "1:05".
	    this.tvTourDuration.setText(this.tour.getDuationH() + ":" + this.tour.getDuationM());
	    
	    // Turns each two-character backslash-n sequence in the presentation text into a real line
	    // break.
	    this.tvTourDescription.setText(this.tour.getPresentation().replace("\\n", "\n"));
	    
	    this.actionBarViewHolder.configure(
				this.tour, 
				this.getWithMenuDrawerActivity(), 
				ActionBarViewHolder.ActionBarTypeEnum.ReturnToActionBar,
				ActionBarViewHolder.GameActionBarTypeEnum.CloseActionBar);
	}
	
	@Override
	public MenuButton specifyMenuItemToHighlight(
			MenuItemsRepository menuItemsRepository) {
		return menuItemsRepository.TOUR_DESCRIPTION; 
	}

	@Override
	public String specifyActivityTitle() {
		return this.getActivity().getString(R.string.menu_tour_description);
	}
	
	private void returnToCurrentStop(){
		// Also used by onBackPressed, so Back from this page goes to the player's current stop.
		this.goToStop(this.getCurrentStopIndex());
	}

	@Override
	public void onBackPressed() {
		returnToCurrentStop();
		
	}

	@Override
	public String getScreenPath() {
		return this.getString(R.string.path_analytics_player_description);
	}
}
