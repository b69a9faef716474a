/*
 * Single-character, upper-cased input boxes for a fill-in-the-blanks answer, one per proposition,
 * laid out as siblings in one parent. Each box passes focus by its index in that parent through
 * IMoveFocus: typing a letter advances to the next sibling, delete on an empty box goes back, and
 * the last box hides the keyboard. Flagged propositions show their text pre-filled and disabled,
 * and a focused disabled box forwards focus onward, so those letters are skipped. A space
 * proposition becomes an invisible zero-width gap.
 */
package com.peltevio.ui.game;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peltevio.R;
import com.peltevio.models.Proposition;
import com.peltevio.utilities.utils.MathUtils;

public class BlanksLetter extends EditText implements TextWatcher {
    private Proposition proposition;
    private IMoveFocus moveFocus;
    private Typeface roundedTypeface;

    public BlanksLetter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public BlanksLetter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Only this constructor sets proposition, typeface and focus mover; the XML constructors leave
     * them null, so initLayout's proposition branches fall through and moveFocus stays null.
     */
    public BlanksLetter(Context context, Proposition proposition, Typeface roundedTypeface, IMoveFocus moveFocus) {
        super(context);
        this.proposition = proposition;
        this.roundedTypeface = roundedTypeface;
        this.moveFocus = moveFocus;

        this.setPadding(10, 15, 10, 15);
        initLayout();
    }

    private void initLayout() {
        this.setGravity(Gravity.CENTER);
        this.setTextSize(25);
        // A length filter of 1 plus AllCaps keeps each box to one upper-case character.
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter(1);
        FilterArray[1] = new InputFilter.AllCaps();
        this.setFilters(FilterArray);
        this.setTypeface(roundedTypeface);

        // If space proposition, make letter invisible.
        if (proposition != null && proposition.getText().equals(" ")) {
            setVisibility(View.INVISIBLE);
            setWidth(0);
        } else {
            this.setBackgroundResource(R.drawable.gaming_challenge_letter_typing_selector);
            setWidth(MathUtils.ConvertDpToPx(25, getContext()));
        }

        // Flagged propositions are shown pre-filled and locked; all others start empty and
        // editable.
        if (proposition != null && proposition.isFlag()) {
            this.setEnabled(false);
            this.setTextColor(getResources().getColor(R.color.c9A8571));
            this.setText(proposition.getText());
        } else {
            this.setEnabled(true);
            this.setTextColor(getResources().getColor(R.color.c423F3C));
            this.setText("");
        }
        if (proposition != null)
            this.setId(proposition.getPropositionID());
        this.addTextChangedListener(this);
        this.setSelectAllOnFocus(true);
        this.setSingleLine(true);
        this.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this.setHighlightColor(0);//0 for no highlight
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including setText in initLayout. Example: with 5 boxes, typing in
        // index 2 calls toNext(3), while typing in index 4 hides the keypad. Any exception, such
        // as having no parent yet, is swallowed.
        this.selectAll();
        try {
            int position = ((ViewGroup) getParent()).indexOfChild(BlanksLetter.this);
            int count = ((ViewGroup) getParent()).getChildCount();
            if (position == count - 1) {
                hideKeypad();
            } else
                moveFocus.toNext(position + 1);
        } catch (Exception ex) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void onDelPressed() {
        if (this.getText().toString().equals("")) {
            // For the first box this passes -1 to toPrev.
            moveFocus.toPrev(((ViewGroup) getParent()).indexOfChild(BlanksLetter.this) - 1);
        } else {
            // The listener is detached while clearing so afterTextChanged does not move focus
            // forward on the deletion.
            removeTextChangedListener(BlanksLetter.this);
            setText("");
            addTextChangedListener(BlanksLetter.this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                moveFocus.toNext(((ViewGroup) getParent()).indexOfChild(BlanksLetter.this) + 1);
                handled = true;
                break;

            case KeyEvent.KEYCODE_DEL:
                onDelPressed();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // If the parent lookup throws, both stay 0, so position == count - 1 is false and
        // IME_ACTION_DONE is not set.
        int position = 0;
        int count = 0;
        try {
            position = ((ViewGroup) getParent()).indexOfChild(BlanksLetter.this);
            count = ((ViewGroup) getParent()).getChildCount();
        } catch (Exception e) {
        }
        if (position == count - 1) {
            this.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // A focused box that is disabled, such as a flagged letter, skips super and hands focus to
        // the next index.
        if (focused && (!isEnabled() || !isFocusable())) {
            moveFocus.toNext(position + 1);
        } else
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    private void hideKeypad() {
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
