/*
 * Shows an info screen whose title and subtitle switch to the letter texts when the launching
 * intent carries a "mode" extra equal to "letter", keeping the layout's puzzle texts otherwise.
 * Ticking the checkbox writes the inverse of its state to the default shared preferences, under a
 * key chosen from the same mode. The close button just finishes the activity.
 */
package com.peltevio.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.utilities.analytics.AnalyticsHelper;

public class GamePuzzleInfoActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	private CheckBox cbDontShowAgain;
	private Button button;
	private TextView title, subTitle;
	private SharedPreferences defaultSharedPreferences;
	/**
	 * Defaults to "puzzle", so a launch without the extra shows the puzzle texts and writes the
	 * puzzle preference key.
	 */
	private String mode = "puzzle";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle_info);

		cbDontShowAgain = (CheckBox) findViewById(R.id.cbDontShowAgain);
		button = (Button) findViewById(R.id.btnCloseInfo);
		title = (TextView) findViewById(R.id.tvInfoTitle);
		subTitle = (TextView) findViewById(R.id.tvInfoSubtitle);
		
		defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		cbDontShowAgain.setOnCheckedChangeListener(this);
		button.setOnClickListener(this);
		
		title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ArialRoundedBold.ttf"));
		subTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/arial.ttf"));
		
		if(getIntent().hasExtra("mode")){
			mode = getIntent().getExtras().getString("mode");
		}
		
		// Only the exact value "letter" swaps the texts; any other mode keeps the layout's texts.
		if(mode.equals("letter")){
			title.setText(R.string.StatisticsExplanationViewTitle2);
			subTitle.setText(R.string.StatisticsExplanationViewSubtitle2);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_player_game_inventory_puzzle_info));
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		String pref;
		// Only "puzzle" maps to the puzzle key; any other mode, including "letter", writes the
		// letter key.
		if(mode.equals("puzzle")){
			pref = "prefShowPuzzleInfo";
		}else{
			pref = "prefShowLetterInfo";
		}
		
		// The value is inverted because the preference means "show": ticking the box stores false.
		// commit() writes synchronously, before the handler returns.
		defaultSharedPreferences.edit().putBoolean(pref, !isChecked).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCloseInfo:
			finish();
			break;

		}
	}
	
}
