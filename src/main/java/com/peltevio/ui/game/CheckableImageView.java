/*
 * An image button that shows a proposition's image and toggles a checked state when tapped,
 * exposing the checked state to drawable selectors. Its size is fixed to a thumbnail bitmap's
 * dimensions. Checked changes are reported to an optional CompoundButton listener, which receives
 * null as the button argument.
 */
package com.peltevio.ui.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.peltevio.R;
import com.peltevio.models.Proposition;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.StringUtils;

import java.io.File;

/**
 * Represents Checkable image button for challenges.
 */
@SuppressLint("ViewConstructor")
public class CheckableImageView extends ImageButton implements Checkable, View.OnClickListener {

    /**
     * Merged into the drawable state while checked, so the selector background can style the
     * checked look.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    private Proposition proposition;
    private Bitmap bitmap;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private boolean mChecked = false;

    /**
     * Inflates the view and displays the data.
     *
     * @param context the context the view runs in
     */
    public CheckableImageView(Context context, Proposition proposition) {
        super(context);
        // initView does not use proposition, so it can run before the field is set; bindView needs
        // it.
        initView();
        this.proposition = proposition;
        bindView();
    }

    private void initView() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gaming_challenge_thumb);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setBackgroundResource(R.drawable.gaming_challenge_thumb_selector);
    }

    private void bindView() {
        this.setOnClickListener(this);
        if (!StringUtils.isEmpty(proposition.getImageReference())) {
            ImageLoader.getInstance().DisplayImage(Uri.fromFile(
                    new File(FileUtils.getGameImagesPath(proposition.getImageReference()))), this, new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.common_thumbnail_author_loading_152).round(false));
        }
    }

    /**
     * The size always comes from the thumbnail bitmap, whatever constraints the parent passes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        setMeasuredDimension(w, h);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so the checked state can be merged without overflowing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The listener fires on every call, even when the value does not change; only the drawable
        // refresh is limited to real changes.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(null, checked);
        }
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    /**
     * String concatenation makes a null proposition text come back as "null" rather than null.
     */
    public String getText() {
        return "" + proposition.getText();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }
}
