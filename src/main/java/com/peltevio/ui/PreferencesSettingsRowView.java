/*
 * Settings row for preferences that supplies its label and icon resource ids to SettingsRowView.
 */
package com.peltevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.peltevio.R;

public class PreferencesSettingsRowView extends SettingsRowView {

    private Context context;

    public PreferencesSettingsRowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Set only after super returns, so the overrides below, which run inside the base
        // constructor, cannot read it.
        this.context = context;
    }

    @Override
    protected int specifyLabelResId() {
        return R.string.settings_preferences;
    }

    @Override
    protected int specifyImageResId() {
        return R.drawable.model_settings_icon_preferences;
    }

    @Override
    public void onClick(View view) {
    }

}
