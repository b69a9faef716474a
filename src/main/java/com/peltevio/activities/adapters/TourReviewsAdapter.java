/*
 * Lists tour reviews through the DefaultAdapter base using the tour review row layout. Each row is
 * a TourReviewListItemView filled with its review and the shared delete listener.
 */
package com.peltevio.activities.adapters;

import android.content.Context;
import android.view.View;

import com.peltevio.R;
import com.peltevio.activities.adapters.generic.DefaultAdapter;
import com.peltevio.models.Review;
import com.peltevio.ui.review.ReviewDeleteButton;
import com.peltevio.ui.review.TourReviewListItemView;

import java.util.List;

public class TourReviewsAdapter extends DefaultAdapter<Review> {

    private ReviewDeleteButton.ReviewDeleteListener reviewDeleteListener;

    public TourReviewsAdapter(Context ctx, List<Review> allReviews, ReviewDeleteButton.ReviewDeleteListener reviewDeleteListener) {
        super(ctx, allReviews, R.layout.layout_tour_review);
        this.reviewDeleteListener = reviewDeleteListener;
    }

    @Override
    public View getInflatedView(Review currentItem, View inflatedView, int currentItemPosition) {
        // The cast relies on the root of layout_tour_review being a TourReviewListItemView.
        TourReviewListItemView tourReviewListItemView = (TourReviewListItemView) inflatedView;
        tourReviewListItemView.apply(currentItem, reviewDeleteListener);
        return inflatedView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not selectable as a whole; any interaction happens through controls inside the
        // row, such as the delete button.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Kept consistent with isEnabled, which returns false for every position.
        return false;
    }
}
