/*
 * Builds a single tappable stop-player button from constructor values: an icon view carrying its
 * own label and background, plus a caption beside it. The constructor stores the values and then
 * calls bindView, which pushes them into the views that initView looks up in the layout given by
 * getLayout. initView therefore has to have run before bindView, or the view fields are still
 * null.
 */
package com.peltevio.ui.stopplayerbuttons;

import android.content.Context;
import android.widget.RelativeLayout;

import com.peltevio.R;
import com.peltevio.ui.game.CustomRelativeLayout;
import com.peltevio.ui.widget.CustomTextView;

public class StopPlayerOneButton extends CustomRelativeLayout {

    private int buttonImage;
    private String text;
    private String buttonText;
    private int buttonBackground;
    private OnClickListener clickListener;

    public StopPlayerOneButton(Context context, int buttonImage, String text, String buttonText, int buttonBackground, OnClickListener clickListener) {
        super(context);
        this.buttonImage = buttonImage;
        this.text = text;
        this.clickListener = clickListener;
        this.buttonBackground = buttonBackground;
        this.buttonText = buttonText;
        bindView();
    }

    @Override
    protected int getLayout() {
        return R.layout.tourpages_layout_stopplayer_one_button;
    }

    @Override
    protected void initView() {
        rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
        ivButtonImage = (CustomTextView) findViewById(R.id.ivButtonImage);
        tvButtonText = (CustomTextView) findViewById(R.id.tvButtonText);
    }

    @Override
    protected void bindView() {
        rlRoot.setOnClickListener(clickListener);
        // The icon goes in the left compound-drawable slot; the zeros leave top, right and bottom
        // empty.
        ivButtonImage.setCompoundDrawablesWithIntrinsicBounds(buttonImage, 0, 0, 0);
        ivButtonImage.setText(buttonText);
        ivButtonImage.setBackgroundResource(buttonBackground);
        tvButtonText.setText(text);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // VIEW HOLDER DATA

    private RelativeLayout rlRoot;
    /**
     * None of these has an initializer, so values assigned while the superclass constructor runs
     * are not reset afterwards.
     */
    private CustomTextView ivButtonImage;
    private CustomTextView tvButtonText;

}
