package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.fragments.TourStopFragment;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Review;
import com.peltevio.models.Tour;
import com.peltevio.ui.game.statistics.StatisticsStopListItem;
import com.peltevio.ui.puzzle.PussleItemOverlay;
import com.peltevio.ui.puzzle.Puzzle;
import com.peltevio.utilities.utils.TourRepository;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player's extras: the game statistics and the inventory's letters of the game tour t1003
 * (stop 1: Question, MCQText; stop 2: MCQImage, Blanks that wins the letter L; stop 3: FindObject,
 * TakePhoto), and the stops' reviews and the share of t1001 (Town Hall Square, Old Bridge).
 * Native graphics, so that the letters' images decode as on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerExtrasJobsTest extends PlayerTestBase {

	@Test
	public void statisticsShowTheScoreAndEachChallengesResultAndOpenAChallenge() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1003);
		Tour tour = TourRepository.getInstance().getCurrentTour();
		tour.findStopByOrder(1).getChallenges().get(0).registerUserAnswer(player, "1789");
		tour.findStopByOrder(1).getChallenges().get(1).skipChallenge();
		tour.findStopByOrder(2).getChallenges().get(1).registerUserAnswer(player, "FOURVIERE");

		player.toggleMenu();
		idle();
		player.findViewById(R.id.bDetails).performClick();
		idle();

		View page = shown(player).getView();
		assertEquals("20", text(page, R.id.tvScore));
		assertEquals("2 /3 stops visited", text(page, R.id.tvStops) + " " + text(page, R.id.tvStopsTotal) + " " + text(page, R.id.tvStopsLabel));
		assertEquals("3 /6 challenges completed", text(page, R.id.tvChallenges) + " " + text(page, R.id.tvChallengesTotal) + " " + text(page, R.id.tvChallengesLabel));
		assertEquals("2", text(page, R.id.tvWonChallenges));
		assertEquals("1", text(page, R.id.tvLostChallenges));
		assertEquals("1.5km", text(page, R.id.tvDistance));
		// Each stop with its challenges' scores: the won one green, the lost one red, the others grey.
		List<String> rows = new ArrayList<>();
		ViewGroup list = page.findViewById(R.id.statisticsList);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof StatisticsStopListItem) {
				rows.add(text(row, R.id.tvStopName));
			} else {
				TextView score = row.findViewById(R.id.tvScore);
				int colour = score.getCurrentTextColor();
				rows.add(text(row, R.id.tvChallengeQuestion) + " " + score.getText()
						+ (colour == player.getResources().getColor(R.color.c4EB41B) ? " won"
								: colour == player.getResources().getColor(R.color.cDC3B1B) ? " lost" : ""));
			}
		}
		assertEquals(Arrays.asList("Cathedral", "In which year did the revolution begin? 10 won", "Which river runs through the town? 0 lost",
				"Roman Theatre", "Which picture shows the theatre? 0", "Fill in the name of the hill: F _ _ R V _ _ R E 10 won",
				"Fountain", "Find the statue on the fountain. 0", "Take a photo of the fountain. 0"), rows);

		// A challenge's row opens it.
		list.getChildAt(4).performClick();
		idle();
		assertEquals("Which picture shows the theatre?", text(shown(player).getView(), R.id.tvQuestion));
	}

	@Test
	public void wonLetterShowsInTheLettersTab() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1003);
		TourRepository.getInstance().getCurrentTour().findStopByOrder(2).getChallenges().get(1).registerUserAnswer(player, "FOURVIERE");

		// The inventory button's badge wraps it in a frame of its id.
		((ViewGroup) shown(player).getView().findViewById(R.id.ibInventory)).getChildAt(0).performClick();
		idle();
		((TabHost) shown(player).getView().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		idle();
		// The letters' help opens over the tab the first time.
		assertEquals("letter", started(GamePuzzleInfoActivity.class).getStringExtra("mode"));

		Puzzle letters = shown(player).getView().findViewById(R.id.puzzle);
		// The tiles are placed once the grid has its size, from a worker thread.
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return letters.getChildCount() > 0;
		});
		assertEquals(1, letters.getChildCount());
		PussleItemOverlay tile = (PussleItemOverlay) letters.getChildAt(0);
		Bitmap drawn = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
		tile.draw(new Canvas(drawn));
		// letter_l.png is one colour.
		assertEquals(Color.rgb(40, 90, 200), drawn.getPixel(tile.getCenterX(), tile.getCenterY()));
		// The letter keeps its place in the grid.
		assertEquals(1, DatabaseManager.getInstance().getChallengeById(3004).getProgressObjectOrder());
	}

	@Test
	public void signedInUserReviewsAStopSeesItListedAndDeletesIt() throws Exception {
		signIn("demo@mail.example", "demo1234");
		WithMenuDrawerActivity player = openFromMyTours(1001);
		// Old Bridge has a video: Rate is its page's left button.
		ListView list = stopReviews(player, "Old Bridge", R.id.rlLeftButton);
		// Only the footer: the review of Town Hall Square is not this stop's.
		assertEquals(1, list.getAdapter().getCount());

		addReview(list);
		View form = shown(player).getView();
		((ViewGroup) form.findViewById(R.id.tourReviewRating)).getChildAt(3).performClick();
		((EditText) form.findViewById(R.id.etReviewComment)).setText("Lovely arches");
		form.findViewById(R.id.btnTourReviewSubmit).performClick();
		await(() -> list.getAdapter().getCount() == 2);

		assertEquals(4, ((Review) list.getAdapter().getItem(0)).getRating());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Demo Walker", text(row, R.id.tvTourReviewerName));
		assertEquals("Lovely arches", text(row, R.id.tvTourReviewText));
		View delete = row.findViewById(R.id.tvReviewDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		await(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void shareFromAStopSendsTheToursLink() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "Old Bridge");
		tapMenu(player, "Share");

		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Discover Paris with Tour Guide.\nhttp://www.tourapp.example/tour/t1001", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void stopReviewNeedsASignedInUserAStarAndIsWrittenOnce() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);
		ListView list = stopReviews(player, "Town Hall Square", R.id.rlRoot);
		addReview(list);
		assertEquals(player.getString(R.string.label_login_required), ShadowToast.getTextOfLatestToast());

		// Ada wrote the stop's review that the stand-in server holds.
		signIn("author@mail.example", "author1234");
		addReview(list);
		View form = shown(player).getView();
		form.findViewById(R.id.btnTourReviewSubmit).performClick();
		assertEquals(player.getString(R.string.label_tour_no_star), dialogMessage());
		AlertDialog noStar = ShadowAlertDialog.getLatestAlertDialog();
		noStar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((ViewGroup) form.findViewById(R.id.tourReviewRating)).getChildAt(1).performClick();
		form.findViewById(R.id.btnTourReviewSubmit).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != noStar);
		assertEquals(player.getString(R.string.dialog_review_duplicated_message_stop), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The form closes on the stop's reviews, which still hold Ada's one.
		assertEquals(list, reviewsShown(player));
		assertEquals(2, list.getAdapter().getCount());
	}

	// ---- the player

	/** The fragment the player shows: the last one put in its content. */
	private static Fragment shown(WithMenuDrawerActivity player) {
		return player.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
	}

	/** The list of the reviews page the player shows, once the reviews have come. */
	private static ListView reviewsShown(WithMenuDrawerActivity player) throws InterruptedException {
		View page = shown(player).getView();
		await(() -> page.findViewById(R.id.pbLoader).getVisibility() == View.GONE);
		return page.findViewById(R.id.lvTourReviews);
	}

	/** Taps the Add button at the foot of the reviews. */
	private static void addReview(ListView reviews) {
		reviews.getAdapter().getView(reviews.getAdapter().getCount() - 1, null, reviews).findViewById(R.id.btnAddTourReview).performClick();
		idle();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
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

	/**
	 * Opens the stop's reviews from the Rate button of its page. The stop pages carry that button
	 * in a build whose activeStopReview is true; this build's flag (res/values/bools.xml) gives
	 * them their game buttons instead, so the player is given the other build's flag, and its
	 * stop pages open anew once the tour's reviews have shown.
	 */
	private static ListView stopReviews(WithMenuDrawerActivity player, String stop, int rate) throws InterruptedException {
		Resources given = player.getResources();
		ReflectionHelpers.setField(ContextThemeWrapper.class, player, "mResources",
				new Resources(given.getAssets(), given.getDisplayMetrics(), given.getConfiguration()) {
					@Override
					public boolean getBoolean(int id) {
						return id == R.bool.activeStopReview || super.getBoolean(id);
					}
				});
		tapMenu(player, "Reviews");
		reviewsShown(player);
		tapMenu(player, stop);
		shownStop(player).getView().findViewById(rate).performClick();
		idle();
		return reviewsShown(player);
	}
}
