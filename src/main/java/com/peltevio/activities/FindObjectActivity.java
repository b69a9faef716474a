package com.peltevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Challenge;
import com.peltevio.models.StopImage;
import com.peltevio.ui.game.camera.CameraManager;
import com.peltevio.ui.game.camera.CameraView;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.scanner.ImageCandidate;
import com.peltevio.utilities.scanner.MatchResult;
import com.peltevio.utilities.scanner.PeltevioImageMatcher;
import com.peltevio.utilities.utils.FileUtils;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.List;

/**
 * The find-object challenge given by the "ChallengeID" extra: the player points the camera at the
 * object, whose picture is the tour image getObjectImageID names, and taps scan. A scan matches
 * preview frames against that picture for SCAN_DURATION. The result goes back to the challenge:
 * RESULT_FOUND when the object was found; after a scan that failed, RESULT_FAILED_ATTEMPT with the
 * "attempts" extra while attempts remain, and RESULT_OK, a wrong answer, on the last one.
 */
@SuppressWarnings("deprecation")
public class FindObjectActivity extends Activity implements View.OnClickListener, Camera.PreviewCallback,
		PeltevioImageMatcher.PeltevioImageMatcherListener, PeltevioImageMatcher.PeltevioImageIndexerListener {

	public static final int RESULT_FOUND = 19788;
	public static final int RESULT_FAILED_ATTEMPT = 1574;
	private static final long SCAN_DURATION = 5000;

	private Challenge challenge;
	private CameraManager cameraManager;
	private PeltevioImageMatcher matcher;
	private View ibScan;
	private View bCollect;
	private View ivBeam;
	private TextView tvScanProcess;
	private Animation beamAnimation;
	private boolean scanning;
	private long scanStart;
	private Mat frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game_activity_find_object);

		challenge = DatabaseManager.getInstance().getChallengeById(getIntent().getIntExtra("ChallengeID", 0));
		cameraManager = ((CameraView) findViewById(R.id.svPreview)).getCameraManager();

		ibScan = findViewById(R.id.ibScan);
		ibScan.setOnClickListener(this);
		// Enabled once the object's picture is indexed.
		ibScan.setEnabled(false);
		bCollect = findViewById(R.id.bCollect);
		bCollect.setOnClickListener(this);
		bCollect.setVisibility(View.GONE);
		ivBeam = findViewById(R.id.ivGametourScannerBeamA);
		ivBeam.setVisibility(View.INVISIBLE);
		tvScanProcess = (TextView) findViewById(R.id.ivScanProcess);
		tvScanProcess.setText(R.string.find_object_result_label_info);

		// The beam sweeps down the screen and back while a scan runs.
		beamAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
		beamAnimation.setDuration(1000);
		beamAnimation.setRepeatMode(Animation.REVERSE);
		beamAnimation.setRepeatCount(Animation.INFINITE);

		matcher = PeltevioImageMatcher.buildWithDefaultConfig();
		matcher.setPeltevioImageMatcherListener(this);
		matcher.setPeltevioImageIndexerListener(this);
		StopImage objectImage = DatabaseManager.getInstance().getStopImageById(challenge.getObjectImageID());
		if (objectImage != null) {
			List<ImageCandidate> candidates = new ArrayList<ImageCandidate>();
			candidates.add(new ImageCandidate(String.valueOf(objectImage.getImageID()), objectImage.getTitle(),
					FileUtils.getImagePath(objectImage.getImage())));
			matcher.indexCandidateList(candidates, null);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_player_game_find_object));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scanning = false;
		matcher.abort();
	}

	@Override
	public void onFinichedIndex(int countImagesToIndex, boolean isLoadedFromCache, long elapsedTime) {
		ibScan.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		if (v == ibScan) {
			startScan();
		} else if (v == bCollect) {
			finish();
		}
	}

	private void startScan() {
		if (scanning || !matcher.isCondidateIndexed()) {
			return;
		}
		scanning = true;
		scanStart = SystemClock.uptimeMillis();
		tvScanProcess.setText(R.string.find_object_result_label_scanning);
		ivBeam.setVisibility(View.VISIBLE);
		ivBeam.startAnimation(beamAnimation);
		requestFrame();
	}

	private void requestFrame() {
		// Without a camera there is nothing to scan, and no attempt is counted.
		if (!cameraManager.requestPreviewFrame(this)) {
			stopScan(R.string.find_object_result_label_info);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!scanning || isFinishing()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The first width x height bytes of a preview frame (NV21) are its grey levels, which is
		// what the matcher works on.
		frame = new Mat(size.height, size.width, CvType.CV_8UC1);
		frame.put(0, 0, data);
		matcher.startScan(frame);
	}

	@Override
	public void onFinishScaning(MatchResult result) {
		frame.release();
		if (!scanning || isFinishing()) {
			return;
		}
		if (result.isImageFound()) {
			onFound();
		} else if (SystemClock.uptimeMillis() - scanStart < SCAN_DURATION) {
			requestFrame();
		} else {
			onFailedAttempt();
		}
	}

	private void stopScan(int label) {
		scanning = false;
		ivBeam.clearAnimation();
		ivBeam.setVisibility(View.INVISIBLE);
		tvScanProcess.setText(label);
	}

	/**
	 * The result is set at once; the collect button closes the screen.
	 */
	private void onFound() {
		stopScan(R.string.find_object_result_label_success);
		setResult(RESULT_FOUND);
		ibScan.setVisibility(View.GONE);
		bCollect.setVisibility(View.VISIBLE);
	}

	private void onFailedAttempt() {
		stopScan(R.string.find_object_result_label_fail);
		if (challenge.getProgressNumberOfAttempts() + 1 < challenge.getMaximumNumberOfAttempts()) {
			challenge.addFailedAttempt();
			Intent data = new Intent();
			data.putExtra("attempts", challenge.getProgressNumberOfAttempts());
			setResult(RESULT_FAILED_ATTEMPT, data);
		} else {
			// The last attempt is left to the challenge, which records it as a wrong answer.
			setResult(RESULT_OK);
			finish();
		}
	}
}
