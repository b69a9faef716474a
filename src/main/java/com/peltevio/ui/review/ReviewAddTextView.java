package com.peltevio.ui.review;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peltevio.utilities.utils.DateUtils;

import java.util.Date;

public class ReviewAddTextView extends TextView {
	public ReviewAddTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows whatever DateUtils.timeAgo formats for this date, using this view's context.
	 */
	public void showRelativeTime(Date date) {
		setText(DateUtils.timeAgo(date, getContext()));
	}
}
