/*
 * Lists the propositions of the challenge as full-width text checkboxes and returns the checked
 * state of each as the answer. bindView puts a 20dp spacer view after every checkbox. getAnswer
 * therefore picks only the checkbox children, writing each box's checked state back into its own
 * proposition.
 */
package com.peltevio.ui.game.challenge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.models.Proposition;
import com.peltevio.ui.game.MCQTextCheckBox;
import com.peltevio.utilities.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class MCQTextChallenge extends AbstractChallengeView {
  private LinearLayout llRoot;
  private Challenge challenge;

  public MCQTextChallenge(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    bindView();
  }

  public MCQTextChallenge(Context context, AttributeSet attrs) {
    super(context, attrs);
    bindView();
  }

  public MCQTextChallenge(Context context, Challenge challenge) {
    super(context);
    this.challenge = challenge;
    bindView();
  }

  @Override
  protected int getLayout() {
    return R.layout.game_layout_mcqtext_challenge_view;
  }

  @Override
  protected void initView() {
    // Inner padding is 20dp on the sides and bottom and 12dp on top.
    int left = MathUtils.ConvertDpToPx(20, getContext());
    int top = MathUtils.ConvertDpToPx(12, getContext());
    int right = MathUtils.ConvertDpToPx(20, getContext());
    int bottom = MathUtils.ConvertDpToPx(20, getContext());
    setPadding(left, top, right, bottom);

    llRoot = (LinearLayout) findViewById(R.id.llRoot);
  }

  @Override
  protected void bindView() {
    if (challenge == null) return;
    for (Proposition item : challenge.getPropositions()) {
      MCQTextCheckBox view = new MCQTextCheckBox(getContext(), item);
      View v = new View(getContext());
      llRoot.addView(view);
      llRoot.addView(v);
      // Layout params are changed only after addView, since the layout attaches them when the
      // child is added.
      view.getLayoutParams().width = LayoutParams.MATCH_PARENT;
      v.getLayoutParams().width = LayoutParams.MATCH_PARENT;
      v.getLayoutParams().height = MathUtils.ConvertDpToPx(20, getContext());
    }
  }

  @Override
  public boolean requiresAnswerButton() {
    return true;
  }

  @Override
  public Object getAnswer() {
    boolean hasAnswer = false;
    List<Proposition> list = new ArrayList();

    String res = "";
    for (int i = 0; i < llRoot.getChildCount(); i++) {
      if (llRoot.getChildAt(i) instanceof MCQTextCheckBox) {
        MCQTextCheckBox _child = (MCQTextCheckBox) llRoot.getChildAt(i);
        View child = llRoot.getChildAt(i);
        if ((_child).isChecked())
          hasAnswer = true;

        // Unlike in the image version, the proposition held by the checkbox is changed in place
        // rather than copied.
        Proposition p = _child.getProposition();
        p.setFlag(_child.isChecked());
        list.add(p);
        res += ((MCQTextCheckBox) child).getText() + ", ";
      }
    }
    // Two checked boxes out of three give a list of three propositions, two of them flagged true.
    // With none checked, the no-option string is returned instead.
    return (!hasAnswer) ? getContext().getResources()
        .getString(R.string.mcq_no_option_choosed) : list;
  }
}
