/*
 * Collects a free-text answer from a single-line field. The keyboard's Done action sends the
 * answer straight to the user answer listener; callers can also fetch it through getAnswer. Both
 * paths hide the soft keyboard.
 */
package com.peltevio.ui.game.challenge;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevio.R;

public class QuestionChallengeView extends AbstractChallengeView implements
    View.OnFocusChangeListener, TextView.OnEditorActionListener {
  private EditText etAnswer;

  public QuestionChallengeView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    bindView();
  }

  public QuestionChallengeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    bindView();
  }

  public QuestionChallengeView(Context context) {
    super(context);
    bindView();
  }

  @Override
  protected int getLayout() {
    return R.layout.game_layout_question_challenge_view;
  }

  @Override
  protected void initView() {
    etAnswer = (EditText) findViewById(R.id.etAnswer);
    // Wraps the hint text in an italic tag so it shows in italics.
    etAnswer.setHint(Html.fromHtml("<i>"
        + getContext().getString(R.string.challenge_question_hint) + "</i>"));
    // A single line with the Done action makes the Enter key end editing and reach onEditorAction.
    etAnswer.setImeOptions(EditorInfo.IME_ACTION_DONE);
    etAnswer.setSingleLine(true);
    etAnswer.setOnFocusChangeListener(this);
    etAnswer.setOnEditorActionListener(this);
  }

  @Override
  protected void bindView() {

  }

  @Override
  public boolean requiresAnswerButton() {
    return true;
  }

  @Override
  public Object getAnswer() {
    hideKeypad();
    // Returns the raw text, which may be empty; no trimming or check is done here.
    return etAnswer.getText().toString();
  }

  private void hideKeypad() {
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus == false)
      hideKeypad();
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean isHuman = false;
    // Only Done submits. Returning true consumes that event, while false leaves other actions to
    // the default handling.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      getUserAnswerListener().registerUserAnswer(getAnswer());
      isHuman = true;
    }
    return isHuman;
  }
}
