/*
 * Footer strip for a challenge page that shows where the challenge sits within its stop, the
 * stop's number and name, and previous and next buttons. configure stores the challenge and fills
 * the texts. The click handlers come in separately through the two setters, which need the buttons
 * already found by initView. The bar only enables or disables the buttons; what a tap does is up
 * to the listeners.
 */
package com.peltevio.ui.game.challenge.footer;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.ui.game.CustomRelativeLayout;

public class FooterBar extends CustomRelativeLayout {

    private Challenge challenge;

    private ImageButton ibChallengeStepsPrev;
    private ImageButton ibChallengeStepsNext;
    private TextView tvChallengeNumber;
    private TextView tvStopName;
    private View.OnClickListener onChallengeStepsPrevClicked;
    private View.OnClickListener onChallengeStepsNextClicked;

    public FooterBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterBar(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.game_layout_challenge_footer_bar;
    }

    @Override
    protected void initView() {
        setBackgroundColor(getResources().getColor(R.color.cFBF8F5));

        // In the layout editor the child views are not looked up, so these fields stay null there.
        if (!isInEditMode()) {
            ibChallengeStepsPrev = (ImageButton) findViewById(R.id.ibChallengeStepsPrev);
            ibChallengeStepsNext = (ImageButton) findViewById(R.id.ibChallengeStepsNext);
            tvChallengeNumber = (TextView) findViewById(R.id.tvChallengeNumber);
            tvStopName = (TextView) findViewById(R.id.tvStopName);
        }
    }

    @Override
    protected void bindView() {
        // Passes the challenge order and the stop's challenge count, for example 2 and 5, to
        // challenge_subtitle, and the result is parsed as HTML.
        tvChallengeNumber.setText(Html.fromHtml(getResources().getString(R.string.challenge_subtitle, challenge.getOrder(), challenge.getStop().getChallenges().size())));
        tvStopName.setText(getResources().getString(R.string.challenge_subtitle2, challenge.getStop().getStopOrder(), challenge.getStop().getName()));

        // Enabled state is set again on every bind, so calling configure with another challenge
        // updates both arrows.
        if (challenge.hasPrevChallenge()) ibChallengeStepsPrev.setEnabled(true);
        else ibChallengeStepsPrev.setEnabled(false);
        if (challenge.hasNextChallenge()) ibChallengeStepsNext.setEnabled(true);
        else ibChallengeStepsNext.setEnabled(false);
    }

    public void configure(Challenge challenge) {
        this.challenge = challenge;
        // bindView dereferences challenge, so it runs only after the field is assigned here.
        bindView();
    }

    public void setOnChallengeStepsPrevClicked(View.OnClickListener onChallengeStepsPrevClicked) {
        this.onChallengeStepsPrevClicked = onChallengeStepsPrevClicked;
        this.ibChallengeStepsPrev.setOnClickListener(this.onChallengeStepsPrevClicked);
    }

    public void setOnChallengeStepsNextClicked(View.OnClickListener onChallengeStepsNextClicked) {
        this.onChallengeStepsNextClicked = onChallengeStepsNextClicked;
        this.ibChallengeStepsNext.setOnClickListener(this.onChallengeStepsNextClicked);
    }

}
