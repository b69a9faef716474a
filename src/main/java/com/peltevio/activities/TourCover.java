/*
 * Shows a full-screen cover for one tour, grown out of a thumbnail rectangle whose size and top
 * offset arrive in the width, height and y extras, next to the internalTourId used to load the
 * Tour from DatabaseManager. onCreate runs init to size the views and bind to fill them. Once the
 * window is attached, openingAnimation scales and slides the cover image to fill the screen, then
 * reveals the details layer and makes the Go button live. For game tours a score drawer shows
 * progress computed on a worker thread and offers a reset, with an optional gallery backup when
 * taken photos exist. Back and the close button run closingAnimation, which reverses the motion
 * and then finishes.
 */
package com.peltevio.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Challenge;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.AutoResizeTextView;
import com.peltevio.ui.RibbonView;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.DialogUtils;
import com.peltevio.utilities.utils.FileUtils;
import com.peltevio.utilities.utils.FontLoader;
import com.peltevio.utilities.utils.StringUtils;
import com.peltevio.utilities.utils.TourRepository;

import java.io.File;

/**
 * Silences lint for the locale-less toUpperCase in bind and for the Handler subclasses created as
 * inner classes here.
 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class TourCover extends Activity {

	private RelativeLayout rlCoverLayout, rlScoreCoverLayer;

	private ImageView ivCoverThumbnail, ivTourAuthorThumbnail, ivCover, ivGo;

	private TextView tvTourAuthor, tvAuthorShortDescription,
			tvAuthorCategory;

	private AutoResizeTextView tvCoverTourTitle;

	private Tour tour;

	// Size in pixels of the rectangle the cover grows from, read from the intent; a missing extra
	// leaves 0, and the animations divide the screen size by these.
	private int width;
	private int height;
	// Screen size copied from MainTabs; init derives every proportional view size from these.
	private int real_width;
	private int real_height;
	// Top offset of the starting rectangle, applied as ivCover's top margin so the animation
	// begins where the launching screen drew the thumbnail.
	private int y;

	// Stops closingAnimation from starting twice when back and the close button are both pressed;
	// openingAnimation clears it when its animation ends.
	private boolean isClosingAnimation;

	private RelativeLayout rlCover;
	private ImageView ivClose;

	private RibbonView rubbon;
	private SlidingDrawer scoreCoverDrawer;
	private ImageButton scoreCoverDrawerBtn, resetBtn;
	private TextView scoreText, progressText, scoreTextLabel, progressTextLabel;

	private boolean shouldFadeIn = false;

	Activity caller;

	private Typeface font;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features are fixed once the content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tour_cover);
		
		// A transparent decor lets the screen underneath show around the cover while it grows.
		this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		// init must run before bind, because bind reads tour and the views that init looks up.
		init();
		bind();

		caller = getParent();

	}

	@Override
	public void onAttachedToWindow() {
		// Starts the opening motion only once the window is attached, after onCreate has sized and
		// filled the views.
		openingAnimation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(
				getString(R.string.path_analytics_my_tours_tour_cover));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on every stop means the cover is never shown again on return, whether the user
		// went on to WithMenuDrawerActivity or left the app.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back plays the reverse animation instead of closing at once; the activity finishes when
		// that animation ends.
		closingAnimation();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A 0,0 transition turns off the default window animation, so only the cover's own motion
		// is seen.
		this.overridePendingTransition(0, 0);
	}

	private void init() {
		font = FontLoader.getInstance().getFont(this, "fonts/ARLRDBD.TTF");
		Typeface arial = FontLoader.getInstance().getFont(this,
				"fonts/arial.ttf");

		// Every later step dereferences tour, so the intent is expected to carry internalTourId.
		if (this.getIntent().hasExtra("internalTourId")) {
			tour = DatabaseManager
					.getInstance()
					.getTourByInternalTourID(
							this.getIntent().getExtras()
									.getLong("internalTourId"));
		}

		if (this.getIntent().hasExtra("width")) {
			width = this.getIntent().getExtras().getInt("width");
		}

		if (this.getIntent().hasExtra("height")) {
			height = this.getIntent().getExtras().getInt("height");
		}

		real_width = MainTabs.SCREEN_WIDTH;
		real_height = MainTabs.SCREEN_HEIGHT;

		if (this.getIntent().hasExtra("y")) {
			y = this.getIntent().getExtras().getInt("y");
		}

		ivCover = (ImageView) findViewById(R.id.ivCover);
		rubbon = (RibbonView) findViewById(R.id.rubbon);

		rlCover = (RelativeLayout) findViewById(R.id.rlCover);
		ivClose = (ImageView) findViewById(R.id.ivClose);
		rlScoreCoverLayer = (RelativeLayout) findViewById(R.id.rlScoreCoverLayer);

		// Game tours use INVISIBLE so the score layer and ribbon keep their layout space until the
		// opening animation reveals them; other tours drop them with GONE.
		if (tour.isGame()) {
			rlScoreCoverLayer.setVisibility(View.INVISIBLE);
			rubbon.setVisibility(View.INVISIBLE);
		} else {
			rlScoreCoverLayer.setVisibility(View.GONE);
			rubbon.setVisibility(View.GONE);
		}
		scoreCoverDrawerBtn = (ImageButton) findViewById(R.id.scoreCoverDrawerBtn);
		resetBtn = (ImageButton) findViewById(R.id.resetBtn);
		scoreCoverDrawer = (SlidingDrawer) findViewById(R.id.scoreCoverDrawer);

		progressTextLabel = (TextView) findViewById(R.id.progressTextLabel);
		scoreTextLabel = (TextView) findViewById(R.id.scoreTextLabel);
		progressText = (TextView) findViewById(R.id.progressText);
		scoreText = (TextView) findViewById(R.id.scoreText);

		progressTextLabel.setTypeface(font);
		scoreTextLabel.setTypeface(font);
		progressText.setTypeface(font);
		scoreText.setTypeface(font);

		scoreText.setText("");
		progressText.setText("");

		if (tour.isGame()) {

			rlScoreCoverLayer.setVisibility(View.INVISIBLE);

		} else {
			rlScoreCoverLayer.setVisibility(View.GONE);
		}

		rlCoverLayout = (RelativeLayout) findViewById(R.id.rlCoverLayout);

		ivCoverThumbnail = (ImageView) findViewById(R.id.ivCoverThumbnail);
		ivTourAuthorThumbnail = (ImageView) findViewById(R.id.ivTourAuthorThumbnail);
		ivGo = (ImageView) findViewById(R.id.ivGo);

		tvCoverTourTitle = (AutoResizeTextView) findViewById(R.id.tvCoverTourTitle);
		tvTourAuthor = (TextView) findViewById(R.id.tvTourAuthor);
		tvAuthorShortDescription = (TextView) findViewById(R.id.tvAuthorShortDescription);
		tvAuthorCategory = (TextView) findViewById(R.id.tvAuthorCategory);

		tvAuthorCategory.setTypeface(font);
		tvAuthorShortDescription.setTypeface(arial);
		tvCoverTourTitle.setTypeface(font);
		tvTourAuthor.setTypeface(font);

		// The sizes below are fractions of the full screen height: with real_height 1920, half is
		// 960, the thumbnail gets 960, the category bar 105, Go and the author photo 187, the
		// title 327.
		int halfRealSier = real_height / 2;

		ivCoverThumbnail.getLayoutParams().height = halfRealSier;

		tvAuthorCategory.setMaxHeight((int) (halfRealSier * 2 * 0.0550));
		tvAuthorCategory.setHeight((int) (halfRealSier * 2 * 0.0550));

		ivGo.getLayoutParams().height = (int) (halfRealSier * 2 * 0.0978);
		ivTourAuthorThumbnail.getLayoutParams().height = (int) (halfRealSier * 2 * 0.0978);

		// Copies the height into the width so the author thumbnail stays square.
		ivTourAuthorThumbnail.getLayoutParams().width = ivTourAuthorThumbnail
				.getLayoutParams().height;

		tvCoverTourTitle.setHeight((int) (halfRealSier * 2 * 0.1707));
		tvCoverTourTitle.setMaxHeight((int) (halfRealSier * 2 * 0.1707));

		// A square ribbon at 45% of screen width, e.g. 486 px on a 1080 px screen.
		rubbon.getLayoutParams().width = (int) (real_width * 0.45f);
		rubbon.getLayoutParams().height = rubbon.getLayoutParams().width;

	}

	// Shows the tour's progress percentage and earned score in the drawer, optionally resetting
	// progress first; the work runs on a new thread and the result comes back through a Handler.
	private void calulateAndShowProgress(final boolean isReset,
			final boolean saveToGallery) {
		
		// Shows zeros at once on a reset, so the change is visible before the worker finishes.
		if(isReset){
			progressText.setText("0%");
			scoreText.setText("0");
		}

		// Created on the calling main thread, so handleMessage runs there and may update the
		// TextViews; arg1 carries the percent and arg2 the score.
		final Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progressText.setText(msg.arg1 + "%");
				scoreText.setText(msg.arg2 + "");
			}

		};

		final Runnable r = new Runnable() {

			@Override
			public void run() {
				if (isReset) {
					tour.resetProgress(saveToGallery);
					if (saveToGallery) {
						// Rescans the PelteVio folder so the gallery reflects the photos the reset
						// saved.
						FileUtils.refreshGallery(
								TourCover.this.getApplicationContext(),
								Environment.getExternalStorageDirectory()
										+ "/PelteVio/");
					}
				}

				// Read after any reset, so the values reflect it.
				int percent = tour.getProgressPercentage();
				int score = tour.getEarnedScore();

				Message m = new Message();
				m.arg1 = percent;
				m.arg2 = score;
				h.sendMessage(m);
			}
		};
		
		// Keeps the reset and the progress queries off the main thread.
		new Thread(r).start();

	}

	private void bind() {

		// The cover file name joins the encrypted tour ID and the version, so each tour version
		// maps to its own PNG.
		String path = FileUtils.getCoverPath() + "cover_"
				+ tour.getEncryptTourID() + "_" + tour.getVersion() + ".png";

		ImageLoader.getInstance().DisplayImage(
				Uri.fromFile(new File(path)),
				ivCover,
				new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.default_placeholder).ownerId("PRELOAD_COVER_100_OWNERID"));

		// ivCover starts at exactly the thumbnail size, which the scale factors in both animations
		// are computed from.
		ivCover.getLayoutParams().width = width;
		ivCover.getLayoutParams().height = height;

		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closingAnimation();
			}
		});

		scoreCoverDrawerBtn.setBackgroundResource(R.drawable.gaming_cover_arrow_up);

		scoreCoverDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						scoreCoverDrawerBtn
								.setBackgroundResource(R.drawable.gaming_cover_arrow_up);
					}
				});

		scoreCoverDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

					@Override
					public void onDrawerOpened() {
						scoreCoverDrawerBtn
								.setBackgroundResource(R.drawable.gaming_cover_arrow_down);
					}
				});

		scoreCoverDrawer.open();
		
		
		ImageLoader.getInstance().DisplayImage(
				Uri.fromFile(new File(FileUtils.getImagePath(tour.getCoverThumbnail()))),
				ivCoverThumbnail,
				new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.default_placeholder).ownerId("PRELOAD_COVER_100_OWNERID"));

		
		// A null value, the literal text "null" or a blank value all count as no author photo and
		// show the missing-author image.
		if (tour.getAuthorPhoto() == null
				|| tour.getAuthorPhoto().equals("null")
				|| tour.getAuthorPhoto().trim().isEmpty()) {
			ivTourAuthorThumbnail
					.setImageResource(R.drawable.common_thumbnail_author_missing_152);
		} else {
			ImageLoader.getInstance().DisplayImage(Uri.fromFile(new File(FileUtils.getImagePath(tour.getAuthorPhoto()))),
					ivTourAuthorThumbnail, new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.common_thumbnail_author_loading_152)
					.round(true).ownerId("PRELOAD_COVER_100_OWNERID"));
		}

		tvCoverTourTitle.setText(tour.getName());
		tvAuthorShortDescription.setText(tour.getAuthorShortDescription());
		tvAuthorCategory.setText(tour.getAuthorCategoryTitle().toUpperCase());
		// The background colour is parsed only when one is set; otherwise the layout's own
		// background stays.
		if (!StringUtils.isEmpty(tour.getAuthorCategoryColor())) {
			tvAuthorCategory.setBackgroundColor(Color.parseColor(tour
					.getAuthorCategoryColor()));
		}
		tvTourAuthor.setText(tour.getAuthorDisplayName());

		if (tour.isGame()) {

			rubbon.setText(tour.getGameType(this));
			// Initial fill of score and progress, with no reset.
			calulateAndShowProgress(false, false);

			resetBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Once true, photos stays true for later clicks; any stored tour game photo is
					// enough.
					photos = photos
							|| tour.getTourGamePhotos().size() > 0;

					if (!photos) {
						// Otherwise it scans each stop's TakePhoto challenges for a taken-photo
						// reference, leaving both loops at the first one found.
						for (Stop stop : tour.getStops()) {
							for (Challenge itemChallenge : stop.getChallenges()) {
								if (itemChallenge.getChallengeType() == Challenge.ChallengeTypeEnum.TakePhoto
										.getValue()) {
									photos = photos
											|| !StringUtils
													.isEmpty(itemChallenge
															.getProgressTakenPhotoReference());
								}
								if (photos) {
									break;
								}
							}
							if (photos) {
								break;
							}
						}
					}

					// Asks to confirm the reset; when photos exist, a second yes/no dialog chooses
					// whether the reset saves them to the gallery.
					DialogUtils.createOkCancelDialog(TourCover.this,
							R.string.dialog_reset_game_title,
							R.string.dialog_reset_game_message,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (photos) {
										DialogUtils
												.createYesNoDialog(
														TourCover.this,
														R.string.dialog_backup_game_title,
														R.string.dialog_backup_game_message,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																calulateAndShowProgress(
																		true,
																		true);
																dialog.dismiss();
															}
														},
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																calulateAndShowProgress(
																		true,
																		false);
																dialog.dismiss();
															}
														}).show();
									} else {
										calulateAndShowProgress(true,
												false);
									}

								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).show();

				}
			});

		}
	}

	// Shared with the reset listener so the photo check carries over between clicks.
	private boolean photos;

	/**
	 * @param shouldFadeIn
	 *            the shouldFadeIn to set
	 */
	public void setShouldFadeIn(boolean shouldFadeIn) {
		this.shouldFadeIn = shouldFadeIn;
	}

	private void openingAnimation() {
		float fromX = 1.0f;
		// Scale that stretches the thumbnail to the screen, e.g. 1080 / 360 = 3.0 horizontally.
		float toX = MainTabs.SCREEN_WIDTH / (width * 1.0f);

		float fromY = 1.0f;
		float toY = MainTabs.SCREEN_HEIGHT / (height * 1.0f);

		// Pivots sit at the rectangle's centre, so it grows evenly on both sides.
		float pivotX = width / 2;
		float pivotY = height / 2;

		AnimationSet as = new AnimationSet(false);

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ivCover
				.getLayoutParams();
		// Places the cover at the caller's offset before the motion starts.
		rlp.topMargin = y;

		ScaleAnimation sa = new ScaleAnimation(fromX, toX, fromY, toY, pivotX,
				pivotY);
		sa.setDuration(500);
		as.addAnimation(sa);

		// Moves the rectangle's top to the spot that centres it: with SCREEN_HEIGHT 1920, height
		// 480 and y 300, 960 - 240 = 720 and the shift is -(300 - 720) = 420 px down.
		int translate = MainTabs.SCREEN_HEIGHT / 2 - height / 2;
		translate = -(y - translate);

		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, translate);
		ta.setDuration(500);
		as.addAnimation(ta);

		// Keeps the scaled, shifted image in place after the animation ends instead of snapping
		// back.
		as.setFillAfter(true);


		shouldFadeIn = false;

		// Runs after the animation ends: it shows the detail views, hides the animated image
		// behind them and only then makes Go clickable.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (tour.isGame()) {
					rlScoreCoverLayer.setVisibility(View.VISIBLE);
					rubbon.setVisibility(View.VISIBLE);

				} else {
					rlScoreCoverLayer.setVisibility(View.GONE);
					rubbon.setVisibility(View.GONE);
				}

				ivClose.setVisibility(View.VISIBLE);
				rlCoverLayout.setVisibility(View.VISIBLE);
				ivCover.setVisibility(View.INVISIBLE);

				/*
				 * init and assign click listener to ivGo command
				 */

				ivGo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Marks this tour as current before opening WithMenuDrawerActivity without
						// a transition, then finishes so the cover leaves the back stack.
						TourRepository.getInstance().setCurrentTourById(
								tour.getInternalTourID());

						Intent intent = null;

						
							intent = new Intent(getApplicationContext(),
									WithMenuDrawerActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					

						startActivity(intent);
						finish();

					}
				});

			}
		};

		as.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Hands the reveal to the handler and re-enables closing.
				h.sendEmptyMessage(0);
				isClosingAnimation = false;
			}
		});

		ivCover.setAnimation(as);
		ivCover.startAnimation(as);
	}

	private void closingAnimation() {

		if (!isClosingAnimation) {
			isClosingAnimation = true;

			// Reverses the opening: scale from full screen back to 1 and shift from the centring
			// offset back to 0.
			float fromX = MainTabs.SCREEN_WIDTH / (width * 1.0f);
			float toX = 1.0f;

			float fromY = MainTabs.SCREEN_HEIGHT / (height * 1.0f);
			float toY = 1.0f;

			float pivotX = width / 2;
			float pivotY = height / 2;

			AnimationSet as = new AnimationSet(false);

			ScaleAnimation sa = new ScaleAnimation(fromX, toX, fromY, toY,
					pivotX, pivotY);
			sa.setDuration(500);
			as.addAnimation(sa);

			int translate = MainTabs.SCREEN_HEIGHT / 2 - height / 2;
			translate = -(y - translate);

			TranslateAnimation ta = new TranslateAnimation(0, 0, translate, 0);
			ta.setDuration(500);
			as.addAnimation(ta);

			as.setFillAfter(true);

			final Handler h = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					finish();
				}
			};

			as.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

					// Hides the overlays as soon as the closing motion begins.
					if (tour.isGame()) {
						rlScoreCoverLayer
								.setVisibility(View.INVISIBLE);
						rubbon.setVisibility(View.INVISIBLE);
					} else {
						rlScoreCoverLayer.setVisibility(View.GONE);
						rubbon.setVisibility(View.INVISIBLE);
					}

					ivClose.setVisibility(View.INVISIBLE);
					rlCoverLayout.setVisibility(View.INVISIBLE);
					ivCover.setVisibility(View.INVISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// Finishes once the reverse motion has played.
					h.sendEmptyMessage(0);
				}
			});

			ivCover.setAnimation(as);
			ivCover.startAnimation(as);

		}
	}

}
