package com.peltevio.ui.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;

public class CoverFlow3DGallery extends Gallery implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public static final float MAX_ROTATION_DEGREE = 33f;
	public static final float MIN_SCALE_FOR_MDPI = 0.96f;
	public static final float RATIO_SCALE_DENSITY_ADAPTATION = 0.03f;

	/**
	 * Graphics Camera used for transforming the matrix of ImageViews
	 */
	private Camera mCamera = new Camera();

	/**
	 * The maximum angle the Child ImageView will be rotated by
	 */
	private float maxRotation;

	/**
	 * The minimum scale ratio the Child ImageView will be scaled to
	 */
	private float minScale;

	/**
	 * Center of the CoverFlow3DGallery
	 */
	private int mCoveflowCenter;
	
	private float mainXtranslate;
	
	private float subXtranslate;

	private int lastTouchedX;
	private int lastTouchedY;
	private MotionEvent lastEvent;

	private static final float SPACE_DP = 25f;
	private static final float MAIN_X_TRANSLATE_DP = 100f;
	private static final float SECONDARY_X_TRANSLATE_DP = 20f;

	int space = 0;
	
	
	private static float correction = 0;
	private static boolean correctionCalculated = false;
	
	private int littleCoverWidth;
	private int littleCoverHeight;
	
	@SuppressWarnings("unused")
	private OnItemSelectedListener onItemSelectedListener;

	private boolean isTouchEnabled;
	private int mainTranslate = 0;
	private SparseArray<ChildActionListener> listenerMap;
	private ChildActionListener globalListener;

	private boolean is3D = false;
	
	public CoverFlow3DGallery(Context context) {
		super(context);
		listenerMap = new SparseArray<ChildActionListener>();
		init();
	}

	public CoverFlow3DGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		listenerMap = new SparseArray<ChildActionListener>();
		init();
	}

	public CoverFlow3DGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listenerMap = new SparseArray<ChildActionListener>();
		init();
	}

	float scaleDensity;

	private void init() {
		isTouchEnabled = true;

		scaleDensity = getContext().getResources().getDisplayMetrics().density;
		space = (int) (SPACE_DP * scaleDensity);

		maxRotation = MAX_ROTATION_DEGREE;

		// Shrinks by 0.03 for every 0.25 of density above 1: density 1 gives 0.96, and density 2
		// gives 0.84.
		minScale = MIN_SCALE_FOR_MDPI - ((scaleDensity - 1) / 0.25f) * 0.03f;
		mainXtranslate = (MAIN_X_TRANSLATE_DP) * scaleDensity;
		subXtranslate = (SECONDARY_X_TRANSLATE_DP) * scaleDensity;
	
		// super is used because the overrides below throw; all item clicks must go through this
		// class.
		super.setOnItemClickListener(this);
		super.setOnItemLongClickListener(this);
	
		is3D = Build.VERSION.SDK_INT >= 14;
		setSpacing(space);
		setUnselectedAlpha(1.0f);
		
		if (is3D) {
			// Enables the per-child matrix and lets transformed children draw outside their own
			// bounds.
			setStaticTransformationsEnabled(true);
			ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_NONE, null);
			setClipChildren(false);
			setChildrenDrawnWithCacheEnabled(true);
		}



	}

	public void setMainXtranslateDp(int newValue) {
		mainXtranslate = newValue * scaleDensity;
	}
	
	public void setsubXtranslateDp(int newValue) {
		subXtranslate = newValue * scaleDensity;
	}
		

	public void refreshScale(float minscale) {
		this.minScale = minscale;
		System.out.println(minScale + ":" + littleCoverWidth + ":" + littleCoverHeight);
		invalidate();
	}
	
	public void refreshRotation(float maxRotation) {
		this.maxRotation = maxRotation;
		invalidate();
	}
	
	private int getCenterOfCoverflow() {
		return (getWidth() - mainTranslate - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	/**
	 * Get the X co-ordinate of the Center of the View, factoring in the
	 * main translation
	 * 
	 * @param view
	 *            : ImageView/View to get the X co-ordinate for
	 * @return The X co-ordinate of the Center of the View
	 */
	private int getCenterOfView(View view) {
		return view.getLeft() - mainTranslate / 2 + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		boolean result;
		if (!is3D) {
			result = super.getChildStaticTransformation(child, t);
		} else {
			t.clear();
			t.setTransformationType(Transformation.TYPE_MATRIX);
	
			// Call the method to draw the bitmap through the matrix
			transformImageBitmap(child, t);
			result = true;
		}
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (is3D) {
			/*
			 * Gallery will not factor in Padding when it is calculating the
			 * Center of the View. Hence passing in the center of the
			 * CoverFlow3DGallery no padding.
			 */
			mCoveflowCenter = getCenterOfCoverflow();
		} else {
			super.onSizeChanged(w, h, oldw, oldh);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (is3D && getAdapter() != null) {
			// Make the parent View large enough to fit the adjacent children
			// too
			mainTranslate = (int) (1000 * scaleDensity * getAdapter().getCount());
			super.onMeasure(mainTranslate + widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		calculate();
	}

	private void calculate() {
		int cout = getChildCount();

		View selected = getSelectedView();
		if (selected == null) {
			selected = getChildAt(0);
		}

		boolean isScrollEnded = false;
		for (int i = 0; i < cout; i++) {
			View v = getChildAt(i);

			// Distance from the gallery center in slots (child width plus spacing), positive to
			// the right. A 200 px child with 50 px spacing whose center is 500 px right gives 2.
			float off = -(mCoveflowCenter - getCenterOfView(v)) / (float) (v.getWidth() + space);

			v.invalidate();
			// Stored negated as a Float; the transform negates it back and casts to Float, so any
			// other tag type on a child throws ClassCastException.
			v.setTag(-off);

			if (!isScrollEnded) {
				if ((off - (int) off) == 0) {
					isScrollEnded = true;
				} else {
					isScrollEnded = false;
				}
			}

		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (is3D) {
			int selectedIndex = getSelectedItemPosition() - getFirstVisiblePosition();

			// Just to be sure that everything is good.
			if (selectedIndex < 0 || selectedIndex >= childCount) {
				// return default order for this one call, just in case. It is
				// possible that in another run, selectedIndex will be positive
				// and we don't want to compromise this.
				return i;
			}
			// the selected item is drawn last so it stays on top
			if (i == childCount - 1) {
				return selectedIndex;
			}

			// reverse the index of all items (< childcount) greater that
			// selectedIndex
			if (i >= selectedIndex) {
				// Items from the selected one onward are drawn in reverse. With 5 children and
				// selected 2, the order is 0, 1, 4, 3, then 2 last.
				return (childCount - 1) - (i - selectedIndex);
			}
		} else {
			i = super.getChildDrawingOrder(childCount, i);
		}
		return i;
	}

	/**
	 * Transform the child view according to its position relative to the
	 * selected item
	 * 
	 * @param child
	 *            the View to transform
	 * @param t
	 *            transformation
	 */
	private void transformImageBitmap(View child, Transformation t) {
		/*
		 * Save the camera state so we can call restore() later, after doing the
		 * desired transformations
		 */
		mCamera.save();

		/*
		 * We obtain the geometric transformations (translation. rotation,
		 * scale, skew) that should be applied to this View We need a matrix to
		 * apply these transformations
		 */
		final Matrix imageMatrix = t.getMatrix();

		final int imageHeight = child.getHeight();
		final int imageWidth = child.getWidth();
		float relativePos;

		if (child.getTag() != null) {
			// Falls back to the adapter index distance until calculate() has tagged the child.
			relativePos = -(Float)(child.getTag()); 
		} else {
			relativePos = indexOfChild(child) + getFirstVisiblePosition() - getSelectedItemPosition();
		}			


		float rotationAngle;
		float scale;

		if (Math.abs(relativePos) < 1) {
			rotationAngle = maxRotation * Math.abs(relativePos);
			// Inside one slot the rotation grows linearly and the scale eases by a sine. At 0.5
			// with minScale 0.84 and maxRotation 33, scale is about 0.887 and rotation 16.5.
			scale = 1 - (1 - minScale) * (float) Math.sin(((Math.abs(relativePos) * Math.PI) / 2));
		} else {
			rotationAngle = maxRotation;
			scale = minScale;				
		}

		if (relativePos > 0) {
			rotationAngle *= -1;
		} 
		
		float trasnlateScale = mainXtranslate;
		if (Math.abs(relativePos) < 1) {
			trasnlateScale = mainXtranslate * Math.abs(relativePos);						
		} else {
			// Each slot past the first adds subXtranslate. With 100 and 20 dp at position 3 the
			// shift is 140 dp, and it is negated on the left.
			trasnlateScale = mainXtranslate + ((Math.abs(relativePos) - 1) * subXtranslate);
		}
		
		if (relativePos < 0) trasnlateScale *= -1;
		

		mCamera.rotateY(rotationAngle);

		float tt = - (child.getLeft() - mainTranslate / 2) + (getCenterOfCoverflow() / 2);
		
		// Static, so this is computed once per process from the first centered child with a
		// non-zero left, and then shared by every instance.
		if (child.getLeft() != 0 && Math.abs(relativePos) == 0.0f && !correctionCalculated) {
			correctionCalculated = true;
			correction = - tt;
		}
		
		tt = tt + correction;
		
		mCamera.translate(tt, 0, 0);

		
		/*
		 * Call getMatrix on the Camera so that we can change the View
		 * dimensions. The Matrix will hold the transformation that we have set
		 * i.e Rotation and Scale
		 */
		mCamera.getMatrix(imageMatrix);

		// Moves the pivot to the child's center so the rotation turns it in place.
		imageMatrix.preTranslate(-(imageWidth / 2) - tt, -(imageHeight / 2));
		// The shift is divided by scale to offset the scaling concatenated below.
		imageMatrix.postTranslate((tt + trasnlateScale) * (1/scale) + (imageWidth / 2), (imageHeight / 2));
		

		final Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		matrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		imageMatrix.postConcat(matrix);

		// Restore the previous state (Un-do local transformations(rotation and
		// scale))
		mCamera.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled, nothing scrolls and the touch position used for hit tests is not updated.
		if (!isTouchEnabled) {
			return false;
		}
		lastTouchedX = (int) event.getRawX();
		lastTouchedY = (int) event.getRawY();
		lastEvent = event;
		boolean result = false;		
		if (is3D) {
			// Touches are shifted the same way as the drawing, then shifted back because
			// offsetLocation changes the caller's event.
			event.offsetLocation(mainTranslate / 2, 0);
			result = super.onTouchEvent(event);		
			event.offsetLocation(-mainTranslate / 2, 0);
		} else {
			result = super.onTouchEvent(event);
		}

		return result;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {		
		boolean more;
				
		if (!is3D) {
			more = super.drawChild(canvas, child, drawingTime);			
		} else {
			canvas.save();

			// Undoes half of the extra measured width so children appear where the unwidened
			// gallery would place them.
			canvas.translate(-mainTranslate / 2, 0);
			more = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
		}
		
		return more;

	}

	public void setGlobalChildActionListener(ChildActionListener listener) {
		globalListener = listener;
	}

	public void addChildActionListener(int viewId, ChildActionListener listener) {
		listenerMap.put(viewId, listener);
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		throw new IllegalStateException(
				"setOnItemLongClickListener not permited. " + "Use setGlobalChildActionListener or addChildActionListener instead.");
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		throw new IllegalStateException(
				"setOnItemLongClickListener not permited. " + "Use setGlobalChildActionListener or addChildActionListener instead.");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		// Only the selected item reacts to clicks.
		if (position == getSelectedItemPosition()) {
			boolean isConsumed = getSelectedClickedView(view, position, false);

			if (!isConsumed && globalListener != null) {
				globalListener.onSelectedChildClicked(position, view);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean consumedEvent = false;

		if (position == getSelectedItemPosition()) {
			boolean isGlobalListenerOk = false;

			// The global listener always runs first and the child listener still runs. Either one
			// returning true consumes the event, unlike a click, where the global listener runs
			// only if no child consumed it.
			if (globalListener != null) {
				isGlobalListenerOk = globalListener.onSelectedChildLongClicked(position, view);
			}

			boolean isChildListenerOk = getSelectedClickedView(view, position, true);

			consumedEvent = isGlobalListenerOk || isChildListenerOk;
		}
		return consumedEvent;
	}

	/**
	 * Reused rect and location buffer for on-screen hit testing
	 */
	private Rect outRect = new Rect();
	private int[] location = new int[2];

	private boolean inViewInBounds(final View view, final int x, final int y) {
		view.getDrawingRect(outRect);
		view.getLocationOnScreen(location);
		outRect.offset(location[0], location[1]);
		return outRect.contains(x, y);
	}

	private boolean getSelectedClickedView(final View view, int position, boolean isLongClick) {
		boolean isConsumed = false;

		View clickedView = null;
		int viewId = -1;

		// SparseArray keys are sorted, so the lowest shown view id containing the last touch wins;
		// viewId keeps that key after the break.
		for (int i = 0; i < listenerMap.size(); i++) {
			viewId = listenerMap.keyAt(i);

			View childView = view.findViewById(viewId);

			if (childView == null || !childView.isShown()) {
				continue;
			}


			Rect frameParent = new Rect();


			getGlobalVisibleRect(frameParent);
			Rect frame = new Rect();
			Rect childParentFrame = new Rect();
			childView.getGlobalVisibleRect(frame);
			childView.getHitRect(childParentFrame);


			// Raw screen coordinates get the same half-width shift used for drawing.
			if (inViewInBounds(childView, lastTouchedX + (mainTranslate / 2), lastTouchedY)) {
				clickedView = childView;
				break;
			}

			if (frame.contains(
					lastTouchedX + (mainTranslate / 2) - frameParent.left,
					lastTouchedY - (is3D ? frameParent.top : 0))) {
				clickedView = childView;
				break;
			}

		}

		if (clickedView != null) {
			if (isLongClick) {
				isConsumed = listenerMap.get(viewId).onSelectedChildLongClicked(position, clickedView);
			} else {
				listenerMap.get(viewId).onSelectedChildClicked(position, clickedView);
				isConsumed = true;
			}
		}

		return isConsumed;

	}

	public void setCoverDimensions(int width, int height) {
		this.littleCoverWidth = width;
		this.littleCoverHeight = height;
		// This replaces the density-based values. Height 200 gives 1 - (0.15 + 0.05) = 0.80, and
		// mainXtranslate becomes half the width in px, not dp.
		this.minScale = 1.0f - (0.15f + ((height / 40.0f) * 0.01f) );
		mainXtranslate = width / 2;
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled;
	}

	public void setTouchEnabled(boolean isTouchEnabled) {
		this.isTouchEnabled = isTouchEnabled;
	}

}
