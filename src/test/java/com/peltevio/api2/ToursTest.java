/*
 * Calls the tour requests and checks their answers: search by keyword, country and distance, a
 * tour's translations, full details of a game and of a custom-map tour, update checks, and
 * bookmark syncing. Listeners store each answer in an AtomicReference, which await from
 * ServerTestBase waits on by running the main looper. A reference is reset to null before reuse so
 * that the next await waits for the new answer.
 */
package com.peltevio.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltevio.api2.listeners.IAsyncCheckUpdatesListener.CheckUpdatesResultModel;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.TourHelper;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.models.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tour search, details, update checks and bookmarks, as the screens call them.
 */
public class ToursTest extends ServerTestBase {

	/**
	 * Returns the internal tour ids in list order, so asserts can compare whole lists.
	 */
	private static List<Long> ids(List<Tour> tours) {
		List<Long> ids = new ArrayList<>();
		for (Tour tour : tours) {
			ids.add(tour.getInternalTourID());
		}
		return ids;
	}

	@Test
	public void searchFiltersByKeywordAndCountry() throws Exception {
		AtomicReference<List<Tour>> found = new AtomicReference<>();
		// Only the fourth argument changes between the two searches, from "1" to "2". The same
		// keyword finds tour 1001 with the first and nothing with the second.
		new TourList(found::set, failures).get("0", "0", "0", "1", "0", "old town", 0, 0, 0, 10, 0, "TopRated", "desc", "");
		assertEquals(Arrays.asList(1001L), ids(await(found)));
		Tour tour = found.get().get(0);
		assertEquals("Old Town Walk", tour.getName());
		assertEquals("author@mail.example", tour.getAuthorID());
		assertTrue(tour.isIsMultiLang());

		found.set(null);
		new TourList(found::set, failures).get("0", "0", "0", "2", "0", "old town", 0, 0, 0, 10, 0, "TopRated", "desc", "");
		assertTrue(await(found).isEmpty());
	}

	@Test
	public void nearestSearchKeepsToursWithinTheDistanceClosestFirst() throws Exception {
		AtomicReference<List<Tour>> found = new AtomicReference<>();
		// From Lyon, 500 km reach Paris but not Rome or Florence.
		new TourList(found::set, failures).get("0", "0", "0", "0", "0", "0", 45.76, 4.83, 500000, 10, 0, "Nearest", "desc", "");
		// With "Nearest" the closest tour comes first, so 1003 must lead. 1001 and 1002 only need
		// to be present, in either order, and the size of 3 rules out any further tour.
		assertEquals(1003L, await(found).get(0).getInternalTourID());
		assertTrue(ids(found.get()).containsAll(Arrays.asList(1001L, 1002L)));
		assertEquals(3, found.get().size());
	}

	@Test
	public void translationsListEveryLanguageOfTheTour() throws Exception {
		AtomicReference<List<Tour>> found = new AtomicReference<>();
		new TourList(found::set, failures).getTranslation(1002);
		List<String> languages = new ArrayList<>();
		for (Tour tour : await(found)) {
			languages.add(tour.getLanguageID());
		}
		// The languages must come back in the order en, then fr.
		assertEquals(Arrays.asList("en", "fr"), languages);
	}

	@Test
	public void detailsCarryStopsChallengesAndCustomMaps() throws Exception {
		AtomicReference<Tour> game = new AtomicReference<>();
		new TourDetail(game::set, failures).get(1003);
		Tour tour = await(game);
		assertTrue(tour.isGame());
		assertEquals(Tour.ScoreUnitEnum.Coins.getValue(), tour.getScoreUnit());
		assertEquals(3, tour.getStopTransientList().size());
		// Challenge types are gathered stop by stop, so the expected list fixes both the types the
		// game holds and their order across its three stops.
		List<Integer> types = new ArrayList<>();
		for (Stop stop : tour.getStopTransientList()) {
			for (Challenge challenge : stop.getChallengeList()) {
				types.add(challenge.getChallengeType());
			}
		}
		assertEquals(Arrays.asList(Challenge.ChallengeTypeEnum.Question.getValue(), Challenge.ChallengeTypeEnum.MCQText.getValue(),
				Challenge.ChallengeTypeEnum.MCQImage.getValue(), Challenge.ChallengeTypeEnum.Blanks.getValue(),
				Challenge.ChallengeTypeEnum.FindObject.getValue(), Challenge.ChallengeTypeEnum.TakePhoto.getValue()), types);
		// The second challenge of the first stop must carry three propositions.
		assertEquals(3, tour.getStopTransientList().get(0).getChallengeList().get(1).getPropositionList().size());

		AtomicReference<Tour> museum = new AtomicReference<>();
		new TourDetail(museum::set, failures).get(1004);
		assertEquals("museum_map.png", await(museum).getCustomMapTransientList().get(0).getResizedMapImage());
	}

	@Test
	public void checkUpdatesAnswersTheVersionOfEachKnownTour() throws Exception {
		Tour known = new Tour();
		known.setInternalTourID(1001);
		Tour unknown = new Tour();
		unknown.setInternalTourID(999);
		AtomicReference<List<CheckUpdatesResultModel>> versions = new AtomicReference<>();
		new CheckUpdates(versions::set, failures).post(Arrays.asList(known, unknown));
		// Only tour 1001 is answered; the unknown id 999 gets no entry rather than an error.
		assertEquals(1, await(versions).size());
		assertEquals(1001, versions.get().get(0).getInternalTourID());
		assertEquals(1, versions.get().get(0).getVersion());
	}

	@Test
	public void bookmarksAreSentAndTheServersListIsStored() throws Exception {
		logOn("demo@mail.example", "demo1234");
		// The user row is stored as signIn in ServerTestBase would store it, next to the token
		// from logOn.
		User user = new User();
		user.setUserId("demo@mail.example");
		user.setEmail("demo@mail.example");
		DatabaseManager.getInstance().AddUser(user);
		Tour added = new Tour();
		added.setInternalTourID(1001);
		added.setIsAddedToBookmarks(true);
		added.setDownloadStatus(-2);
		DatabaseManager.getInstance().addTour(added);

		// TourHelper must be initialised before getInstance. syncFavorits sends the local
		// bookmarks and answers with the server's list.
		TourHelper.init(RuntimeEnvironment.getApplication());
		AtomicReference<List<Tour>> bookmarked = new AtomicReference<>();
		TourHelper.getInstance().syncFavorits(bookmarked::set);
		// The demo account had bookmarked tour 1003 on the server already.
		List<Long> ids = ids(await(bookmarked));
		// The list must hold exactly the local 1001 and the server's 1003, and 1003 is then stored
		// locally as bookmarked.
		assertTrue(ids.containsAll(Arrays.asList(1001L, 1003L)));
		assertEquals(2, ids.size());
		assertTrue(DatabaseManager.getInstance().getTourByInternalTourID(1003).isIsBookmarked());
	}
}
