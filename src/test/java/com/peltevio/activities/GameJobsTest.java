/*
 * Plays the game tours through the player's screens. Each test opens a stop's challenges, enters
 * answers, and presses Answer. It then reads the result and clue dialogs through
 * ShadowDialog.getLatestDialog and checks the drawer texts and what DatabaseManager stored. Some
 * tests first write progress straight through Challenge and DatabaseManager, then use the UI. The
 * private helpers act on the fragment shown at that moment, so they work only while a challenge
 * screen is open. answer idles the main looper so the result dialog exists before it is read.
 */
package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.BadgeView;
import com.peltevio.ui.game.MCQImageView;
import com.peltevio.ui.puzzle.Puzzle;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.TourRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The location game of the game tour t1003 (stop 1: Question, MCQText; stop 2: MCQImage, Blanks;
 * stop 3: FindObject, TakePhoto; 10 coins each), downloaded through DownloadManager and played in
 * WithMenuDrawerActivity from each stop page's Play button, as TourCover opens it; and the locked
 * game t1013, whose gate must be won.
 */
public class GameJobsTest extends GameTestBase {


	@Test
	public void questionAnsweredRightScoresAndWinsItsObject() {
		openChallenges(1);
		assertEquals("Question", text(R.id.tvChallengeLabel1));
		assertEquals("Win 10 points and an item", text(R.id.tvChallengeLabel2));
		assertEquals("In which year did the revolution begin?", text(R.id.tvQuestion));

		// The padded answer still counts as solved, so the surrounding spaces are ignored.
		answer(" 1789 ");

		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("Challenge solved", text(result, R.id.tvResultTitle));
		assertEquals("10", text(result, R.id.tvScore));
		// The question carries an object, so Next on its result leads to a clue dialog, not
		// straight on.
		click(result, R.id.bNext);
		Dialog clue = ShadowDialog.getLatestDialog();
		assertEquals("Old key", text(clue, R.id.tvClueTitle));
		click(clue, R.id.bCollect);

		// The next challenge of the stop opens; the menu's score and the inventory badge follow.
		assertEquals("Multiple choice", text(R.id.tvChallengeLabel1));
		// The first BadgeView in the shown view is the inventory badge, counting the one object
		// collected.
		assertEquals("1", ((TextView) all(shown().getView(), BadgeView.class).get(0)).getText().toString());
		assertEquals("10", menuText(R.id.g_id_tv_score));
		assertEquals("1 won, 0 lost", menuText(R.id.g_id_tv_score_challenges_won_lost));
		assertEquals(10, DatabaseManager.getInstance().getTourById(1003).getEarnedScore());
	}

	@Test
	public void questionAnsweredWrongCountsAnAttemptUntilItFails() {
		openChallenges(1);

		answer("1900");
		Dialog tryAgain = ShadowDialog.getLatestDialog();
		// Three attempts to start with; this wrong answer used one.
		assertEquals("2 attempts left", text(tryAgain, R.id.tvResultSubTitle));
		click(tryAgain, R.id.bTryAgain);
		// The same question again, with the attempt counted.
		assertEquals("Question", text(R.id.tvChallengeLabel1));
		assertEquals("2 attempts left", text(R.id.tvNoTriesLeft));

		answer("1900");
		click(ShadowDialog.getLatestDialog(), R.id.bTryAgain);
		// The third wrong answer uses the last attempt, so a failure dialog comes instead of Try
		// again.
		answer("1900");
		Dialog failed = ShadowDialog.getLatestDialog();
		assertEquals("Challenge failed", text(failed, R.id.tvResultTitle));
		assertEquals("1900", text(failed, R.id.tvYourAnswer));
		assertEquals("1789", text(failed, R.id.tvGoodAnswer));
		// The key is not given on failure: no clue dialog, straight on to the next challenge.
		click(failed, R.id.bNext);
		assertEquals("Multiple choice", text(R.id.tvChallengeLabel1));
		assertEquals("0 won, 1 lost", menuText(R.id.g_id_tv_score_challenges_won_lost));
		// A lost challenge adds nothing to the stored score.
		assertEquals(0, DatabaseManager.getInstance().getTourById(1003).getEarnedScore());
	}

	@Test
	public void multipleChoiceIsRightOnlyWithExactlyTheRightBoxes() {
		openChallenges(1);
		// The arrow moves to the stop's second challenge without answering the first.
		shown().getView().findViewById(R.id.ibChallengeStepsNext).performClick();
		idle();
		assertEquals("Which river runs through the town?", text(R.id.tvQuestion));

		check("Rhone");
		check("Seine");
		answer();
		// Checking both boxes is wrong because Seine is included.
		click(ShadowDialog.getLatestDialog(), R.id.bTryAgain);
		// A click toggles a box, so this second attempt is solved only if Try again left every box
		// unchecked.
		check("Rhone");
		answer();

		assertEquals("Challenge solved", text(ShadowDialog.getLatestDialog(), R.id.tvResultTitle));
		Challenge stored = DatabaseManager.getInstance().getChallengeById(3002);
		// Both tries are counted, and the stored answer is only the box checked last.
		assertEquals(2, stored.getProgressNumberOfAttempts());
		assertEquals("Rhone", stored.getProgressAnswer());
	}

	@Test
	public void failedMultipleChoiceGivesOnlyTheCheckedBoxAsTheAnswer() {
		openChallenges(1);
		shown().getView().findViewById(R.id.ibChallengeStepsNext).performClick();
		idle();
		// Attempt 0 has no dialog to dismiss. Attempts 1 and 2 first close the Try again dialog,
		// and the third wrong answer ends the challenge.
		for (int attempt = 0; attempt < 3; attempt++) {
			if (attempt > 0) {
				click(ShadowDialog.getLatestDialog(), R.id.bTryAgain);
			}
			check("Seine");
			answer();
		}

		Dialog failed = ShadowDialog.getLatestDialog();
		assertEquals("Challenge failed", text(failed, R.id.tvResultTitle));
		assertEquals("Seine", text(failed, R.id.tvYourAnswer));
		assertEquals("Seine", DatabaseManager.getInstance().getChallengeById(3002).getProgressAnswer());
	}

	/**
	 * Stop 2's second challenge is the blanks of FOURVIERE.
	 */
	@Test
	public void blanksAreRightWhenEveryLetterIsFilled() {
		openChallenges(2);
		shown().getView().findViewById(R.id.ibChallengeStepsNext).performClick();
		idle();
		assertEquals("Fill in the blanks", text(R.id.tvChallengeLabel1));

		// F _ _ R V _ _ R E: one blank left empty gives no answer, a failed attempt.
		fill("o", "u", "i");
		// With one blank empty there is no answer, yet it still counts as an attempt.
		answer();
		click(ShadowDialog.getLatestDialog(), R.id.bTryAgain);
		fill("o", "u", "i", "e");
		answer();

		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("Challenge solved", text(result, R.id.tvResultTitle));
		assertEquals("FOURVIERE", text(result, R.id.tvGoodAnswer));
		// The empty try and the full one make two attempts.
		assertEquals(2, DatabaseManager.getInstance().getChallengeById(3004).getProgressNumberOfAttempts());
	}

	@Test
	public void inventoryListsTheObjectsWonByKind() {
		// This wins the question and then the multiple choice that opens after it, collecting an
		// object from each.
		openChallenges(1);
		answer("1789");
		click(ShadowDialog.getLatestDialog(), R.id.bNext);
		click(ShadowDialog.getLatestDialog(), R.id.bCollect);
		check("Rhone");
		answer();
		click(ShadowDialog.getLatestDialog(), R.id.bNext);
		click(ShadowDialog.getLatestDialog(), R.id.bCollect);

		// The stop is done: its page is back, and the action bar's inventory button carries a badge.
		for (View button : all(shown().getView(), ImageButton.class)) {
			// Every ImageButton with the inventory id is clicked.
			if (button.getId() == R.id.ibInventory) {
				button.performClick();
			}
		}
		idle();
		// The inventory opens on the tab of the last object won: the message.
		assertEquals("Message", text(R.id.tvObjectName));
		tab(0).performClick();
		idle();
		assertEquals("Old key", text(R.id.tvObjectName));
	}

	@Test
	public void wonTextMessageOpensTheInventoryOnTheMessages() {
		openChallenges(2);
		((MCQImageView) all(shown().getView(), MCQImageView.class).get(0)).getChildAt(0).performClick();
		answer();
		click(ShadowDialog.getLatestDialog(), R.id.bNext);
		assertEquals("Note", text(ShadowDialog.getLatestDialog(), R.id.tvClueTitle));
		click(ShadowDialog.getLatestDialog(), R.id.bCollect);

		openInventory();
		// Tab 1 is the messages tab, where the won note is.
		assertEquals(1, ((TabHost) shown().getView().findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void lettersAndPuzzleTabsRenumberASavedOrderAboveTheirCount() throws Exception {
		// The tour's one letter (3004) and one puzzle (3005), with the orders an earlier version of
		// the tour's data left.
		Tour tour = TourRepository.getInstance().getCurrentTour();
		// Index 1 of stop 2 is the letters challenge and index 0 of stop 3 is the puzzle. Each is
		// given order 2 though only one object of its kind exists.
		for (Challenge object : new Challenge[] { tour.findStopByOrder(2).getChallenges().get(1), tour.findStopByOrder(3).getChallenges().get(0) }) {
			object.setProgressObjectOrder(2);
			DatabaseManager.getInstance().updateChallenge(object, false);
		}

		player.goToStop(1);
		idle();
		openInventory();
		// Tabs 2 and 3 hold the letters and the puzzle.
		for (int index = 2; index <= 3; index++) {
			tab(index).performClick();
			idle();
			Puzzle grid = shown().getView().findViewById(R.id.puzzle);
			// The tiles are placed once the grid has its size, from a worker thread.
			await(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return grid.getChildCount() > 0;
			});
			// A single object gives a grid of one tile.
			assertEquals(1, grid.getChildCount());
		}
		// Opening the tabs stored the order renumbered down to 1.
		assertEquals(1, DatabaseManager.getInstance().getChallengeById(3004).getProgressObjectOrder());
		assertEquals(1, DatabaseManager.getInstance().getChallengeById(3005).getProgressObjectOrder());
	}

	@Test
	public void theLastChallengeEndsTheGameOnTheFinalScreenWhoseRestartResetsIt() throws Exception {
		// Both multiple choices and the blanks are answered right, stop 3's challenges skipped.
		Tour tour = TourRepository.getInstance().getCurrentTour();
		// Order 1 picks index 1 of stop 1 (its multiple choice) and order 2 picks index 0 of stop
		// 2 (its image choice). Each gets a copy of its propositions as the answer.
		for (int order = 1; order <= 2; order++) {
			Challenge mcq = tour.findStopByOrder(order).getChallenges().get(2 - order);
			mcq.registerUserAnswer(player, new ArrayList<>(mcq.getPropositions()));
		}
		tour.findStopByOrder(2).getChallenges().get(1).registerUserAnswer(player, "FOURVIERE");
		for (Challenge challenge : tour.findStopByOrder(3).getChallenges()) {
			// Skipping stop 3 leaves the question as the only open challenge, so collecting its
			// clue ends the game.
			challenge.skipChallenge();
		}
		openChallenges(1);
		answer("1789");
		click(ShadowDialog.getLatestDialog(), R.id.bNext);
		click(ShadowDialog.getLatestDialog(), R.id.bCollect);

		// Ending the game starts FinalScreen; the test builds it from that same intent.
		Intent end = shadowOf(player).getNextStartedActivity();
		assertEquals(FinalScreen.class.getName(), end.getComponent().getClassName());
		FinalScreen screen = Robolectric.buildActivity(FinalScreen.class, end).setup().get();
		// 40 coins are four won challenges at 10 each: the question, two choices and the blanks.
		// The two skipped ones add nothing.
		assertEquals("Final score: 40 coins", ((TextView) screen.findViewById(R.id.tvFinalScoreLabel)).getText().toString());
		// The level shows only after three seconds on the looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TextView level = screen.findViewById(R.id.tvLevel);
		assertEquals(View.VISIBLE, level.getVisibility());
		assertEquals("Expert", level.getText().toString());

		screen.findViewById(R.id.bRestart).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reset ends with the screen finishing, which happens later, so the test polls for it.
		await(screen::isFinishing);
		idle();
		Tour reset = DatabaseManager.getInstance().getTourById(1003);
		assertEquals(0, reset.getEarnedScore());
		// All six challenges of the tour are new again.
		assertEquals(6, reset.getNumberOfNotStartedChallenges());
		// The player's drawer reads a game not yet begun.
		assertEquals("0", menuText(R.id.g_id_tv_score));
		assertEquals("0 of 6 challenges completed", menuText(R.id.g_id_tv_score_challenges));
		assertEquals("0 won, 0 lost", menuText(R.id.g_id_tv_score_challenges_won_lost));
		// The player shows the game anew: its first question waits for an answer.
		openChallenges(1);
		// A fresh question offers all three attempts.
		assertEquals("You have 3 attempts", text(R.id.tvNoTriesLeft));
	}

	// ---- the locked game t1013

	@Test
	public void failingTheGateEndsTheGameWhoseRestartResetsIt() throws Exception {
		openTheGame(1013);
		openChallenges(1);
		// A wrong gate answer; Next on its result brings the Game over dialog.
		answer("41");
		click(ShadowDialog.getLatestDialog(), R.id.bNext);

		Dialog over = ShadowDialog.getLatestDialog();
		assertEquals("Game over", text(over, R.id.tvResultTitle));
		click(over, R.id.bTryAgain);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reset completes later, so the test waits for the gate's attempts to read 0.
		await(() -> DatabaseManager.getInstance().getChallengeById(4001).getProgressNumberOfAttempts() == 0);
		idle();
		// Every challenge, skipped when the gate failed, is new again, and the player's game goes on.
		assertEquals(5, DatabaseManager.getInstance().getTourById(1013).getNumberOfNotStartedChallenges());
		assertFalse(TourRepository.getInstance().getCurrentTour().isGameOver());
	}

	@Test
	public void theHiddenStopStaysLockedUntilTheGateIsWon() throws Exception {
		openTheGame(1013);
		player.goToStop(1);
		idle();
		// Moving on from stop 1 to the hidden stop is refused with the locked message.
		tapGameBar(R.id.ibNext);
		AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.next_stop_locked_message), shadowOf(locked).getMessage().toString());
		locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		openChallenges(1);
		// The right gate answer unlocks the hidden stop.
		answer("42");
		click(ShadowDialog.getLatestDialog(), R.id.bNext);
		click(ShadowDialog.getLatestDialog(), R.id.bCollect);
		player.goToStop(1);
		idle();
		tapGameBar(R.id.ibNext);
		// Once the gate is won, Next from stop 1 leaves the current stop index at 2.
		assertEquals(2, TourRepository.getInstance().getCurrentStopIndex());
	}

	@Test
	public void theHiddenStopStaysOutOfTheMenuOnceASearchForItIsCleared() throws Exception {
		openTheGame(1013);
		player.toggleMenu();
		idle();
		player.findViewById(R.id.btnSearch).performClick();
		((EditText) player.findViewById(R.id.g_id_et_search_input)).setText("squ");
		player.findViewById(R.id.g_id_ib_search_clear).performClick();
		idle();

		ViewGroup menu = player.findViewById(R.id.g_id_lv_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Rows are matched by the Stop in their tag; order 2 is the hidden stop.
			if (menu.getChildAt(i).getTag() instanceof Stop && ((Stop) menu.getChildAt(i).getTag()).getStopOrder() == 2) {
				assertEquals(View.GONE, menu.getChildAt(i).getVisibility());
				return;
			}
		}
		// Reached only if no menu row carries the hidden stop.
		throw new AssertionError("no menu row for the hidden stop");
	}

	// ---- the player's gestures


	private void answer(String text) {
		((EditText) shown().getView().findViewById(R.id.etAnswer)).setText(text);
		// Sets the text, then presses Answer like any other answer.
		answer();
	}

	private void answer() {
		shown().getView().findViewById(R.id.bAnswer).performClick();
		// Idling lets the result dialog show before a test reads it.
		idle();
	}

	private void check(String proposition) {
		for (View box : all(shown().getView(), CheckBox.class)) {
			if (((CheckBox) box).getText().toString().equals(proposition)) {
				// Each box whose label matches is toggled, so a second call on the same box
				// unchecks it.
				box.performClick();
			}
		}
	}

	/** Types the letters into the blanks in order; the given letters stay as they are. */
	private void fill(String... letters) {
		// next walks the letters in order. Blanks beyond the last letter stay as they are, and
		// extra letters are ignored.
		int next = 0;
		for (View letter : all(shown().getView(), EditText.class)) {
			// Disabled fields hold the given letters and are skipped.
			if (letter.isEnabled() && next < letters.length) {
				((EditText) letter).setText(letters[next++]);
			}
		}
	}

	// ---- what the player sees

	private String menuText(int id) {
		// Reads from the player's whole view tree, whether or not the drawer is open.
		return ((TextView) player.findViewById(id)).getText().toString();
	}



}
