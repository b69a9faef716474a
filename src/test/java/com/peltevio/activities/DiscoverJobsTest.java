package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.TestServer;
import com.peltevio.activities.basegroup.BaseActivityGroup;
import com.peltevio.api.Peltevio;
import com.peltevio.billing.store.PaidStore;
import com.peltevio.db.DatabaseManager;
import com.peltevio.utilities.ConnectivityHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The browsing jobs of MainTabs' Discover tab, from the app's start against the stand-in server:
 * the tour list, keyword search, places and topics, and a tour's info with its reviews.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

	private MainTabs main;

	@Before
	public void startServer() throws Exception {
		// These keep their first instance for the whole process; each test starts the app afresh.
		for (Class<?> type : new Class<?>[] { DatabaseManager.class, ConnectivityHelper.class }) {
			java.lang.reflect.Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		TestServer.start();
	}

	/** Starts the app as StartApp does: the splash, then MainTabs. */
	private void startApp() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		main = Robolectric.buildActivity(MainTabs.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// The splash's request for the places has come back (on a device, within its five seconds).
		await(() -> DatabaseManager.getInstance().getAllCountries().size() == 3);
	}

	@Test
	public void discoverListsTheServersTours() throws Exception {
		ListView list = tours(openDiscover());
		// the places-and-topics header, then the first ten of the eleven public tours, best rated first
		assertEquals(11, list.getCount());
		assertEquals("Old Town Walk", text(list, 1, R.id.tvTourName));
	}

	@Test
	public void keywordSearchListsTheMatchingTours() throws Exception {
		SearchTour search = search("museum");
		assertEquals("Search: museum", search.tvTitleBarText.getText().toString());
		ListView list = results(search);
		// the results header, then the one tour
		assertEquals(2, list.getCount());
		assertEquals("Museum Visit", text(list, 1, R.id.tvTourName));
		// back: the group shows the tour list again
		search.findViewById(R.id.ibUp).performClick();
		assertEquals(11, current(Discover.class).lvTours.getCount());
	}

	@Test
	public void placesListCountriesWithCitiesAndACountryListsItsTours() throws Exception {
		ListView list = browse(R.id.ivBrowseToursLocation);
		// around me; France, Paris, Lyon; Italy, Rome, Florence, more cities; Spain, Barcelona (Madrid is hidden)
		assertEquals(10, list.getCount());
		assertEquals("Italy", text(list, 4, R.id.tvCountryName));
		list.performItemClick(null, 4, 4);
		SearchTour search = current(SearchTour.class);
		assertEquals("Italy", search.tvTitleBarText.getText().toString());
		assertEquals(4, results(search).getCount());
	}

	@Test
	public void moreCitiesOfACountryOpenAllItsPlacesAndACityListsItsTours() throws Exception {
		ListView places = browse(R.id.ivBrowseToursLocation);
		// Italy has three cities: after two of them, a row to see them all, named for it
		assertEquals("More cities", ((TextView) places.getAdapter().getView(7, null, places)).getText().toString());
		places.performItemClick(null, 7, 7);
		PlacesAll all = current(PlacesAll.class);
		ListView list = (ListView) all.findViewById(R.id.lvPlacesTopics);
		assertEquals(4, list.getCount());
		assertEquals("Venice", text(list, 3, R.id.tvCityName));
		list.performItemClick(null, 3, 3);
		SearchTour search = current(SearchTour.class);
		assertEquals("Venice, Italy", search.tvTitleBarText.getText().toString());
		ListView tours = results(search);
		assertEquals(2, tours.getCount());
		assertEquals("Grand Canal Walk", text(tours, 1, R.id.tvTourName));
	}

	@Test
	public void topicsListTheServersTopicsAndATopicListsItsTours() throws Exception {
		ListView list = browse(R.id.ivBrowseToursTopics);
		await(() -> list.getAdapter() != null);
		assertEquals(4, list.getCount());
		assertEquals("Art", text(list, 1, R.id.tvCityName));
		list.performItemClick(null, 1, 1);
		SearchTour search = current(SearchTour.class);
		assertEquals("Art", search.tvTitleBarText.getText().toString());
		assertEquals(3, results(search).getCount());
	}

	@Test
	public void topicsWithTheServerUnreachableCloseTheLoadingDialog() throws Exception {
		ListView tours = tours(openDiscover());
		Peltevio.BaseURL = "http://127.0.0.1:1";
		header(tours).findViewById(R.id.ivBrowseToursTopics).performClick();
		current(PlacesTopics.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
	}

	@Test
	public void tourInfoShowsTheServersDetailsAndReviews() throws Exception {
		ListView list = tours(openDiscover());
		list.performItemClick(null, 1, 1);
		TourInfo info = current(TourInfo.class);
		TextView name = (TextView) info.findViewById(R.id.tvTourName);
		await(() -> "Old Town Walk".equals(name.getText().toString()));
		assertEquals("Paris, France", ((TextView) info.findViewById(R.id.tvCityCountry)).getText().toString());
		ViewGroup reviews = (ViewGroup) info.findViewById(R.id.llTourReviewsContainer);
		await(() -> reviews.getChildCount() > 0);
		// the two reviews of the tour, each after a separator, and a closing separator
		assertEquals(5, reviews.getChildCount());
		assertEquals(View.VISIBLE, info.findViewById(R.id.iTourReviews).getVisibility());
	}

	@Test
	public void aTapOnTheAuthorsTextInTourInfoExpandsItAndAnotherCollapsesIt() throws Exception {
		tours(openDiscover()).performItemClick(null, 1, 1);
		TextView author = (TextView) current(TourInfo.class).findViewById(R.id.tvAuthorDescription);
		await(() -> author.getText().length() > 0);
		assertEquals(15, author.getMaxLines());
		author.performClick();
		assertEquals(100, author.getMaxLines());
		author.performClick();
		assertEquals(15, author.getMaxLines());
	}

	@Test
	public void searchResultsAreSortedAgainByTheChosenCriterion() throws Exception {
		// every public tour has the author's name in it: a page of ten, then the show-more row
		SearchTour search = search("guide");
		ListView list = results(search);
		assertEquals("Old Town Walk", text(list, 1, R.id.tvTourName));
		header(list).findViewById(R.id.tvOrderBy).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		await(() -> !search.tours.isEmpty());
		assertEquals(12, list.getCount());
		assertEquals("Florence Highlights", text(list, 1, R.id.tvTourName));
		assertEquals("Latest", ((TextView) header(list).findViewById(R.id.tvOrderBy)).getText().toString());
	}

	@Test
	public void anotherSortCriterionAfterShowMoreListsTheFirstPageAgain() throws Exception {
		SearchTour search = search("guide");
		ListView list = results(search);
		// the show-more row after the first ten: the last tour, on a page of its own
		list.getAdapter().getView(11, null, list).findViewById(R.id.ivShowMore).performClick();
		await(() -> !search.tours.isEmpty());
		header(list).findViewById(R.id.tvOrderBy).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		await(() -> !search.tours.isEmpty());
		// the first page of ten again, and its show-more row
		assertEquals(12, list.getCount());
		assertEquals("Florence Highlights", text(list, 1, R.id.tvTourName));
	}

	@Test
	public void freeTourShownOnThePaidTourRowReadsFree() throws Exception {
		PaidStore.priceNothing();
		try {
			SearchTour search = search("guide");
			ListView list = results(search);
			header(list).findViewById(R.id.tvOrderBy).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			await(() -> !search.tours.isEmpty());
			// latest first: the paid tour, which the store does not price, shows no price
			View row = list.getAdapter().getView(1, null, list);
			assertEquals(View.INVISIBLE, row.findViewById(R.id.tvPrice).getVisibility());
			// the list hands a row that scrolled away on to the next tour it shows
			TextView price = (TextView) list.getAdapter().getView(2, row, list).findViewById(R.id.tvPrice);
			assertEquals("Free", price.getText().toString());
			assertEquals(View.VISIBLE, price.getVisibility());
		} finally {
			PaidStore.ownNothing();
		}
	}

	@Test
	public void searchResultsAreFilteredByTheChosenLanguage() throws Exception {
		SearchTour search = search("guide");
		ListView list = results(search);
		search.tvLanguage.performClick();
		// the languages start with "All", then da, de, en, es, fr
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals("FR", search.tvLanguage.getText().toString());
		await(() -> !search.tours.isEmpty());
		assertEquals(2, list.getCount());
		assertEquals("Balade dans la vieille ville", text(list, 1, R.id.tvTourName));
	}

	@Test
	public void aroundMeListsTheToursNearTheDevice() throws Exception {
		Location paris = new Location("gps");
		paris.setLatitude(48.86);
		paris.setLongitude(2.34);
		// Each context has its own LocationManager here: the device's fix is given to each screen.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity activity, Bundle state) {
				shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", paris);
			}
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		openDiscover().findViewById(R.id.ibRightButton).performClick();
		SearchTour search = current(SearchTour.class);
		assertEquals("Around me", search.tvTitleBarText.getText().toString());
		// the two languages of the Paris tour; Lyon is beyond the 60 km limit
		ListView list = results(search);
		assertEquals(3, list.getCount());
		assertEquals("Paris, France", text(list, 2, R.id.tvCityCountry));
	}

	@Test
	public void offlineDiscoverSaysSoAndLoadsOnceBackOnline() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Discover discover = openDiscover();
		assertEquals(View.VISIBLE, discover.findViewById(R.id.tvOfflineAlerte).getVisibility());
		assertFalse(discover.findViewById(R.id.ibLeftButton).isEnabled());
		assertEquals(1, discover.lvTours.getCount());
		// back online, the list loads when the tab shows again
		shadowOf(connectivity).setActiveNetworkInfo(network);
		main.tabHost.setCurrentTabByTag("my_tours");
		ListView list = tours(openDiscover());
		assertEquals(11, list.getCount());
	}

	@Test
	public void discoverRetriesItsFailedFirstLoadWhenShownAgain() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// the server is out of reach as MainTabs opens: Discover's first load fails
		Peltevio.BaseURL = "http://127.0.0.1:1";
		main = Robolectric.buildActivity(MainTabs.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		Discover discover = current(Discover.class);
		View progress = discover.findViewById(R.id.progressBar);
		await(() -> progress.getVisibility() != View.VISIBLE);
		TestServer.start();
		main.tabHost.setCurrentTabByTag("my_tours");
		assertEquals(11, tours(openDiscover()).getCount());
		// offline and back again with the tours shown: no spinner over them
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		for (NetworkInfo state : new NetworkInfo[] { null, network }) {
			shadowOf(connectivity).setActiveNetworkInfo(state);
			discover.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.INVISIBLE, progress.getVisibility());
	}

	private BaseActivityGroup group() {
		return (BaseActivityGroup) main.getLocalActivityManager().getActivity("discover");
	}

	/** Shows the Discover tab, as a tap on it does, once the app has started. */
	private Discover openDiscover() throws Exception {
		if (main == null) {
			startApp();
		}
		main.tabHost.setCurrentTabByTag("discover");
		return current(Discover.class);
	}

	private ListView tours(Discover discover) throws Exception {
		await(() -> discover.lvTours.getCount() > 1);
		return discover.lvTours;
	}

	/** Searches from Discover's search box. */
	private SearchTour search(String keyword) throws Exception {
		Discover discover = openDiscover();
		discover.findViewById(R.id.ibLeftButton).performClick();
		EditText input = (EditText) discover.findViewById(R.id.etSearchInput);
		input.setText(keyword);
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return current(SearchTour.class);
	}

	/** Taps the places or topics picture of Discover's header; answers the list it opens. */
	private ListView browse(int picture) throws Exception {
		header(tours(openDiscover())).findViewById(picture).performClick();
		return (ListView) current(PlacesTopics.class).findViewById(R.id.lvPlacesTopics);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T current(Class<T> type) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Activity activity = group().getCurrentActivity();
		assertEquals(type, activity.getClass());
		return (T) activity;
	}

	/** The result list of a search, once its first page has come. */
	private static ListView results(SearchTour search) throws Exception {
		ListView list = ((SearchTourList) search.getLocalActivityManager().getActivity("list")).lvTours;
		await(() -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	/** The header row as the list shows it, after a frame has laid it out. */
	private static View header(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(0);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("no answer in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
