package com.peltevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.ui.HackyViewPager;
import com.peltevio.ui.ar.PopUpLayout;
import com.peltevio.ui.game.ArtefactImageView;
import com.peltevio.ui.puzzle.Puzzle;
import com.peltevio.ui.puzzle.PussleItemOverlay;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.TourRepository;

import org.junit.Before;
import org.junit.Test;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * The camera and picture jobs of the game tour t1003, played as GameJobsTest plays it: stop 3 has
 * the FindObject challenge 3005, which wins the Puzzle object and whose object is the stop's image
 * 1003031, then the TakePhoto challenge 3006; and the locked game t1013's photo with the won coin
 * and its puzzle of three pieces. The phone's back camera is {@link PointedCamera}.
 * Native graphics, so that pictures are real JPEGs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraGameJobsTest.PointedCamera.class)
public class CameraGameJobsTest extends GameTestBase {

	/**
	 * The phone's camera, on Robolectric's: it focuses at once, and its preview frames (NV21) and
	 * pictures (JPEG) show the scene it points at. They arrive on the main looper, where the app
	 * opens the camera.
	 */
	@Implements(Camera.class)
	public static class PointedCamera extends ShadowCamera {
		/** What the camera sees, in BGR. */
		static Mat scene;
		@RealObject
		private Camera camera;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
		}

		@Implementation
		protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			Mat grey = new Mat();
			Imgproc.cvtColor(scene, grey, Imgproc.COLOR_BGR2GRAY);
			Imgproc.resize(grey, grey, new Size(size.width, size.height));
			byte[] nv21 = new byte[size.width * size.height * 3 / 2];
			Arrays.fill(nv21, (byte) 128);
			grey.get(0, 0, nv21);
			new Handler(Looper.getMainLooper()).post(() -> callback.onPreviewFrame(nv21, camera));
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			MatOfByte picture = new MatOfByte();
			Imgcodecs.imencode(".jpg", scene, picture);
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture.toArray(), camera));
		}
	}



	@Before
	public void pointTheCamera() throws Exception {
		// A phone held upright, with its back camera turned by 90 degrees, as most are; the camera
		// sees 60 by 40 degrees.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera camera = Camera.open(0);
		camera.getParameters().set("horizontal-view-angle", "60");
		camera.getParameters().set("vertical-view-angle", "40");
		camera.release();
		OpenCVLoader.initDebug();
	}

	@Test
	public void cameraPreviewTakesTheLargestSizeOfTheViewsShape() throws Exception {
		TakePictureActivity camera = openCamera();
		SurfaceView view = camera.findViewById(R.id.cameraView);
		int width = view.getWidth(), height = view.getHeight();
		// Sizes lie on their side: a wider one first, then twice and once the upright view's shape.
		Camera back = Camera.open(0);
		back.getParameters().set("preview-size-values", (height * 3) + "x" + width + "," + (height * 2) + "x" + (width * 2) + "," + height + "x" + width);
		back.release();
		surfaceShown(view);
		assertEquals(width * 2, view.getLayoutParams().width);
		assertEquals(height * 2, view.getLayoutParams().height);
	}

	@Test
	public void takenPhotoSolvesTheChallengeAndOpensFromTheInventoryPhotos() throws Exception {
		PointedCamera.scene = scene(640, 480, 1);
		TakePictureActivity camera = openCamera();
		surfaceShown(camera.findViewById(R.id.cameraView));

		camera.findViewById(R.id.ibCapture).performClick();
		idle();
		// The picture, turned upright, waits to be kept.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.save_cancel_Layout).getVisibility());
		Bitmap taken = bitmap(camera.findViewById(R.id.previewImageView));
		assertEquals(480, taken.getWidth());
		assertEquals(640, taken.getHeight());
		camera.findViewById(R.id.ibSavePreview).performClick();
		assertTrue(camera.isFinishing());
		String photo = shadowOf(camera).getResultIntent().getStringExtra("FileName");
		assertTrue(new File(FileUtils.getGameImagesPath(photo)).isFile());
		returnResult(camera);

		assertEquals("Challenge solved", text(ShadowDialog.getLatestDialog(), R.id.tvResultTitle));
		click(ShadowDialog.getLatestDialog(), R.id.bNext);
		assertEquals(photo, DatabaseManager.getInstance().getChallengeById(3006).getProgressTakenPhotoReference());

		openInventory();
		tab(4).performClick();
		frames();
		GridView photos = shown().getView().findViewById(R.id.gridview);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		Intent started = shadowOf(player).getNextStartedActivity();
		PhotoPreview preview = Robolectric.buildActivity(PhotoPreview.class, started).setup().get();
		ImageView page = (ImageView) ((HackyViewPager) preview.findViewById(R.id.previewImageView)).getChildAt(0);
		// The photo, upright, takes the placeholder's place once loaded.
		await(() -> bitmap(page).getHeight() > bitmap(page).getWidth());
		assertTrue(preview.findViewById(R.id.ibShare).isEnabled());
	}

	@Test
	public void objectFoundByTheScanWinsThePuzzle() throws Exception {
		// The player stands a little to the side: the frame shows the object's picture, as the tour
		// ships it, turned and larger, on a wall of other things.
		Mat object = Imgcodecs.imread(FileUtils.getImagePath("stop100303_1.png"));
		Mat turned = Imgproc.getRotationMatrix2D(new Point(object.cols() / 2, object.rows() / 2), 4, 300.0 / object.cols());
		turned.put(0, 2, turned.get(0, 2)[0] + 320 - object.cols() / 2);
		turned.put(1, 2, turned.get(1, 2)[0] + 240 - object.rows() / 2);
		PointedCamera.scene = scene(640, 480, 3);
		Imgproc.warpAffine(object, PointedCamera.scene, turned, PointedCamera.scene.size(), Imgproc.INTER_LINEAR, Core.BORDER_TRANSPARENT, new Scalar(0));
		FindObjectActivity scanner = openScanner();

		scanner.findViewById(R.id.ibScan).performClick();
		View collect = scanner.findViewById(R.id.bCollect);
		await(() -> collect.getVisibility() == View.VISIBLE);
		collect.performClick();
		returnResult(scanner);

		assertEquals("Challenge solved", text(ShadowDialog.getLatestDialog(), R.id.tvResultTitle));
		click(ShadowDialog.getLatestDialog(), R.id.bNext);
		assertEquals("Puzzle", text(ShadowDialog.getLatestDialog(), R.id.tvClueTitle));
		click(ShadowDialog.getLatestDialog(), R.id.bCollect);
		assertEquals(Challenge.ChallengeStatusEnum.ACCOMPLISHED, DatabaseManager.getInstance().getChallengeById(3005).getChallengeStatus());
	}

	@Test
	public void scanThatFindsNothingCountsAnAttempt() throws Exception {
		// A wall of other things, without the object.
		PointedCamera.scene = scene(640, 480, 3);
		FindObjectActivity scanner = openScanner();

		scanToAFailedTry(scanner);
		assertFalse(scanner.isFinishing());
		scanner.onBackPressed();
		returnResult(scanner);

		assertEquals("2 attempts left", text(R.id.tvNoTriesLeft));
		assertEquals(1, DatabaseManager.getInstance().getChallengeById(3005).getProgressNumberOfAttempts());
	}

	@Test
	public void scanOfAnObjectPictureWithoutFeaturesEndsAsAFailedTry() throws Exception {
		// A flat picture gives nothing to match, and matching it fails.
		Imgcodecs.imwrite(FileUtils.getImagePath("stop100303_1.png"), new Mat(8, 8, CvType.CV_8UC3, new Scalar(90, 90, 90)));
		PointedCamera.scene = scene(640, 480, 3);
		FindObjectActivity scanner = openScanner();

		scanToAFailedTry(scanner);
	}

	@Test
	public void lastScanThatFindsNothingFailsTheChallenge() throws Exception {
		Challenge findObject = TourRepository.getInstance().getCurrentTour().findStopByOrder(3).findChallengeById(3005);
		findObject.addFailedAttempt();
		findObject.addFailedAttempt();
		PointedCamera.scene = new Mat(480, 640, CvType.CV_8UC3, new Scalar(90, 90, 90));
		FindObjectActivity scanner = openScanner();

		scanner.findViewById(R.id.ibScan).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The scanner closes and leaves the last attempt to the challenge, as a wrong answer.
		await(scanner::isFinishing);
		returnResult(scanner);

		assertEquals("Challenge failed", text(ShadowDialog.getLatestDialog(), R.id.tvResultTitle));
		Challenge stored = DatabaseManager.getInstance().getChallengeById(3005);
		assertEquals(Challenge.ChallengeStatusEnum.FAILED, stored.getChallengeStatus());
		assertEquals(3, stored.getProgressNumberOfAttempts());
	}

	@Test
	public void wonPuzzlePieceShowsInItsPlaceInTheInventory() throws Exception {
		TourRepository.getInstance().getCurrentTour().findStopByOrder(3).findChallengeById(3005).registerUserAnswer(player, true);
		openChallenges(3);
		openInventory();
		tab(3).performClick();
		idle();

		// The puzzle's help opens the first time; ticked, it stays closed afterwards.
		Intent started = shadowOf(player).getNextStartedActivity();
		GamePuzzleInfoActivity info = Robolectric.buildActivity(GamePuzzleInfoActivity.class, started).setup().get();
		info.findViewById(R.id.cbDontShowAgain).performClick();
		info.findViewById(R.id.btnCloseInfo).performClick();
		assertTrue(info.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(player).getBoolean("prefShowPuzzleInfo", true));

		Puzzle board = shown().getView().findViewById(R.id.puzzle);
		await(() -> { frames(); return board.getChildCount() > 0; });
		// The one piece of the tour shows the won object's picture, in its place.
		Bitmap piece = ((PussleItemOverlay) board.getChildAt(0)).getImage();
		Bitmap won = BitmapFactory.decodeFile(FileUtils.getGameImagesPath("puzzle.png"));
		assertEquals(won.getPixel(4, 4), piece.getPixel(piece.getWidth() / 2, piece.getHeight() / 2));
		assertTrue(((PussleItemOverlay) board.getChildAt(0)).isOnRigthPalace());
		assertEquals(1, DatabaseManager.getInstance().getChallengeById(3005).getProgressObjectOrder());
	}

	@Test
	public void puzzlePiecesSwapAndKeepTheirOrder() throws Exception {
		openTheGame(1013);
		PreferenceManager.getDefaultSharedPreferences(player).edit().putBoolean("prefShowPuzzleInfo", false).commit();
		Stop square = TourRepository.getInstance().getCurrentTour().findStopByOrder(2);
		square.findChallengeById(4003).registerUserAnswer(player, "8");
		square.findChallengeById(4004).registerUserAnswer(player, "7");
		square.findChallengeById(4005).registerUserAnswer(player, "3");
		player.goToStop(1);
		idle();
		Puzzle board = openPuzzle();

		// The first piece is dragged onto the second: they change places.
		PussleItemOverlay first = (PussleItemOverlay) board.getChildAt(0);
		PussleItemOverlay second = (PussleItemOverlay) board.getChildAt(1);
		touch(board, MotionEvent.ACTION_DOWN, first.getLeft() + first.getCenterX(), first.getTop() + first.getCenterY());
		touch(board, MotionEvent.ACTION_MOVE, second.getLeft() + second.getCenterX(), second.getTop() + second.getCenterY());
		touch(board, MotionEvent.ACTION_UP, second.getLeft() + second.getCenterX(), second.getTop() + second.getCenterY());
		await(() -> DatabaseManager.getInstance().getChallengeById(4003).getProgressObjectOrder() == 2
				&& DatabaseManager.getInstance().getChallengeById(4004).getProgressObjectOrder() == 1);
		assertEquals(3, DatabaseManager.getInstance().getChallengeById(4005).getProgressObjectOrder());

		// Opened again, the puzzle shows the pieces where they were left: green, red, blue.
		player.goToStop(1);
		idle();
		board = openPuzzle();
		List<PussleItemOverlay> pieces = new ArrayList<>();
		for (int i = 0; i < board.getChildCount(); i++) {
			pieces.add((PussleItemOverlay) board.getChildAt(i));
		}
		pieces.sort(Comparator.comparingInt(PussleItemOverlay::getCenterX));
		List<Integer> colours = new ArrayList<>();
		for (PussleItemOverlay piece : pieces) {
			colours.add(piece.getImage().getPixel(piece.getImage().getWidth() / 2, piece.getImage().getHeight() / 2));
		}
		assertEquals(Arrays.asList(0xFF30A040, 0xFFD03030, 0xFF3050D0), colours);
	}

	@Test
	public void photoWithTheWonObjectStampsItOnThePicture() throws Exception {
		openTheGame(1013);
		TourRepository.getInstance().getCurrentTour().findStopByOrder(1).findChallengeById(4001).registerUserAnswer(player, "42");
		idle();
		PointedCamera.scene = new Mat(480, 640, CvType.CV_8UC3, new Scalar(90, 90, 90));
		openChallenges(2);
		View coin = all(shown().getView(), ArtefactImageView.class).get(0);
		assertEquals("Coin", coin.getContentDescription());
		coin.performClick();
		Intent started = shadowOf(player).getNextStartedActivity();
		assertEquals("coin.png", started.getStringExtra("ObjectBlobReference"));
		TakePictureActivity camera = Robolectric.buildActivity(TakePictureActivity.class, started).setup().get();
		surfaceShown(camera.findViewById(R.id.cameraView));

		camera.findViewById(R.id.ibCapture).performClick();
		idle();
		camera.findViewById(R.id.ibSavePreview).performClick();
		String photo = shadowOf(camera).getResultIntent().getStringExtra("FileName");
		returnResult(camera);

		assertEquals("Challenge solved", text(ShadowDialog.getLatestDialog(), R.id.tvResultTitle));
		// The coin, fitted in the middle of the photo, on the grey the camera saw.
		Bitmap taken = BitmapFactory.decodeFile(FileUtils.getGameImagesPath(photo));
		int middle = taken.getPixel(taken.getWidth() / 2, taken.getHeight() / 2);
		assertEquals(0xE0, Color.red(middle), 8);
		assertEquals(0xB0, Color.green(middle), 8);
		assertEquals(0x20, Color.blue(middle), 8);
		assertEquals(90, Color.red(taken.getPixel(2, 2)), 8);
	}

	@Test
	public void arMapShowsTheStopAheadOfTheUser() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The fountain stands 285 m away, a little west of north; the cathedral and the theatre behind.
		here.setLatitude(45.7645);
		here.setLongitude(4.8348);
		Location fountain = new Location("");
		fountain.setLatitude(45.767);
		fountain.setLongitude(4.834);
		// Held upright, its camera facing north.
		PopUpLayout popUps = arMap(here, new float[] {0, -40, -20});

		List<String> inView = new ArrayList<>();
		for (int i = 0; i < popUps.getChildCount(); i++) {
			View popUp = popUps.getChildAt(i);
			if ((Float) popUp.getTag() >= 0) {
				inView.add(text(popUp, R.id.tour_mapar_stop_popup_item_textView2) + ", " + text(popUp, R.id.tour_mapar_stop_popup_item_textView3));
				// Across the screen, held upright, spans the camera's vertical view angle: 40 degrees.
				float x = popUps.getWidth() / 2f + popUps.getWidth() * here.bearingTo(fountain) / 40;
				assertEquals(x, (popUp.getLeft() + popUp.getRight()) / 2f, 2);
			}
		}
		assertEquals(Arrays.asList("Fountain, 285 m"), inView);
	}

	@Test
	public void arMapShowsAStopAheadOfTheUserFacingSouth() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The cathedral stands 200 m away, at -161 degrees; the theatre and the fountain aside.
		here.setLatitude(45.7640);
		here.setLongitude(4.82784);
		// Held upright, its camera facing 175 degrees, a little east of south.
		PopUpLayout popUps = arMap(here, new float[] {-1.743f, -40, 19.924f});

		List<String> inView = new ArrayList<>();
		for (int i = 0; i < popUps.getChildCount(); i++) {
			View popUp = popUps.getChildAt(i);
			if ((Float) popUp.getTag() >= 0) {
				inView.add(text(popUp, R.id.tour_mapar_stop_popup_item_textView2) + ", " + text(popUp, R.id.tour_mapar_stop_popup_item_textView3));
			}
		}
		assertEquals(Arrays.asList("Cathedral, 200 m"), inView);
	}

	/** Opens the radar from the map where the user stands, with the phone's compass reading this field. */
	private PopUpLayout arMap(Location here, float[] field) {
		LocationManager locations = (LocationManager) player.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		SensorManager sensors = (SensorManager) player.getSystemService(Context.SENSOR_SERVICE);
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(gravity);
		shadowOf(sensors).addSensor(compass);

		tapMenu("Map");
		player.findViewById(R.id.activity_tour_map_radar).performClick();
		Intent started = shadowOf(player).getNextStartedActivity();
		TourMapArActivity ar = Robolectric.buildActivity(TourMapArActivity.class, started).setup().get();
		surfaceShown(ar.findViewById(R.id.tour_mapar_cameraView1));
		for (int i = 0; i < 30; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {0, 9.81f, 0}).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, field).build());
		}
		frames();
		return ar.findViewById(R.id.tour_mapar_popUpLayout1);
	}

	// ---- the world before the camera

	/** A wall of colour blotches and blocks, the same for the same seed. */
	private static Mat scene(int width, int height, int seed) {
		Mat blotches = new Mat(height / 16, width / 16, CvType.CV_8UC3);
		Core.setRNGSeed(seed);
		Core.randu(blotches, 0, 256);
		Mat picture = new Mat();
		Imgproc.resize(blotches, picture, new Size(width, height), 0, 0, Imgproc.INTER_CUBIC);
		Random random = new Random(seed);
		for (int i = 0; i < 120; i++) {
			Point corner = new Point(random.nextInt(width), random.nextInt(height));
			Imgproc.rectangle(picture, corner, new Point(corner.x + 10 + random.nextInt(50), corner.y + 10 + random.nextInt(50)),
					new Scalar(random.nextInt(256), random.nextInt(256), random.nextInt(256)), -1);
		}
		return picture;
	}

	/** The window gives the view its surface, as the system does once the view shows. */
	private static void surfaceShown(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
		idle();
	}

	// ---- the player's gestures

	/** Opens stop 3's second challenge, the photo, and its button the camera. */
	private TakePictureActivity openCamera() {
		openChallenges(3);
		shown().getView().findViewById(R.id.ibChallengeStepsNext).performClick();
		idle();
		shown().getView().findViewById(R.id.bTakePhoto).performClick();
		Intent started = shadowOf(player).getNextStartedActivity();
		return Robolectric.buildActivity(TakePictureActivity.class, started).setup().get();
	}

	/** Opens stop 3's first challenge, FindObject, and its scan button the scanner. */
	private FindObjectActivity openScanner() throws InterruptedException {
		openChallenges(3);
		shown().getView().findViewById(R.id.bScan).performClick();
		Intent started = shadowOf(player).getNextStartedActivity();
		FindObjectActivity scanner = Robolectric.buildActivity(FindObjectActivity.class, started).setup().get();
		surfaceShown(scanner.findViewById(R.id.svPreview));
		// The scan button answers once the object's picture is indexed.
		await(() -> scanner.findViewById(R.id.ibScan).isEnabled());
		return scanner;
	}

	/** Scans, and waits until the scanner reports a failed try and reads so. */
	private static void scanToAFailedTry(FindObjectActivity scanner) throws InterruptedException {
		scanner.findViewById(R.id.ibScan).performClick();
		// The scan goes on over the frames of five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> shadowOf(scanner).getResultCode() == FindObjectActivity.RESULT_FAILED_ATTEMPT);
		assertEquals(scanner.getString(R.string.find_object_result_label_fail), ((TextView) scanner.findViewById(R.id.ivScanProcess)).getText().toString());
	}

	/** Opens the inventory's puzzle tab from the stop page shown, and waits for its pieces. */
	private Puzzle openPuzzle() throws InterruptedException {
		openInventory();
		tab(3).performClick();
		idle();
		Puzzle board = shown().getView().findViewById(R.id.puzzle);
		await(() -> { frames(); return board.getChildCount() > 0; });
		return board;
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		idle();
	}

	/** Hands the finished activity's result back to the challenge that started it. */
	private void returnResult(Activity finished) {
		shadowOf(player).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** Opens a stop's page and taps its Play button, which opens the stop's first challenge. */


	/** Opens the drawer and taps the entry with this label. */
	private void tapMenu(String label) {
		player.toggleMenu();
		idle();
		ViewGroup menu = player.findViewById(R.id.g_id_lv_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView rowLabel = menu.getChildAt(i).findViewById(R.id.g_id_tv_menu_item_label);
			if (rowLabel != null && menu.getChildAt(i).isShown() && label.equals(rowLabel.getText().toString())) {
				menu.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + label);
	}


	// ---- what the player sees







	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}


	/** Runs the looper over a few frames, so that views draw. */
	private static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
