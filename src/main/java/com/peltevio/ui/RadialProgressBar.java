/*
 * Draws a circular progress ring: a full gray track with a colored arc on top whose sweep is
 * progress out of max. The arc is orange normally and blue while the updating flag is set. The
 * progress, max and stroke width setters redraw the view, and the stroke width setter also pushes
 * the value to all three paints. init builds the paints and reads a starting progress from the
 * layout attributes.
 */
package com.peltevio.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.peltevio.R;

public class RadialProgressBar extends View {
	
	private Paint paintOrange, paintBlue, paintGray;
	private float progress = 0;
	private float max = 100;
	private boolean isUpdating = false;
	/**
	 * init replaces this with 6dp converted to pixels for the current screen density.
	 */
	private float strokeWidth = 6;

	public RadialProgressBar(Context context) {
		super(context);
		init(context, null);
	}

	public RadialProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RadialProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	public float getProgress() {
		return progress;
	}
	
	public float getMax() {
		return max;
	}
	
	public float getStrokeWidth() {
		return strokeWidth;
	}
	
	public void setProgress(float value) {
		this.progress = value;
		this.invalidate();
	}
	
	
	public void setMax(float max) {
		this.max = max;
		this.invalidate();
	}
	
	public void setStrokeWidth(float value) {
		this.strokeWidth = value;
		paintOrange.setStrokeWidth(value);
		paintBlue.setStrokeWidth(value);
		paintGray.setStrokeWidth(value);
		this.invalidate();
	}
	
	private void init(Context context, AttributeSet attrs) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
		
		paintOrange = new Paint();
		paintOrange.setColor(context.getResources().getColor(
				R.color.orange));
		paintOrange.setAntiAlias(true);
		paintOrange.setStrokeWidth(strokeWidth);
		paintOrange.setStyle(Paint.Style.STROKE);

		paintBlue = new Paint();
		paintBlue.setColor(context.getResources().getColor(
				R.color.c1D93F5));
		paintBlue.setAntiAlias(true);
		paintBlue.setStrokeWidth(strokeWidth);
		paintBlue.setStyle(Paint.Style.STROKE);

		paintGray = new Paint();
		paintGray.setColor(context.getResources().getColor(
				R.color.cCECECE));
		paintGray.setAntiAlias(true);
		paintGray.setStrokeWidth(strokeWidth);
		paintGray.setStyle(Paint.Style.STROKE);

		// Index 0 of the CustomLinearLayout styleable gives the starting progress, with 1 as the
		// fallback when the attribute is absent or attrs is null.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomLinearLayout);
		progress = a.getFloat(0, 1);

		// A TypedArray must be recycled once its values have been read.
		a.recycle();
		invalidate();

	}

		
	
	protected void drawProgress(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float rigth = 0, top = 0;
		// The ring is fitted into a centered square. For a 200x100 view, rigth becomes 50 and w
		// becomes 100. When the view is taller than wide, only top is offset and w stays the side.
		if (w > h) 
		{
			rigth = (w - h) / 2;
			w = h;
		} 
		else if (h > w) 
		{
			top = (h - w) / 2;
		}
		// Each edge is inset by half the stroke because the stroke is centered on the oval's
		// outline, so the whole stroke stays inside the square.
		RectF r = new RectF(
				getStrokeWidth() / 2 + rigth,
				getStrokeWidth() / 2 + top,
				(w + rigth) - getStrokeWidth() / 2,
				(w + top) - getStrokeWidth() / 2);
		canvas.drawArc(r, 0, 360, false, paintGray);
		// The arc starts at -90 degrees (12 o'clock) and sweeps clockwise. Progress 25 with max
		// 100 gives 25*360/100 = 90 degrees.
		canvas.drawArc(r, -90, progress * 360 / max, false,
				isUpdating ? paintBlue : paintOrange);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawProgress(canvas);
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawProgress(canvas);
	}

	public boolean isUpdating() {
		return isUpdating;
	}

	/**
	 * Only stored here; the color change shows on the next draw.
	 */
	public void setUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}

}
