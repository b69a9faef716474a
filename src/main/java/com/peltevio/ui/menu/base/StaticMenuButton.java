/*
 * Base for fixed drawer buttons whose label and optional icon come from subclass hooks called in
 * the constructor. By default a click only shows a short toast naming the label. During search the
 * button hides itself and never reports a match.
 */
package com.peltevio.ui.menu.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public abstract class StaticMenuButton extends MenuButton {

    /**
     * Returned by specifyIconResId to get a transparent icon background instead of a drawable.
     */
    public static final int NO_ICON = -1;

    public StaticMenuButton(Context context) {
        super(context);
        menuLabelTextView.setText(specifyLabel());

        // These hooks run during construction, before subclass fields exist, so they must not
        // depend on them.
        final int iconResId = specifyIconResId();
        if (iconResId != NO_ICON) {
            menuIconTextView.setBackgroundResource(iconResId);
        } else {
            menuIconTextView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View v) {
        showToast();
    }

    private void showToast() {
        Toast.makeText(context, specifyLabel() + " clicked!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean matchesWithSearchInput(String input) {
        if (TextUtils.isEmpty(input)) {
            show();
        } else {
            hide();
        }
        return false;
    }

    protected abstract String specifyLabel();
    protected abstract int specifyIconResId();

}
