package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.peltevio.R;
import com.peltevio.activities.basegroup.BaseActivityGroup;
import com.peltevio.activities.adapters.TourAdapter;
import com.peltevio.activities.basegroup.SettingsGroup;
import com.peltevio.api.Peltevio;
import com.peltevio.api2.DeleteReview;
import com.peltevio.api2.ServerTestBase;
import com.peltevio.api2.TourDetail;
import com.peltevio.billing.util.StoreQueue;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Review;
import com.peltevio.models.Tour;
import com.peltevio.ui.review.TourReviewRatingView;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.TourRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The account and settings jobs, from the screens the user works them on: MainTabs' settings tab,
 * SignIn, SignUp, Preferences and the tour player's reviews.
 */
public class AccountJobsTest extends ServerTestBase {

	/**
	 * The settings tab's activity group, set by openSettings; screens opened from Settings' rows
	 * are started from it.
	 */
	private SettingsGroup group;

	/** The intent that the last {@link #follow} started. */
	private Intent started;

	/** Opens MainTabs as the splash does. */
	private static MainTabs startMain() {
		MainTabs main = Robolectric.buildActivity(MainTabs.class).setup().get();
		// Idling one second of looper time lets MainTabs' posted start-up work run before a test
		// taps anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	/** Opens MainTabs and taps the settings tab; returns its Settings screen. */
	private Settings openSettings() {
		MainTabs main = startMain();
		// Tab 2 is the tab whose activity is registered as "settings" in the local activity
		// manager.
		main.getTabWidget().getChildTabViewAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		group = (SettingsGroup) main.getLocalActivityManager().getActivity("settings");
		// Right after the tab opens, the current activity is Settings; screens opened inside the
		// group, such as Preferences, replace it later.
		return (Settings) group.getCurrentActivity();
	}

	/** Taps Settings' sign-in row; returns the SignIn screen it opens. */
	private SignIn openSignIn() {
		openSettings().findViewById(R.id.srSign).performClick();
		// The start is recorded on the group, not on Settings, so the group is passed as from.
		return follow(group, SignIn.class);
	}

	/** Builds the activity that from started, as the system would. */
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		// from must have started an activity for a result, or .intent fails on null; the intent is
		// kept in started for handBack.
		started = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started.getComponent().getClassName());
		// setup runs the new activity through resume with the caller's intent, so it sees the
		// extras that were put.
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Hands the finished activity's result back to from, as the system would. */
	private void handBack(Activity from, Activity finished) {
		assertTrue(finished.isFinishing());
		// Pairs the finished screen's result code and data with the intent started last and
		// delivers them to from's onActivityResult.
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps a button of the dialog shown last. */
	private static void tap(int button) {
		// Idling after the click lets the click's posted work run, including any dialog it shows
		// next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog shown last, once one shows. */
	private static String dialogMessage() throws InterruptedException {
		// Replies come back later than the tap, so this polls until a dialog exists; a dialog
		// shown earlier in the same test also counts.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String string(int id) {
		// Reads the strings from the app's resources, so the assertions follow the current texts.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void userSignsInFromSettingsWithEmailAndPassword() throws Exception {
		SignIn signIn = openSignIn();
		type(signIn, R.id.etEmail, "demo@mail.example");
		type(signIn, R.id.etPassword, "demo1234");
		signIn.findViewById(R.id.bSignIn).performClick();
		// SignIn finishes itself only after the reply, so this waits for the network round trip.
		await(signIn::isFinishing);

		assertEquals("demo@mail.example", DatabaseManager.getInstance().getUser().getEmail());
		// An email sign-in stores the provider "local", unlike the "Facebook" provider of the
		// Facebook sign-in.
		assertEquals("local", DatabaseManager.getInstance().getToken().getProvider());
		// The result goes back to the group, as the system would deliver it, before the Settings
		// screen is read.
		handBack(group, signIn);
		Settings settings = (Settings) group.getCurrentActivity();
		assertEquals("Signed in as demo@mail.example", text(settings.getWindow().getDecorView(), R.id.tvLoggedAs));
		assertEquals(string(R.string.settings_sign_out), text(settings.findViewById(R.id.srSign), R.id.tvRowLabel));
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStoresNothing() throws Exception {
		SignIn signIn = openSignIn();
		type(signIn, R.id.etEmail, "demo@mail.example");
		type(signIn, R.id.etPassword, "wrong");
		signIn.findViewById(R.id.bSignIn).performClick();

		// The failure dialog marks that the reply came; the null user and token show that nothing
		// of the failed attempt was stored.
		assertEquals(string(R.string.dialog_login_failed_message), dialogMessage());
		assertFalse(signIn.isFinishing());
		assertNull(DatabaseManager.getInstance().getUser());
		assertNull(DatabaseManager.getInstance().getToken());
	}

	@Test
	public void forgotPasswordWithTheServerUnreachableShowsTheErrorAndStopsTheSpinner() throws Exception {
		SignIn signIn = openSignIn();
		// Set after openSignIn so the screens opened against the working server; nothing is
		// expected to listen on loopback port 1, so the reset request fails.
		Peltevio.BaseURL = "http://127.0.0.1:1";
		askForPasswordReset(signIn, "demo@mail.example");
		assertEquals(string(R.string.dialog_password_reset_error_message), dialogMessage());
		// GONE shows that the spinner was also hidden on the failure path.
		assertEquals(View.GONE, signIn.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void forgotPasswordForAnAddressWithSubdomainsSendsTheResetRequest() throws Exception {
		// An address with two dots after the @ must pass the dialog's email check and reach the
		// server, which confirms the reset.
		askForPasswordReset(openSignIn(), "walker@mail.co.uk");
		assertEquals(string(R.string.dialog_password_reset_success_message), dialogMessage());
	}

	/** Asks SignIn's forgot-password dialog for a reset of email and waits for the dialog after it. */
	private void askForPasswordReset(SignIn signIn, String email) throws Exception {
		signIn.findViewById(R.id.tvForgotPassword).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(email);
		tap(DialogInterface.BUTTON_POSITIVE);
		// Waits until the latest dialog is a new one, the reply's, so dialogMessage then reads
		// that dialog and not the ask dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
	}

	/** Fills SignUp's form with the terms accepted and sends it. */
	private static void signUp(SignUp signUp, String email) {
		type(signUp, R.id.etDisplayName, "Walker");
		type(signUp, R.id.etEmail, email);
		type(signUp, R.id.etPassword, "walk1234");
		type(signUp, R.id.etConfirmPassword, "walk1234");
		((CheckBox) signUp.findViewById(R.id.chkTOS)).setChecked(true);
		// Every field is filled, the passwords match and the terms are ticked, so only the
		// server's answer decides the outcome.
		signUp.findViewById(R.id.bSignUp).performClick();
	}

	@Test
	public void newUserSignsUpFromSignInAndIsSignedIn() throws Exception {
		SignIn signIn = openSignIn();
		signIn.findViewById(R.id.bSignUp).performClick();
		SignUp signUp = follow(signIn, SignUp.class);
		// nanoTime gives an address the server does not have yet; demo's address gives the
		// duplicate error tested next.
		String email = "walker" + System.nanoTime() + "@mail.example";
		signUp(signUp, email);

		assertEquals(signUp.getString(R.string.dialog_registration_success_message, string(R.string.app_name)), dialogMessage());
		// Closing the success dialog lets SignUp finish; its result goes to SignIn, which finishes
		// in turn with the email in its result.
		tap(DialogInterface.BUTTON_NEGATIVE);
		handBack(signIn, signUp);

		assertTrue(signIn.isFinishing());
		assertEquals(email, shadowOf(signIn).getResultIntent().getStringExtra("email"));
		assertEquals(email, DatabaseManager.getInstance().getUser().getEmail());
		// Signing up also signs the user in: both the stored user and the token carry the new
		// email.
		assertEquals(email, DatabaseManager.getInstance().getToken().getUserName());
	}

	@Test
	public void takenEmailShowsTheDuplicateError() throws Exception {
		SignIn signIn = openSignIn();
		signIn.findViewById(R.id.bSignUp).performClick();
		SignUp signUp = follow(signIn, SignUp.class);
		signUp(signUp, "demo@mail.example");

		assertEquals(string(R.string.dialog_email_already_exists_message), dialogMessage());
		assertFalse(signUp.isFinishing());
		// A duplicate email leaves the form open and stores no user.
		assertNull(DatabaseManager.getInstance().getUser());
	}

	@Test
	public void userSignsInWithFacebook() throws Exception {
		SignIn signIn = openSignIn();
		signIn.findViewById(R.id.authButton).performClick();
		await(signIn::isFinishing);

		// The account comes from the stored token, not a fixed value, and must match both the
		// stored user and the email SignIn hands back.
		String account = DatabaseManager.getInstance().getToken().getUserName();
		assertEquals("Facebook", DatabaseManager.getInstance().getToken().getProvider());
		assertEquals(account, DatabaseManager.getInstance().getUser().getEmail());
		assertEquals(account, shadowOf(signIn).getResultIntent().getStringExtra("email"));
	}

	@Test
	public void userSignsOutFromSettings() throws Exception {
		// demo is signed in before MainTabs opens, so Settings starts in the signed-in state.
		signIn("demo@mail.example", "demo1234");
		Settings settings = openSettings();
		View row = settings.findViewById(R.id.srSign);
		assertEquals(string(R.string.settings_sign_out), text(row, R.id.tvRowLabel));

		row.performClick();
		assertEquals(string(R.string.dialog_logout_message), dialogMessage());
		// Confirming the dialog signs out; the same row view is read again, so its label must
		// change in place and the signed-in line must be hidden.
		tap(DialogInterface.BUTTON_POSITIVE);

		assertNull(DatabaseManager.getInstance().getUser());
		assertNull(DatabaseManager.getInstance().getToken());
		assertEquals(string(R.string.settings_sign_in), text(row, R.id.tvRowLabel));
		assertEquals(View.GONE, settings.findViewById(R.id.tvLoggedAs).getVisibility());
	}

	@Test
	public void distanceUnitChosenInPreferencesChangesHowDistancesShow() throws Exception {
		openSettings().findViewById(R.id.srSettings).performClick();
		Preferences preferences = (Preferences) group.getCurrentActivity();
		View screen = preferences.getWindow().getDecorView();
		// The default unit is metric: the limit of 60000 m goes through MathUtils' kilometre
		// branch as 60000 / 1000 = 60.0 km.
		assertEquals("60.0 km", text(screen, R.id.tvAroundMeLimit));

		preferences.findViewById(R.id.rlDistanceUnits).performClick();
		// Item 1 is the unit value that MathUtils treats as imperial.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertEquals("Miles", text(screen, R.id.tvDistanceUnits));
		// 60000 / 1609.344 = 37.28, shown with one decimal as 37.3 mi.
		assertEquals("37.3 mi", text(screen, R.id.tvAroundMeLimit));
		// The choice is stored in the preferences model, not only shown; that class shares its
		// name with the screen, hence the full name.
		assertEquals(1, com.peltevio.models.Preferences.getInt(com.peltevio.models.Preferences.DISTANCE_UNIT_KEY));
	}

	@Test
	public void aroundMeLimitKeptWhenItsDialogIsConfirmedUnmoved() throws Exception {
		openSettings().findViewById(R.id.srSettings).performClick();
		Preferences preferences = (Preferences) group.getCurrentActivity();
		preferences.findViewById(R.id.rlAroundMeLimit).performClick();
		// Confirming without moving the control must keep the stored 60000.
		tap(DialogInterface.BUTTON_POSITIVE);

		assertEquals("60.0 km", text(preferences.getWindow().getDecorView(), R.id.tvAroundMeLimit));
		assertEquals(60000, com.peltevio.models.Preferences.getInt("around_me_limit"));
	}

	/** Signs demo in, opens MainTabs and downloads the tour as TourInfo's button does. */
	private MainTabs signedInWithTour(long internalTourId) throws Exception {
		signIn("demo@mail.example", "demo1234");
		return withTour(internalTourId);
	}

	/** Opens MainTabs and downloads the tour as TourInfo's button does. */
	private MainTabs withTour(long internalTourId) throws Exception {
		MainTabs main = startMain();
		AtomicReference<Tour> details = new AtomicReference<>();
		// TourDetail fetches the tour from the server into details, and await(details) returns it
		// once it is set.
		new TourDetail(details::set, failures).get(internalTourId);
		DownloadManager.getInstance().addTourAndScheduleDownload(await(details), true);
		// Waits for every file of the tour, so the screens opened next find the tour downloaded.
		awaitDownloadsFinished(internalTourId);
		return main;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the player's drawer shows the downloaded cover file
	public void signedInUserReviewsATourInThePlayer() throws Exception {
		mediaLasts(1000);
		signedInWithTour(1002);
		// as TourCover's Go button opens the player
		TourRepository.getInstance().setCurrentTourById(1002);
		WithMenuDrawerActivity player = Robolectric.buildActivity(WithMenuDrawerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		player.findViewById(R.id.btnHeaderReview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView reviews = player.findViewById(R.id.lvTourReviews);
		player.findViewById(R.id.btnAddTourReview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TourReviewRatingView rating = player.findViewById(R.id.tourReviewRating);
		// Index 3 is the fourth star, which gives the rating of 4 checked below.
		rating.reviewStars.get(3).performClick();
		type(player, R.id.etReviewComment, "Lovely walk");
		player.findViewById(R.id.btnTourReviewSubmit).performClick();

		// The list holding more than one review while the submit form is gone marks the end of the
		// submit round trip.
		await(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() > 1
				&& player.findViewById(R.id.btnTourReviewSubmit) == null);
		// The new review is expected at position 0 of the adapter.
		Review written = (Review) reviews.getAdapter().getItem(0);
		assertEquals("Lovely walk", written.getComment());
		assertEquals(4, written.getRating());
		// The server keeps reviews for the whole run: this one goes again.
		AtomicBoolean deleted = new AtomicBoolean();
		// Deletes the review this test wrote for tour 1002.
		new DeleteReview(() -> deleted.set(true), failures).delete(1002);
		await(deleted::get);
	}

	/** Taps the Discover tab, then its first tour, the downloaded 1001; answers TourInfo's QR-code link once it shows. */
	private View qrCodeLink(MainTabs main) throws Exception {
		// Tab 0 is the tab registered as "discover".
		main.getTabWidget().getChildTabViewAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		BaseActivityGroup discoverGroup = (BaseActivityGroup) main.getLocalActivityManager().getActivity("discover");
		ListView tours = ((Discover) discoverGroup.getCurrentActivity()).findViewById(R.id.lvTours);
		await(() -> tours.getCount() > 1);
		// Position p of the list holds tours[p - 1], so position 1 is the first tour.
		tours.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		TourInfo info = (TourInfo) discoverGroup.getCurrentActivity();
		View qrCode = info.findViewById(R.id.tvShowQRCode);
		// The link appears only once TourInfo has loaded the tour, so this waits for it.
		await(() -> qrCode.getVisibility() == View.VISIBLE);
		return qrCode;
	}

	@Test
	public void tourInfoShowsTheToursQrCode() throws Exception {
		qrCodeLink(signedInWithTour(1001)).performClick();

		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ShowQRCodeActivity show = Robolectric.buildActivity(ShowQRCodeActivity.class, shown).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap code = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// The pixels are decoded with ZXing, so the check is on the encoded content: a JSON object
		// with the tour id and the signed-in user.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		JSONObject json = new JSONObject(text);
		assertEquals(1001, json.getLong("internalTourID"));
		assertEquals("demo@mail.example", json.getString("userId"));
	}

	@Test
	public void signInAskedForByTheQrCodeAndClosedDoesNotOpenTheQrCodeAfterALaterSignIn() throws Exception {
		// withTour leaves the user signed out, so tapping the QR link starts SignIn first.
		qrCodeLink(withTour(1001)).performClick();
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SignIn.class.getName(), asked.getComponent().getClassName());
		ActivityController<SignIn> closed = Robolectric.buildActivity(SignIn.class, asked).setup();
		closed.get().onBackPressed();
		// After the back press, the controller runs SignIn's lifecycle to destroy, as when the
		// user leaves the screen for good.
		closed.pause().stop().destroy();

		SignIn signIn = openSignIn();
		type(signIn, R.id.etEmail, "demo@mail.example");
		type(signIn, R.id.etPassword, "demo1234");
		signIn.findViewById(R.id.bSignIn).performClick();
		await(signIn::isFinishing);
		// Drains every start recorded since; none may be ShowQRCodeActivity, so the earlier QR
		// request must not be carried over to this sign-in.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertNotEquals(ShowQRCodeActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void paidTourShowsItsPriceAndBuyingItSignsInThenTheStoreTurnsThePurchaseDown() throws Exception {
		MainTabs main = startMain();
		main.tabHost.setCurrentTabByTag("discover");
		shadowOf(Looper.getMainLooper()).idle();
		BaseActivityGroup discoverGroup = (BaseActivityGroup) main.getLocalActivityManager().getActivity("discover");
		ListView tours = ((Discover) discoverGroup.getCurrentActivity()).findViewById(R.id.lvTours);
		await(() -> tours.getCount() > 1);
		int florence = 1;
		// Starting at position 1, the loop walks to the row of tour 1005; it runs past the list
		// and throws if that tour is absent.
		while (((TourAdapter) tours.getAdapter()).tours.get(florence - 1).getInternalTourID() != 1005) {
			florence++;
		}
		tours.performItemClick(null, florence, florence);
		shadowOf(Looper.getMainLooper()).idle();
		TextView price = ((TourInfo) discoverGroup.getCurrentActivity()).findViewById(R.id.tvPrice);
		// The price shows only once the tour's details arrive.
		await(() -> price.getVisibility() == View.VISIBLE && "€2.99".equals(price.getText().toString()));

		// The first tap turns the price into the buy label; the second tap starts the purchase.
		price.performClick();
		assertEquals(string(R.string.tourinfo_price_buy), price.getText().toString());
		price.performClick();
		// the tour is not for anonymous download: SigningHelper asks for a sign-in first
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SignIn.class.getName(), asked.getComponent().getClassName());
		SignIn signIn = Robolectric.buildActivity(SignIn.class, asked).setup().get();
		type(signIn, R.id.etEmail, "demo@mail.example");
		type(signIn, R.id.etPassword, "demo1234");
		signIn.findViewById(R.id.bSignIn).performClick();
		await(signIn::isFinishing);
		// Idling lets the work that follows the sign-in run, including the purchase attempt.
		shadowOf(Looper.getMainLooper()).idle();

		// the store turned the purchase down: nothing is owned and nothing downloads
		assertFalse(StoreQueue.getInstance().hasPurchase("com.peltevio.tour.florence"));
		assertNull(DownloadManager.getInstance().getTour(1005));
		// The button goes back to the buy label after the refusal.
		assertEquals(string(R.string.tourinfo_price_buy), price.getText().toString());
	}
}
