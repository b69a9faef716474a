/*
 * Drawer header that shows the current tour's title, author, game type and cover, and passes the
 * tour to its share and review buttons. The layout is inflated once in the constructor. setTour
 * fills the views and can be called again to show another tour.
 */
package com.peltevio.ui.menu;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.api.Peltevio;
import com.peltevio.models.Tour;
import com.peltevio.ui.menu.base.MenuItemView;
import com.peltevio.ui.menu.base.TourDependentView;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.downloadutils.DownloadManager;

import java.io.File;

/**
 * 
 * Menu heading - it holds information about currently shown tour, cover / name / author
 * 
 */
public class MenuHeader implements MenuItemView, TourDependentView {
	private Context mContext;
	private final View inflatedLayout;
	
	private final TextView tourTitleTextView;
	private final TextView tourAuthorTextView;
	private final ImageView tourCoverImageView;
	private final TextView tourGameTypeTextView;
	private final ShareMenuHeaderButton shareMenuHeaderButton;
	private final ReviewMenuHeaderButton reviewButton;
	
	
	/**
	 * Constructor
	 * @param context - Context
	 */
	public MenuHeader(Context context) {
		mContext = context;
		
		inflatedLayout = LayoutInflater.from(context).inflate(R.layout.g_menu_header, null);
		
		tourTitleTextView = (TextView) inflatedLayout.findViewById(R.id.g_id_tv_tour_title);
		tourAuthorTextView = (TextView) inflatedLayout.findViewById(R.id.g_id_tv_tour_author);
		tourCoverImageView = (ImageView) inflatedLayout.findViewById(R.id.g_id_iv_tour_cover);
		tourGameTypeTextView = (TextView) inflatedLayout.findViewById(R.id.g_id_tv_tour_game_type);
		// The layout must declare these ids with these custom button classes, or the casts throw.
		shareMenuHeaderButton = (ShareMenuHeaderButton) inflatedLayout.findViewById(R.id.btnShare);
		reviewButton = (ReviewMenuHeaderButton) inflatedLayout.findViewById(R.id.btnHeaderReview);
		
	}
	
	@Override
	public View asView() {
		return inflatedLayout;
	}

	@Override
	public void setTour(Tour tour) {
		tourTitleTextView.setText(tour.getName());
		tourAuthorTextView.setText(tour.getAuthorDisplayName());
		
		// The game type label is shown only for game tours; otherwise it is GONE.
		if(tour.isGame()){
			tourGameTypeTextView.setText(tour.getGameType(mContext));
			tourGameTypeTextView.setVisibility(View.VISIBLE);
		}else
			tourGameTypeTextView.setVisibility(View.GONE);
		
		//gives our tour to the buttons so they can access it properly when they are clicked  
		reviewButton.setTour(tour);
		shareMenuHeaderButton.setTour(tour);
		
		// The cover is first looked up as a local PNG named after the encrypted tour id under the
		// app path; if that file is missing, ImageLoader displays it using the tour menu owner id.
		String path = DownloadManager.APP_PATH + "/tour_cover_"+tour.getEncryptTourID()+".png";
    	File file = new File(path);
    	
    	if(file.exists())
    		tourCoverImageView.setImageURI(Uri.fromFile(file));
    	else
    		ImageLoader.getInstance().displayCover(tour.getEncryptTourID(), tourCoverImageView, Peltevio.TOUR_MENU_OWNER_ID);
    			
	}
	
	
}
