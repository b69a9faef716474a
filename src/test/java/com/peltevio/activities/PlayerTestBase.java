package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.peltevio.R;
import com.peltevio.activities.basegroup.MyToursGroup;
import com.peltevio.api2.ServerTestBase;
import com.peltevio.api2.TourDetail;
import com.peltevio.models.Tour;
import com.peltevio.ui.coverflow.CoverFlow3DGallery;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.downloadutils.DownloadManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tests of the tour player: the app starts from its splash, the tour is downloaded, and the user
 * opens it from My Tours as on a device; the stops' audio lasts 30 s. The player's drawer shows the
 * downloaded cover file, which Robolectric decodes in its native graphics mode only.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PlayerTestBase extends ServerTestBase {

	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void describeTheMedia() {
		mediaLasts(30000);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app from its splash, downloads the tour, taps its cover in My Tours, then Go. */
	protected WithMenuDrawerActivity openFromMyTours(long internalTourId) throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		MainTabs main = Robolectric.buildActivity(MainTabs.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		AtomicReference<Tour> details = new AtomicReference<>();
		new TourDetail(details::set, failures).get(internalTourId);
		DownloadManager downloads = DownloadManager.getInstance();
		downloads.addTourAndScheduleDownload(await(details), true);
		awaitDownloadsFinished(internalTourId);

		main.getTabHost().setCurrentTab(0);
		main.getTabHost().setCurrentTab(1);
		idle();
		MyTours myTours = (MyTours) ((MyToursGroup) main.getLocalActivityManager().getActivity("my_tours")).getCurrentActivity();
		CoverFlow3DGallery covers = myTours.getLocalActivityManager().getActivity("downloaded").findViewById(R.id.cfMyTours);
		int position = downloads.getTourPosition(internalTourId);
		covers.setSelection(position);
		await(() -> ImageLoader.getInstance().getLoaderCountByOwnerId(MyToursDownloaded.PRELOAD_COVER_100_OWNERID) == 0);
		covers.performItemClick(covers.getSelectedView(), position, position);

		TourCover tourCover = follow(started(TourCover.class), TourCover.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tourCover.findViewById(R.id.ivGo).performClick();
		WithMenuDrawerActivity player = follow(started(WithMenuDrawerActivity.class), WithMenuDrawerActivity.class);
		idle();
		return player;
	}

	/**
	 * The latest activity started of this type, or null; the earlier starts are passed over.
	 * Robolectric hands the started activities back latest first.
	 */
	protected Intent started(Class<? extends Activity> type) {
		Intent found = null;
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (found == null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
				found = intent;
			}
		}
		return found;
	}

	/** Builds the activity that the intent starts, as the system would. */
	protected static <T extends Activity> T follow(Intent started, Class<T> type) {
		assertNotNull(type.getSimpleName() + " did not start", started);
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the drawer and taps the entry with this label. */
	protected static void tapMenu(WithMenuDrawerActivity player, String label) {
		player.toggleMenu();
		idle();
		ViewGroup menu = player.findViewById(R.id.g_id_lv_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i);
			TextView rowLabel = row.findViewById(R.id.g_id_tv_menu_item_label);
			if (rowLabel != null && row.isShown() && label.equals(rowLabel.getText().toString())) {
				row.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + label);
	}

	/** The list of the reviews page the player shows, once the reviews have come. */
	protected static ListView reviewsShown(WithMenuDrawerActivity player) throws InterruptedException {
		View page = player.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container).getView();
		await(() -> page.findViewById(R.id.pbLoader).getVisibility() == View.GONE);
		return page.findViewById(R.id.lvTourReviews);
	}

	/** Taps the Add button at the foot of the reviews. */
	protected static void addReview(ListView reviews) {
		reviews.getAdapter().getView(reviews.getAdapter().getCount() - 1, null, reviews).findViewById(R.id.btnAddTourReview).performClick();
		idle();
	}

	protected static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Where the map shows the place: Web Mercator around the camera, as Google Maps projects. */
	protected static float[] onScreen(MapView map, double latitude, double longitude) {
		CameraPosition camera = map.getMap().getCameraPosition();
		double world = 256 * map.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
		return new float[] {
				(float) ((longitude - camera.target.longitude) / 360 * world + map.getWidth() / 2.0),
				(float) ((mercatorY(latitude) - mercatorY(camera.target.latitude)) * world + map.getHeight() / 2.0) };
	}

	protected static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return -Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
