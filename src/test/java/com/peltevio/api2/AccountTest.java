/*
 * Calls the account requests directly, with listeners that record each answer. It checks what
 * reaches the listeners and what ends up in the stored token. Answers arrive on the main looper,
 * so every check waits with await from ServerTestBase.
 */
package com.peltevio.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltevio.api.Peltevio;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Token;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Log-on, sign-up and external log-on, as the sign-in and sign-up screens call them.
 */
public class AccountTest extends ServerTestBase {

	@Test
	public void tokenIsCreatedStoredAndRefreshed() throws Exception {
		logOn("demo@mail.example", "demo1234");
		Token first = DatabaseManager.getInstance().getToken();
		assertEquals("local", first.getProvider());
		assertTrue(first.getExpires().getTime() > System.currentTimeMillis());

		// Download refreshes the token this way, on its own thread, which has no looper.
		Thread download = new Thread(() -> new TokenManager(null, null).refreshToken());
		download.start();
		// join only ends the thread; the answer arrives through the main looper, which await runs
		// until the stored access token differs from the first one.
		download.join();
		await(() -> !first.getAccessToken().equals(DatabaseManager.getInstance().getToken().getAccessToken()));
		Token second = DatabaseManager.getInstance().getToken();
		assertEquals("demo@mail.example", second.getUserName());
		// The refresh token is replaced too, yet only one token is stored, so a refresh overwrites
		// the stored token instead of adding another.
		assertNotEquals(first.getRefreshToken(), second.getRefreshToken());
		assertEquals(1, DatabaseManager.getInstance().getTokens().size());
	}

	@Test
	public void wrongPasswordIsRefusedAndNothingIsStored() throws Exception {
		AtomicReference<String> userName = new AtomicReference<>();
		new TokenManager(userName::set, failures).createToken("demo@mail.example", "wrong");
		// This is the error code the server gives for a bad password. The success listener is
		// never called and no token is stored.
		assertEquals("invalid_grant", await(failure));
		assertNull(userName.get());
		assertNull(DatabaseManager.getInstance().getToken());
	}

	@Test
	public void newAccountSignsUpAndLogsOnWhileTakenEmailIsRefused() throws Exception {
		AtomicReference<String> registered = new AtomicReference<>();
		// A fresh address on each run, so the first sign-up is not refused as already taken.
		String email = "walker" + System.nanoTime() + "@mail.example";
		new UserRegister(registered::set, failures).post(email, "walk1234", "Walker", "en");
		await(registered);
		logOn(email, "walk1234");

		AtomicReference<String> again = new AtomicReference<>();
		new UserRegister(again::set, failures).post(email, "other1234", "Walker", "en");
		// A second sign-up with the same address fails with this code through the failure
		// listener, and the success listener stays uncalled.
		assertEquals("duplicate_email_error", await(failure));
		assertNull(again.get());
	}

	@Test
	public void externalLogOnMakesTheAccountAndStoresTheProvider() throws Exception {
		AtomicReference<String> userName = new AtomicReference<>();
		// The provider token carries the address that comes back as the user name. The stored
		// token records Google as its provider.
		new ExternalTokenManager(userName::set, failures).send(ExternalTokenManager.Provider.Google, "google-token-hiker@mail.example");
		assertEquals("hiker@mail.example", await(userName));
		assertEquals("Google", DatabaseManager.getInstance().getToken().getProvider());
	}

	@Test
	public void unreachableServerIsReportedToTheListener() throws Exception {
		String server = Peltevio.BaseURL;
		// Nothing listens on port 1 of the loopback address, so the connection is refused. The
		// finally block puts the shared static URL back even when an assertion fails; otherwise
		// later tests could not connect either.
		Peltevio.BaseURL = "http://127.0.0.1:1";
		try {
			AtomicReference<String> userName = new AtomicReference<>();
			new TokenManager(userName::set, failures).createToken("demo@mail.example", "demo1234");
			assertEquals("Could not connect to API.", await(failure));
			assertNull(userName.get());
		} finally {
			Peltevio.BaseURL = server;
		}
	}
}
