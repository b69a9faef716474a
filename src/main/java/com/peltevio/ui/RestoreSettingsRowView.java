/*
 * Settings row for restore with a cloud icon. Tapping it shows the not-yet-implemented toast from
 * the base class.
 */
package com.peltevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.peltevio.R;

public class RestoreSettingsRowView extends SettingsRowView {

    public RestoreSettingsRowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int specifyLabelResId() {
        return R.string.settings_restore;
    }

    @Override
    protected int specifyImageResId() {
        return R.drawable.model_settings_icon_cloud;
    }


    @Override
    public void onClick(View view) {
        // Reuses the shared toast helper from SettingsRowView.
        showNotYetImplementedToast();
    }
}
