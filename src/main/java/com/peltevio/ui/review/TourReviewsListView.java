/*
 * A plain ListView subclass that adds only the constructor used when inflating from XML.
 */
package com.peltevio.ui.review;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TourReviewsListView extends ListView {

	public TourReviewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
