/*
 * A row of clickable ReviewStar views that lets the user pick a rating. setLabels builds one star
 * per label resource id in list order, and clicks change nothing until setRatingActivate(true) is
 * called. The picked rating is kept as a one-based count, and the label text view shows the
 * clicked star's label.
 */
package com.peltevio.ui.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TourReviewRatingView extends LinearLayout implements View.OnClickListener {
	public List<ReviewStar> reviewStars = new ArrayList<ReviewStar>();
	private boolean isRatingActivated;
	/**
	 * Stays 0 until an active click, so 0 means no rating has been picked.
	 */
	private int currentRating;
	private TextView tourReviewLabelTextView;

	public TourReviewRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLabels(TextView tourReviewLabelTextView, List<Integer> tourReviewsLabelResIds) {
		this.tourReviewLabelTextView = tourReviewLabelTextView;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each call appends stars without removing earlier ones, and all stars share the one
		// LayoutParams object.
		for (Integer tourReviewsLabelResId : tourReviewsLabelResIds) {
			ReviewStar reviewStar = new ReviewStar(getContext(), tourReviewsLabelResId);
			reviewStar.setLayoutParams(params);
			reviewStar.setOnClickListener(this);
			reviewStars.add(reviewStar);
			addView(reviewStar);
		}
	}

	public boolean isRatingActivated() {
		return isRatingActivated;
	}


	public void setRatingActivate(boolean isActivated) {
		this.isRatingActivated = isActivated;
	}

	@Override
	public void onClick(View v) {
		if(isRatingActivated){
			ReviewStar reviewStarToBeStarToggled = (ReviewStar) v;
			int starToBeStarTheToggledIndex = reviewStars.indexOf(reviewStarToBeStarToggled);
			currentRating = starToBeStarTheToggledIndex + 1; // currentRating starts at 1, index 0
			
			// Clear all stars first.
			for (ReviewStar reviewStar : reviewStars)
				reviewStar.noStar();
			
			// Star the stars up to the clicked one
			for (int starredIndex = 0; starredIndex <= starToBeStarTheToggledIndex; starredIndex++) {
				// Every star was just cleared, so toggle always stars it here; clicking the third
				// star (index 2) stars indexes 0 to 2 and sets the rating to 3.
				reviewStars.get(starredIndex).toggle();
				tourReviewLabelTextView.setText(reviewStarToBeStarToggled.getLabelResId());
			}
		}

	}
	public int getCurrentRating() {
		return currentRating;
	}
}
