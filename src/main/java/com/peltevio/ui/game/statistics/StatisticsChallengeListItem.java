/*
 * One row of the statistics list for a single challenge. It shows the question and a score whose
 * text and colour depend on the challenge status. Tapping anywhere on the row swaps the activity's
 * content to the StopChallengeFragment for that challenge.
 */
package com.peltevio.ui.game.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.activities.gamefragments.StopChallengeFragment;
import com.peltevio.models.Challenge;
import com.peltevio.ui.game.CustomRelativeLayout;

public class StatisticsChallengeListItem extends CustomRelativeLayout implements View.OnClickListener {

    private TextView tvChallengeQuestion;
    private TextView tvScore;

    private Challenge challenge;
    /**
     * Typed as WithMenuDrawerActivity because onClick needs its reloadContentView.
     */
    private WithMenuDrawerActivity context;

    public StatisticsChallengeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatisticsChallengeListItem(WithMenuDrawerActivity context, Challenge challenge) {
        super(context);
        this.context = context;
        this.challenge = challenge;

        // bindView needs challenge, so it is called only after the field is set.
        bindView();
    }

    @Override
    protected int getLayout() {
        return R.layout.game_layout_statistics_challenge_list_item;
    }

    @Override
    protected void initView() {
        // The listener is set on the whole row rather than a child view, so a tap anywhere on the
        // item opens the challenge.
        setOnClickListener(this);

        tvChallengeQuestion = (TextView) findViewById(R.id.tvChallengeQuestion);
        tvScore = (TextView) findViewById(R.id.tvScore);

        tvScore.setTypeface(getRoundedTypeface());
    }

    @Override
    protected void bindView() {
        tvChallengeQuestion.setText(challenge.getQuestion());
        // Only an accomplished challenge shows its real score; a failed challenge and any other
        // status both show 0 and differ only by colour.
        if (challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.ACCOMPLISHED){
            tvScore.setText("" + challenge.getScore());
            tvScore.setTextColor(getContext().getResources().getColor(R.color.c4EB41B));
        }
        else if (challenge.getChallengeStatus() == Challenge.ChallengeStatusEnum.FAILED){
            tvScore.setText("0");
            tvScore.setTextColor(getContext().getResources().getColor(R.color.cDC3B1B));
        }
        else{
            tvScore.setText("0");
            tvScore.setTextColor(getContext().getResources().getColor(R.color.cC2C1C1));
        }

    }

    @Override
    public void onClick(View v) {
        context.reloadContentView(new StopChallengeFragment(challenge.getStop().getStopID(), challenge.getChallengeID()), true);
    }
}
