package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.peltevio.R;
import com.peltevio.activities.fragments.TourStopFragment;
import com.peltevio.models.Review;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The stops' reviews of t1001 (Town Hall Square, Old Bridge), in the flavour whose stop pages have
 * a Rate button (-Pstop-reviews: R.bool.activeStopReview true). Native graphics, as the other
 * player tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StopReviewsFlavourTest extends PlayerTestBase {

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

	/** The fragment the player shows: the last one put in its content. */
	private static Fragment shown(WithMenuDrawerActivity player) {
		return player.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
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

	/** Opens the stop from the drawer, then its reviews from the Rate button of its page. */
	private static ListView stopReviews(WithMenuDrawerActivity player, String stop, int rate) throws InterruptedException {
		tapMenu(player, stop);
		shownStop(player).getView().findViewById(rate).performClick();
		idle();
		return reviewsShown(player);
	}
}
