package com.peltevio.utilities.downloadutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.peltevio.api.Peltevio;
import com.peltevio.api2.ServerTestBase;
import com.peltevio.api2.TokenManager;
import com.peltevio.api2.TourDetail;
import com.peltevio.billing.store.PaidStore;
import com.peltevio.billing.util.StoreQueue;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.utilities.InitHelper;
import com.peltevio.utilities.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A tour bought or free is downloaded from the stand-in server as TourInfo's button starts it:
 * details fetched, then handed to DownloadManager, which unpacks the zip into the app folder.
 */
public class TourDownloadTest extends ServerTestBase {

	private Activity activity;

	@Before
	public void setUpAsMainTabs() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).create().get();
		InitHelper.initAll(activity);
	}

	@After
	public void stopDownloads() {
		DownloadManager.getInstance().clearAll();
		PaidStore.ownNothing();
	}

	private void openStore() throws InterruptedException {
		AtomicBoolean ready = new AtomicBoolean();
		StoreQueue.init(activity, activity, result -> ready.set(true));
		await(ready::get);
	}

	private Tour details(long internalTourId) throws InterruptedException {
		AtomicReference<Tour> tour = new AtomicReference<>();
		new TourDetail(tour::set, failures).get(internalTourId);
		return await(tour);
	}

	private void downloadAndWait(Tour tour) throws InterruptedException {
		DownloadManager dm = DownloadManager.getInstance();
		dm.addTourAndScheduleDownload(tour, true);
		long id = tour.getInternalTourID();
		awaitDownloadsFinished(id);
		assertTrue(dm.isDownloadComplete(id));
	}

	@Test
	public void freeTourIsUnpackedAndReplacesTheStoredDetails() throws Exception {
		Tour tour = details(1001);
		// As if the details stored earlier were those of an older version.
		tour.setName("Older name");
		downloadAndWait(tour);

		Tour stored = DatabaseManager.getInstance().getTourById(1001);
		assertEquals(DownloadManager.DOWNLOAD_COMPLETED, stored.getDownloadStatus());
		assertEquals("Old Town Walk", stored.getName());
		assertEquals(2, stored.getStops().size());
		for (Stop stop : stored.getStops()) {
			assertTrue(new File(FileUtils.getImagePath(stop.getThumbnail())).length() > 0);
			assertTrue(new File(FileUtils.getAudioPath(stop.getAudioReference())).length() > 0);
		}
		assertTrue(new File(DownloadManager.APP_PATH, "tour-data-t1001.json").exists());
		assertFalse(new File(DownloadManager.APP_PATH, "t1001.zip").exists());
	}

	@Test
	public void crashedTourWithTheWholeZipOnDiskIsDownloadedAgain() throws Exception {
		// As if the app was killed while unzipping: the tour is stored as downloading, its whole zip on disk.
		Tour tour = details(1001);
		tour.setDownloadStatus(DownloadManager.DOWNLOAD_STARTED);
		DatabaseManager.getInstance().addTour(tour);
		HttpURLConnection post = (HttpURLConnection) new URL(Peltevio.GetTourDownloadLink()).openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write("{\"internalTourID\":1001}".getBytes(StandardCharsets.UTF_8));
		try (InputStream zip = post.getInputStream()) {
			Files.copy(zip, new File(DownloadManager.APP_PATH, "t1001.zip").toPath());
		}
		// The next start finds it crashed; resuming asks for the bytes past the zip's end.
		DownloadManager.getInstance().clearAll();
		DownloadManager.init(activity);
		assertTrue(DownloadManager.getInstance().requestDownload(1001, true));

		awaitDownloadsFinished(1001L);
		assertTrue(new File(DownloadManager.APP_PATH, "tour-data-t1001.json").exists());
	}

	@Test
	public void paidTourIsRefusedWhileTheStoreAnswersUnpaid() throws Exception {
		openStore();
		// DownloadManager lets one fixed account download paid tours without a purchase: the
		// server has no such account, so signing in as it is refused.
		AtomicReference<String> fixedAccount = new AtomicReference<>();
		new TokenManager(fixedAccount::set, failures).createToken("owner@mail.example", "owner1234");
		await(() -> fixedAccount.get() != null || failure.get() != null);
		assertEquals("invalid_grant", failure.get());
		Tour tour = details(1005);
		assertTrue(tour.isPaying());

		DownloadManager.getInstance().addTourAndScheduleDownload(tour, true);

		assertEquals(DownloadManager.DOWNLOAD_FALED, DatabaseManager.getInstance().getTourById(1005).getDownloadStatus());
		assertNull(DownloadManager.getInstance().getDownload(1005));
		assertFalse(new File(DownloadManager.APP_PATH, "t1005.zip").exists());
	}

	@Test
	public void paidTourIsDownloadedWithItsPurchase() throws Exception {
		PaidStore.own("com.peltevio.tour.florence");
		openStore();
		logOn("demo@mail.example", "demo1234");

		downloadAndWait(details(1005));

		assertEquals("Florence Highlights", DatabaseManager.getInstance().getTourById(1005).getName());
	}
}
