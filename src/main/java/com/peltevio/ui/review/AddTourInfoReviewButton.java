/*
 * A button that shows itself only for a tour that is stored locally and fully downloaded. Callers
 * pass the database tour, which may be null, to configure, and configureVisibility turns that into
 * VISIBLE or GONE.
 */
package com.peltevio.ui.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.peltevio.models.Tour;
import com.peltevio.utilities.downloadutils.DownloadManager;

public class AddTourInfoReviewButton extends Button implements View.OnClickListener {
	public AddTourInfoReviewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(getContext(), "Add review not yet implemented", Toast.LENGTH_SHORT).show();
	}

	public void configure(Tour tourFromDataBase) {
		configureVisibility(tourFromDataBase);
	}

	/**
	 * The null check runs first and && short-circuits, so isDownloaded never sees a null tour, and
	 * a null tour hides the button.
	 */
	private void configureVisibility(Tour tourFromDataBase) {
		setVisibility(existsInDatabase(tourFromDataBase) && isDownloaded(tourFromDataBase) 
				? View.VISIBLE 
				: View.GONE);
	}

	private boolean isDownloaded(Tour tourFromDataBase) {
		// Only DOWNLOAD_COMPLETED counts as downloaded here.
		return tourFromDataBase.getDownloadStatus() == DownloadManager.DOWNLOAD_COMPLETED;
	}

	private boolean existsInDatabase(Tour tourFromDataBase) {
		return tourFromDataBase != null;
	}
}
