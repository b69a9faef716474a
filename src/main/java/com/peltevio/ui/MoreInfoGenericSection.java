/*
 * Shows one more-info section as a title, a tappable link and a description, and opens the link in
 * WebViewActivity when it is tapped. The child views are looked up once in onFinishInflate, so
 * apply must only be called after inflation. apply fills them from a MoreInfoSection and registers
 * this view as the link's click listener.
 */
package com.peltevio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.WebViewActivity;
import com.peltevio.models.MoreInfoSection;

public class MoreInfoGenericSection extends LinearLayout implements View.OnClickListener {

    private TextView genericTitle;
    private TextView genericLink;
    private TextView genericText;

    public MoreInfoGenericSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void apply(MoreInfoSection currentItem) {
        // The title font is loaded again from the assets folder on every apply call.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/ARLRDBD.TTF");

        genericTitle.setText(currentItem.getTitle());
        genericLink.setText(currentItem.getUrl());
        genericLink.setOnClickListener(this);
        genericText.setText(currentItem.getSectionDescription());
        genericTitle.setTypeface(font);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        genericTitle = (TextView) findViewById(R.id.tvMoreInfoGenericTitle);
        genericLink = (TextView) findViewById(R.id.tvMoreInfoGenericLink);
        genericText = (TextView) findViewById(R.id.tvMoreInfoGenericText);
    }


    @Override
    public void onClick(View view) {
        // Only the link view is registered with this listener, so any other id falls through with
        // no action.
        switch (view.getId()) {
            case R.id.tvMoreInfoGenericLink:
                final Intent websiteIntent = new Intent(getContext(), WebViewActivity.class);
                // The link text currently shown is what gets passed on as the URL under this extra
                // key.
                websiteIntent.putExtra("intentKeyWebViewURLToOpen", genericLink.getText());
                getContext().startActivity(websiteIntent);
                break;
        }
    }
}
