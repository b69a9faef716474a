package com.peltevio.ui.game.challenge;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.ui.game.ChallengeViewHolder;
import com.peltevio.ui.game.CustomRelativeLayout;
import com.peltevio.ui.game.IUserAnswerListener;
import com.peltevio.utilities.utils.DialogUtils;

/**
 * This view contains a HolderView which will contain the view that will render
 * a given type of challenge. Other UI elements in the view are the textviews to show remaining tries, skip this challenge link,
 * and the validate button
 */
public class ChallengeView extends CustomRelativeLayout implements View.OnClickListener {
    // View elements
    private TextView tvNoTriesLeft;
    private TextView tvSkip;
    private TextView tvQuestion;
    private TextView tvChallengeFailWarning;
    private Button bAnswer;

    private ChallengeViewHolder challengeViewHolder;
    private IUserAnswerListener listener;
    private Challenge challenge;

    /**
     * Kept so that onClick can read its answer when the validate button is pressed.
     */
    private AbstractChallengeView challengeView;

    public ChallengeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindView();
    }

    public ChallengeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindView();
    }

    public ChallengeView(Context context, Challenge challenge, IUserAnswerListener listener) {
        super(context);
        this.challenge = challenge;
        this.listener = listener;
        bindView();
    }

    @Override
    protected int getLayout() {
        return R.layout.game_layout_challenge_view;
    }

    /**
     * Instantiate view elements, set type faces, set custom fonts, etc...
     */
    @Override
    protected void initView() {
        setBackgroundColor(getResources().getColor(R.color.cEFE5D8));
        tvQuestion = (TextView) findViewById(R.id.tvQuestion);
        challengeViewHolder = (ChallengeViewHolder) findViewById(R.id.baseChallengeHolderView);
        bAnswer = (Button) findViewById(R.id.bAnswer);
        tvNoTriesLeft = (TextView) findViewById(R.id.tvNoTriesLeft);
        tvSkip = (TextView) findViewById(R.id.tvSkip);
        tvChallengeFailWarning = (TextView) findViewById(R.id.tvChallengeFailWarning);

        // Set typefaces
        tvQuestion.setTypeface(getRoundedTypeface());
        bAnswer.setTypeface(getRoundedTypeface());
        tvNoTriesLeft.setTypeface(getHelveticaTypeface());
    }

    /**
     * Set the corresponding challenge view inside the holder view. It also
     * configures the remaining attempts text, the skip challenge link and the
     * challenge question
     */
    @Override
    protected void bindView() {
        if (challenge == null)
            return;
        tvQuestion.setText(challenge.getQuestion());

        // Validate the type of the challenge and draw the corresponding view
        // inside the holder
        switch (challenge.getChallengeType()) {
            case Challenge.QUESTION:
                challengeView = new QuestionChallengeView(getContext());
                break;
            case Challenge.MCQTEXT:
                challengeView = new MCQTextChallenge(getContext(), challenge);
                break;
            case Challenge.MCQIMAGE:
                challengeView = new MCQImageChallengeView(getContext(), challenge);
                break;
            case Challenge.BLANKS:
                challengeView = new BlanksChallengeView(getContext(), challenge);
                break;
            case Challenge.FIND_OBJECT:
                challengeView = new FindObjectChallengeView(getContext(), challenge);
                break;
            case Challenge.TAKE_PHOTO:
                // Both photo views get the listener in their constructor, which runs before
                // setUserAnswerListener below.
                if (challenge.isEnablePhotoWithObject()) {
                    challengeView = new TakePhotoWithArtefactChallengeView(getContext(), challenge, listener);
                } else {
                    challengeView = new TakePhotoChallengeView(getContext(), listener);
                }
                break;
            default:
                challengeView = new QuestionChallengeView(getContext());
        }

        // Configure challenge view properties
        challengeView.setUserAnswerListener(listener);
        // The listener is set before the view goes into the holder.
        challengeViewHolder.configure(challengeView);

        // UI click hooks setup
        bAnswer.setOnClickListener(this);

        // Views that submit answers themselves hide the validate button.
        if (challengeView.requiresAnswerButton() == false) {
            bAnswer.setVisibility(View.GONE);
            challengeView.setUserAnswerListener(listener);
        }

        // Attempts left are the maximum minus those used, so a maximum of 3 with 1 used gives 2.
        // This count picks the plural form and also fills its placeholder.
        int remainingAttemps = challenge.getMaximumNumberOfAttempts() - challenge.getProgressNumberOfAttempts();
        // Set text and styles based on challenge status
        if (challenge.getChallengeType() != Challenge.ChallengeTypeEnum.TakePhoto.getValue()) {
            if (challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.NOT_STARTED) {
                // Before the first try the number is wrapped in <b>, and Html.fromHtml renders it
                // bold.
                tvNoTriesLeft.setText(Html.fromHtml(getContext().getResources().
                        getQuantityString(R.plurals.question_remaining_attempts_not_started,
                                remainingAttemps,
                                "<b>" + remainingAttemps + "</b>"))
                );
            } else {
                tvNoTriesLeft.setText(Html.fromHtml(getContext().getResources().
                        getQuantityString(R.plurals.question_remaining_attempts,
                                remainingAttemps,
                                remainingAttemps))
                );
            }
        } else {
            // For take photo challenge type we don't show
            // 'Remaining attemps' section
            tvNoTriesLeft.setVisibility(View.GONE);
        }

        tvSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping asks for confirmation first. On OK the challenge is marked skipped
                // before "skip" is sent to the listener; no handler is passed for cancel.
                DialogUtils.createOkCancelDialog(
                        getContext(), R.string.QuestionSkipConfirmationTitle,
                        R.string.QuestionSkipConfirmationMessage,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                challenge.skipChallenge();
                                listener.registerUserAnswer("skip");
                            }
                        },
                        null).show();
            }
        });

        // When failing ends the game, the skip link is hidden and a warning is shown instead.
        boolean gameOverIfFailed = challenge.getStop().isGameOverIfFailed();
        if (gameOverIfFailed) {
            tvChallengeFailWarning.setVisibility(View.VISIBLE);
            tvSkip.setVisibility(View.GONE);
        } else {
            tvChallengeFailWarning.setVisibility(View.GONE);
            tvSkip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fires when the user clicks the validate button and passes the answer of
     * the challenge view to the IUserAnswerListener
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bAnswer:

                // Forwards whatever the child view returns: a String, a List of Proposition, or
                // null for find-object.
                listener.registerUserAnswer(challengeView.getAnswer());

                break;
            default:
                break;
        }
    }
}
