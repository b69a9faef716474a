/*
 * Base warning row that inflates the shared warning layout into itself, looks up the icon, label
 * and sublabel, and sets their fonts, leaving subclasses to fill in the content.
 */
package com.peltevio.ui.warning;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.R;

public class WarningItem extends FrameLayout {

    /**
     * Final and assigned in the constructor, so subclasses can set their content right after super
     * returns.
     */
    protected final ImageView warningIcon;
    protected final TextView warningLabel;
    protected final TextView warningSublabel;

    public WarningItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_warning_item, this);
        warningIcon = (ImageView) findViewById(R.id.ivWarningIcon);
        warningLabel = (TextView) findViewById(R.id.ivWarningLabel);
        warningSublabel = (TextView) findViewById(R.id.ivWarningSublabel);
        // Each instance loads its two typefaces from assets anew.
        warningLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTStd-Roman.otf"));
        warningSublabel.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTStd-Lt.otf"));
    }

}
