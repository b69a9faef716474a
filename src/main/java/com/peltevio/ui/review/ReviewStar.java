/*
 * A star image for the rating picker that keeps its starred flag and its image in step, and
 * carries the string resource id of the label for its rating level.
 */
package com.peltevio.ui.review;

import android.content.Context;
import android.widget.ImageView;

import com.peltevio.R;

public class ReviewStar extends ImageView {
	/**
	 * Writing this field directly leaves the image unchanged.
	 */
	public boolean starred;
	private int labelResId;

	public ReviewStar(Context context, int labelResId) {
		super(context);
		this.labelResId = labelResId;
		noStar();
	}
	public void toggle() {
		if (starred) {
			noStar();
		} else {
			star();
		}
	}

	private void star() {
		setImageResource(R.drawable.model_rate_review_icon_star);
		this.starred = true;
	}

	public void noStar() {
		setImageResource(R.drawable.model_rate_review_icon_nostar);
		this.starred = false;
	}
	public int getLabelResId() {
		return labelResId;
	}
}
