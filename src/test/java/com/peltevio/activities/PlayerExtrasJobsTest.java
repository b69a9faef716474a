package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Tour;
import com.peltevio.ui.game.statistics.StatisticsStopListItem;
import com.peltevio.ui.puzzle.PussleItemOverlay;
import com.peltevio.ui.puzzle.Puzzle;
import com.peltevio.utilities.utils.TourRepository;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player's extras: the game statistics and the inventory's letters of the game tour t1003
 * (stop 1: Question, MCQText; stop 2: MCQImage, Blanks that wins the letter L; stop 3: FindObject,
 * TakePhoto), and the reviews and the share of t1001 (Town Hall Square, Old Bridge).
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

		// The inventory button, under its badge, is found by its id, and the score still starts right of it.
		View inventory = shown(player).getView().findViewById(R.id.ibInventory);
		assertEquals(((View) inventory.getParent()).getRight(), shown(player).getView().findViewById(R.id.scoreView).getLeft());
		inventory.performClick();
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
	public void aClosedReviewFormLeavesNoBackStepBehind() throws Exception {
		signIn("demo@mail.example", "demo1234");
		WithMenuDrawerActivity player = openFromMyTours(1001);
		tapMenu(player, "Reviews");
		ListView list = reviewsShown(player);
		ListAdapter before = list.getAdapter();
		addReview(list);
		shown(player).getView().findViewById(R.id.ivReturnToCurrent).performClick();
		// The reviews come anew.
		await(() -> list.getAdapter() != before);

		// Back returns to the tour's first page, and Back there closes the player.
		player.onBackPressed();
		idle();
		player.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(player.isFinishing());
	}

	/** The fragment the player shows: the last one put in its content. */
	private static Fragment shown(WithMenuDrawerActivity player) {
		return player.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
	}
}
