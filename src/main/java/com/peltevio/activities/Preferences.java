/*
 * Settings screen that shows five stored preferences (distance unit, around-me limit and three
 * on/off flags) and writes each change straight back through com.peltevio.models.Preferences. View
 * lookup and font setup happen once in onCreate through init. bind runs on every onResume, so the
 * shown values are re-read from storage whenever the screen comes back into view, and the
 * listeners are reinstalled. Each row's layout is clickable as well as its checkbox: a row tap
 * flips the checkbox, and the checkbox's own listener does the saving, so both paths store through
 * one place.
 */
package com.peltevio.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.utilities.utils.DialogUtils;
import com.peltevio.utilities.utils.MathUtils;

public class Preferences extends BaseActivity {
	private Typeface font;
	private RelativeLayout rlDistanceUnits;
	private TextView tvDistanceUnitsLabel;
	private TextView tvDistanceUnits;
	
	private RelativeLayout rlAroundMeLimit;
	private TextView tvAroundMeLimitLabel;
	private TextView tvAroundMeLimit;
	
	private RelativeLayout rlAutoplayAudio;
	private CheckBox cbAutoplayAudio;
	private TextView tvAutoplayAudio;
	
	private RelativeLayout rlContinuousAudioPlay;
	private CheckBox cbContinuousAudioPlay;
	private TextView tvContinuousAudioPlay;
	
	private RelativeLayout rlVibrateOnImageChange;
	private CheckBox cbVibrateOnImageChange;
	private TextView tvVibrateOnImageChange;
	
	/**
	 * Cached copies of the stored values; the dialog callbacks compare against and update these
	 * instead of re-reading storage.
	 */
	private int distanceUnit;
	private int aroundmeLimit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences);
		init();
	}

	@Override
	protected String getActivityTitle() {
		return this.getString(R.string.settings_preferences);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        bind();
    }
	
	/**
	 * Must run after setContentView, since every lookup assumes the views exist in
	 * activity_preferences; the font is loaded from assets once and applied to every label and
	 * checkbox.
	 */
	private void init(){
		font = Typeface.createFromAsset(getAssets(),"fonts/ARLRDBD.TTF");
		
		rlDistanceUnits = (RelativeLayout) findViewById(R.id.rlDistanceUnits);
		tvDistanceUnitsLabel = (TextView) findViewById(R.id.tvDistanceUnitsLabel);
		tvDistanceUnits = (TextView) findViewById(R.id.tvDistanceUnits);
		tvDistanceUnitsLabel.setTypeface(font);
		tvDistanceUnits.setTypeface(font);

        rlAroundMeLimit = (RelativeLayout) findViewById(R.id.rlAroundMeLimit);
        tvAroundMeLimitLabel = (TextView) findViewById(R.id.tvAroundMeLimitLabel);
        tvAroundMeLimit = (TextView) findViewById(R.id.tvAroundMeLimit);
        tvAroundMeLimitLabel.setTypeface(font);
        tvAroundMeLimit.setTypeface(font);

		rlAutoplayAudio = (RelativeLayout) findViewById(R.id.rlAutoplayAudio);
		cbAutoplayAudio = (CheckBox) findViewById(R.id.cbAutoplayAudio);
		tvAutoplayAudio = (TextView) findViewById(R.id.tvAutoplayAudio);
		cbAutoplayAudio.setTypeface(font);
		tvAutoplayAudio.setTypeface(font);
		
		rlContinuousAudioPlay = (RelativeLayout) findViewById(R.id.rlContinuousAudioPlay);
		cbContinuousAudioPlay = (CheckBox) findViewById(R.id.cbContinuousAudioPlay);
		tvContinuousAudioPlay = (TextView) findViewById(R.id.tvContinuousAudioPlay);
		cbContinuousAudioPlay.setTypeface(font);
		tvContinuousAudioPlay.setTypeface(font);

        rlVibrateOnImageChange = (RelativeLayout) findViewById(R.id.rlVibrateOnImageChange);
        cbVibrateOnImageChange = (CheckBox) findViewById(R.id.cbVibrateOnImageChange);
        tvVibrateOnImageChange = (TextView) findViewById(R.id.tvVibrateOnImageChange);
        cbVibrateOnImageChange.setTypeface(font);
        tvVibrateOnImageChange.setTypeface(font);
	}
	
	/**
	 * Re-reads every stored value and attaches listeners; because setOnClickListener and
	 * setOnCheckedChangeListener replace any earlier listener, repeated calls from onResume do not
	 * stack handlers.
	 */
	private void bind(){
		// Distance units
		this.distanceUnit = com.peltevio.models.Preferences.getInt("distance_unit");
		// The stored int is used directly as an index into the distance_units array, so it must
		// lie within that array's bounds; for example, a stored 1 shows the array's second entry.
		tvDistanceUnits.setText(getResources().getStringArray(R.array.distance_units)[distanceUnit]);
		rlDistanceUnits.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is built on the parent activity rather than on this one, and is
				// handed the current unit index.
				DialogUtils.createDistanceUnitsChooserDialog(getParent(), distanceUnit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the unit that is already selected skips the write and the
                        // refresh but still closes the dialog.
                        if (distanceUnit != which) {
                            distanceUnit = which;
                            com.peltevio.models.Preferences.setInt("distance_unit", distanceUnit);
                            tvDistanceUnits.setText(getResources().getStringArray(R.array.distance_units)[distanceUnit]);
                            // The around-me text is redrawn right after the new unit is saved, so
                            // its distance string is rebuilt after the unit change instead of
                            // keeping the text made before it.
                            tvAroundMeLimit.setText(MathUtils.getDistanceString(getApplicationContext(), aroundmeLimit));
                        }
                        dialog.dismiss();
                    }
                }).show();
			}
		});
		
		// Around me distance
		aroundmeLimit = com.peltevio.models.Preferences.getInt("around_me_limit");
		tvAroundMeLimit.setText(MathUtils.getDistanceString(getApplicationContext(), aroundmeLimit));
		rlAroundMeLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the unit chooser, this callback saves and redraws on every selection
                // without comparing against the old limit.
                DialogUtils.createAroundMeLimitChooserDialog(getParent(), aroundmeLimit, new DialogUtils.OnDialogAroundMeLimitChanged() {
                    @Override
                    public void onDialogAroundMeLimitChanged(int limit) {
                        aroundmeLimit = limit;
                        com.peltevio.models.Preferences.setInt("around_me_limit", aroundmeLimit);
                        tvAroundMeLimit.setText(MathUtils.getDistanceString(getApplicationContext(), aroundmeLimit));
                    }
                }).show();
            }
        });

		// Autoplay audio
		cbAutoplayAudio.setChecked(com.peltevio.models.Preferences.getBoolean("autoplay_audio"));
		// The checked state is loaded just above, before this listener is attached, so on the
		// first bind loading the stored value does not write it back.
		cbAutoplayAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{  
		    @Override  
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
		        com.peltevio.models.Preferences.setBoolean("autoplay_audio", isChecked);
		    }  
		});
		rlAutoplayAudio.setOnClickListener(new View.OnClickListener() 
		{  
			@Override  
			public void onClick(View v) {
				// Toggling the checkbox from the row fires the listener above, and that listener
				// is what persists the change.
				cbAutoplayAudio.setChecked(!cbAutoplayAudio.isChecked());
			}  
		});
		
		// Continuous Audio play
		cbContinuousAudioPlay.setChecked(com.peltevio.models.Preferences.getBoolean("continuous_audio_play"));
		cbContinuousAudioPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{  
		    @Override  
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
		        com.peltevio.models.Preferences.setBoolean("continuous_audio_play", isChecked);
		    }  
		});
		rlContinuousAudioPlay.setOnClickListener(new View.OnClickListener() 
		{  
			@Override  
			public void onClick(View v) {
				cbContinuousAudioPlay.setChecked(!cbContinuousAudioPlay.isChecked());
			}  
		});

        // Vibrate on image change
        cbVibrateOnImageChange.setChecked(com.peltevio.models.Preferences.getBoolean("vibrate"));
        // Same load-then-listen pattern as the two audio flags, stored under the key vibrate.
        cbVibrateOnImageChange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                com.peltevio.models.Preferences.setBoolean("vibrate", isChecked);
            }
        });
        rlVibrateOnImageChange.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                cbVibrateOnImageChange.setChecked(!cbVibrateOnImageChange.isChecked());
            }
        });
	}
	
	/**
	 * Analytics screen path for this screen, read from a string resource.
	 */
	@Override
	public String getScreenPath() {
		return this.getString(R.string.path_analytics_settings_preferences);
	}

}
