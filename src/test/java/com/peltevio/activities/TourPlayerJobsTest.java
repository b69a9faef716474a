/*
 * Drives the tour player through its screens on downloaded tours and checks what each one shows:
 * the drawer's stop list and search, a stop page's audio and photo pager, the Google map and its
 * markers, the custom map, the more-info pages, and text contrast in the drawer. Each test opens a
 * tour with openFromMyTours, then moves on with tapMenu and clicks, running the main looper where
 * work is posted to it. For the contrast checks, behind finds the colour under a view, luminance
 * turns a colour into relative luminance, and assertReadable compares the two as a ratio.
 */
package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.peltevio.R;
import com.peltevio.activities.fragments.TourStopFragment;
import com.peltevio.models.Stop;
import com.peltevio.ui.gmap.CustomMapView;
import com.peltevio.ui.menu.widgets.SearchableTextView;
import com.peltevio.ui.mediaplayer.MediaPlayerManager;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.TourRepository;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tour player, on tours of the stand-in server downloaded through DownloadManager and opened
 * as the user opens them: My Tours' cover flow, TourCover's Go button, WithMenuDrawerActivity.
 * t1001 has two stops (Town Hall Square, Old Bridge) and a generic and a transport more-info page;
 * t1004 is drawn on a custom map. Native graphics, so that the tours' images decode as on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourPlayerJobsTest extends PlayerTestBase {

	/** The stop page the pager shows. */
	private static TourStopFragment shownStop(WithMenuDrawerActivity player) {
		// The pager's child manager also holds the pages it keeps off screen. The user-visible
		// hint picks the current page, and fragments of other types in the list are skipped.
		for (Fragment page : player.getPagerFragment().getChildFragmentManager().getFragments()) {
			if (page.getUserVisibleHint() && page instanceof TourStopFragment) {
				return (TourStopFragment) page;
			}
		}
		// Reached when no visible page is a stop page, so the test fails with this message rather
		// than with a null view further on.
		throw new AssertionError("no stop page shown");
	}

	@Test
	public void downloadedTourOpensFromMyToursAndAStopTappedInTheDrawerPlaysWithItsPictures() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);

		List<String> stops = new ArrayList<>();
		ViewGroup menu = player.findViewById(R.id.g_id_lv_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// A row counts only if it is tagged with a Stop and is visible, so entries tagged
			// otherwise drop out and the list keeps the drawer's order.
			if (menu.getChildAt(i).getTag() instanceof Stop && menu.getChildAt(i).getVisibility() == View.VISIBLE) {
				stops.add(text(menu.getChildAt(i), R.id.g_id_tv_menu_item_label));
			}
		}
		assertEquals(Arrays.asList("Town Hall Square", "Old Bridge"), stops);

		tapMenu(player, "Town Hall Square");
		View page = shownStop(player).getView();
		assertEquals("Town Hall Square", text(page, R.id.tvStopName));
		// Pressing play is expected to start the shared MediaPlayerManager on this page's stop,
		// which the next two asserts read back.
		page.findViewById(R.id.ivPlayerPlayButton).performClick();
		assertTrue(MediaPlayerManager.getInstance().isPlaying());
		assertEquals("Town Hall Square", MediaPlayerManager.getInstance().getCurrentStop().getName());
		// Its pictures follow the audio: the second shows from 15 s.
		ViewPager photos = page.findViewById(R.id.vpStopImages);
		assertEquals(0, photos.getCurrentItem());
		// Moves the main looper's clock on by 16 s at once and runs every task that falls due in
		// that time, so the photo change due at 15 s runs without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(1, photos.getCurrentItem());
	}

	@Test
	public void introductionChosenOnTheMapOpensTheIntroduction() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "Old Bridge");
		tapMenu(player, "Map");
		// The tour goes to Old Bridge and then to Map first, so the introduction entry is chosen
		// from the map screen. The asserts then check that the pager fragment is back in the
		// content and turned to page 0.
		tapMenu(player, player.getString(R.string.menu_introduction));

		assertEquals(player.getPagerFragment(), player.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container));
		assertEquals(0, player.getPagerFragment().getCurrentPage());
	}

	@Test
	public void theMenusSearchShowsOnlyTheMoreInfoPagesThatMatch() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		player.toggleMenu();
		idle();
		EditText search = player.findViewById(R.id.g_id_et_search_input);
		// No idle follows setText, so these asserts expect the filter to act within setText; the
		// exact lists show that a match keeps only its own entry and no match leaves no label
		// shown.
		search.setText("hours");
		assertEquals(Arrays.asList("Opening hours"), menuShown(player));
		search.setText("zzz");
		assertEquals(Arrays.asList(), menuShown(player));
	}

	/** The labels of the drawer's entries that show. */
	private static List<String> menuShown(WithMenuDrawerActivity player) {
		List<String> labels = new ArrayList<>();
		ViewGroup menu = player.findViewById(R.id.g_id_lv_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View label = menu.getChildAt(i).findViewById(R.id.g_id_tv_menu_item_label);
			// Rows with no label view are skipped. isShown is false if the label or any ancestor
			// is not visible, so it also catches rows that the search hides at row level.
			if (label != null && label.isShown()) {
				labels.add(text(menu.getChildAt(i), R.id.g_id_tv_menu_item_label));
			}
		}
		return labels;
	}

	@Test
	public void tappingAMarkerOnTheTourMapThenItsWindowOpensThatStop() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "Map");
		MapView map = player.findViewById(R.id.activity_tour_map_view);

		// The stop is read from TourRepository, so the tap point follows its stored coordinates
		// rather than fixed pixels.
		Stop oldBridge = TourRepository.getInstance().getStop(2);
		float[] bridge = onScreen(map, oldBridge.getLatitude(), oldBridge.getLongitude());
		// The pin stands on its point.
		tap(map, bridge[0], bridge[1] - 10);
		assertEquals("Old Bridge", text(map, R.id.tour_map_stop_popup_item_textView1));
		// The info window is taken as the map view's first child. Tapping its centre should open
		// the stop it names.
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
		// A tolerance of 1e-9 accepts only the exact coordinates, so a camera fitted around
		// several points would fail.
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
		// createBitmap needs a width and a height above zero, and these come from the measuring
		// that the idle above lets happen.
		Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(drawn));
		// museum_map.png is one colour.
		assertEquals(Color.rgb(230, 220, 200), drawn.getPixel(map.getWidth() / 2, 5));
	}

	@Test
	public void theDrawersHeaderAndSearchResultsAreReadableOnTheirBackground() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		player.toggleMenu();
		idle();
		// The drawer is opened and laid out before the header colours are read.
		for (int id : new int[] { R.id.g_id_tv_tour_title, R.id.g_id_tv_tour_author }) {
			TextView header = player.findViewById(id);
			assertReadable(header.getCurrentTextColor(), behind(header));
		}

		player.findViewById(R.id.btnSearch).performClick();
		((EditText) player.findViewById(R.id.g_id_et_search_input)).setText("old");
		idle();
		int snippets = 0;
		// A snippet whose text is a Spanned holds highlighted matches. The colour of each
		// ForegroundColorSpan, and the snippet's own text colour, must both stand out from the
		// background that behind finds.
		for (View view : GameTestBase.all(player.findViewById(R.id.g_id_lv_menu), SearchableTextView.class)) {
			TextView snippet = (TextView) view;
			if (snippet.isShown() && snippet.getText() instanceof Spanned) {
				Spanned text = (Spanned) snippet.getText();
				for (ForegroundColorSpan match : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
					assertReadable(match.getForegroundColor(), behind(snippet));
					snippets++;
				}
				assertReadable(snippet.getCurrentTextColor(), behind(snippet));
			}
		}
		// Without this check the loop could pass with nothing checked, for example if the search
		// for "old" highlighted no snippet.
		assertTrue(snippets > 0);
	}

	/** The colour of the nearest background behind the view, in its current state. */
	private static int behind(View view) {
		// The walk starts at the view itself, so the view's own background comes first. getCurrent
		// gives the drawable for the present state of a selector, and a plain ColorDrawable
		// returns itself. The cast expects a colour background at the first level that has one.
		for (View parent = view; ; parent = (View) parent.getParent()) {
			if (parent.getBackground() != null) {
				return ((ColorDrawable) parent.getBackground().getCurrent()).getColor();
			}
		}
	}

	/** At least WCAG's 4.5:1 contrast between text and background. */
	private static void assertReadable(int text, int background) {
		// The contrast ratio is (lighter + 0.05) / (darker + 0.05). Using max and min makes the
		// order of the arguments irrelevant; white on black gives 1.05 / 0.05 = 21.
		double a = luminance(text) + 0.05, b = luminance(background) + 0.05;
		// On failure the message shows both colours in hex, alpha first, so the failing pair can
		// be seen.
		assertTrue(String.format("#%08x on #%08x", text, background), Math.max(a, b) / Math.min(a, b) >= 4.5);
	}

	private static double luminance(int color) {
		// Each sRGB channel is scaled to 0..1, linearised and weighted. For grey #777777, c =
		// 119/255 ≈ 0.467, which linearises to about 0.184. On white that gives 1.05 / 0.234 ≈
		// 4.48, so assertReadable fails.
		double sum = 0;
		double[] weights = { 0.2126, 0.7152, 0.0722 };
		int[] channels = { Color.red(color), Color.green(color), Color.blue(color) };
		for (int i = 0; i < 3; i++) {
			double c = channels[i] / 255.0;
			// Values at or below 0.03928 lie on the linear part of the sRGB curve and are divided
			// by 12.92; above that the power curve applies.
			sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
		}
		return sum;
	}
}
