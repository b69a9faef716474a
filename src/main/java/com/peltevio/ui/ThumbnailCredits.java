/*
 * Two-line credit caption for a stop thumbnail: line one names the stop by its number, and line
 * two holds the credit text and is shown only when there is some.
 */
package com.peltevio.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;

public class ThumbnailCredits extends RelativeLayout {

    private final TextView creditTextViewLine1;
    private final TextView creditTextViewLine2;

    public ThumbnailCredits(Context context, Integer stopNumber, String credit) {
        // Delegates to the XML constructor with null attributes, so inflation and view lookups
        // happen in one place before the texts are set.
        this(context, (AttributeSet) null);

        String line1Text = context.getString(R.string.label_etape, stopNumber);

        this.setLine1Text(line1Text);
        this.setLine2Text(credit);
    }

    public ThumbnailCredits(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_stop_thumbnail_credit, this);
        creditTextViewLine1 = (TextView) findViewById(R.id.tvTourThumbnailCreditsTextLine1);
        creditTextViewLine2 = (TextView) findViewById(R.id.tvTourThumbnailCreditsTextLine2);
        // Line two starts hidden and only setLine2Text can make it visible, so a view built from
        // XML shows a single line until a credit is given.
        creditTextViewLine2.setVisibility(GONE);
    }

    public void setLine1Text(String creditLine) {
        creditTextViewLine1.setText(creditLine);
    }

    public void setLine2Text(String creditLine) {
        creditTextViewLine2.setText(creditLine);
        // TextUtils.isEmpty is true for both null and "", so either value collapses the line with
        // GONE instead of leaving a blank gap.
        creditTextViewLine2.setVisibility(TextUtils.isEmpty(creditLine) ? GONE : VISIBLE);
    }
}
