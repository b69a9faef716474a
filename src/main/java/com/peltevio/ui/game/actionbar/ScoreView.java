/*
 * Displays a tour's earned score and progress, and refreshes itself whenever the tour's score
 * changes. configure stores the tour, registers this view with the game listener manager on its
 * first call, and then binds. Score-change callbacks go back through configure.
 */
package com.peltevio.ui.game.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Tour;
import com.peltevio.ui.game.CustomRelativeLayout;
import com.peltevio.ui.game.GameListenersManager;
import com.peltevio.ui.game.ITourScoreChangedListener;

public class ScoreView extends CustomRelativeLayout implements  ITourScoreChangedListener {

	private boolean		registered		= false;
	private Tour 		tour;

	private TextView	tvScoreLabel;
	private TextView 	tvScore;
	private ProgressBar pbScoreProgress;

	public ScoreView(Context context) {
		super(context);
	}

	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayout() {
		return R.layout.game_layout_scoreview;
	}

	@Override
	protected void initView() {
		// In the layout editor the child views are neither looked up nor styled.
		if (!isInEditMode()) {
			tvScoreLabel = (TextView) findViewById(R.id.tvScoreLabel);
			tvScore = (TextView) findViewById(R.id.tvScore);
			pbScoreProgress = (ProgressBar) findViewById(R.id.pbScoreProgress);
			tvScoreLabel.setTypeface(getHelveticaTypeface());
			tvScore.setTypeface(getRoundedTypeface());
		}
	}

	public void configure(Tour tour) {
		this.tour = tour;
		// The flag allows only one registration per view, so later calls, even with another tour,
		// only rebind.
		if (!registered) {
			registered = true;
			GameListenersManager.getInstance().registerScoreChangedValuesListener(tour, this);
		}
		bindView();
	}
	
	@Override
	protected void bindView() {
		// A maximum of 100 lets the tour's percentage serve directly as the progress value; for
		// example, 45 fills 45% of the bar.
		pbScoreProgress.setMax(100);
		pbScoreProgress.setProgress(tour.getProgressPercentage());
		tvScore.setText("" + tour.getEarnedScore());
	}

	@Override
	public void onScoreChanged(Tour tour) {
		configure(tour);
	}

}
