/*
 * Settings row for the credits entry that supplies its label and icon resource ids, which
 * SettingsRowView reads in its constructor, and a URL made by formatting a resource string.
 */
package com.peltevio.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.peltevio.R;

public class CreditsSettingsRowView extends WebViewOnClickSettingsRowView {

    public CreditsSettingsRowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String specifyURL() {
        // The app URL string fills the credits URL's format argument, in the same way the about
        // and rate rows build theirs.
        return getContext().getString(R.string.settings_credits_url, getContext().getString(R.string.settings_app_url));
    }

    @Override
    protected int specifyLabelResId() {
        return R.string.settings_credits;
    }

    @Override
    protected int specifyImageResId() {
        return R.drawable.model_settings_icon_credits;
    }

}
