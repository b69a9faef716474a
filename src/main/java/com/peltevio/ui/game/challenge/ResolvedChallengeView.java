package com.peltevio.ui.game.challenge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.ui.game.CustomRelativeLayout;
import com.peltevio.utilities.utils.StringUtils;

/**
 * Once the challenge is done (Failed or Accomplished) this view shows all
 * information about the challenge.
 */
public class ResolvedChallengeView extends CustomRelativeLayout {
  private Challenge challenge;
  private TextView tvQuestion;
  private TextView tvYourAnswerLabel;
  private TextView tvYourAnswer;
  private TextView tvGoodAnswerLabel;
  private TextView tvGoodAnswer;
  private TextView tvDidYouKnowLabel;
  private TextView tvDidYouKnow;

  public ResolvedChallengeView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    bindView();
  }

  public ResolvedChallengeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    bindView();
  }

  /**
   * bindView runs only here, so later changes to the challenge are not shown.
   */
  public ResolvedChallengeView(Context context, Challenge challenge) {
    super(context);
    this.challenge = challenge;
    bindView();
  }

  @Override
  protected int getLayout() {
    return R.layout.game_layout_resolved_challenge_view;
  }

  @Override
  protected void initView() {
    // Uses the same background colour as ChallengeView.
    setBackgroundColor(getResources().getColor(R.color.cEFE5D8));

    tvQuestion = (TextView) findViewById(R.id.tvQuestion);
    tvYourAnswerLabel = (TextView) findViewById(R.id.tvYourAnswerLabel);
    tvYourAnswer = (TextView) findViewById(R.id.tvYourAnswer);
    tvGoodAnswerLabel = (TextView) findViewById(R.id.tvGoodAnswerLabel);
    tvGoodAnswer = (TextView) findViewById(R.id.tvGoodAnswer);
    tvDidYouKnowLabel = (TextView) findViewById(R.id.tvDidYouKnowLabel);
    tvDidYouKnow = (TextView) findViewById(R.id.tvDidYouKnow);

    // Typefaces
    tvQuestion.setTypeface(getRoundedTypeface());
    tvYourAnswerLabel.setTypeface(getRoundedTypeface());
    tvGoodAnswerLabel.setTypeface(getRoundedTypeface());
    tvDidYouKnowLabel.setTypeface(getRoundedTypeface());
  }

  /**
   * Each label is hidden together with its value, so every section shows fully or not at all.
   */
  @Override
  protected void bindView() {
    if (challenge == null) {
      return;
    }
    tvQuestion.setText(challenge.getQuestion());

    // The user's answer is only shown for a failed challenge that has a
    // recorded answer, except for Find Object and Take Photo challenges.
    if ((challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED)
        && (challenge.getChallengeType() != Challenge.ChallengeTypeEnum.FindObject.getValue())
        && (challenge.getChallengeType() != Challenge.ChallengeTypeEnum.TakePhoto.getValue())
        && (!(StringUtils.isEmpty(challenge.getProgressAnswer())))
        && (challenge.getChallengeType() != Challenge.ChallengeTypeEnum.TakePhoto.getValue())) {
      tvYourAnswer.setText(challenge.getProgressAnswer());
    } else {
      tvYourAnswerLabel.setVisibility(View.GONE);
      tvYourAnswer.setVisibility(View.GONE);
    }

    // The Good answer will only show on these cases:
    // Challenge is Accomplished
    // Challenge is Failed and we need to show the good answer
    // The challenge's good answer attribute actually contains a value
    if (((!StringUtils.isEmpty(challenge.getGoodAnswer())))
        && (((challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED) || ((challenge
            .getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED) && challenge
            .isGiveAnswerOnFailure())))) {
      tvGoodAnswer.setText(challenge.getGoodAnswer());
      // An accomplished challenge switches the label to the "correct" text. A failed one keeps the
      // label from the layout.
      if (challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED) {
        tvGoodAnswerLabel
            .setText(R.string.challenge_resolved_your_answer_is_correct);
      }
    } else {
      tvGoodAnswerLabel.setVisibility(View.GONE);
      tvGoodAnswer.setVisibility(View.GONE);
    }

    // The challenge's AnswerComplement attribute actually contains a value
    if (((!StringUtils.isEmpty(challenge.getAnswerComplement())))) {
      tvDidYouKnow.setText(challenge.getAnswerComplement());
    } else {
      tvDidYouKnowLabel.setVisibility(View.GONE);
      tvDidYouKnow.setVisibility(View.GONE);
    }
  }
}
