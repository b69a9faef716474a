/*
 * Runs the launch path: TestServer starts first so requests go to the local server, then
 * SplashActivity is built through resume and the main looper is moved on six seconds. The start
 * that the splash recorded must be MainTabs; MainTabs is then built from that same intent and
 * given two seconds more. Each screen is drawn to a PNG, and a splash that opens nothing or
 * another screen ends the run with an AssertionError.
 */
package com.peltevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.peltevio.activities.MainTabs;
import com.peltevio.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (not a test: surefire's patterns leave it out; the README runs it by name).
 * Starts the stand-in API server, launches SplashActivity under Robolectric, runs the looper past
 * the splash so MainTabs opens, and writes a picture of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// This comes first because it sets Peltevio.BaseURL before any screen makes a request.
		TestServer.start();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		snapshot(splash, "splash.png");
		// The main looper runs posted work only as its clock is moved, so idleFor runs whatever
		// the splash posted within six seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Robolectric only records the start, so the intent is checked here and MainTabs is built
		// from it by hand.
		if (next == null || !MainTabs.class.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("the splash did not open MainTabs");
		}
		// Building from next hands MainTabs the splash's intent and extras, as a real start would.
		Activity main = Robolectric.buildActivity(MainTabs.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		snapshot(main, "main.png");
		System.out.println("The app started: MainTabs is showing; pictures in target/splash.png and target/main.png");
	}

	/**
	 * Measures and lays out the decor view at the full display size so it has a size before
	 * drawing. It then renders into an ARGB bitmap and writes a PNG under target/, creating that
	 * folder if needed.
	 */
	private static void snapshot(Activity activity, String name) throws Exception {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
