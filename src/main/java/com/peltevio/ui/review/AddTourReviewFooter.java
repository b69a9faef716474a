/*
 * A footer row built in code that inflates the review footer layout into itself and passes taps on
 * its add-review button to the ReviewAddListener given to the constructor.
 */
package com.peltevio.ui.review;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.peltevio.R;

@SuppressLint("ViewConstructor")
public class AddTourReviewFooter extends LinearLayout implements View.OnClickListener {
	public interface ReviewAddListener {
		void onReviewAddRequested();
	}

	private ReviewAddListener reviewAddListener;

	public AddTourReviewFooter(Context context, ReviewAddListener reviewAddListener) {
		super(context);
		this.reviewAddListener = reviewAddListener;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_review_footer, this);
		// A true fixedUser flag disables and restyles the button and skips the click listener, so
		// the listener is never called.
		if (getResources().getBoolean(R.bool.fixedUser)) {
			view.findViewById(R.id.btnAddTourReview).setEnabled(false);
			view.findViewById(R.id.btnAddTourReview).setBackgroundDrawable(getResources().getDrawable(R.drawable.model_signing_submit));
		}
		else
			view.findViewById(R.id.btnAddTourReview).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// There is no null check here, so a footer with an active button needs a non-null
		// listener.
		reviewAddListener.onReviewAddRequested();
	}
}
