/*
 * Group whose stack starts with the Discover screen as its only child.
 */
package com.peltevio.activities.basegroup;

import android.content.Intent;
import android.os.Bundle;

import com.peltevio.activities.Discover;

public class DiscoverGroup extends BaseActivityGroup {

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 
		super.onCreate(savedInstanceState);
		// Uses a fixed id, unlike the random ids that startActivity generates.
		startChildActivity("Discover", new Intent(getApplicationContext(), Discover.class));
	
	 }
}
