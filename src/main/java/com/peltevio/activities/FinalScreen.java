package com.peltevio.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.sharing.Sharing;
import com.peltevio.utilities.utils.DialogUtils;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.StringUtils;
import com.peltevio.utilities.utils.TourRepository;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The end of the game being played (TourRepository's current tour, which the "internalTourID"
 * extra names): the level reached with its star, the final score and a bar of the score earned
 * out of the total. With "WithAnimation" (the default) the bar fills first and the level shows
 * when it is full. The player can share a diploma image of the result or restart the game.
 */
public class FinalScreen extends Activity implements View.OnClickListener {

	private static final long PROGRESS_ANIMATION_DURATION = 2000;

	private Tour tour;
	private TextView tvLevelUnknown;
	private TextView tvLevel;
	private ImageView ivLevel;
	private View ivScoreProgressFront;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_activity_final_screen);

		// The player's own tour, so that a restart resets what the player shows.
		tour = TourRepository.getInstance().getCurrentTour();

		tvLevelUnknown = (TextView) findViewById(R.id.tvLevelUnknown);
		tvLevel = (TextView) findViewById(R.id.tvLevel);
		ivLevel = (ImageView) findViewById(R.id.ivLevel);
		ivScoreProgressFront = findViewById(R.id.ivScoreProgressFront);
		TextView tvFinalScoreLabel = (TextView) findViewById(R.id.tvFinalScoreLabel);
		findViewById(R.id.bShareScore).setOnClickListener(this);
		findViewById(R.id.bRestart).setOnClickListener(this);

		tvLevel.setText(tour.getLevelTitle(this));
		ivLevel.setImageDrawable(getLevelStar());
		ivLevel.setContentDescription(tour.getLevelStarTitle(this));
		tvFinalScoreLabel.setText(getString(R.string.final_screen_final_score) + " " + tour.getEarnedScoreString(this));

		// A tour without points counts as complete, as getLevel does.
		float progress = tour.getEarnedScore() < tour.getTotalScore() ? tour.getEarnedScore() * 1f / tour.getTotalScore() : 1f;
		ivScoreProgressFront.setPivotX(0);
		if (getIntent().getBooleanExtra("WithAnimation", true)) {
			showLevel(false);
			ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
			animator.setDuration(PROGRESS_ANIMATION_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					ivScoreProgressFront.setScaleX((Float) animation.getAnimatedValue());
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					showLevel(true);
				}
			});
			animator.start();
		} else {
			ivScoreProgressFront.setScaleX(progress);
			showLevel(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_player_game_final_screen));
	}

	/**
	 * Until the level shows, a "calculating" text stands in its place.
	 */
	private void showLevel(boolean shown) {
		tvLevelUnknown.setVisibility(shown ? View.GONE : View.VISIBLE);
		tvLevel.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
		ivLevel.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
	}

	private Drawable getLevelStar() {
		TypedArray stars = getResources().obtainTypedArray(R.array.game_level_star_image_enum);
		Drawable star = stars.getDrawable(tour.getLevel());
		stars.recycle();
		return star;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bShareScore:
			// Sharing looks the diploma up under this name in the game images folder.
			if (saveDiploma(FileUtils.getGameImagesPath("diploma_" + tour.getEncryptTourID() + ".png")))
				new Sharing(this).shareDiploma(tour.getEncryptTourID(), tour.getName());
			break;
		case R.id.bRestart:
			restart();
			break;
		}
	}

	/**
	 * Draws the diploma layout, square at diploma_size, into a PNG file. False when it can't be written.
	 */
	private boolean saveDiploma(String path) {
		View diploma = LayoutInflater.from(this).inflate(R.layout.game_layout_diploma, null);
		((TextView) diploma.findViewById(R.id.tvScoreLabelTourName)).setText(tour.getName());
		((TextView) diploma.findViewById(R.id.tvScore)).setText(tour.getEarnedScoreString(this));
		((TextView) diploma.findViewById(R.id.tvScoreLevel)).setText(tour.getLevelTitle(this));
		((ImageView) diploma.findViewById(R.id.ivScoreImage)).setImageDrawable(getLevelStar());

		int size = getResources().getDimensionPixelSize(R.dimen.diploma_size);
		diploma.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
		diploma.layout(0, 0, size, size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		diploma.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * The reset of the game cover and the game-over menu: after a confirmation, and a question
	 * whether to keep the photos in the gallery when there are any, the progress is reset and this
	 * screen closes.
	 */
	private void restart() {
		boolean photos = tour.getTourGamePhotos().size() > 0;
		for (Stop stop : tour.getStops()) {
			for (Challenge itemChallenge : stop.getChallenges()) {
				if (itemChallenge.getChallengeType() == Challenge.ChallengeTypeEnum.TakePhoto.getValue()) {
					photos = photos || !StringUtils.isEmpty(itemChallenge.getProgressTakenPhotoReference());
				}
			}
		}
		final boolean withPhotos = photos;
		DialogUtils.createOkCancelDialog(this, R.string.dialog_reset_game_title, R.string.dialog_reset_game_message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (withPhotos) {
							DialogUtils.createYesNoDialog(FinalScreen.this, R.string.dialog_backup_game_title,
									R.string.dialog_backup_game_message, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											resetProgress(true);
										}
									}, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											resetProgress(false);
										}
									}).show();
						} else {
							resetProgress(false);
						}
					}
				}, null).show();
	}

	private void resetProgress(final boolean saveToGallery) {
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				finish();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				tour.resetProgress(saveToGallery);
				if (saveToGallery) {
					FileUtils.refreshGallery(getApplicationContext(), Environment.getExternalStorageDirectory() + "/PelteVio/");
				}
				h.sendEmptyMessage(0);
			}
		}).start();
	}
}
