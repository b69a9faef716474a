/*
 * Base for settings rows whose click opens WebViewNoActionbarActivity, with each subclass
 * supplying the page through specifyURL.
 */
package com.peltevio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.peltevio.activities.WebViewNoActionbarActivity;

public abstract class WebViewOnClickSettingsRowView extends SettingsRowView {

    public WebViewOnClickSettingsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract String specifyURL();

    public void onClick(View view) {
        Context context = getContext();
            Intent intent = new Intent(context, WebViewNoActionbarActivity.class);
            // The context is cast to Activity to start it for a result with request code 0, so the
            // row must be inflated in an Activity.
            intent.putExtra("intentKeyWebViewURLToOpen", specifyURL());
            ((Activity)context).startActivityForResult(intent, 0);
    }
}
