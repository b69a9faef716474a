/*
 * A text view that acts as the delete control for one review. configure stores the review and
 * listener and shows the control only to an authenticated user on a deletable review, and a tap
 * hands that review to the listener.
 */
package com.peltevio.ui.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.peltevio.models.Review;
import com.peltevio.models.User;

public class ReviewDeleteButton extends TextView implements View.OnClickListener {
	private Review review;
	/**
	 * Starts as the no-op NULL listener, so a tap before configure does nothing instead of
	 * failing.
	 */
	private ReviewDeleteListener reviewDeleteListener = ReviewDeleteListener.NULL;

	public ReviewDeleteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void configure(Review review, ReviewDeleteListener reviewDeleteListener) {
		this.review = review;
		this.reviewDeleteListener = reviewDeleteListener;
		setVisibility(User.isAuthentified() && review.isDeletable()
				? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onClick(View v) {
		reviewDeleteListener.onReviewDeleteRequested(review);
	}

	public static interface ReviewDeleteListener {
		public void onReviewDeleteRequested(Review review);
		
		public static final ReviewDeleteListener NULL = new ReviewDeleteListener() {
			
			@Override
			public void onReviewDeleteRequested(Review review) {
				
			}
		};
	}
}
