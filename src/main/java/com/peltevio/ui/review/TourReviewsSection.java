/*
 * A layout section that requests a tour's reviews through the Reviews API, using itself as both
 * result and exception listener. It then hides itself when no reviews come back, or passes them to
 * the inflated TourReviewsContainer. Loading starts with configureAndLoadReviews, and the
 * container is found in onFinishInflate, so results must arrive after inflation.
 */
package com.peltevio.ui.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.peltevio.R;
import com.peltevio.api.eventlisteners.IAsyncReviewsListener;
import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.Reviews;
import com.peltevio.models.Review;
import com.peltevio.models.Tour;
import com.peltevio.utilities.utils.JavaUtils;

import java.util.List;

public class TourReviewsSection extends LinearLayout implements IAsyncReviewsListener, IAsyncExceptionListener {
	private TourReviewsContainer reviewsContainer;
	private AddTourInfoReviewButton addTourInfoReviewButton;

	public TourReviewsSection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		reviewsContainer = (TourReviewsContainer) findViewById(R.id.llTourReviewsContainer);
	}

	public void OnResultReady(List<Review> result) {
		configureVisibility(result);
		reviewsContainer.showReviews(result);
	}

	public void configureAndLoadReviews(Long internalTourID, Tour tourFromDataBase) { 
		// Only the internal tour id is sent, and the request reports back through OnResultReady or
		// ExceptionCaught on this object.
		new Reviews(this,this).get(internalTourID);
	}

	private void configureVisibility(List<Review> result) {
		setVisibility(JavaUtils.isNotEmpty(result) 
				? View.VISIBLE
				: View.GONE);
	}
	@Override
	public void ExceptionCaught(APIException exception) {}
}
