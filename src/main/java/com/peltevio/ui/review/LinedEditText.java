package com.peltevio.ui.review;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.peltevio.utilities.utils.KeyboardUtils;

/**
 * Multi-line text field ruled like note paper: a line under every text line, down to the bottom
 * of the field.
 */
public class LinedEditText extends EditText {

	private final Paint linePaint = new Paint();

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		if (lineHeight > 0) {
			// The canvas is in content coordinates, so the visible part ends at scrollY + height.
			int bottom = Math.max(getScrollY() + getHeight() - getPaddingBottom(), getLineCount() * lineHeight + getPaddingTop());
			float left = getPaddingLeft() + getScrollX();
			float right = getWidth() - getPaddingRight() + getScrollX();
			// The first rule sits under the first baseline; the others follow one line apart.
			for (int y = getLineBounds(0, null) + 1; y < bottom; y += lineHeight) {
				canvas.drawLine(left, y, right, y, linePaint);
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Gives up the focus and hides the keyboard.
	 */
	public void looseFocus() {
		clearFocus();
		KeyboardUtils.hideKeyboard(getContext(), this);
	}

	public String getTextAsString() {
		return getText().toString();
	}
}
