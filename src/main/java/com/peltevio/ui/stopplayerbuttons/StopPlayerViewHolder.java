/*
 * Holds one stop-player layout at a time: configure clears any existing children and then adds the
 * given view.
 */
package com.peltevio.ui.stopplayerbuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.peltevio.ui.game.CustomRelativeLayout;

public class StopPlayerViewHolder extends RelativeLayout {

    public StopPlayerViewHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StopPlayerViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StopPlayerViewHolder(Context context) {
        super(context);
    }

    public void configure(final CustomRelativeLayout view) {
        // Walks from the last index down, so removing a child never shifts the positions still to
        // visit.
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            this.removeViewAt(i);
        }
        this.addView(view);
    }
}
