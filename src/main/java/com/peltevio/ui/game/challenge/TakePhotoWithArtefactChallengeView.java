/*
 * Lists the tour's photo-enabled artefacts as ArtefactImageView rows so the player can take a
 * photo with an object. The challenge given to the constructor leads through its stop and tour to
 * the artefacts, and every row gets the same answer listener.
 */
package com.peltevio.ui.game.challenge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.ui.game.ArtefactImageView;
import com.peltevio.ui.game.IUserAnswerListener;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoWithArtefactChallengeView extends AbstractChallengeView {

    private LinearLayout llRoot;
    private Challenge challenge;

    public TakePhotoWithArtefactChallengeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TakePhotoWithArtefactChallengeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TakePhotoWithArtefactChallengeView(Context context, Challenge challenge, IUserAnswerListener iUserAnswerListener) {
        super(context);
        this.challenge = challenge;
        // The listener is stored before bindView because each row built there reads it through
        // getUserAnswerListener.
        setUserAnswerListener(iUserAnswerListener);

        // Called after challenge is set because bindView walks challenge.getStop().getTour(); it
        // also needs llRoot, which initView finds.
        bindView();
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
    protected int getLayout() {
        return R.layout.game_layout_take_photo_with_artefact_challenge_view;
    }

    @Override
    protected void initView() {
        llRoot = (LinearLayout) findViewById(R.id.llRoot);
    }

    @Override
    protected void bindView() {
        List<Challenge> artefactLockedlist = new ArrayList<Challenge>();
        List<Challenge> artefactUnlockedlist = new ArrayList<Challenge>();

        List<Challenge> artefacts = challenge.getStop().getTour().getArtefacts();
        for (Challenge artefact : artefacts) {
            if (artefact.isEnablePhotoWithObject()) {
                // An artefact counts as unlocked when accomplished, or when failed but flagged to
                // give its object anyway; any other status stays locked.
                if (artefact.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED || (artefact.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED && artefact.isGiveObjectOnFailure()))
                    artefactUnlockedlist.add(artefact);
                else
                    artefactLockedlist.add(artefact);
            }

        }

        // Unlocked rows are added before locked ones. With A accomplished, B pending and C failed
        // with give-on-failure, the order is A, C, B, and the tour order is kept within each
        // group.
        for (Challenge artefact : artefactUnlockedlist) {
            llRoot.addView(new ArtefactImageView(getContext(), artefact, getUserAnswerListener()));
        }

        for (Challenge artefact : artefactLockedlist) {
            llRoot.addView(new ArtefactImageView(getContext(), artefact, getUserAnswerListener()));
        }

    }
}
