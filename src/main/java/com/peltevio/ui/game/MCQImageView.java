/*
 * Shows one multiple-choice proposition as a vertical column, with a checkable image on top and
 * the proposition text beneath it. The text color follows the image's checked state.
 */
package com.peltevio.ui.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Proposition;

public class MCQImageView extends LinearLayout {
	
	private Proposition proposition;
	private CheckableImageView ivMCQImage;
	private TextView tvText;

	public MCQImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor creates and adds the image and caption; the attribute-set constructor
	 * leaves the proposition null and adds no children.
	 */
	public MCQImageView(Context context, Proposition proposition) {
		super(context);
		this.proposition = proposition;
		
		initView();
		bindView();
	}
	
	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		
		ivMCQImage = new CheckableImageView(getContext(), proposition);
		
		tvText = new TextView(getContext());
		tvText.setTextSize(16.0f);
		tvText.setGravity(Gravity.CENTER_HORIZONTAL);
		tvText.setMaxLines(2);
		
		// Measuring with 0 specs (unspecified) gives the image's natural size, and the caption is
		// set to exactly that width so longer text wraps onto its two lines under the image.
		ivMCQImage.measure(0, 0);
		tvText.setWidth(ivMCQImage.getMeasuredWidth());
		
		ivMCQImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tvText.setTextColor(getResources().getColor(R.color.cF5931D));
				}
				else {
					tvText.setTextColor(getResources().getColor(R.color.c423F3C));
				}
			}
		});
	}
	
	private void bindView() {
		tvText.setText(proposition.getText());

		addView(ivMCQImage);
		addView(tvText);
	}
	
	public boolean isChecked() {
		return this.ivMCQImage.isChecked();
	}
	
	/**
	 * Returns the image's text, not the caption view's.
	 */
	public String getText() {
		return ivMCQImage.getText();
	}

}
