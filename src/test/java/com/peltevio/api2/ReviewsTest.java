/*
 * Writes, lists and deletes a tour review and a stop review for a logged-on user, and checks the
 * refusals. A written review answers with text, which contains "Message" only when the review is
 * refused. A duplicate goes to the failure listener instead.
 */
package com.peltevio.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltevio.models.Review;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reviews of a tour and of a stop, written, listed and deleted as the review screens do.
 */
public class ReviewsTest extends ServerTestBase {

	/**
	 * Uses a new reference for each call, so an earlier listing's answer is never returned in its
	 * place.
	 */
	private List<Review> tourReviews(long internalTourID) throws InterruptedException {
		AtomicReference<List<Review>> reviews = new AtomicReference<>();
		new Reviews(reviews::set, failures).get(internalTourID);
		return await(reviews);
	}

	@Test
	public void tourReviewIsWrittenOnceListedAndDeleted() throws Exception {
		logOn("demo@mail.example", "demo1234");
		AtomicReference<String> written = new AtomicReference<>();
		// The arguments are rating, tour id and comment; the listing below reads back the rating
		// of 4 and the comment.
		new WriteReview(written::set, failures).post(4, 1004, "Nice map");
		assertFalse(await(written).contains("Message"));

		List<Review> reviews = tourReviews(1004);
		assertEquals(1, reviews.size());
		assertEquals("Nice map", reviews.get(0).getComment());
		assertEquals(4, reviews.get(0).getRating());
		assertEquals("Demo Walker", reviews.get(0).getUserDisplayName());
		assertTrue(reviews.get(0).isDeletable());

		AtomicReference<String> second = new AtomicReference<>();
		new WriteReview(second::set, failures).post(2, 1004, "Again");
		// A second review of the same tour by the same user is refused through the failure
		// listener, and the written listener is not called.
		assertEquals("DuplicatedReviewError", await(failure));
		assertEquals(null, second.get());

		AtomicBoolean deleted = new AtomicBoolean();
		// Deletion is by tour id. The success callback sets the AtomicBoolean, and the listing
		// afterwards shows that the review is gone.
		new DeleteReview(() -> deleted.set(true), failures).delete(1004);
		await(deleted::get);
		assertTrue(tourReviews(1004).isEmpty());
	}

	@Test
	public void stopReviewIsWrittenListedWithItsStopAndDeleted() throws Exception {
		logOn("demo@mail.example", "demo1234");
		AtomicReference<String> written = new AtomicReference<>();
		new WriteStopReview(written::set, failures).post(5, 100402, "Great statues");
		assertFalse(await(written).contains("Message"));

		AtomicReference<List<Review>> reviews = new AtomicReference<>();
		// Stop reviews are listed by tour id, and each one carries the id of the stop it was
		// written for.
		new ReviewsStop(reviews::set, failures).get(1004);
		assertEquals(1, await(reviews).size());
		assertEquals(100402, reviews.get().get(0).getStopId());

		AtomicBoolean deleted = new AtomicBoolean();
		new DeleteStopReview(() -> deleted.set(true), failures).delete(100402);
		await(deleted::get);
		// The reference is cleared first, so await waits for the new listing rather than returning
		// the one from before the deletion.
		reviews.set(null);
		new ReviewsStop(reviews::set, failures).get(1004);
		assertTrue(await(reviews).isEmpty());
	}

	@Test
	public void signedOutReviewIsRefusedWithAMessage() throws Exception {
		AtomicReference<String> written = new AtomicReference<>();
		new WriteReview(written::set, failures).post(5, 1001, "Anonymous");
		// Unlike the duplicate, this refusal reaches the success listener, as text containing
		// "Message".
		assertTrue(await(written).contains("Message"));
	}
}
