/*
 * A review row inflated from XML. Its child views are looked up once in onFinishInflate and then
 * filled by apply, which can be called again with another review to refill the same row. apply
 * must come after inflation because it uses those cached views, and it ends by configuring the
 * delete control with the listener.
 */
package com.peltevio.ui.review;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Review;
import com.peltevio.ui.RatingView;
import com.peltevio.utilities.ImageLoader;

import java.util.Date;

public class TourReviewListItemView extends RelativeLayout {
	private ImageView reviewerPhotoImageView;
	private TextView reviewerNameTextView;
	private RatingView reviewRatingView;
	private ReviewAddTextView reviewAddTextView;
	private TextView reviewCommentTextView;
	private ReviewDeleteButton reviewDelete;

	public TourReviewListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		reviewerPhotoImageView = (ImageView) findViewById(R.id.ivTourReviewerPhoto);
		reviewerNameTextView = (TextView) findViewById(R.id.tvTourReviewerName);
		reviewRatingView = (RatingView) findViewById(R.id.rlRatingView);
		reviewAddTextView = (ReviewAddTextView) findViewById(R.id.tvTourReviewAddDate);
		reviewCommentTextView = (TextView) findViewById(R.id.tvTourReviewText);
		reviewDelete = (ReviewDeleteButton) findViewById(R.id.tvReviewDelete);
	}

	public void apply(Review review, ReviewDeleteButton.ReviewDeleteListener reviewDeleteListener) {
		if (!(review.getUserPhoto() != null && !review.getUserPhoto().equals("null") && !review.getUserPhoto().trim().isEmpty()))
			reviewerPhotoImageView.setImageResource(R.drawable.common_thumbnail_user_missing_112);
		else
			ImageLoader.getInstance().displayImagePeltevio(review.getUserPhoto(), reviewerPhotoImageView, new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.common_thumbnail_user_loading_112));
		reviewerNameTextView.setText(review.getUserDisplayName());
		reviewRatingView.setRating(review.getRating());
		// A date later than now is replaced by the current time, so the relative text shows the
		// present instead of a future moment.
		if (review.getDate().after(new Date()))
			reviewAddTextView.showRelativeTime(new Date());							
		else
			reviewAddTextView.showRelativeTime(review.getDate());
		// Literal backslash-n pairs in the stored text become real line breaks, so "a\nb" shows on
		// two lines; unlike ReviewListItemView, the comment is not parsed as HTML here.
		reviewCommentTextView.setText(review.getComment().replace("\\n","\n"));
		reviewDelete.configure(review, reviewDeleteListener);
	}
}
