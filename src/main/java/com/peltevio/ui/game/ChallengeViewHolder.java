package com.peltevio.ui.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Represents a frame layout to put challenges in it.
 */
public class ChallengeViewHolder extends FrameLayout {

    public ChallengeViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChallengeViewHolder(Context context) {
        super(context);
    }

    /**
     * Configures its child to be the parameter view.
     *
     * @param view The new child view
     */
    public void configure(CustomRelativeLayout view) {
        for (int i = 0; i < getChildCount(); i++) {
            removeViewAt(i);
        }
        // Added last, so it is drawn above any child that is still present.
        addView(view);
    }
}
