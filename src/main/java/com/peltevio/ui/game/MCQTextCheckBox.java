/*
 * Shows one multiple-choice proposition as a styled check box. Its label is the proposition text,
 * and its view ID is set to the proposition ID so a checked box can be matched back to its
 * proposition.
 */
package com.peltevio.ui.game;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.peltevio.R;
import com.peltevio.models.Proposition;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MCQTextCheckBox extends CheckBox {

    private Proposition proposition;

    public MCQTextCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public MCQTextCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public MCQTextCheckBox(Context context, Proposition proposition) {
        super(context);
        this.proposition = proposition;

        initLayout();
    }

    private void initLayout() {
        this.setButtonDrawable(R.drawable.gaming_challenge_checkbox_selector);

        setTextSize(16.0f);
        
        
		// The label colors come from an XML color selector parsed at runtime. If parsing fails,
		// the stack trace is printed and the default text color stays in place.
		try {
			XmlResourceParser xrp = getResources().getXml(R.drawable.gaming_challenge_checkbox_color_selector);
			ColorStateList colors = ColorStateList.createFromXml(getResources(), xrp);
			setTextColor(colors);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        
        setText(proposition.getText());
        setMaxLines(2);
        
        setId(proposition.getPropositionID());
    }

    @Override
    public int getCompoundPaddingLeft() {

        // Adds a 10dp gap between the check mark and the label, converted to pixels and rounded:
        // at density 1.5 the sum is 15.5, which the cast turns into 15 pixels.
        float scale = getResources().getDisplayMetrics().density;
        return super.getCompoundPaddingLeft() + (int) (10.0f * scale + 0.5f);
    }

    public Proposition getProposition() {
        return proposition;
    }
}
