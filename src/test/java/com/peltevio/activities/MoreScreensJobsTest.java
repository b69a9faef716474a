/*
 * Each test drives the app through Robolectric as a user would: it taps views, advances the main
 * looper, and then checks what the screen it reached shows or loads. The helpers share the field
 * `main`. `startApp` fills it, and `discover`, `search` and `openSettings` read through it, so
 * they must run after it. Navigation inside Discover and Settings goes through activity groups, so
 * a helper re-reads the group's current activity after each step. Player, web page and waiting
 * steps come from the inherited base class.
 */
package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.peltevio.R;
import com.peltevio.activities.basegroup.BaseActivityGroup;
import com.peltevio.activities.basegroup.SettingsGroup;
import com.peltevio.activities.fragments.AboutAuthorFragment;
import com.peltevio.activities.fragments.IntroductionFragment;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Tour;
import com.peltevio.ui.SettingsRowView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The screens reached from the others: the search results' map, a custom-map tour's maps from its
 * info, the web pages that links open, and the player's introduction and about-the-author pages.
 */
public class MoreScreensJobsTest extends PlayerTestBase {

	/**
	 * Set only by `startApp`; it stays null in tests that never call it, such as the splash-back
	 * test.
	 */
	private MainTabs main;

	/** Starts the app from its splash, as the user does. */
	private void startApp() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moves the clock six seconds so the splash's delayed work runs before its started intent
		// is read on the next line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		main = Robolectric.buildActivity(MainTabs.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// The app counts as started only once the three countries are stored in the database.
		await(() -> DatabaseManager.getInstance().getAllCountries().size() == 3);
	}

	private BaseActivityGroup discover() {
		// The group's current activity changes as screens are pushed, so callers ask again after
		// each tap rather than keeping an earlier result.
		return (BaseActivityGroup) main.getLocalActivityManager().getActivity("discover");
	}

	/** Searches from Discover's search box; answers the search once its first page shows. */
	private SearchTour search(String keyword) throws Exception {
		startApp();
		main.tabHost.setCurrentTabByTag("discover");
		idle();
		Discover discover = (Discover) discover().getCurrentActivity();
		discover.findViewById(R.id.ibLeftButton).performClick();
		EditText input = discover.findViewById(R.id.etSearchInput);
		input.setText(keyword);
		// The DONE editor action submits the keyword as the keyboard's key would.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		// After submitting, Discover's group shows SearchTour, and its "list" tab holds the
		// results; the list turning visible marks that the first page has arrived.
		SearchTour search = (SearchTour) discover().getCurrentActivity();
		ListView list = ((SearchTourList) search.getLocalActivityManager().getActivity("list")).lvTours;
		await(() -> list.getVisibility() == View.VISIBLE);
		return search;
	}

	/** Shows the settings tab, as a tap on it does, once the app has started; answers its screen. */
	private Activity openSettings() throws Exception {
		startApp();
		main.tabHost.setCurrentTabByTag("settings");
		idle();
		return ((SettingsGroup) main.getLocalActivityManager().getActivity("settings")).getCurrentActivity();
	}

	/** The introduction, if the player's pager shows it. */
	private static IntroductionFragment shownIntroduction(WithMenuDrawerActivity player) {
		// Only a fragment whose user-visible hint is set counts, so a pager page that is held but
		// not visible is skipped.
		for (Fragment page : player.getPagerFragment().getChildFragmentManager().getFragments()) {
			if (page.getUserVisibleHint() && page instanceof IntroductionFragment) {
				return (IntroductionFragment) page;
			}
		}
		throw new AssertionError("no introduction shown");
	}

	/** The settings row with this label. */
	private static View row(Activity settings, String label) {
		// Rows are found among the siblings of the sign row; children that are not SettingsRowView
		// are skipped, and a missing label fails the test.
		ViewGroup rows = (ViewGroup) settings.findViewById(R.id.llSign).getParent();
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i) instanceof SettingsRowView && label.equals(text(rows.getChildAt(i), R.id.tvRowLabel))) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no settings row " + label);
	}

	private static String loadedUrl(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.wvWebView)).getLastLoadedUrl();
	}

	@Test
	public void backOnTheSplashKeepsTheTabsFromOpeningLater() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		// The splash is destroyed before the looper moves past its wait, so any start it had
		// scheduled would be due during the idle below.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The places that the splash asked for are stored before the next test starts.
		await(() -> DatabaseManager.getInstance().getAllCountries().size() == 3);

		// Nothing was started: the back press cancelled the move to the tabs.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void searchResultsOnTheMapMarkTheirToursAndAMarkersWindowOpensItsTourInfo() throws Exception {
		// Treasure of Lyon, Museum Visit (Rome), Florence Highlights
		SearchTour search = search("of");
		assertEquals(3, search.tours.size());
		// Tab 1 is the map; the short idle lets its activity attach before the map view is looked
		// up.
		search.getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		MapView map = search.getLocalActivityManager().getActivity("map").findViewById(R.id.mapView);
		// A non-zero camera latitude shows the map has moved to the results.
		await(() -> map.getMap().getCameraPosition().target.latitude != 0);

		for (Tour tour : search.tours) {
			// A tap beside the pins closes the window open over them.
			tap(map, map.getWidth() - 1, map.getHeight() - 1);
			float[] pin = onScreen(map, tour.getLatitude(), tour.getLongitude());
			// The pin stands on its point.
			tap(map, pin[0], pin[1] - 10);
			// The open window's title names the tapped tour, which checks that each tour's pin is
			// at its own coordinates.
			assertEquals(tour.getName(), text(map, R.id.tvTitle));
		}
		// After the loop, the window open is the last tour's; tapping its centre opens that tour,
		// so the info page is expected to show `tours.get(2)`.
		View window = map.getChildAt(0);
		tap(map, window.getLeft() + window.getWidth() / 2f, window.getTop() + window.getHeight() / 2f);

		String last = search.tours.get(2).getName();
		await(() -> discover().getCurrentActivity() instanceof TourInfo);
		TourInfo info = (TourInfo) discover().getCurrentActivity();
		await(() -> last.equals(text(info.getWindow().getDecorView(), R.id.tvTourName)));
	}

	@Test
	public void customMapTourInfoListsItsMaps() throws Exception {
		ListView results = ((SearchTourList) search("museum").getLocalActivityManager().getActivity("list")).lvTours;
		// Position 1 is expected to be Museum Visit; the await on the tour name below confirms it.
		results.performItemClick(null, 1, 1);
		idle();
		TourInfo info = (TourInfo) discover().getCurrentActivity();
		await(() -> "Museum Visit".equals(text(info.getWindow().getDecorView(), R.id.tvTourName)));
		info.findViewById(R.id.tvCustomMaps).performClick();
		idle();

		TourInfoCustomMaps maps = (TourInfoCustomMaps) discover().getCurrentActivity();
		// The plural string for a count of 1, formatted with 1, states that the tour includes one
		// map.
		assertEquals(app.getResources().getQuantityString(R.plurals.tourinfo_custom_maps_included, 1, 1),
				text(maps.getWindow().getDecorView(), R.id.tvTitleBarText));
		// The first row of the maps list names the tour's only map.
		assertEquals("Ground floor", text(maps.findViewById(R.id.activity_tour_map_customMapsListView1), R.id.custom_map_list_item_textView3));
	}

	@Test
	public void aMoreInfoLinkOpensItsPageInTheWebView() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "Opening hours");
		View section = ((ListView) player.findViewById(R.id.lvMoreInfoGeneric)).getChildAt(0);
		section.findViewById(R.id.tvMoreInfoGenericLink).performClick();

		WebViewActivity page = follow(started(WebViewActivity.class), WebViewActivity.class);
		// The link opens through an intent; `follow` builds the started page so the URL loaded
		// into its WebView can be read.
		assertEquals("http://www.tourapp.example/old-town", loadedUrl(page));
	}

	@Test
	public void settingsAboutRowOpensTheAboutPage() throws Exception {
		row(openSettings(), "About").performClick();

		WebViewNoActionbarActivity page = follow(started(WebViewNoActionbarActivity.class), WebViewNoActionbarActivity.class);
		assertEquals("http://www.tourapp.example/about", loadedUrl(page));
	}

	@Test
	public void signUpsTermsLinkOpensTheTerms() throws Exception {
		// The sign row leads to SignIn, whose sign-up button leads to SignUp; each screen is built
		// from the intent that the previous one started.
		openSettings().findViewById(R.id.srSign).performClick();
		SignIn signIn = follow(started(SignIn.class), SignIn.class);
		signIn.findViewById(R.id.bSignUp).performClick();
		SignUp signUp = follow(started(SignUp.class), SignUp.class);
		signUp.findViewById(R.id.tvTerms).performClick();

		WebViewActivity page = follow(started(WebViewActivity.class), WebViewActivity.class);
		assertEquals("http://www.tourapp.example/terms", loadedUrl(page));
	}

	@Test
	public void introductionShowsTheToursPresentationAndAuthor() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		// A stop is shown first, so the check also covers switching from a stop's page back to the
		// introduction.
		tapMenu(player, "Old Bridge");
		tapMenu(player, "Introduction");

		View page = shownIntroduction(player).getView();
		assertEquals("A short walk through the old town and its squares.", text(page, R.id.tvTourPresentation));
		assertEquals("- Ada Guide", text(page, R.id.tvTourAuthor));
	}

	@Test
	public void aboutTheAuthorShowsTheToursAuthor() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "About the author");

		Fragment shown = player.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
		// The menu item replaces the content container with the author fragment, not a pager page.
		assertTrue(shown instanceof AboutAuthorFragment);
		View page = shown.getView();
		assertEquals("Ada Guide", text(page, R.id.tvAuthorName));
		assertEquals("GUIDE", text(page, R.id.tvAuthorCategory));
		// The category label's colour is compared with the author category's colour.
		assertEquals(Color.parseColor("#3366CC"), ((TextView) page.findViewById(R.id.tvAuthorCategory)).getCurrentTextColor());
		assertEquals("Local guide", text(page, R.id.tvAuthorShortDescription));
		assertEquals("Ada has guided walks in her home towns for ten years.", text(page, R.id.tvAuthorDescription));
		// The photo of the downloaded tour takes the loading placeholder's place.
		ImageView photo = page.findViewById(R.id.ivAuthorPhoto);
		// A drawable with no resource id is the downloaded photo and no longer the placeholder.
		await(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() <= 0);
	}
}
