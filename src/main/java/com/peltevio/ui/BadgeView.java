package com.peltevio.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * A small text label, such as a counter, shown over a corner of another view. The target view is
 * moved into a new frame, in its own place and with its own layout params, and the badge is laid
 * over it in that frame. Hidden until show() is called.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    public BadgeView(Context context, View target) {
        super(context);
        int padding = dp(5);
        setPadding(padding, 0, padding, 0);
        setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof BadgeFrame) {
            // A view badged again keeps one badge: the new one takes the old one's place.
            parent.removeViewAt(1);
            parent.addView(this);
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            BadgeFrame frame = new BadgeFrame(context);
            // The target keeps its id, so a look-up by that id still finds it. In a RelativeLayout
            // the frame gets an id of its own, and the rules of its siblings that named the target
            // name the frame.
            if (parent instanceof RelativeLayout && target.getId() != View.NO_ID) {
                frame.setId(View.generateViewId());
                for (int i = 0; i < parent.getChildCount(); i++) {
                    RelativeLayout.LayoutParams sibling = (RelativeLayout.LayoutParams) parent.getChildAt(i).getLayoutParams();
                    int[] rules = sibling.getRules();
                    for (int verb = 0; verb < rules.length; verb++) {
                        if (rules[verb] == target.getId()) {
                            sibling.addRule(verb, frame.getId());
                        }
                    }
                }
            }
            parent.removeViewAt(index);
            frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            frame.addView(this);
            parent.addView(frame, index, params);
        }
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    /**
     * The badge goes on the tab at tabIndex of a TabWidget.
     */
    public BadgeView(Context context, TabWidget tabs, int tabIndex) {
        this(context, tabs.getChildTabViewAt(tabIndex));
    }

    /**
     * @param position one of the POSITION_ constants
     */
    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case POSITION_TOP_LEFT:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_RIGHT:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case POSITION_CENTER:
                gravity = Gravity.CENTER;
                break;
            default:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        int margin = dp(3);
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * The frame a badged view is moved into, with the view first and its badge second.
     */
    private static class BadgeFrame extends FrameLayout {
        BadgeFrame(Context context) {
            super(context);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
