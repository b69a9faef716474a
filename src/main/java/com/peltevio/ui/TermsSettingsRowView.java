/*
 * Settings row that opens the terms page in a web view, taking its URL from the settings_terms_url
 * string formatted with the settings_app_url string as its argument.
 */
package com.peltevio.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.peltevio.R;

public class TermsSettingsRowView extends WebViewOnClickSettingsRowView {
    public TermsSettingsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected String specifyURL() { return getContext().getString(R.string.settings_terms_url, getContext().getString(R.string.settings_app_url)); }

    protected int specifyLabelResId() {
        return R.string.settings_terms;
    }
    protected int specifyImageResId() { return R.drawable.model_settings_icon_terms; }
}
