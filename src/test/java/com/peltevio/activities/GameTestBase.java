package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.api2.TourDetail;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Tour;
import com.peltevio.utilities.InitHelper;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.TourRepository;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tests of the location game on the game tour t1003, downloaded through DownloadManager and opened
 * in WithMenuDrawerActivity as TourCover opens it; its stop pages' Play buttons open the challenges.
 */
public abstract class GameTestBase extends PlayerTestBase {

	protected WithMenuDrawerActivity player;

	@Before
	public void downloadAndOpenTheGameTour() throws Exception {
		mediaLasts(1000);
		Activity main = Robolectric.buildActivity(Activity.class).create().get();
		InitHelper.initAll(main);
		// As MainTabs does at its start: it creates the tables that a first version lacked.
		DatabaseManager.getInstance().checkEncodingError();
		openTheGame(1003);
	}

	/**
	 * Downloads the game tour and opens it in a new player. The locked game t1013 (stop 1, the
	 * gate, must be won: its question 4001 has one attempt and wins the coin; stop 2: TakePhoto
	 * with the coin 4002, then three puzzle pieces 4003-4005) is private to its author, who is
	 * signed in for it.
	 */
	protected void openTheGame(long internalTourID) throws Exception {
		if (internalTourID == 1013) {
			signIn("author@mail.example", "author1234");
		}
		AtomicReference<Tour> details = new AtomicReference<>();
		new TourDetail(details::set, failures).get(internalTourID);
		DownloadManager dm = DownloadManager.getInstance();
		dm.addTourAndScheduleDownload(await(details), true);
		awaitDownloadsFinished(internalTourID);

		TourRepository.getInstance().setCurrentTourById(internalTourID);
		player = Robolectric.buildActivity(WithMenuDrawerActivity.class).setup().get();
		idle();
		// The tour's warnings open over the player once.
		assertEquals(TourWarningsActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens a stop's page and taps its Play button, which opens the stop's first challenge. */
	protected void openChallenges(int stopOrder) {
		player.goToStop(stopOrder);
		idle();
		for (View order : all(player.getWindow().getDecorView(), TextView.class)) {
			if (order.getId() == R.id.tvStopOrder && ((TextView) order).getText().toString().equals("" + stopOrder)) {
				View page = order;
				while (page.findViewById(R.id.rlRoot) == null) {
					page = (View) page.getParent();
				}
				page.findViewById(R.id.rlRoot).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no page for stop " + stopOrder);
	}

	protected void openInventory() {
		tapGameBar(R.id.ibInventory);
	}

	/** Taps the game bar's button of this id on the stop page shown. */
	protected void tapGameBar(int id) {
		for (View button : all(shown().getView(), ImageButton.class)) {
			if (button.getId() == id && button.isShown()) {
				button.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no such button on the game bar");
	}

	protected void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	protected Fragment shown() {
		return player.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
	}

	protected String text(int id) {
		return ((TextView) shown().getView().findViewById(id)).getText().toString();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected View tab(int index) {
		return ((TabHost) shown().getView().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index);
	}

	protected static List<View> all(View root, Class<?> type) {
		List<View> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
