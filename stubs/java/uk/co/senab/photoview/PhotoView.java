// Stand-in for PhotoView 1.x (the served 1.2.3 and 1.2.4 lack zoomTo): an ImageView that fits its picture in, zooms it
// by pinch or double tap, moves a zoomed picture by drag, and reports single taps.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Fits the picture in the view, centred. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and move, on top of the fit. */
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector gestures;
	private final ScaleGestureDetector pinch;
	private PhotoViewAttacher.OnViewTapListener onViewTapListener;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (onViewTapListener != null) {
					onViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				float leftBefore = displayRect().left;
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				// At the picture's edge a sideways drag goes to the parent, so a pager can turn the page.
				if (displayRect().left == leftBefore && Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
		});
		pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		onViewTapListener = listener;
	}

	/** Sets the zoom to scale (1 is the fitted picture) around the view point focalX, focalY. */
	public void zoomTo(float scale, float focalX, float focalY) {
		float factor = Math.max(1f, Math.min(MAX_SCALE, scale)) / getScale();
		zoomMatrix.postScale(factor, factor, focalX, focalY);
		applyMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitPicture();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitPicture();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitPicture();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A zoomed picture keeps its drags from the parent; onScroll gives them back at the edge.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		pinch.onTouchEvent(event);
		if (!pinch.isInProgress()) {
			gestures.onTouchEvent(event);
		}
		return true;
	}

	/** A new picture or view size starts again from the fitted picture, unzoomed. */
	private void fitPicture() {
		Drawable drawable = getDrawable();
		// Called from ImageView's constructor too, before the fields are set.
		if (baseMatrix == null) {
			return;
		}
		baseMatrix.reset();
		zoomMatrix.reset();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Where the picture is drawn under the fit and the zoom. */
	private RectF displayRect() {
		Drawable drawable = getDrawable();
		RectF rect = drawable == null ? new RectF() : new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		drawMatrix.mapRect(rect);
		return rect;
	}

	/** Keeps the picture centred where it is smaller than the view and covering the view where it is larger, then shows it. */
	private void applyMatrix() {
		RectF rect = displayRect();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		zoomMatrix.postTranslate(dx, dy);
		displayRect();
		setImageMatrix(drawMatrix);
	}
}
