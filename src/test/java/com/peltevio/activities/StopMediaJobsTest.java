/*
 * Checks a stop's media viewers and the player's location and beacon handling on tours t1001 and
 * t1004, each opened through openFromMyTours as a user would open it. Each test moves through the
 * player with tapMenu or tapButton, then builds the activity just started with
 * follow(started(...)) and checks its views, intents or stored preferences. shown resolves which
 * page is on screen, including the visible stop page inside the player's pager. The beacon tests
 * install a simulator on the process-wide BeaconManager, and noMoreBeacons removes it after every
 * test so that later tests start without simulated beacons.
 */
package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.android.gms.maps.StreetViewPanoramaView;
import com.peltevio.R;
import com.peltevio.activities.fragments.StopBonusFragment;
import com.peltevio.activities.fragments.StopVideoFragment;
import com.peltevio.activities.fragments.TourStopFragment;
import com.peltevio.activities.fragments.TourStopFullscreenFragment;
import com.peltevio.ui.TourImagesCreditsLink;
import com.peltevio.ui.gmap.CustomMapView;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.utils.FileUtils;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.After;
import org.junit.Test;
import org.rajawali3d.surface.RajawaliSurfaceView;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * A stop's media and the player's sensors, on tours of the stand-in server opened as the user opens
 * them (My Tours, TourCover's Go). In t1001, Town Hall Square has two photos and a street view;
 * Old Bridge has a panorama file, a video, a photo-sphere bonus and a thumbnail credit. In t1004
 * (a custom map) Sculpture Gallery is triggered by beacon minor 7 of the tour's beacon UUID.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StopMediaJobsTest extends PlayerTestBase {

	/**
	 * Beacon UUID of tour t1004, used as id1 of the simulated beacons; a beacon whose id1 differs
	 * marks no stop of this tour.
	 */
	private static final String MUSEUM_BEACONS = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

	/** The beacon manager lives as long as the process. */
	@After
	public void noMoreBeacons() {
		// Without this reset the simulator set by one test would keep feeding beacons to every
		// later test in the same process.
		BeaconManager.getInstanceForApplication(app).setBeaconSimulator(null);
	}

	/** The page the player shows: a stop page inside the pager, or another content. */
	private static Fragment shown(WithMenuDrawerActivity player) {
		// The content container holds either the stop pager or another page that replaced it, such
		// as the videos, bonus or full-screen fragment.
		Fragment content = player.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
		// The pager keeps neighbouring stop pages alive as children, so the first child is not
		// necessarily the one on screen; the user-visible hint picks the page actually shown.
		if (content == player.getPagerFragment()) {
			for (Fragment page : content.getChildFragmentManager().getFragments()) {
				if (page.getUserVisibleHint() && page instanceof TourStopFragment) {
					return page;
				}
			}
		}
		// Any other content, or a pager with no visible stop page, is returned as it is.
		return content;
	}

	/**
	 * Clicks only a button the user could see: performClick would also fire on a hidden view, so
	 * isShown is asserted first. Idling the main looper then runs the fragment transactions and
	 * activity starts the click posted.
	 */
	private static void tapButton(View root, int id) {
		View button = root.findViewById(id);
		assertTrue(button.isShown());
		button.performClick();
		idle();
	}

	/**
	 * Counts the pixels exactly equal to colour by drawing the view into a fresh ARGB_8888 bitmap
	 * of its current size. The view must already be laid out, since a zero width or height makes
	 * createBitmap throw. Drawing relies on the native graphics mode declared on the class.
	 */
	private static int pixelsOf(View view, int colour) {
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		int count = 0;
		for (int x = 0; x < drawn.getWidth(); x++) {
			for (int y = 0; y < drawn.getHeight(); y++) {
				if (drawn.getPixel(x, y) == colour) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void theStopsPanoramaFileOpensInTheAppsOwnViewerFromTheMap() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "Old Bridge");
		tapMenu(player, "Map");
		// The panorama file is no photo sphere: the panorama service gives no viewer for it.
		tapButton(player.getWindow().getDecorView(), R.id.activity_tour_map_street_view);

		TourPanoramaActivity panorama = follow(started(TourPanoramaActivity.class), TourPanoramaActivity.class);
		// The viewer holds the decoded panorama file, and the yaw comes from the stop's data.
		assertEquals(16, panorama.bitmap.getWidth());
		assertEquals(180f, panorama.yaw, 0);
		ViewGroup content = panorama.findViewById(android.R.id.content);
		// The 3D surface sits first in the content, and the close control is the first child of
		// the overlay that follows it.
		assertTrue(content.getChildAt(0) instanceof RajawaliSurfaceView);
		((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
		assertTrue(panorama.isFinishing());
	}

	@Test
	public void theStopsStreetViewOpensAtItsPlaceAndHandsOnToGoogleMaps() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		// The map selects the first stop as it opens.
		tapMenu(player, "Map");
		tapButton(player.getWindow().getDecorView(), R.id.activity_tour_map_street_view);

		// The map's street view button starts this activity for the stop the map selected as it
		// opened, here the first one.
		TourStreetViewActivity streetView = follow(started(TourStreetViewActivity.class), TourStreetViewActivity.class);
		ViewGroup container = streetView.findViewById(R.id.street_view_container);
		assertTrue(container.getChildAt(0) instanceof StreetViewPanoramaView);
		streetView.findViewById(R.id.tour_sv_google).performClick();
		Intent maps = shadowOf(streetView).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("com.google.android.apps.maps", maps.getPackage());
		// The hand-off carries the stop's coordinates with six decimals plus fixed camera values,
		// so this pins the exact string format sent to Google Maps.
		assertEquals("google.streetview:cbll=48.856500,2.352400&cbp=0,90.000000,0,1.000000,5.000000", maps.getDataString());
	}

	@Test
	public void theStopsVideoPlaysFromItsPage() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "Old Bridge");
		View page = shown(player).getView();
		// The video entry sits inside the page's viewHolder; tapping its rlRoot replaces the
		// content with StopVideoFragment, which shown then returns because it is no longer the
		// pager.
		tapButton(page.findViewById(R.id.viewHolder), R.id.rlRoot);

		StopVideoFragment videos = (StopVideoFragment) shown(player);
		View row = ((ListView) videos.getView().findViewById(R.id.lvVideos)).getChildAt(0);
		assertEquals("Crossing the bridge", text(row, R.id.tvVideoTitle));
		row.findViewById(R.id.ivThumb).performClick();

		StopVideoActivity video = follow(started(StopVideoActivity.class), StopVideoActivity.class);
		VideoView view = video.findViewById(R.id.videoView1);
		// The video path must name a real file in the app's video folder, which proves the
		// download stored it.
		assertEquals(FileUtils.getVideoPath("bridge.mp4"), shadowOf(view).getVideoPath());
		assertTrue(new File(shadowOf(view).getVideoPath()).isFile());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
	}

	@Test
	public void theStopsPhotoSphereBonusOpensInThePanoramaViewerAndInCardboard() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "Old Bridge");
		// The bonus button swaps the stop page for StopBonusFragment, which reuses the lvVideos
		// list id.
		tapButton(shown(player).getView(), R.id.rlBonus);

		StopBonusFragment bonus = (StopBonusFragment) shown(player);
		View row = ((ListView) bonus.getView().findViewById(R.id.lvVideos)).getChildAt(0);
		assertEquals("Under the arches", text(row, R.id.tvTitle));
		// The bonus is a photo sphere: it opens in the device's panorama viewer.
		tapButton(row, R.id.btnPhotoSphere);
		// The photo sphere goes to an external viewer, so its intent is read from the app's
		// started list and not built with follow.
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("content://com.peltevio.fileprovider/images/bridge_sphere.png", viewer.getDataString());
		tapButton(row, R.id.btnCardboard);

		TourCardBoardActivity cardboard = follow(started(TourCardBoardActivity.class), TourCardBoardActivity.class);
		// The cardboard activity receives the file path in its PanoFile extra, and decoding it
		// proves the file exists.
		assertEquals(16, BitmapFactory.decodeFile(cardboard.getIntent().getStringExtra("PanoFile")).getWidth());
		assertTrue(((ViewGroup) cardboard.findViewById(android.R.id.content)).getChildAt(0) instanceof RajawaliSurfaceView);
	}

	@Test
	public void theStopsPhotosOpenFullScreenAtThePhotoShown() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "Town Hall Square");
		View page = shown(player).getView();
		((ViewPager) page.findViewById(R.id.vpStopImages)).setCurrentItem(1);
		// The full-screen button opens at the pager's current item, which was just set to 1.
		tapButton(page, R.id.activity_photo_gallery_button2);

		TourStopFullscreenFragment fullscreen = (TourStopFullscreenFragment) shown(player);
		View view = fullscreen.getView();
		ViewPager photos = view.findViewById(R.id.vpStopImages);
		assertEquals(1, photos.getCurrentItem());
		assertEquals("View 2", text(view, R.id.activity_photo_gallery_textView1));
		// Waits until the full-screen loader has no pending loads; reading the bitmaps earlier
		// could find the placeholder instead of the photos.
		await(() -> ImageLoader.getInstance().getLoaderCountByOwnerId(TourStopFullscreenFragment.PHOTO_STOP_FULL_SCREEN_IMAGE_OWNER_ID) == 0);
		// The stop's photos, not the placeholder.
		for (int i = 0; i < photos.getChildCount(); i++) {
			Bitmap photo = ((BitmapDrawable) ((ImageView) photos.getChildAt(i)).getDrawable()).getBitmap();
			assertEquals(Color.rgb(0x28, 0x5a, 0xc8), photo.getPixel(0, 0));
		}

		// The same button closes the full-screen view and brings back the stop page.
		tapButton(view, R.id.activity_photo_gallery_button2);
		assertEquals("Town Hall Square", text(shown(player).getView(), R.id.tvStopName));
	}

	@Test
	public void warningsAcceptedWithDontShowAgainAreNotShownNextTime() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		Intent playerIntent = player.getIntent();
		// Opening the player starts the tour warnings on its own.
		TourWarningsActivity warnings = follow(started(TourWarningsActivity.class), TourWarningsActivity.class);
		warnings.findViewById(R.id.btnWarningAccepted).performClick();
		assertTrue(warnings.isFinishing());

		// Accepted without "don't show again": they show again.
		follow(playerIntent, WithMenuDrawerActivity.class);
		// Building the player again from its first intent starts the warnings again, because they
		// were accepted without the box ticked.
		warnings = follow(started(TourWarningsActivity.class), TourWarningsActivity.class);
		((CheckBox) warnings.findViewById(R.id.cbDontShowAgain)).setChecked(true);
		warnings.findViewById(R.id.btnWarningAccepted).performClick();
		// Ticking the box and accepting stores false under prefShowTourWarning.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefShowTourWarning", true));

		follow(playerIntent, WithMenuDrawerActivity.class);
		// started drains every recorded start and returns null when none is of this type.
		assertNull(started(TourWarningsActivity.class));
	}

	@Test
	public void aStopPageShowsHowFarTheStopIsFromAFreshLocationFix() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The device knows a fix from eleven minutes ago, at the bridge: too old to count.
		Location stale = new Location(LocationManager.GPS_PROVIDER);
		stale.setLatitude(48.853);
		stale.setLongitude(2.3499);
		stale.setTime(System.currentTimeMillis() - 11 * 60 * 1000);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, stale);

		WithMenuDrawerActivity player = openFromMyTours(1001);
		Location fresh = new Location(LocationManager.GPS_PROVIDER);
		fresh.setLatitude(48.8575);
		fresh.setLongitude(2.3522);
		fresh.setTime(System.currentTimeMillis());
		// Delivers the fresh fix to the registered listeners, unlike the stale fix, which is only
		// returned as the last known location.
		shadowOf(locations).simulateLocation(fresh);
		idle();
		tapMenu(player, "Town Hall Square");

		Location hall = new Location("stop");
		hall.setLatitude(48.8566);
		hall.setLongitude(2.3522);
		// The expected text uses the same distanceTo formula: 0.0009 degrees of latitude apart at
		// the same longitude gives about 100 m.
		assertEquals(Math.round(fresh.distanceTo(hall)) + " m", text(shown(player).getView(), R.id.tvStopDistance));
	}

	/**
	 * Builds a beacon at the given distance: RSSI = -59 - 20·log10(metres), rounded. At 2 m this
	 * gives -65, at 8 m -77 and at 1 m -59.
	 */
	private static Beacon beacon(String uuid, String minor, double metres) {
		// The stand-in's distance model: 20 dB less for each tenfold distance from 1 m.
		return new Beacon.Builder().setId1(uuid).setId2("1").setId3(minor).setTxPower(-59)
				.setRssi((int) Math.round(-59 - 20 * Math.log10(metres))).build();
	}

	@Test
	public void aBeaconNearAStopFlashesTheMapButtonAndMarksTheStopOnTheMap() throws Exception {
		// Bluetooth must be on, or the player starts no beacon scan.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BeaconManager.getInstanceForApplication(app).setBeaconSimulator(
				() -> Collections.singletonList(beacon(MUSEUM_BEACONS, "7", 2)));
		WithMenuDrawerActivity player = openFromMyTours(1004);
		// Two seconds of main-looper time let the scan cycles deliver the simulated beacon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// The map button of the stop page's action bar flashes.
		assertTrue(((AnimationDrawable) player.mapButton.getDrawable()).isRunning());

		tapMenu(player, "Map");
		// With beacons found, Map first opens the warning in its beacon mode.
		TourWarningsActivity warning = follow(started(TourWarningsActivity.class), TourWarningsActivity.class);
		assertEquals("beacon", warning.getIntent().getStringExtra("mode"));
		((CheckBox) warning.findViewById(R.id.cbDontShowAgain)).setChecked(true);
		warning.findViewById(R.id.btnWarningAccepted).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("prefShowBeaconWarning", true));

		// Lets the map lay out and draw its spots before the pixels are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		CustomMapView map = player.findViewById(R.id.activity_tour_map_customMapView1);
		// model_tourpages_map_spot_beacon.png
		assertTrue(pixelsOf(map, Color.rgb(0x1b, 0x5e, 0x20)) > 0);
	}

	@Test
	public void beaconsTooFarOrOfAnotherTourMarkNoStop() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The tour's beacon is placed at 8 m and another tour's UUID at 1 m; neither is expected
		// to mark a stop.
		BeaconManager.getInstanceForApplication(app).setBeaconSimulator(() -> Arrays.asList(
				beacon(MUSEUM_BEACONS, "7", 8), beacon("0b5e9c4a-0000-4000-8000-000000000001", "7", 1)));
		WithMenuDrawerActivity player = openFromMyTours(1004);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertFalse(player.isHasBeaconsDiscovered());
		// The tour's warnings show as it opens; the beacon warning would show with the map.
		assertNotNull(started(TourWarningsActivity.class));
		tapMenu(player, "Map");
		assertNull(started(TourWarningsActivity.class));
	}

	@Test
	public void theThumbnailCreditsListTheTourAndEachStopWithACredit() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "List of stops");
		ListView stops = shown(player).getView().findViewById(R.id.lvStops);
		TourImagesCreditsLink link = null;
		// Keeps the last credits link among the list rows created so far.
		for (int i = 0; i < stops.getChildCount(); i++) {
			if (stops.getChildAt(i) instanceof TourImagesCreditsLink) {
				link = (TourImagesCreditsLink) stops.getChildAt(i);
			}
		}
		assertTrue(link.isShown());
		link.performClick();

		TourThumbnailsCreditsActivity credits = follow(started(TourThumbnailsCreditsActivity.class), TourThumbnailsCreditsActivity.class);
		assertEquals(credits.getString(R.string.title_thumbnail_credits), text(credits.findViewById(R.id.rlTopBar), R.id.tvTitleBarText));
		assertEquals("Ada Guide", text(credits.findViewById(R.id.tourCredits), R.id.tvTourThumbnailCreditsTextLine1));
		ViewGroup stopCredits = credits.findViewById(R.id.llTourStopsCreditsContainer);
		// Only one stop carries a credit, so the container holds a single row.
		assertEquals(1, stopCredits.getChildCount());
		assertEquals("Stop 2", text(stopCredits.getChildAt(0), R.id.tvTourThumbnailCreditsTextLine1));
		assertEquals("Town archive", text(stopCredits.getChildAt(0), R.id.tvTourThumbnailCreditsTextLine2));
		// Closing finishes the credits activity.
		credits.findViewById(R.id.ibClose).performClick();
		assertTrue(credits.isFinishing());
	}
}
