/*
 * Settings row for rating the app that supplies its label and icon ids and a URL built by
 * formatting the rate URL resource.
 */
package com.peltevio.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.peltevio.R;

public class RateSettingsRowView extends WebViewOnClickSettingsRowView {

    public RateSettingsRowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String specifyURL() {
        this.getContext().getPackageName();
        // The app URL resource is the format argument, the same pattern the about and credits rows
        // use.
        return getContext().getString(R.string.settings_rate_url, getContext().getString(R.string.settings_app_url));
    }

    @Override
    protected int specifyLabelResId() {
        return R.string.settings_rate;
    }

    @Override
    protected int specifyImageResId() {
        return R.drawable.model_settings_icon_rate;
    }

}
