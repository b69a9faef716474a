/*
 * Abstract RelativeLayout base that, from every constructor, inflates the layout chosen by
 * getLayout into itself, loads two asset typefaces outside edit mode, then calls initView. Since
 * all of this runs inside the superclass constructor, subclass field initializers run afterwards
 * and can overwrite fields assigned in initView. bindView is never called here; subclasses call it
 * once their data arrives.
 */
package com.peltevio.ui.game;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * Base class for other relative layouts in place.
 */
public abstract class CustomRelativeLayout extends RelativeLayout {
	private LayoutInflater inflater;
	private Typeface roundedTypeface;
	private Typeface helveticaTypeface;
	
	public CustomRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public CustomRelativeLayout(Context context) {
		super(context);
		initLayout();
	}
	
	
	/**
	 * The order matters: inflation comes first so initView can find child views, and the typefaces
	 * are loaded before initView applies them.
	 */
	protected void initLayout(){
        if (getLayout() != 0) {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(getLayout(), this);
        }
        if (!isInEditMode()) {
            roundedTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/ARLRDBD.TTF");
            helveticaTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTStd-Lt.otf");
        }
        	initView();
	}

	public Typeface getRoundedTypeface() {
		return roundedTypeface;
	}

	public Typeface getHelveticaTypeface() {
		return helveticaTypeface;
	}

	/**
	 * Returns the desired layout to be inflated.
	 * 
	 * @return the layout resource id, or 0 for none
	 */
	protected abstract int getLayout();

	protected abstract void initView();

	protected abstract void bindView();
	
}
