/*
 * A text view that loads a font file from the app assets, chosen by an integer layout attribute.
 * ARIAL and unknown values keep the default typeface. The font is chosen once, when the view is
 * inflated with attributes. Both setTypeface overrides pass the stored typeface to TextView and do
 * not use their argument.
 */
package com.peltevio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peltevio.R;

public class CustomTextView extends TextView {

    /**
     * These are the values of the integer attribute read in initAttributes; ARIAL has no asset and
     * leaves tf null.
     */
    public static final int ARIAL = 0;
    public static final int ARIAL_ROUNDED = 1;
    public static final int HELVETICA_NEUE_LIGHT = 2;
    public static final int HELVETICA_NEUE_REGULAR = 3;
    public static final int HELVETICA_NEUE_BOLD = 4;
    public static final int HELVETICA_ROUNDED = 5;
    public static final int GEORGIA = 6;
	
    private int font = ARIAL;	
    private Typeface tf;

    /**
     * Built without attributes, the view loads no font and tf stays null.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    	// The styled attributes are recycled in finally, even if loading a font throws.
    	TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
    	try {
    		// Reads index 0 of the CustomTextView styleable; if the attribute is missing, the
    		// result is ARIAL.
    		font = a.getInteger(0, ARIAL);
    		// In the layout editor no asset font is loaded, and the default face is shown.
    		if (!isInEditMode()){
        		switch (font) {
				case ARIAL_ROUNDED:
					tf = Typeface.createFromAsset(context.getAssets(),
		                    "fonts/ARLRDBD.TTF");
					break;
				case HELVETICA_NEUE_LIGHT:
					tf = Typeface.createFromAsset(context.getAssets(),
		                    "fonts/HelveticaNeueLight.otf");
					break;
				case HELVETICA_NEUE_REGULAR:
					tf = Typeface.createFromAsset(context.getAssets(),
		                    "fonts/HelveticaNeueRegular.otf");
					break;
				case HELVETICA_NEUE_BOLD:
					tf = Typeface.createFromAsset(context.getAssets(),
							"fonts/HelveticaNeueBold.otf");
					break;
				case HELVETICA_ROUNDED:
					tf = Typeface.createFromAsset(context.getAssets(),
							"fonts/HelveticaRounded.otf");
					break;
				case GEORGIA:
					tf = Typeface.createFromAsset(context.getAssets(),
							"fonts/georgia.ttf");
					break;
				default:
					break;
				}
        		if (tf != null) {
        			setTypeface(tf);
        		}
    		}    		
    	} finally {
    		a.recycle();
    	}
    }
    
    public int getFont() {
		return font;
	}

	/**
	 * Only stores the value; the typeface is not loaded again.
	 */
	public void setFont(int font) {
		this.font = font;
	}

	 @Override
	 public void setTypeface(Typeface tf) {
		 super.setTypeface(this.tf);
	 }
	 
	 @Override
	 public void setTypeface(Typeface tf, int style) {
		 super.setTypeface(this.tf, style);
	 }
}
