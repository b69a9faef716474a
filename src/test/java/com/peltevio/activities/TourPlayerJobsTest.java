package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.peltevio.R;
import com.peltevio.activities.basegroup.MyToursGroup;
import com.peltevio.activities.fragments.TourStopFragment;
import com.peltevio.api2.ServerTestBase;
import com.peltevio.api2.TourDetail;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.coverflow.CoverFlow3DGallery;
import com.peltevio.ui.gmap.CustomMapView;
import com.peltevio.ui.mediaplayer.MediaPlayerManager;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.TourRepository;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The tour player, on tours of the stand-in server downloaded through DownloadManager and opened
 * as the user opens them: My Tours' cover flow, TourCover's Go button, WithMenuDrawerActivity.
 * t1001 has two stops (Town Hall Square, Old Bridge) and a generic and a transport more-info page;
 * t1004 is drawn on a custom map. Native graphics, so that the tours' images decode as on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourPlayerJobsTest extends ServerTestBase {

	@Before
	public void describeTheMedia() {
		mediaLasts(30000);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app from its splash, downloads the tour, taps its cover in My Tours, then Go. */
	private WithMenuDrawerActivity openFromMyTours(long internalTourId) throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		MainTabs main = Robolectric.buildActivity(MainTabs.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		AtomicReference<Tour> details = new AtomicReference<>();
		new TourDetail(details::set, failures).get(internalTourId);
		DownloadManager downloads = DownloadManager.getInstance();
		downloads.addTourAndScheduleDownload(await(details), true);
		await(() -> downloads.isDownloadComplete(internalTourId));

		// The user comes back to My Tours from another tab.
		main.getTabHost().setCurrentTab(0);
		main.getTabHost().setCurrentTab(1);
		idle();
		MyTours myTours = (MyTours) ((MyToursGroup) main.getLocalActivityManager().getActivity("my_tours")).getCurrentActivity();
		CoverFlow3DGallery covers = myTours.getLocalActivityManager().getActivity("downloaded").findViewById(R.id.cfMyTours);
		int position = downloads.getTourPosition(internalTourId);
		covers.setSelection(position);
		// The cover answers taps once its full-size picture has loaded.
		await(() -> ImageLoader.getInstance().getLoaderCountByOwnerId(MyToursDownloaded.PRELOAD_COVER_100_OWNERID) == 0);
		covers.performItemClick(covers.getSelectedView(), position, position);

		TourCover tourCover = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), TourCover.class);
		// The cover's opening animation ends before Go answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tourCover.findViewById(R.id.ivGo).performClick();
		WithMenuDrawerActivity player = follow(shadowOf(tourCover).getNextStartedActivity(), WithMenuDrawerActivity.class);
		idle();
		return player;
	}

	/** Builds the activity that the intent starts, as the system would. */
	private static <T extends Activity> T follow(Intent started, Class<T> type) {
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the drawer and taps the entry with this label. */
	private static void tapMenu(WithMenuDrawerActivity player, String label) {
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

	/** The stop page the pager shows. */
	private static TourStopFragment shownStop(WithMenuDrawerActivity player) {
		for (Fragment page : player.getPagerFragment().getChildFragmentManager().getFragments()) {
			if (page.getUserVisibleHint() && page instanceof TourStopFragment) {
				return (TourStopFragment) page;
			}
		}
		throw new AssertionError("no stop page shown");
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Where the map shows the stop: Web Mercator around the camera, as Google Maps projects. */
	private static float[] onScreen(MapView map, Stop stop) {
		CameraPosition camera = map.getMap().getCameraPosition();
		double world = 256 * map.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
		return new float[] {
				(float) ((stop.getLongitude() - camera.target.longitude) / 360 * world + map.getWidth() / 2.0),
				(float) ((mercatorY(stop.getLatitude()) - mercatorY(camera.target.latitude)) * world + map.getHeight() / 2.0) };
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return -Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	@Test
	public void downloadedTourOpensFromMyToursAndAStopTappedInTheDrawerPlays() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);

		List<String> stops = new ArrayList<>();
		ViewGroup menu = player.findViewById(R.id.g_id_lv_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i).getTag() instanceof Stop && menu.getChildAt(i).getVisibility() == View.VISIBLE) {
				stops.add(text(menu.getChildAt(i), R.id.g_id_tv_menu_item_label));
			}
		}
		assertEquals(Arrays.asList("Town Hall Square", "Old Bridge"), stops);

		tapMenu(player, "Old Bridge");
		View page = shownStop(player).getView();
		assertEquals("Old Bridge", text(page, R.id.tvStopName));
		page.findViewById(R.id.ivPlayerPlayButton).performClick();
		assertTrue(MediaPlayerManager.getInstance().isPlaying());
		assertEquals("Old Bridge", MediaPlayerManager.getInstance().getCurrentStop().getName());
	}

	@Test
	public void tappingAMarkerOnTheTourMapThenItsWindowOpensThatStop() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "Map");
		MapView map = player.findViewById(R.id.activity_tour_map_view);

		float[] bridge = onScreen(map, TourRepository.getInstance().getStop(2));
		// The pin stands on its point.
		tap(map, bridge[0], bridge[1] - 10);
		assertEquals("Old Bridge", text(map, R.id.tour_map_stop_popup_item_textView1));
		View window = map.getChildAt(0);
		tap(map, window.getLeft() + window.getWidth() / 2f, window.getTop() + window.getHeight() / 2f);

		assertEquals("Old Bridge", text(shownStop(player).getView(), R.id.tvStopName));
	}

	@Test
	public void theMapOpenedOnTheLastStopCentresOnThatStop() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "Old Bridge");
		tapMenu(player, "Map");

		CameraPosition camera = ((MapView) player.findViewById(R.id.activity_tour_map_view)).getMap().getCameraPosition();
		assertEquals(48.853, camera.target.latitude, 1e-9);
		assertEquals(2.3499, camera.target.longitude, 1e-9);
	}

	@Test
	public void moreInfoPagesShowTheirSections() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);

		tapMenu(player, "Opening hours");
		assertEquals("Opening hours", player.getTitle().toString());
		View generic = ((ListView) player.findViewById(R.id.lvMoreInfoGeneric)).getChildAt(0);
		assertEquals("Every day", text(generic, R.id.tvMoreInfoGenericTitle));
		assertEquals("The old town is open at all hours.", text(generic, R.id.tvMoreInfoGenericText));

		tapMenu(player, "Getting there");
		View transport = ((ListView) player.findViewById(R.id.lvTransport)).getChildAt(0);
		assertEquals(player.getString(R.string.label_transport_type_metro), text(transport, R.id.tvTransportTypeName));
		assertEquals("1", text(transport, R.id.tvTransportLine));
		assertEquals("Hotel de Ville", text(transport, R.id.tvTransportStation));
	}

	@Test
	public void customMapTourShowsItsMap() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1004);
		tapMenu(player, "Map");
		// The map view shows its map once it has been measured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals("Ground floor", text(player.findViewById(R.id.activity_tour_map_customMapsListView1), R.id.custom_map_list_item_textView3));
		CustomMapView map = player.findViewById(R.id.activity_tour_map_customMapView1);
		Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(drawn));
		// museum_map.png is one colour.
		assertEquals(Color.rgb(230, 220, 200), drawn.getPixel(map.getWidth() / 2, 5));
	}
}
