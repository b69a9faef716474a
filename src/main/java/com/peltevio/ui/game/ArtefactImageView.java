/*
 * Shows a challenge's object as a fixed-size thumbnail button. Once the object is won, it loads
 * the object's image and opens TakePictureActivity when tapped; otherwise it shows an "unknown"
 * placeholder and stays disabled. The constructor stores the challenge and listener before
 * initView and bindView because bindView reads both. A click publishes the listener through the
 * static AbstractUserAnswerListener holder and launches through it, so whichever listener was set
 * last receives the result.
 */
package com.peltevio.ui.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltevio.R;
import com.peltevio.activities.TakePictureActivity;
import com.peltevio.activities.gamefragments.StopChallengeFragment;
import com.peltevio.models.Challenge;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.MathUtils;
import com.peltevio.utilities.utils.StringUtils;

import java.io.File;

/**
 * A view showing the object of a challenge; clicking it opens the picture screen.
 */
@SuppressLint("ViewConstructor")
public class ArtefactImageView extends ImageButton implements View.OnClickListener {

    private Challenge challenge;
    private Bitmap bitmap;
    private IUserAnswerListener iUserAnswerListener;

    /**
     * Creates the view
     *
     * @param context the context the view runs in
     */
    public ArtefactImageView(Context context, Challenge challenge, IUserAnswerListener iUserAnswerListener) {
        // Both fields must be set before bindView runs, since it reads the challenge status and
        // blob reference.
        super(context);
        this.challenge = challenge;
        this.iUserAnswerListener = iUserAnswerListener;
        initView();
        bindView();
    }

    /**
     * Initializes the view
     */
    private void initView() {
        // The decoded background bitmap is used only for its dimensions in onMeasure.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gaming_challenge_thumb_bg);
        this.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Computes the view size
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always exactly the background
        // bitmap's pixel size.
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        setMeasuredDimension(w, h);
    }

    /**
     * Fills the view data into elements
     */
    private void bindView() {
        this.setOnClickListener(this);
        this.setContentDescription(challenge.getObjectName());
        setBackgroundResource(R.drawable.gaming_challenge_thumb_bg_selector);

        // Clickable
        if ((challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED || (challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED && challenge.isGiveObjectOnFailure()))
                && !StringUtils.isEmpty(challenge.getObjectBlobReference())) {
            // Reached only when the challenge is ACCOMPLISHED, or FAILED with
            // give-object-on-failure set, and the blob reference is non-empty; FAILED without that
            // flag falls to the disabled placeholder.
            ImageLoader.getInstance().DisplayImage(Uri.fromFile(
                    new File(FileUtils.getGameImagesPath(challenge.getObjectBlobReference()))), this, new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.gaming_challenge_thumb_bg_unknown).round(false));
            setEnabled(true);
        } else {
            setImageResource(R.drawable.gaming_challenge_thumb_bg_unknown);
            setEnabled(false);
        }

        // If params are already attached they must be LinearLayout.LayoutParams or the cast
        // throws; a view not yet attached normally has none, so WRAP_CONTENT params are created
        // and given an 8dp left margin.
        LinearLayout.LayoutParams llp = null;
        if (getLayoutParams() != null) {
            llp = (LinearLayout.LayoutParams) getLayoutParams();
        } else {
            llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        llp.leftMargin = MathUtils.ConvertDpToPx(8, getContext());
        setLayoutParams(llp);
    }

    /**
     * Opens take picture activity.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), TakePictureActivity.class);
        // The listener is stored in the static holder first, and the launch goes through that
        // holder's getter.
        AbstractUserAnswerListener.setiUserAnswerListener(iUserAnswerListener);
        intent.putExtra("ObjectBlobReference", challenge.getObjectBlobReference());
        intent.putExtra(TakePictureActivity.SOURCE_TAG, TakePictureActivity.FROM_CHALLENGE);
        AbstractUserAnswerListener.getiUserAnswerListener().startActivityResult(intent, StopChallengeFragment.REQUEST_CODE);
    }

}
