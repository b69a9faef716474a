/*
 * Group whose stack starts with the Settings screen.
 */
package com.peltevio.activities.basegroup;

import android.content.Intent;
import android.os.Bundle;

import com.peltevio.activities.Settings;

public class SettingsGroup extends BaseActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes through startActivity, so this root child gets a random id.
		startActivity(new Intent(this,Settings.class));
	}
}
