/*
 * An ImageView that draws the dotted line drawable as a full-width horizontal rule, one pixel
 * high, for use between items in a LinearLayout.
 */
package com.peltevio.ui.review;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltevio.R;

@SuppressLint("NewApi")
public class DottedSeparator extends ImageView {
	public DottedSeparator(Context context) {
		this(context, null);
	}

	public DottedSeparator(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureModel();
	}

	private void configureModel() {
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SEPARATOR_HEIGHT_IN_PX));
		// setLayerType exists only from API level 11, so the version check guards the call that
		// the NewApi suppression allows.
		if (Build.VERSION.SDK_INT >= 11)	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		setImageResource(R.drawable.dotted_line);
	}

	/**
	 * The height is in raw pixels, not dp, so the line is one physical pixel on every screen
	 * density.
	 */
	public static final int SEPARATOR_HEIGHT_IN_PX = 1;
}
