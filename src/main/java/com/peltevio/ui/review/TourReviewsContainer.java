/*
 * A vertical list of review rows built in code, with a dotted separator before each review and one
 * more after the last.
 */
package com.peltevio.ui.review;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.peltevio.models.Review;
import com.peltevio.utilities.utils.JavaUtils;

import java.util.List;

public class TourReviewsContainer extends LinearLayout {
	public TourReviewsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Children are appended, not replaced: two reviews give separator, review, separator, review,
	 * separator, which is five views, while an empty list adds none.
	 */
	public void showReviews(List<Review> reviews) {
		for (Review review : reviews) {
			addSeparator();
			addReview(review);
		}
		if (JavaUtils.isNotEmpty(reviews))
			addSeparator();
	}

	private void addReview(Review review) {
		addView(new ReviewListItemView(getContext(), review));
	}

	private void addSeparator() {
		addView(new DottedSeparator(getContext()));
	}
}
