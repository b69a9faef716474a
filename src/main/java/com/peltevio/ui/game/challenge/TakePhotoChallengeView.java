/*
 * Shows a challenge answered with a photo: its layout holds a single button, and tapping it opens
 * TakePictureActivity through the answer listener, so the result comes back under
 * StopChallengeFragment.REQUEST_CODE. The view holds no answer of its own, so it asks for no
 * answer button and getAnswer returns null.
 */
package com.peltevio.ui.game.challenge;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.peltevio.R;
import com.peltevio.activities.TakePictureActivity;
import com.peltevio.activities.gamefragments.StopChallengeFragment;
import com.peltevio.ui.game.AbstractUserAnswerListener;
import com.peltevio.ui.game.IUserAnswerListener;

public class TakePhotoChallengeView extends AbstractChallengeView implements View.OnClickListener {

    private Button bTakePhoto;
    /**
     * Set by the Context-and-listener constructor; views inflated from XML leave it null and fall
     * back to the listener from setUserAnswerListener.
     */
    private IUserAnswerListener iUserAnswerListener;

    public TakePhotoChallengeView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public TakePhotoChallengeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TakePhotoChallengeView(Context context, IUserAnswerListener IUserAnswerListener) {
        super(context);
        this.iUserAnswerListener = IUserAnswerListener;
    }

    @Override
    protected int getLayout() {
        return R.layout.game_layout_take_photo_challenge_view;
    }

    @Override
    protected void initView() {
        bTakePhoto = (Button) findViewById(R.id.bTakePhoto);

        // Listeners are attached right after the lookup because bindView needs bTakePhoto to be
        // non-null.
        bindView();
    }

    @Override
    protected void bindView() {
        bTakePhoto.setOnClickListener(this);
    }

    @Override
    public boolean requiresAnswerButton() {
        return false;
    }

    @Override
    public Object getAnswer() {
        return null;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.getContext(), TakePictureActivity.class);
        // This view's listener, or else the one set through setUserAnswerListener, is put into the
        // static holder first because the launch on the next lines goes through that same holder.
        IUserAnswerListener listener = iUserAnswerListener != null ? iUserAnswerListener : getUserAnswerListener();
        // With no listener from either source, the tap is ignored and no activity starts.
        if (listener == null)
            return;
        AbstractUserAnswerListener.setiUserAnswerListener(listener);
        intent.putExtra("ObjectBlobReference", "");
        AbstractUserAnswerListener.getiUserAnswerListener().startActivityResult(intent, StopChallengeFragment.REQUEST_CODE);
    }

}
