/*
 * Shows a word as a row of letter cells, one per proposition of the challenge, and returns the
 * typed letters as the answer. bindView fills the layout found by initView, and each cell gets
 * this view as its IMoveFocus. That lets toNext and toPrev move focus across the cells, skipping
 * any that are disabled or not focusable. getAnswer hides the soft keyboard, then joins the text
 * of every cell, disabled ones included.
 */
package com.peltevio.ui.game.challenge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.models.Proposition;
import com.peltevio.ui.game.BlanksLetter;
import com.peltevio.ui.game.IMoveFocus;
import com.peltevio.ui.game.PredicateLayout;
import com.peltevio.utilities.utils.MathUtils;

/**
 * This Challenge lets the user complete a word by filling the missing letters
 */
public class BlanksChallengeView extends AbstractChallengeView implements IMoveFocus {
  private PredicateLayout predicateLayout;
  private Challenge challenge;

  public BlanksChallengeView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    bindView();
  }

  public BlanksChallengeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    bindView();
  }

  public BlanksChallengeView(Context context, Challenge challenge) {
    super(context);
    this.challenge = challenge;
    bindView();
  }

  @Override
  protected int getLayout() {
    return R.layout.game_layout_blanks_challenge_view;
  }

  @Override
  protected void initView() {
    predicateLayout = (PredicateLayout) findViewById(R.id.predicateLayout);
  }

  @Override
  protected void bindView() {
    // Views built from XML have no challenge, so nothing is added here. predicateLayout must
    // already be set by initView, because it is used below.
    if (challenge == null)
      return;
    for (Proposition item : challenge.getPropositions()) {
      // Each cell gets the rounded typeface and layout params of 4dp wide by 12dp high.
      predicateLayout.addView(new BlanksLetter(getContext(), item,
          getRoundedTypeface(), this), new ViewGroup.LayoutParams(MathUtils
          .ConvertDpToPx(4, getContext()), MathUtils.ConvertDpToPx(12, getContext())));
    }
  }

  /**
   * This function indicates whether we need to show the button or not
   *
   * @return Always True, this is the button which validates and sends the user
   * submitted answer
   */
  @Override
  public boolean requiresAnswerButton() {
    return true;
  }

  /**
   * This returns whatever text User answer on this BlanksChallengeView
   *
   * @return The letters joined together, or the NoAnswer string if an enabled
   * letter is left empty.
   */
  @Override
  public Object getAnswer() {
    hideKeypad();
    String res = "";
    boolean giveAnswer = true;
    for (int i = 0; i < predicateLayout.getChildCount(); i++) {
      if (predicateLayout.getChildAt(i) instanceof BlanksLetter) {
        BlanksLetter child = (BlanksLetter) predicateLayout.getChildAt(i);
        String txt = child.getText().toString();

        // Only an empty enabled cell blocks the answer. With cells c, an empty enabled cell and t,
        // the result is NoAnswer. A disabled cell that is empty just adds nothing to the string.
        if (child.isEnabled() && txt.equals(""))
          giveAnswer = false;

        res += child.getText();
      }
    }

    if (!giveAnswer)
      res = getContext().getResources().getString(R.string.NoAnswer);
    return res;
  }

  @Override
  public void toNext(int index) {
    // Recurses forward past disabled or unfocusable cells. Once the index passes the last child,
    // the keyboard is hidden instead.
    if (index < predicateLayout.getChildCount()) {
      View child = predicateLayout.getChildAt(index);
      if (child.isEnabled() && child.isFocusable())
        child.requestFocus();
      else
        toNext(index + 1);
    } else
      hideKeypad();
  }

  @Override
  public void toPrev(int index) {
    // Walks backward the same way, but does nothing once the index falls below zero.
    if ((index >= 0) && (index < predicateLayout.getChildCount())) {
      View child = predicateLayout.getChildAt(index);
      if (child.isEnabled() && child.isFocusable())
        child.requestFocus();
      else
        toPrev(index - 1);
    }
  }

  private void hideKeypad() {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getWindowToken(), 0);
  }
}
