/*
 * Lays out a pair of stop-player buttons side by side, each with an icon label on a background,
 * two lines of text and its own click listener. The constructor copies all twelve values into
 * fields and then calls bindView, which relies on initView having already found the views in the
 * layout from getLayout. Both halves are filled the same way, so a change to one side usually
 * needs the matching change on the other.
 */
package com.peltevio.ui.stopplayerbuttons;

import android.content.Context;
import android.widget.RelativeLayout;

import com.peltevio.R;
import com.peltevio.ui.game.CustomRelativeLayout;
import com.peltevio.ui.widget.CustomTextView;

public class StopPlayerTwoButtons extends CustomRelativeLayout {

    private int leftButtonImage;
    private String leftText;
    private String leftText2;
    private OnClickListener leftClickListener;
    private int rightButtonImage;
    private String rightText;
    private String rightText2;
    private OnClickListener rightClickListener;
    
    /**
     * Package-private unlike the fields above, but set only by the constructor and read only in
     * bindView here.
     */
    String leftButtonText;
    int leftButtonBackground;
    String rightButtonText;
    int rightButtonBackground;

    public StopPlayerTwoButtons(Context context, int leftButtonImage, String leftText, String leftText2, 
            String leftButtonText, int leftButtonBackground, OnClickListener leftClickListener, 
            int rightButtonImage, String rightText, String rightText2, String rightButtonText, int rightButtonBackground, OnClickListener rightClickListener) {
        super(context);
        this.leftButtonImage = leftButtonImage;
        this.leftText = leftText;
        this.leftText2 = leftText2;
        this.leftClickListener = leftClickListener;
        this.rightButtonImage = rightButtonImage;
        this.rightText = rightText;
        this.rightText2 = rightText2;
        this.rightClickListener = rightClickListener;
        this.leftButtonText = leftButtonText;
        this.leftButtonBackground = leftButtonBackground;
        this.rightButtonText = rightButtonText;
        this.rightButtonBackground = rightButtonBackground;
        // Runs last so every field is set when bindView reads it; called earlier it would bind
        // null texts and resource id 0, which leaves icon and background empty.
        bindView();
    }

    @Override
    protected int getLayout() {
        return R.layout.tourpages_layout_stopplayer_two_buttons;
    }

    @Override
    protected void initView() {
        rlLeftButton = (RelativeLayout) findViewById(R.id.rlLeftButton);
        ivLeftButtonImage = (CustomTextView) findViewById(R.id.ivLeftButtonImage);
        tvLeftButtonText = (CustomTextView) findViewById(R.id.tvLeftButtonText);
        tvLeftButtonText2 = (CustomTextView) findViewById(R.id.tvLeftButtonText2);
        
        rlRightButton = (RelativeLayout) findViewById(R.id.rlRightButton);
        ivRightButtonImage = (CustomTextView) findViewById(R.id.ivRightButtonImage);
        tvRightButtonText = (CustomTextView) findViewById(R.id.tvRightButtonText);
        tvRightButtonText2 = (CustomTextView) findViewById(R.id.tvRightButtonText2);
    }

    @Override
    protected void bindView() {
        // The whole left container takes the click, not only the icon view; the right side below
        // does the same with its own listener.
        rlLeftButton.setOnClickListener(leftClickListener);
        tvLeftButtonText.setText(leftText);
        tvLeftButtonText2.setText(leftText2);
        ivLeftButtonImage.setCompoundDrawablesWithIntrinsicBounds(leftButtonImage, 0, 0, 0);
        ivLeftButtonImage.setText(leftButtonText);
        ivLeftButtonImage.setBackgroundResource(leftButtonBackground);
        
        rlRightButton.setOnClickListener(rightClickListener);
        ivRightButtonImage.setCompoundDrawablesWithIntrinsicBounds(rightButtonImage, 0, 0, 0);
        ivRightButtonImage.setText(rightButtonText);
        ivRightButtonImage.setBackgroundResource(rightButtonBackground);
        tvRightButtonText.setText(rightText);
        tvRightButtonText2.setText(rightText2);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // VIEW HOLDER DATA

    private RelativeLayout rlLeftButton;
    /**
     * Found in initView; with no initializers, assignments made during the superclass constructor
     * survive it.
     */
    private CustomTextView ivLeftButtonImage;
    private CustomTextView tvLeftButtonText;
    private CustomTextView tvLeftButtonText2;
    private RelativeLayout rlRightButton;
    private CustomTextView ivRightButtonImage;
    private CustomTextView tvRightButtonText;
    private CustomTextView tvRightButtonText2;

}
