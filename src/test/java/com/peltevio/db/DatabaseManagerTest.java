/*
 * Checks the app's stored data through the DatabaseManager singleton: tours with their stops,
 * challenges and propositions, the signed-in user and token, countries and cities, bookmarks and
 * game photos. Before each test, openDatabase clears the singleton's private instance field by
 * reflection, then calls init and checkEncodingError, so every test gets a newly made manager.
 * closeDatabase closes that manager's helper afterwards. Several tests write through the app's own
 * callers (SigningHelper, TokenManager, ReferencePlaces, TourHelper) and read back through db, so
 * they cover the path from those callers into the database as well as DatabaseManager itself.
 */
package com.peltevio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.peltevio.api2.ReferencePlaces;
import com.peltevio.api2.TokenManager;
import com.peltevio.helpers.SigningHelper;
import com.peltevio.helpers.TourHelper;
import com.peltevio.models.Challenge;
import com.peltevio.models.Proposition;
import com.peltevio.models.Stop;
import com.peltevio.models.Token;
import com.peltevio.models.Tour;
import com.peltevio.models.TourGamePhoto;
import com.peltevio.models.User;
import com.peltevio.models.v2.City;
import com.peltevio.models.v2.Country;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The data jobs, each through DatabaseManager as the app reaches it, on a fresh database opened
 * the way MainTabs opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	private DatabaseManager db;

	@Before
	public void openDatabase() throws Exception {
		// DatabaseManager keeps its first instance for the whole process; each test opens its own.
		Field instance = DatabaseManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The value null is passed as the target because the field is static. Without this reset,
		// init would keep the previous test's instance, whose helper closeDatabase has already
		// closed.
		instance.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		DatabaseManager.init(app);
		DatabaseManager.getInstance().checkEncodingError();
		db = DatabaseManager.getInstance();
	}

	@After
	public void closeDatabase() {
		db.getHelper().close();
	}

	@Test
	public void tourWithStopsChallengesAndPropositionsIsSavedReadBackAndDeleted() {
		Tour tour = new Tour();
		tour.setInternalTourID(7);
		tour.setName("Old town");
		tour.setDownloadStatus(2);
		// Builds two stops: ids 71 and 72, in orders 1 and 2. Each holds one challenge (701, 702)
		// with one proposition (7001, 7002), so the assertions below test whether addTour stores
		// the nested rows too.
		for (int order = 1; order <= 2; order++) {
			Proposition proposition = new Proposition();
			proposition.setPropositionID(7000 + order);
			proposition.setText("answer " + order);
			Challenge challenge = new Challenge();
			challenge.setChallengeID(700 + order);
			challenge.setQuestion("question " + order);
			challenge.addProposition(proposition);
			Stop stop = new Stop();
			stop.setStopID(70 + order);
			stop.setStopOrder(order);
			stop.setChallengeList(Arrays.asList(challenge));
			tour.addTransientStop(stop);
		}
		db.addTour(tour);

		Tour read = db.getTourByInternalTourID(7);
		assertEquals("Old town", read.getName());
		// The tour was given download status 2, and getDownloadedTours is expected to list it as
		// the only one.
		assertEquals(1, db.getDownloadedTours().size());
		List<Stop> stops = read.getStops();
		assertEquals(2, stops.size());
		// The order of the stops read back is not assumed, so the stop with id 72 (order 2) is
		// picked by its id.
		Stop second = stops.get(0).getStopID() == 72 ? stops.get(0) : stops.get(1);
		Challenge challenge = second.getChallenges().get(0);
		assertEquals("question 2", challenge.getQuestion());
		// Walking from the challenge to its stop and on to the tour checks that the back
		// references were stored, not only the child lists.
		assertEquals(7, challenge.getStop().getTour().getInternalTourID());
		assertEquals("answer 2", challenge.getPropositions().get(0).getText());

		// Deleting the tour is expected to cascade: the stop, every challenge and every
		// proposition must be gone as well.
		db.deleteTour(read);
		assertNull(db.getTourByInternalTourID(7));
		assertNull(db.getStopById(72));
		assertTrue(db.getAllChallenges().isEmpty());
		assertTrue(db.getAllPropositions().isEmpty());
	}

	@Test
	public void userAndTokenAreStoredReplacedAndDeletedOnSignOut() {
		SigningHelper.init(RuntimeEnvironment.getApplication());
		SigningHelper signing = SigningHelper.getInstance();
		assertFalse(User.isAuthentified());
		// A second sign-in with the same id "u1" keeps the stored email, so the first address is
		// expected. A different id then replaces the user.
		signing.onSignedIn("u1", "one@mail.example");
		signing.onSignedIn("u1", "changed@mail.example");
		assertEquals("one@mail.example", db.getUser().getEmail());
		signing.onSignedIn("u2", "two@mail.example");
		assertEquals("u2", db.getUser().getUserId());
		assertTrue(User.isAuthentified());

		// Both constructor arguments are null, since only getResponse's handling of a JSON answer
		// is used here.
		TokenManager tokens = new TokenManager(null, null);
		long before = System.currentTimeMillis();
		tokens.getResponse("{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"token_type\":\"bearer\","
				+ "\"expires_in\":3600,\"userName\":\"u2\"}");
		tokens.getResponse("{\"access_token\":\"a2\",\"refresh_token\":\"r2\",\"token_type\":\"bearer\","
				+ "\"expires_in\":3600,\"userName\":\"u2\"}");
		// Two answers for the same user leave a single token row, holding the later access token
		// "a2".
		assertEquals(1, db.getTokens().size());
		Token token = db.getToken();
		assertEquals("a2", token.getAccessToken());
		assertEquals("local", token.getProvider());
		// Download.setupAuth refreshes the token once this date has passed.
		assertFalse(token.getExpires().before(new Date(before + 3600 * 1000)));
		// Bounds the expiry between the time taken before the calls plus 3600 s and now plus 3601
		// s. For example, before = 1,000 ms needs an expiry of at least 3,601,000 ms, which shows
		// that expires_in is read as seconds.
		assertTrue(token.getExpires().before(new Date(System.currentTimeMillis() + 3601 * 1000)));

		signing.disconnect();
		// After disconnect and deleteUser, neither a token nor an authenticated user may remain.
		db.deleteUser();
		assertNull(db.getToken());
		assertFalse(User.isAuthentified());
	}

	@Test
	public void tokenStoredBeforeTheProviderColumnIsDeletedOnSignOut() {
		SigningHelper.init(RuntimeEnvironment.getApplication());
		// An upgraded database's token row has no provider.
		Token token = new Token();
		token.setAccessToken("a1");
		// Only an access token is set, so the row is stored with no provider.
		db.addToken(token);

		// disconnect must still delete a token whose provider was never set.
		SigningHelper.getInstance().disconnect();
		assertNull(db.getToken());
	}

	@Test
	public void countriesWithCitiesAreStoredOnceAndListed() {
		String places = "[{\"countryID\":33,\"visible\":true,\"countryNames\":[{\"name\":\"France\",\"languageID\":\"en\"}],"
				+ "\"cities\":[{\"cityID\":75,\"visible\":true,\"cityNames\":[{\"name\":\"Paris\",\"languageID\":\"en\"}]},"
				+ "{\"cityID\":69,\"visible\":true,\"cityNames\":[{\"name\":\"Lyon\",\"languageID\":\"en\"}]}]},"
				+ "{\"countryID\":39,\"visible\":true,\"countryNames\":[{\"name\":\"Italy\",\"languageID\":\"en\"}],"
				+ "\"cities\":[{\"cityID\":6,\"visible\":true,\"cityNames\":[{\"name\":\"Rome\",\"languageID\":\"en\"}]}]}]";
		// The places reference is fetched again on later starts; stored ones are updated in place.
		new ReferencePlaces().getResponse(places);
		// Parsing the same reference twice checks for duplicates: 2 countries and 3 cities are
		// expected, not 4 and 6.
		new ReferencePlaces().getResponse(places);

		List<Country> countries = db.getAllCountries();
		assertEquals(2, countries.size());
		Country france = countries.get(0).getCountryID() == 33 ? countries.get(0) : countries.get(1);
		assertEquals("France", france.getName());
		List<String> cities = new ArrayList<String>();
		for (City city : france.getCities()) {
			cities.add(city.getName());
		}
		assertEquals(2, cities.size());
		assertTrue(cities.containsAll(Arrays.asList("Paris", "Lyon")));
		assertEquals(3, db.getAllCities().size());

		Tour tour = new Tour();
		// The ids are set as strings, and getCity and getCountry are expected to resolve them to
		// the stored names.
		tour.setCityID("6");
		tour.setCountryID("39");
		assertEquals("Rome", tour.getCity());
		assertEquals("Italy", tour.getCountry());
	}

	@Test
	public void bookmarkIsAddedRemovedAndDroppedOnSignOut() {
		TourHelper.init(RuntimeEnvironment.getApplication());
		Tour tour = new Tour();
		tour.setInternalTourID(11);
		tour.setName("Harbour");

		// The tour was never saved with addTour, so the bookmark alone must store it.
		TourHelper.getInstance().addToFavorits(tour);
		List<Tour> favorites = db.getBookmarkedTours();
		assertEquals(1, favorites.size());
		assertEquals("Harbour", favorites.get(0).getName());

		TourHelper.getInstance().removeFromFavorits(tour);
		assertTrue(db.getBookmarkedTours().isEmpty());
		// Removing a bookmark keeps the tour row, flagged as removed, rather than deleting it.
		assertTrue(db.getTourByInternalTourID(11).isIsRemovedFromBookmarks());

		TourHelper.getInstance().addToFavorits(tour);
		// Once bookmarked again, deleteUser is expected to delete the tour row entirely.
		db.deleteUser();
		assertNull(db.getTourByInternalTourID(11));
	}

	@Test
	public void gamePhotoIsAddedFoundByItsReferenceAndDeleted() {
		Tour tour = new Tour();
		tour.setInternalTourID(21);
		tour.setGame(true);
		db.addTour(tour);
		TourGamePhoto photo = new TourGamePhoto();
		photo.setTour(tour);
		photo.setReference("photo_21_1.jpg");
		db.addTourGamePhoto(photo);

		TourGamePhoto found = db.getTourGamePhotoByReference("photo_21_1.jpg");
		assertEquals("photo_21_1.jpg", found.getReference());
		// Reading the tour back must list the photo stored with setTour.
		assertEquals(1, db.getTourByInternalTourID(21).getTourGamePhotos().size());
		// A reference that was never stored gives null.
		assertNull(db.getTourGamePhotoByReference("photo_21_2.jpg"));

		db.deleteTourGamePhoto(found);
		assertNull(db.getTourGamePhotoByReference("photo_21_1.jpg"));
	}
}
