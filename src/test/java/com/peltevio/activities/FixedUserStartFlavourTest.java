/*
 * Starts the app under the fixed-user build and checks three things: the splash signs in with the
 * preset account by itself, My tours shows no cloud bubble, and Settings shows no sign-in row.
 */
package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.peltevio.R;
import com.peltevio.activities.basegroup.MyToursGroup;
import com.peltevio.activities.basegroup.SettingsGroup;
import com.peltevio.api2.ServerTestBase;
import com.peltevio.db.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The fixed-user flavour (mvn test -Pfixed-user): the app signs in by itself with the account of
 * its resources, and offers no sign-in of its own.
 */
public class FixedUserStartFlavourTest extends ServerTestBase {

	@Test
	public void firstStartSignsInByItselfAndShowsNoSignIn() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The sign-in runs off the main thread, so the test polls the database until a user is
		// stored.
		await(() -> DatabaseManager.getInstance().getUser() != null);
		assertEquals("demo@mail.example", DatabaseManager.getInstance().getUser().getEmail());

		// Advancing the main looper's clock six seconds lets the splash start its next screen.
		// getNextStartedActivity then holds that intent for MainTabs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		MainTabs main = Robolectric.buildActivity(MainTabs.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MyTours myTours = (MyTours) ((MyToursGroup) main.getLocalActivityManager().getActivity("my_tours")).getCurrentActivity();
		View bubble = ((MyToursDownloaded) myTours.getLocalActivityManager().getActivity("downloaded")).cloudBubble;
		// assertNotEquals accepts both GONE and INVISIBLE.
		assertNotEquals(View.VISIBLE, bubble.getVisibility());
		main.tabHost.setCurrentTabByTag("settings");
		shadowOf(Looper.getMainLooper()).idle();
		SettingsGroup group = (SettingsGroup) main.getLocalActivityManager().getActivity("settings");
		View sign = group.getCurrentActivity().findViewById(R.id.llSign);
		assertNotEquals(View.VISIBLE, sign.getVisibility());
	}
}
