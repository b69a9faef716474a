package com.peltevio.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.peltevio.TestServer;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.helpers.SigningHelper;
import com.peltevio.models.User;
import com.peltevio.utilities.ConnectivityHelper;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.downloadutils.Download;
import com.peltevio.utilities.downloadutils.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Each test runs on a fresh database against the stand-in API server. Requests answer on the main
 * looper, which await runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	/** The message of the last failure a request reported through {@link #failures}. */
	protected final AtomicReference<String> failure = new AtomicReference<>();
	protected final IAsyncExceptionListener failures = e -> failure.set(e.getMessage());

	@Before
	public void openDatabaseAndServer() throws Exception {
		// DatabaseManager keeps its first instance for the whole process; each test opens its own.
		Field instance = DatabaseManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		TestServer.start();
		// DownloadManager and ImageLoader live as long as the process too: an earlier test's would
		// hold its tours and count its unfinished loads, which keep My Tours' covers from opening.
		stopDownloads();
		ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
		// So do SigningHelper, with the application it was first given, ConnectivityHelper, with the
		// screens listening to it, and FileProvider, with the folders it shares: each test has its own.
		ReflectionHelpers.setStaticField(SigningHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(ConnectivityHelper.class, "instance", null);
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	@After
	public void closeDatabase() throws InterruptedException {
		stopDownloads();
		DatabaseManager.getInstance().getHelper().close();
	}

	/**
	 * Stops the downloads and waits for their threads to end, so that none finishes into the next
	 * test's database.
	 */
	private static void stopDownloads() throws InterruptedException {
		if (DownloadManager.getInstance() != null) {
			DownloadManager.getInstance().clearAll();
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof Download) {
				thread.join(30000);
			}
		}
	}

	/** Robolectric's media player knows no media: every source, an idle player's too, lasts this long. */
	protected static void mediaLasts(int millis) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("idle")));
	}

	/**
	 * Runs the main looper until DownloadManager tells its listeners that each of these tours is
	 * downloaded, which it does once the tour is stored. Called before the looper runs on from the
	 * downloads' start, so that no such message has passed yet.
	 */
	protected static void awaitDownloadsFinished(Long... internalTourIds) throws InterruptedException {
		Set<Long> left = new HashSet<>(Arrays.asList(internalTourIds));
		DownloadManager.getInstance().addOnDownloadFinished(tour -> left.remove(tour.getInternalTourID()));
		await(left::isEmpty);
	}

	/** Runs the main looper until done holds, for thirty seconds at most. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("no answer in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	protected static <T> T await(AtomicReference<T> answer) throws InterruptedException {
		await(() -> answer.get() != null);
		return answer.get();
	}

	/** Logs on as the app's sign-in screen does; the token is stored. */
	protected void logOn(String email, String password) throws InterruptedException {
		AtomicReference<String> userName = new AtomicReference<>();
		new TokenManager(userName::set, failures).createToken(email, password);
		await(() -> userName.get() != null || failure.get() != null);
		assertEquals(email, userName.get());
	}

	/** Signs in as SignIn does: the token and the user are stored. */
	protected void signIn(String email, String password) throws InterruptedException {
		logOn(email, password);
		User user = new User();
		user.setUserId(email);
		user.setEmail(email);
		DatabaseManager.getInstance().AddUser(user);
	}
}
