package com.peltevio.ui.game.challenge;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.peltevio.R;
import com.peltevio.activities.FindObjectActivity;
import com.peltevio.activities.gamefragments.StopChallengeFragment;
import com.peltevio.models.Challenge;
import com.peltevio.ui.game.AbstractUserAnswerListener;

/**
 * Has no answer of its own. The scan button starts FindObjectActivity, and the result comes back
 * with request code StopChallengeFragment.REQUEST_CODE.
 */
public class FindObjectChallengeView extends AbstractChallengeView implements View.OnClickListener {
  private Button bScan;
  private Challenge challenge;

  public FindObjectChallengeView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  public FindObjectChallengeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Injects our model object (challenge) into this view
   *
   * @param context   The application's context
   * @param challenge our Challenge Model object
   */
  public FindObjectChallengeView(Context context, Challenge challenge) {
    super(context);
    this.challenge = challenge;
    bindView();
  }

  @Override
  protected int getLayout() {
    return R.layout.game_layout_find_object_challenge_view;
  }

  /**
   * Catches All UI Views present on this view
   */
  @Override
  protected void initView() {
    bScan = (Button) findViewById(R.id.bScan);
  }

  @Override
  protected void bindView() {
    bScan.setOnClickListener(this);
  }

  @Override
  public boolean requiresAnswerButton() {
    // Returning false makes ChallengeView hide the validate button.
    return false;
  }

  @Override
  public Object getAnswer() {
    return null;
  }

  @Override
  public void onClick(View v) {

    Intent intent = new Intent(getContext(), FindObjectActivity.class);
    // The listener is stored in the static holder first, because the activity is then started
    // through that same holder. A view inflated from a layout has neither listener nor challenge.
    if (getUserAnswerListener() == null || challenge == null)
      return;
    AbstractUserAnswerListener.setiUserAnswerListener(getUserAnswerListener());
    
    intent.putExtra("ChallengeID", challenge.getChallengeID());
    AbstractUserAnswerListener.getiUserAnswerListener().startActivityResult(intent, StopChallengeFragment.REQUEST_CODE);

  }
}
