/*
 * A read-only row for one review, built in code rather than from XML. The constructor inflates the
 * review layout into this view, then fills in the photo, name, rating, relative date and comment
 * from the given Review. Each bind step finds its child by id and sets it once, and nothing
 * rebinds later, so a different review needs a new instance.
 */
package com.peltevio.ui.review;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Review;
import com.peltevio.ui.RatingView;
import com.peltevio.utilities.ImageLoader;

@SuppressLint("ViewConstructor")
public class ReviewListItemView extends RelativeLayout {
	private RatingView ratingView;
	private TextView reviewTextView;
	private ReviewAddTextView reviewAddDateTextView;
	private TextView reviewerNameTextView;
	private ImageView reviewerPhotoImageView;
	private final Review review;

	public ReviewListItemView(Context context, Review review) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The review is stored before binding because every bind step reads it, and inflation must
		// come before bindViews so findViewById can see the children.
		this.review = review;
		LayoutInflater.from(context).inflate(R.layout.layout_tour_info_review, this);
		bindViews();
	}

	private void bindViews() {
		bindReviewerPhoto();
		bindReviewerName();
		bindReviewerRank();
		bindReviewAddDate();
		bindReviewComment();
	}

	private void bindReviewComment() {
		reviewTextView = (TextView) findViewById(R.id.tvTourReviewText);
		reviewTextView.setText(Html.fromHtml(review.getComment()));
	}

	private void bindReviewAddDate() {
		reviewAddDateTextView = (ReviewAddTextView) findViewById(R.id.tvTourReviewAddDate);
		reviewAddDateTextView.showRelativeTime(review.getDate());
	}

	private void bindReviewerRank() {
		ratingView = (RatingView) findViewById(R.id.rlRatingView);
		ratingView.setRating(review.getRating());
	}

	private void bindReviewerName() {
		reviewerNameTextView = (TextView) findViewById(R.id.tvTourReviewerName);
		reviewerNameTextView.setText(review.getUserDisplayName());
	}

	private void bindReviewerPhoto() {
		reviewerPhotoImageView = (ImageView) findViewById(R.id.ivTourReviewerPhoto);
		// The photo counts as missing when it is null, the literal text "null", or blank after
		// trimming, such as "  ". In that case the missing-user thumbnail is set directly;
		// otherwise ImageLoader fetches the photo and shows the loading placeholder meanwhile.
		if( !(review.getUserPhoto() != null && !review.getUserPhoto().equals("null") && !review.getUserPhoto().trim().isEmpty()) )
			reviewerPhotoImageView.setImageResource(R.drawable.common_thumbnail_user_missing_112);
		else
			ImageLoader.getInstance().displayImagePeltevio(review.getUserPhoto(), reviewerPhotoImageView, new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.common_thumbnail_user_loading_112));
	}
}
