package com.peltevio.activities.basegroup;

import android.content.Intent;
import android.os.Bundle;

import com.peltevio.activities.MyTours;

public class MyToursGroup extends BaseActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root child gets the fixed id "MyTours" and sits at the bottom of this group's stack.
		startChildActivity("MyTours", new Intent(getApplicationContext(), MyTours.class));
	}
}
