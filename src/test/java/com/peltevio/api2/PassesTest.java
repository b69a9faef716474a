/*
 * Fetches the signed-in user's passes, then the tours of one pass. It also checks that a
 * signed-out request ends in the failure listener and returns no list.
 */
package com.peltevio.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltevio.models.Pass;
import com.peltevio.models.Tour;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The user's passes and a pass's tours, as the cloud screen fetches them.
 */
public class PassesTest extends ServerTestBase {

	@Test
	public void passesAndThePassToursOfTheUser() throws Exception {
		logOn("demo@mail.example", "demo1234");
		AtomicReference<List<Pass>> passes = new AtomicReference<>();
		new MyPasses(passes::set, failures).get();
		Pass pass = await(passes).get(0);
		assertEquals(1, passes.get().size());
		assertEquals("PASS-501", pass.getPassCode());
		assertEquals(2, pass.getNumberOfTours());
		assertEquals("Tourist Office", pass.getDistributorDisplayName());

		AtomicReference<List<Tour>> tours = new AtomicReference<>();
		// The tours are requested by the pass's contract id, not by its code.
		new TourOFPass(tours::set, failures).send(pass.getPassContractID());
		assertEquals(2, await(tours).size());
		assertEquals("com.peltevio.tour.florence", tours.get().get(0).getProductIdentifier());
	}

	@Test
	public void signedOutUserGetsNoPassesAndTheFailure() throws Exception {
		AtomicReference<List<Pass>> passes = new AtomicReference<>();
		new MyPasses(passes::set, failures).get();
		// With no stored token the failure listener gets this message, and the pass listener is
		// never called.
		assertEquals("Could not parse JSON feed.", await(failure));
		assertNull(passes.get());
	}
}
