package com.peltevio.ui.game.challenge;

import android.content.Context;
import android.util.AttributeSet;

import com.peltevio.ui.game.CustomRelativeLayout;
import com.peltevio.ui.game.IUserAnswerListener;

/**
 * Abstract challenge view, provides abstraction over IUserAnswerListener
 */
public abstract class AbstractChallengeView extends CustomRelativeLayout {
  /**
   * Stays null until setUserAnswerListener is called. ChallengeView sets it only after the
   * subclass constructor has run, so code reached from a constructor or bindView must not use it.
   */
  private IUserAnswerListener listener;

  public AbstractChallengeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AbstractChallengeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AbstractChallengeView(Context context) {
    super(context);
  }

  /**
   * Returns true if we want a validate button
   */
  abstract public boolean requiresAnswerButton();

  /**
   * Returns the answer given by the user
   */
  abstract public Object getAnswer();

  /**
   * Set the IUserAnswerListener notified of user answers
   */
  public void setUserAnswerListener(IUserAnswerListener value) {
    this.listener = value;
  }

  /**
   * Get the IUserAnswerListener notified of user answers
   */
  public IUserAnswerListener getUserAnswerListener() {
    return listener;
  }
}
