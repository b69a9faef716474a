/*
 * Abstract LinearLayout base that inflates a subclass-chosen layout into itself, loads two asset
 * typefaces, then calls initView, all from the constructor. Since this runs inside the superclass
 * constructor, subclass field initializers run afterwards and can overwrite fields assigned in
 * initView. In edit mode the typefaces are not loaded and their getters return null. The base
 * never calls bindView.
 */
package com.peltevio.ui.game;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * Base class for other LinearLayout in place.
 */
public abstract class CustomLinearLayout extends LinearLayout {

    private LayoutInflater inflater;
    private Typeface roundedTypeface;
    private Typeface helveticaTypeface;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public CustomLinearLayout(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        // A layout id of 0 skips inflation, leaving initView to build children itself.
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
