package com.peltevio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import com.peltevio.R;
import com.peltevio.utilities.analytics.AnalyticsHelper;

/**
 * The warnings shown before a tour starts, or with the "mode" extra "beacon" the warning before a
 * beacon-assisted map. Accepting closes the screen; with "don't show again" ticked, the warning's
 * preference is turned off so the callers stop opening it.
 */
public class TourWarningsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean beacon = "beacon".equals(getIntent().getStringExtra("mode"));
		setContentView(beacon ? R.layout.activity_beacon_warning : R.layout.activity_tour_warning);
		final String preference = beacon ? "prefShowBeaconWarning" : "prefShowTourWarning";

		final CheckBox cbDontShowAgain = (CheckBox) findViewById(R.id.cbDontShowAgain);
		findViewById(R.id.btnWarningAccepted).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cbDontShowAgain.isChecked()) {
					PreferenceManager.getDefaultSharedPreferences(TourWarningsActivity.this).edit()
							.putBoolean(preference, false).commit();
				}
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_player_warning));
	}
}
