package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.basegroup.BaseActivityGroup;
import com.peltevio.activities.basegroup.MyToursGroup;
import com.peltevio.api2.Bookmark;
import com.peltevio.api2.ServerTestBase;
import com.peltevio.api2.TourDetail;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Tour;
import com.peltevio.ui.BadgeView;
import com.peltevio.ui.coverflow.CoverFlow3DGallery;
import com.peltevio.utilities.downloadutils.DownloadManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The My Tours tab of MainTabs, against the stand-in server: the downloaded tours' cover flow
 * (delete, update), demo's cloud (passes and tours: cloud 1001, pass 501 with 1005 and 1001),
 * its private tour 1006 and its favourites (bookmark 1003).
 */
public class MyToursJobsTest extends ServerTestBase {

	private MainTabs main;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens MainTabs as the splash does; it shows My Tours first. */
	private void startMain() {
		main = Robolectric.buildActivity(MainTabs.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Downloads the tour as TourInfo's button does. */
	private void download(long internalTourId) throws Exception {
		queue(internalTourId, true);
		awaitDownloadsFinished(internalTourId);
	}

	/** Adds the tour as TourInfo's button does; start false is the answer Cancel to its Wi-Fi question. */
	private void queue(long internalTourId, boolean start) throws Exception {
		AtomicReference<Tour> details = new AtomicReference<>();
		new TourDetail(details::set, failures).get(internalTourId);
		DownloadManager.getInstance().addTourAndScheduleDownload(await(details), start);
	}

	private MyToursGroup group() {
		return (MyToursGroup) main.getLocalActivityManager().getActivity("my_tours");
	}

	/** The user comes back to My Tours from another tab. */
	private MyTours showMyTours() {
		main.getTabHost().setCurrentTab(0);
		main.getTabHost().setCurrentTab(1);
		idle();
		return (MyTours) group().getCurrentActivity();
	}

	/** Taps one of My Tours' own tabs: 0 downloaded, 1 cloud, 2 favourites, 3 private. */
	private Activity tab(MyTours myTours, int index, String tag) {
		myTours.getTabWidget().getChildTabViewAt(index).performClick();
		idle();
		return myTours.getLocalActivityManager().getActivity(tag);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T current(BaseActivityGroup group, Class<T> type) {
		idle();
		assertEquals(type, group.getCurrentActivity().getClass());
		return (T) group.getCurrentActivity();
	}

	/** Starts the app and opens TourInfo from Discover's first tour, Old Town Walk. */
	private TourInfo openOldTownWalk() throws Exception {
		startMain();
		main.tabHost.setCurrentTabByTag("discover");
		BaseActivityGroup discover = (BaseActivityGroup) main.getLocalActivityManager().getActivity("discover");
		ListView tours = current(discover, Discover.class).findViewById(R.id.lvTours);
		await(() -> tours.getCount() > 1);
		tours.performItemClick(null, 1, 1);
		TourInfo info = current(discover, TourInfo.class);
		await(() -> "Old Town Walk".equals(text(info.getWindow().getDecorView(), R.id.tvTourName)));
		return info;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** The cover flow of My Tours' downloaded tab, its tour brought to the middle as a swipe does. */
	private CoverFlow3DGallery covers(MyTours myTours, long internalTourId) {
		CoverFlow3DGallery covers = myTours.getLocalActivityManager().getActivity("downloaded").findViewById(R.id.cfMyTours);
		covers.setSelection(DownloadManager.getInstance().getTourPosition(internalTourId));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return covers;
	}

	/** Touches the middle of the cover flow, where the selected cover and its buttons show, for this long. */
	private void touchSelectedCover(CoverFlow3DGallery covers, long millis) {
		int[] at = new int[2];
		covers.getLocationOnScreen(at);
		float x = at[0] + ((View) covers.getParent()).getWidth() / 2f, y = at[1] + covers.getHeight() / 2f;
		View screen = main.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, x, y, 0));
	}

	private BadgeView downloadsBadge() {
		return (BadgeView) ((ViewGroup) main.getTabWidget().getChildTabViewAt(1)).getChildAt(1);
	}

	private static void tap(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	// ---- downloaded tours

	@Test
	public void downloadedTourIsDeletedFromItsCoverAfterConfirming() throws Exception {
		startMain();
		download(1001);
		MyTours myTours = showMyTours();
		View downloaded = myTours.getLocalActivityManager().getActivity("downloaded").getWindow().getDecorView();
		assertEquals(View.VISIBLE, downloaded.findViewById(R.id.cfMyTours).getVisibility());

		touchSelectedCover(covers(myTours, 1001), 1000);
		assertEquals(myTours.getString(R.string.dialog_delete_tour_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(DialogInterface.BUTTON_POSITIVE);

		await(() -> DownloadManager.getInstance().getTour(1001) == null);
		assertEquals(View.VISIBLE, downloaded.findViewById(R.id.rlNoDownloads).getVisibility());
		assertEquals(0, DownloadManager.getInstance().getOrderedTours().size());
		assertEquals(DownloadManager.NOT_DOWNLOADED, DatabaseManager.getInstance().getTourById(1001).getDownloadStatus());
	}

	@Test
	public void newerVersionFoundAtStartIsInstalledByTheCoversArrow() throws Exception {
		startMain();
		download(1001);
		// The tour on the device is older than the server's version 1.
		DownloadManager.getInstance().getTour(1001).setVersion(0);
		// The app starts again: MainTabs asks the server for updates.
		startMain();
		MyTours myTours = showMyTours();
		View downloaded = myTours.getLocalActivityManager().getActivity("downloaded").getWindow().getDecorView();
		CoverFlow3DGallery covers = covers(myTours, 1001);
		assertTrue(DownloadManager.getInstance().isUpdateAvailable(1001));
		assertEquals(myTours.getString(R.string.my_tours_update_available), text(downloaded, R.id.tvTitle1));
		assertEquals(myTours.getString(R.string.my_tours_tap_the_arrow_to_update), text(downloaded, R.id.tvTitle2));
		assertEquals(View.VISIBLE, covers.getSelectedView().findViewById(R.id.llUpdateLayer).getVisibility());
		assertEquals(View.GONE, downloadsBadge().getVisibility());

		touchSelectedCover(covers, 50);
		// The update is a download under way: the tab's badge counts it.
		assertEquals(View.VISIBLE, downloadsBadge().getVisibility());
		assertEquals("1", downloadsBadge().getText().toString());

		// The badge is the last that the finished download updates.
		await(() -> DownloadManager.getInstance().isDownloadComplete(1001) && downloadsBadge().getVisibility() == View.GONE);
		// past the next frame, which lays the covers out again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, DownloadManager.getInstance().getTour(1001).getVersion());
		assertFalse(DownloadManager.getInstance().isUpdateAvailable(1001));
		assertEquals(View.GONE, covers.getSelectedView().findViewById(R.id.llUpdateLayer).getVisibility());
		assertEquals("0", downloadsBadge().getText().toString());
	}

	@Test
	public void pausedTourResumedFromItsCoverWaitsForWifiWhenTheUserSaysCancel() throws Exception {
		signIn("demo@mail.example", "demo1234");
		startMain();
		queue(1001, false);
		CoverFlow3DGallery covers = covers(showMyTours(), 1001);
		touchSelectedCover(covers, 50);
		assertFalse(DownloadManager.getInstance().isDownloadSheduled(1001));

		// Robolectric's network is mobile data: resuming asks first.
		touchSelectedCover(covers, 50);
		assertEquals(main.getString(R.string.download_manager_download_with_wifi),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(DownloadManager.getInstance().isDownloadSheduled(1001));
		assertNull(DownloadManager.getInstance().getDownload(1001));
	}

	@Test
	public void coverButtonAnswersRightAfterTheOptionsMenuChangedTheCovers() throws Exception {
		signIn("demo@mail.example", "demo1234");
		startMain();
		queue(1001, false);
		MyTours myTours = showMyTours();
		CoverFlow3DGallery covers = covers(myTours, 1001);
		shadowOf(myTours.getLocalActivityManager().getActivity("downloaded")).clickMenuItem(R.id.startDownload);
		tap(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// The queued tour's button pauses it.
		touchSelectedCover(covers, 50);
		assertFalse(DownloadManager.getInstance().isDownloadSheduled(1001));
	}

	// ---- the cloud

	/** Signs demo in, opens the app and taps My Tours' cloud tab; answers its list once loaded. */
	private ListView openCloud() throws Exception {
		signIn("demo@mail.example", "demo1234");
		startMain();
		ListView list = tab(showMyTours(), 1, "cloud").findViewById(R.id.lvCloudTours);
		// the passes and the tours come by two requests
		await(() -> list.getCount() > 3 && list.getAdapter().getItemViewType(1) == 1);
		return list;
	}

	@Test
	public void cloudListsTheUsersPassesAndToursAndATourOpensItsInfo() throws Exception {
		ListView list = openCloud();
		// the imported passes' header, pass 501, the cloud tours' header, then the tours
		assertEquals("Florence and Paris pass", text(list, 1, R.id.tvPassName));
		assertEquals("Old Town Walk", text(list, 3, R.id.tvTourName));
		assertEquals("PASS-501", DatabaseManager.getInstance().getAllPasses().get(0).getPassCode());

		list.performItemClick(null, 3, 3);
		TourInfo info = current(group(), TourInfo.class);
		assertEquals(1001, info.getIntent().getLongExtra("internalTourID", 0));
	}

	@Test
	public void passListsItsToursFromTheServerAndDownloadsThemAll() throws Exception {
		ListView cloud = openCloud();
		cloud.performItemClick(null, 1, 1);
		MyToursCloudPassDetails details = current(group(), MyToursCloudPassDetails.class);
		ListView list = details.findViewById(R.id.lvCloudTours);
		await(() -> list.getCount() == 3);
		assertEquals("Florence and Paris pass", text(list, 0, R.id.tvPassName));
		assertEquals("Florence Highlights", text(list, 1, R.id.tvTourName));
		assertEquals("Old Town Walk", text(list, 2, R.id.tvTourName));

		// The paid tour comes with the pass: no purchase is asked.
		details.findViewById(R.id.ibRightButton).performClick();
		awaitDownloadsFinished(1005L, 1001L);

		// Back on the cloud list, the pass counts both tours, 1001 too, which the cloud had stored.
		group().onBackPressed();
		current(group(), MyTours.class);
		assertTrue(text(cloud, 1, R.id.tvPassDetails).startsWith("2/2 tours downloaded"));
	}

	@Test
	public void passDetailsShowAQueuedTourAsDownloading() throws Exception {
		ListView cloud = openCloud();
		queue(1005, false);
		cloud.performItemClick(null, 1, 1);
		ListView list = current(group(), MyToursCloudPassDetails.class).findViewById(R.id.lvCloudTours);
		await(() -> list.getCount() == 3);
		assertEquals("Florence Highlights", text(list, 1, R.id.tvTourName));
		assertEquals(main.getString(R.string.tourinfo_price_downloading), text(list, 1, R.id.tvPrice));
	}

	@Test
	public void signedOutUserTappingTheCloudSignsInFirstThenSeesIt() throws Exception {
		startMain();
		MyTours myTours = showMyTours();
		tab(myTours, 1, "cloud");
		assertEquals(0, myTours.getCurrentTab());

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SignIn.class.getName(), started.getComponent().getClassName());
		SignIn signIn = Robolectric.buildActivity(SignIn.class, started).setup().get();
		((EditText) signIn.findViewById(R.id.etEmail)).setText("demo@mail.example");
		((EditText) signIn.findViewById(R.id.etPassword)).setText("demo1234");
		signIn.findViewById(R.id.bSignIn).performClick();
		await(signIn::isFinishing);
		assertEquals(1, myTours.getCurrentTab());
	}

	@Test
	public void titleBarGlassListsTheCloudToursAndATourShowsItsQrCode() throws Exception {
		signIn("demo@mail.example", "demo1234");
		startMain();
		showMyTours().findViewById(R.id.ibRightButton).performClick();
		CloudTours cloudTours = current(group(), CloudTours.class);
		ListView list = cloudTours.findViewById(R.id.lvTours);
		await(() -> list.getCount() > 1);
		assertEquals("Old Town Walk", text(list, 1, R.id.tvTourName));

		list.performItemClick(null, 1, 1);
		ShowQRCode code = current(group(), ShowQRCode.class);
		assertEquals(1001, ((Tour) code.getIntent().getSerializableExtra("tour")).getInternalTourID());
	}

	// ---- private tours and favourites

	@Test
	public void privateTabShowsTheUsersPrivateTours() throws Exception {
		signIn("demo@mail.example", "demo1234");
		startMain();
		MyTours myTours = showMyTours();
		View privateTab = myTours.getTabWidget().getChildTabViewAt(3);
		await(() -> privateTab.getVisibility() == View.VISIBLE);
		ListView list = tab(myTours, 3, "private").findViewById(R.id.lvTours);
		assertEquals(2, list.getCount());
		assertEquals("Company Walk", text(list, 1, R.id.tvTourName));

		list.performItemClick(null, 1, 1);
		TourInfo info = current(group(), TourInfo.class);
		TextView name = info.findViewById(R.id.tvTourName);
		await(() -> "Company Walk".equals(name.getText().toString()));
	}

	@Test
	public void privateTabOpenedBeforeTheServersListShowsItWhenItArrives() throws Exception {
		signIn("demo@mail.example", "demo1234");
		startMain();
		View privateTab = showMyTours().getTabWidget().getChildTabViewAt(3);
		await(() -> privateTab.getVisibility() == View.VISIBLE);

		// The app starts again: its private tab shows at once, and is opened before My Tours resumes and asks the server.
		ActivityController<MainTabs> again = Robolectric.buildActivity(MainTabs.class).create().start();
		main = again.get();
		idle();
		MyTours myTours = (MyTours) group().getCurrentActivity();
		ListView list = tab(myTours, 3, "private").findViewById(R.id.lvTours);
		again.postCreate(null).resume().visible();
		await(() -> list.getCount() == 2);
		assertEquals("Company Walk", text(list, 1, R.id.tvTourName));

		// Coming back asks again: the new list replaces the shown one.
		List<Tour> shown = myTours.getPrivateTours();
		showMyTours();
		await(() -> myTours.getPrivateTours() != shown);
		assertEquals(2, list.getCount());
	}

	@Test
	public void signingOutInSettingsTakesMyToursOffTheCloudAndHidesThePrivateTab() throws Exception {
		signIn("demo@mail.example", "demo1234");
		startMain();
		MyTours myTours = showMyTours();
		View privateTab = myTours.getTabWidget().getChildTabViewAt(3);
		await(() -> privateTab.getVisibility() == View.VISIBLE);
		tab(myTours, 1, "cloud");

		main.tabHost.setCurrentTabByTag("settings");
		idle();
		BaseActivityGroup settings = (BaseActivityGroup) main.getLocalActivityManager().getActivity("settings");
		settings.getCurrentActivity().findViewById(R.id.srSign).performClick();
		tap(DialogInterface.BUTTON_POSITIVE);
		main.tabHost.setCurrentTabByTag("my_tours");
		idle();

		assertEquals(0, myTours.getCurrentTab());
		assertEquals(View.GONE, privateTab.getVisibility());
	}

	@Test
	public void tourInfosButtonReadsDownloadedOnceItsDownloadIsDone() throws Exception {
		TourInfo info = openOldTownWalk();
		TextView button = info.findViewById(R.id.tvPrice);
		// the first tap names the action, the second starts it, on mobile data
		button.performClick();
		button.performClick();
		tap(DialogInterface.BUTTON_POSITIVE);

		await(() -> info.getString(R.string.tourinfo_price_downloaded).equals(button.getText().toString()));
		assertTrue(DownloadManager.getInstance().isDownloadComplete(1001));
	}

	@Test
	public void tourBookmarkedInTourInfoShowsInFavouritesUntilRemoved() throws Exception {
		signIn("demo@mail.example", "demo1234");
		openOldTownWalk().findViewById(R.id.ibRightButton).performClick();

		main.tabHost.setCurrentTabByTag("my_tours");
		ListView list = tab((MyTours) group().getCurrentActivity(), 2, "favorits").findViewById(R.id.lvTours);
		await(() -> list.getCount() == 3);
		assertEquals("Treasure of Lyon", text(list, 1, R.id.tvTourName));
		assertEquals("Old Town Walk", text(list, 2, R.id.tvTourName));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.getChildAt(2).performLongClick();
		tap(DialogInterface.BUTTON_POSITIVE);
		await(() -> list.getCount() == 2);
		assertEquals("Treasure of Lyon", text(list, 1, R.id.tvTourName));
		// The server keeps bookmarks for the whole run: demo's are set back.
		AtomicReference<List<Tour>> server = new AtomicReference<>();
		new Bookmark(server::set, failures).get(new JSONArray(), new JSONArray().put(1001));
		await(server);
	}
}
