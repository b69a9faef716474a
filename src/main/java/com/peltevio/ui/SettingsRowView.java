/*
 * Base class for a settings row: an icon and a label inflated from layout_settings_row into a
 * horizontal LinearLayout. The whole row is clickable, and each subclass handles the click in its
 * own onClick.
 */
package com.peltevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.R;

public abstract class SettingsRowView extends LinearLayout implements View.OnClickListener {

    protected final ImageView rowImageView;
    protected final TextView rowLabelTextView;

    public SettingsRowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The row listens to its own clicks, so subclasses only need to implement onClick.
        setOnClickListener(this);
        setBackgroundResource(R.drawable.g_settings_row_background_selector);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflates into this view, so the ids below are looked up among the row's own children.
        LayoutInflater.from(context)
                .inflate(R.layout.layout_settings_row, this);
        rowImageView = (ImageView) findViewById(R.id.tvRowImage);
        rowLabelTextView = (TextView) findViewById(R.id.tvRowLabel);
        // These abstract methods run inside this constructor, before any subclass field is
        // assigned, so overrides must return values that do not depend on subclass fields.
        rowImageView.setImageResource(specifyImageResId());
        rowLabelTextView.setText(specifyLabelResId());
    }

    protected abstract int specifyImageResId();

    protected abstract int specifyLabelResId();

    protected void showNotYetImplementedToast() {
        Toast.makeText(getContext(), "Sorry, not yet implemented", Toast.LENGTH_SHORT).show();
    }

}
