/*
 * Lists one image option per proposition in a horizontal row and reports which ones the user
 * checked. The pre-draw hook set in initView stretches the row to the width of the scroll view.
 * bindView then adds the options, and getAnswer rebuilds a proposition list from the children.
 */
package com.peltevio.ui.game.challenge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.models.Proposition;
import com.peltevio.ui.game.MCQImageView;

import java.util.ArrayList;
import java.util.List;

public class MCQImageChallengeView extends AbstractChallengeView {
  private LinearLayout llRoot;
  private Challenge challenge;
  private HorizontalScrollView horizontalScrollView1;

  public MCQImageChallengeView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  public MCQImageChallengeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MCQImageChallengeView(Context context, Challenge challenge) {
    super(context);
    this.challenge = challenge;
    bindView();
  }

  @Override
  protected int getLayout() {
    return R.layout.game_layout_mcqimage_challenge_view;
  }

  @Override
  protected void initView() {
    horizontalScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
    llRoot = (LinearLayout) findViewById(R.id.llRoot);

    // Runs once, before the first draw, when the scroll view has its measured width. The listener
    // removes itself and returns true so that drawing goes on.
    llRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {

        llRoot.setMinimumWidth(horizontalScrollView1.getWidth());
        llRoot.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
      }
    });

  }

  @Override
  protected void bindView() {
    // Needs a non-null challenge; only the constructor that takes one calls this.
    for (Proposition proposition : challenge.getPropositions()) {
      llRoot.addView(new MCQImageView(getContext(), proposition));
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

    for (int i = 0; i < llRoot.getChildCount(); i++)
      if (llRoot.getChildAt(i) instanceof MCQImageView) {
        MCQImageView v = (MCQImageView) llRoot.getChildAt(i);
        if (v.isChecked())
          hasAnswer = true;

        // New propositions are built rather than reused. Order is the 1-based child position, so
        // the third option gets order 3.
        Proposition prop = new Proposition();
        prop.setFlag(v.isChecked());
        prop.setText(v.getText());
        prop.setOrder(i + 1);
        list.add(prop);
      }

    // Returns a message string when nothing is checked and the list otherwise, so callers must
    // handle both types.
    return (!hasAnswer) ? getContext().getResources()
        .getString(R.string.mcq_no_option_choosed) : list;
  }
}
