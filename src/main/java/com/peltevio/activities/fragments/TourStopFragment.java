/*
 * Shows one tour stop: its name, order, address, distance, texts and credits, a swipeable image
 * gallery with header and footer overlays, and an audio player that drives the shared
 * MediaPlayerManager. onCreate restores the stop id and flags and looks the stop up in
 * TourRepository; onCreateView then runs init to find views and load animations, bind to fill them
 * from the stop, and onFragmentVisible to register for progress callbacks and start audio. Each
 * progress tick updates the seek bar, the elapsed-time image and the time label, and, for synced
 * stops, FireEvents turns the gallery to the image whose time has been reached. Dragging the
 * gallery instead seeks the audio to the chosen image's time. The overlays share one Handler and
 * one delayed runnable that hides them 5000 ms after they were last shown.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.R;
import com.peltevio.activities.LocationFoundListener;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.activities.gamefragments.StopChallengeFragment;
import com.peltevio.models.Challenge;
import com.peltevio.models.Preferences;
import com.peltevio.models.Stop;
import com.peltevio.models.StopImage;
import com.peltevio.models.Tour;
import com.peltevio.ui.HackyViewPager;
import com.peltevio.ui.PhotoGalleryPagerAdapter;
import com.peltevio.ui.mediaplayer.MediaPlayerManager;
import com.peltevio.ui.mediaplayer.OnProgressChangedListener;
import com.peltevio.ui.stopplayerbuttons.StopPlayerOneButton;
import com.peltevio.ui.stopplayerbuttons.StopPlayerTwoButtons;
import com.peltevio.ui.stopplayerbuttons.StopPlayerViewHolder;
import com.peltevio.utilities.utils.MathUtils;
import com.peltevio.utilities.utils.StringUtils;
import com.peltevio.utilities.utils.TourRepository;
import com.peltevio.utilities.utils.Utils;
import com.peltevio.utilities.utils.ViewUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint({ "ValidFragment", "InflateParams" })
public class TourStopFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, PhotoViewAttacher.OnViewTapListener, ViewPager.OnPageChangeListener, OnProgressChangedListener {

	private WithMenuDrawerActivity context;
	private PhotoGalleryPagerAdapter adapter;

	private static final String TAG = TourStopFragment.class.getSimpleName();

	// Owner key handed to PhotoGalleryPagerAdapter together with the stop's images.
	public static final String PHOTO_STOP_IMAGE_OWNER_ID = "PhotoGalleryPagerAdapterOwnerId";

	private static final String STOP_ID = "StopID";

	private static final String AUTOPLAY = "autoplay";
	private static final String IS_PLAYING = "isPlaying";

	// Set when the user starts dragging the gallery; while true, FireEvents leaves the page alone,
	// and onPageSelected seeks the audio to the selected image and then clears the flag.
	private boolean manualPaging = false;

	// Index of the gallery page on screen; it is also stored in the activity per stop order, so
	// coming back to a stop reopens the same image.
	private int currentlyShownImage = 0;

	// Time of the last accepted gallery tap or seek-bar touch; toggleShowHide ignores taps that
	// come less than 500 ms after it.
	private long lastTouch = System.currentTimeMillis();

	// Whether the header and footer overlays count as shown; the tap toggle flips it and the hide
	// runnable clears it.
	private boolean IsDisplayed = true;

	private Animation slideInFromTopAnimation;
	private Animation slideOutToTopAnimation;
	private Animation slideInFromBottomAnimation;
	private Animation slideOutToBottomAnimation;

	// Milliseconds the overlays stay up before hideHeaderAndFooterRunnable hides them.
	private static final long HIDE_HEADER_AND_FOOTER_DELAY = 5000L;

	private TextView titleTextView;

	private RelativeLayout headerRelativeLayout;
	private RelativeLayout footerRelativeLayout;
	private Button closeButton;
	private Button cButton;
	private String creditsText;

	private HackyViewPager vpStopImages;

	private Handler handler;

	private Tour tour;
	private Stop stop;
	private TextView tvStopName;
	private TextView tvStopOrder;
	private TextView tvStopAdress;
	private TextView tvStopDistance;
	private TextView tvStopPresentation;
	private TextView tvStopText;
	private TextView tvAudioCreditLabel;
	private TextView tvAudioCredit;
	private TextView tvTextCreditLabel;
	private TextView tvTextCredit;
	private RelativeLayout rlWhiteDots;
	private RelativeLayout rlBonus;
	// Id of the stop to show; it comes from the constructor or from saved state and is resolved to
	// stop in onCreate.
	private long stopId;
	// False until initWhiteDots has built the dots while attached; onProgressChanged retries until
	// this becomes true.
	private boolean isLayoutInitialized = false;
	private RelativeLayout rlAudioPlayer;
	private ImageView ivPlayerPlayButton;
	private ImageView ivAudioProgressElapsed;
	private TextView tvStopAudioDuration;
	private StopPlayerViewHolder viewHolder;
	private SeekBar sbPlayer;
	// When true the time label shows elapsed time; when false it shows remaining time with a
	// leading minus.
	private boolean isElapsed = false;
	private List<ImageView> whiteDots;
	// Dot currently drawn with the active image, so that only one dot is highlighted at a time.
	private ImageView lastActivatedDot = null;
	// Value kept across recreation and combined with the "autoplay_audio" preference to decide
	// whether audio starts on its own.
	private boolean autoplay = false;
	// When true, playAudio does not restart playback even if the player holds another stop.
	private boolean isPlaying = false;
	private RelativeLayout vTourStop;
	private Typeface font;
	private View v;
	// Set once the view exists; onFragmentVisible does nothing before that, because it needs
	// rlAudioPlayer and the overlays.
	private boolean isInflated = false;
	// Visibility reported through setUserVisibleHint, kept apart from Fragment.isVisible().
	private boolean isVisible = false;
	private Vibrator vibrator;
	private AlertDialog alertDialog;

	// No-argument form used when the system recreates the fragment; stopId and the flags then come
	// from the saved Bundle in onCreate.
	public TourStopFragment() {
		this.handler = new Handler();
	}

	public TourStopFragment(WithMenuDrawerActivity context, long StopId, boolean autoplay, boolean isPlaying) {
		this.stopId = StopId;
		this.autoplay = autoplay;
		this.isPlaying = isPlaying;
		this.handler = new Handler();
	}

	// Builds the fragment with the stop id and playback flags; onSaveInstanceState writes them out
	// so they survive recreation.
	public static final TourStopFragment newInstance(WithMenuDrawerActivity context, long StopId, boolean autoplay, boolean isPlaying) {
		TourStopFragment f = new TourStopFragment(context, StopId, autoplay, isPlaying);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On recreation the saved values override the defaults, and they must be restored before
		// the repository lookup below uses stopId.
		if (savedInstanceState != null) {
			stopId = savedInstanceState.getLong(STOP_ID);
			autoplay = savedInstanceState.getBoolean(AUTOPLAY);
			isPlaying = savedInstanceState.getBoolean(IS_PLAYING);
		}
		tour = TourRepository.getInstance().getCurrentTour();
		stop = TourRepository.getInstance().getStopById(stopId);
		// The host activity must be a WithMenuDrawerActivity; its per-stop image index, location
		// and typeface helpers are used throughout.
		context = (WithMenuDrawerActivity) getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the three values that onCreate reads back when the fragment is recreated.
		outState.putLong(STOP_ID, stopId);
		outState.putBoolean(AUTOPLAY, autoplay);
		outState.putBoolean(IS_PLAYING, isPlaying);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// isInflated is set right after inflation so that a later setUserVisibleHint(true) may
		// start audio.
		v = inflater.inflate(R.layout.fragment_tourpages_tour_stop_details, null);
		isInflated = true;
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		vTourStop = (RelativeLayout) v.findViewById(R.id.rlRootToorStop);

		// init must run before bind, because bind writes into the views that init looks up.
		init();
		bind(Preferences.getBoolean("autoplay_audio") || autoplay);
		// Runs the visible-path setup here too, for when the visibility hint arrived before the
		// view existed; it does nothing unless isVisible is already set.
		onFragmentVisible();
		return v;
	}

	// Short haptic pulse, given only when the "vibrate" preference is on and a vibrator service
	// was found.
	private void vibrate() {
		if (Preferences.getBoolean("vibrate") && vibrator != null) {
			vibrator.vibrate(100);
		}
	}

	// Used by ViewPager to report which page is on screen, possibly before onCreateView; becoming
	// visible registers for progress and plays audio, becoming hidden unregisters.
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisible = true;
			onFragmentVisible();
		} else {
			isVisible = false;
			// Unregistering happens only when Fragment.isVisible() says the fragment is still
			// added and shown.
			if (isVisible()) {
				onFragmentHidden();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// Stops progress callbacks to this fragment while another page is showing.
	public void onFragmentHidden() {
		MediaPlayerManager.getInstance().removeOnProgressChangedListener(this);
	}

	public void onFragmentVisible() {

		if (isVisible && isInflated) {
			MediaPlayerManager.getInstance().addOnProgressChangedListener(this);
			// With no audio reference the player row is hidden and the shared player is reset, so
			// the previous stop's audio does not keep playing under this stop.
			if (StringUtils.isEmpty(stop.getAudioReference())) {
				rlAudioPlayer.setVisibility(View.GONE);
				MediaPlayerManager.getInstance().reset();
			} else {
				rlAudioPlayer.setVisibility(View.VISIBLE);
				playAudio(Preferences.getBoolean("autoplay_audio") || autoplay);
			}
			// Brings the overlays up without animation and schedules their hiding.
			showImageLegend(false);
		}
	}

	@Override
	public void onStop() {

		// Closes an open dialog so it does not outlive the stopped fragment.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Unregisters so the shared MediaPlayerManager no longer calls into a destroyed fragment.
		MediaPlayerManager.getInstance().removeOnProgressChangedListener(this);
		super.onDestroy();
	}

	// Falls back to the inflated root when the layout has no rlRootToorStop view.
	public View getContentView() {
		return vTourStop != null ? vTourStop : v;
	}

	// Finds every view, sets fonts and loads the slide animations; it must run after inflation and
	// before bind.
	private void init() {
		if (whiteDots == null) {
			whiteDots = new ArrayList<>();
		}
		lastActivatedDot = null;
		// Only the two top animations get the listener, so the footer is made invisible from the
		// listener when the header's slide-out ends.
		font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/georgia.ttf");

		// Views tagged "rounded" get the activity's rounded typeface and views tagged "georgia"
		// get the bundled Georgia font.
		List<View> viewsToRound = ViewUtilities.findViewsByTag(vTourStop, "rounded");
		for (View item : viewsToRound) {
			((TextView) item).setTypeface(context.getRoundedTypeFace());
		}
		for (View item : ViewUtilities.findViewsByTag(vTourStop, "georgia")) {
			((TextView) item).setTypeface(font);
		}
		vpStopImages = (HackyViewPager) getContentView().findViewById(R.id.vpStopImages);
		// Keeps one image page on each side of the current one in memory.
		vpStopImages.setOffscreenPageLimit(1);

		tvStopName = (TextView) getContentView().findViewById(R.id.tvStopName);
		tvStopOrder = (TextView) getContentView().findViewById(R.id.tvStopOrder);
		tvStopAdress = (TextView) getContentView().findViewById(R.id.tvStopAdress);
		tvStopDistance = (TextView) getContentView().findViewById(R.id.tvStopDistance);
		tvStopPresentation = (TextView) getContentView().findViewById(R.id.tvStopPresentation);
		tvStopText = (TextView) getContentView().findViewById(R.id.tvStopText);
		tvAudioCreditLabel = (TextView) getContentView().findViewById(R.id.tvAudioCreditLabel);
		tvAudioCredit = (TextView) getContentView().findViewById(R.id.tvAudioCredit);
		tvTextCreditLabel = (TextView) getContentView().findViewById(R.id.tvTextCreditLabel);
		tvTextCredit = (TextView) getContentView().findViewById(R.id.tvTextCredit);

		slideInFromTopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_top);
		slideInFromTopAnimation.setAnimationListener(this.animationListener);

		slideOutToTopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top);
		slideOutToTopAnimation.setAnimationListener(this.animationListener);

		slideInFromBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);

		slideOutToBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);

		headerRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.activity_photo_gallery_relativeLayout1);
		footerRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.activity_photo_gallery_relativeLayout2);

		cButton = (Button) getContentView().findViewById(R.id.activity_photo_gallery_button1);
		closeButton = (Button) getContentView().findViewById(R.id.activity_photo_gallery_button2);

		titleTextView = (TextView) getContentView().findViewById(R.id.activity_photo_gallery_textView1);

		rlAudioPlayer = (RelativeLayout) getContentView().findViewById(R.id.rlAudioPlayer);
		ivAudioProgressElapsed = (ImageView) getContentView().findViewById(R.id.ivAudioProgressElapsed);
		ivPlayerPlayButton = (ImageView) getContentView().findViewById(R.id.ivPlayerPlayButton);
		sbPlayer = (SeekBar) getContentView().findViewById(R.id.sbPlayer);
		tvStopAudioDuration = (TextView) getContentView().findViewById(R.id.tvStopAudioDuration);
		// toggles between elapsed and remaining time display
		tvStopAudioDuration.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isElapsed = !isElapsed;
			}
		});

		viewHolder = (StopPlayerViewHolder) getContentView().findViewById(R.id.viewHolder);

		sbPlayer.setOnSeekBarChangeListener(this);
		if (handler == null) {
			handler = new Handler();
		}

		if (stop != null && StringUtils.isEmpty(stop.getAudioReference())) {
			rlAudioPlayer.setVisibility(View.GONE);
		}

		// The gallery takes 40 percent of the screen height; for example, a 1920 px screen gives
		// 768 px.
		vpStopImages.getLayoutParams().height = Float.valueOf(ViewUtilities.getScreenHeight(context) * 0.4f).intValue();

		rlWhiteDots = (RelativeLayout) getContentView().findViewById(R.id.rlWhiteDots);

		rlBonus = (RelativeLayout) getContentView().findViewById(R.id.rlBonus);

	}

	// Fills the views from the stop, sets up the gallery and the action buttons, and then applies
	// the current image; isAutoPlay is passed in but not read here.
	private void bind(boolean isAutoPlay) {
		if (stop != null) {
			tvStopName.setText(stop.getName());
			tvStopOrder.setText("" + stop.getStopOrder());
			// A stop with a custom map shows the map's name in the address line instead of its
			// location text.
			if (stop.getCustomMap() == null) {
				tvStopAdress.setText(stop.getLocation().replace("null", ""));
			} else {
				tvStopAdress.setText(stop.getCustomMap().getName());
			}

			bindLocation();

			tvStopPresentation.setText(stop.getPresentation().replace("null", ""));

			tvStopText.setText(stop.getDescription().replace("null", ""));
			tvAudioCredit.setText(stop.getAudioCredit().replace("null", ""));

			adapter = new PhotoGalleryPagerAdapter(stop.getStopImages(), this, PHOTO_STOP_IMAGE_OWNER_ID);

			// Restores the image last shown for this stop, as remembered by the activity.
			currentlyShownImage = context.getCurrentStopImageIndex(stop.getStopOrder());

			cButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onCButtonClick(v);
				}
			});
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onCloseButtonClick(v);
				}
			});

			vpStopImages.setAdapter(adapter);

			// The page is set without animation before the change listener is attached, so it
			// neither vibrates nor calls onPageSelected; the explicit call at the end of bind
			// covers that.
			selectPhoto(currentlyShownImage, false);
			vpStopImages.setOnPageChangeListener(this);

			ivPlayerPlayButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the shared player and then reads its real state back to choose the
					// icon.
					if (MediaPlayerManager.getInstance().isPlaying()) {
						MediaPlayerManager.getInstance().pause();
					} else {
						MediaPlayerManager.getInstance().start();
					}
					setPlayButtonImage(MediaPlayerManager.getInstance().isPlaying());
				}
			});

			// Timeline dots are built only when the stop has audio.
			if (!StringUtils.isEmpty(stop.getAudioReference())) {
				initWhiteDots();
			}

			if (StringUtils.isEmpty(stop.getAudioCredit())) {
				tvAudioCreditLabel.setVisibility(View.GONE);
				tvAudioCredit.setVisibility(View.GONE);
			} else {
				tvAudioCreditLabel.setVisibility(View.VISIBLE);
				tvAudioCredit.setVisibility(View.VISIBLE);
			}
			if (StringUtils.isEmpty(stop.getTextCredit())) {
				tvTextCreditLabel.setVisibility(View.GONE);
				tvTextCredit.setVisibility(View.GONE);
			} else {
				tvTextCreditLabel.setVisibility(View.VISIBLE);
				tvTextCredit.setVisibility(View.VISIBLE);
			}

			tvTextCredit.setText(stop.getTextCredit());

			final View.OnClickListener videoClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((WithMenuDrawerActivity) getActivity()).reloadContentView(new StopVideoFragment(stop.getStopID()));
				}
			};
			final View.OnClickListener bonusClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((WithMenuDrawerActivity) getActivity()).reloadContentView(new StopBonusFragment(stop.getStopID()));
				}
			};

			final View.OnClickListener challengesClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the first challenge of the stop is opened, and only when the stop has
					// at least one.
					if (stop.getChallenges().size() > 0) {
						((WithMenuDrawerActivity) getActivity()).reloadContentView(new StopChallengeFragment(stop.getStopID(), ((Challenge) stop.getChallenges().get(0)).getChallengeID()));
					}
				}
			};

			final View.OnClickListener rateClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((WithMenuDrawerActivity) getActivity()).reloadContentView(new ReviewsFragment(stop.getStopOrder()));
				}
			};

			// With stop reviews enabled by resource, the card shows a rating button, paired with a
			// bonus video button when the stop has video; otherwise it shows challenge and video
			// buttons, one of them, or nothing.
			if (getResources().getBoolean(R.bool.activeStopReview)) {
				Stop stoprepo = TourRepository.getInstance().getStop(stop.getStopOrder());
				if (stop.hasVideo()) {
					String videosText1 = getString(R.string.bonus_content);
					String videosText2 = getResources().getQuantityString(R.plurals.videos_included, stop.getStopVideos().size(), stop.getStopVideos().size());
					String rateText1 = getString(R.string.rate_this_stop);
					// The review count is read from the repository's copy of the stop, looked up
					// by stop order.
					String rateText2 = getResources().getQuantityString(R.plurals.rate_this_stop_reviews, stoprepo.getNumberOfReviews(), stoprepo.getNumberOfReviews());
					viewHolder.configure(new StopPlayerTwoButtons(getActivity(), R.drawable.model_tourstop_icon_rating, rateText1, rateText2, "Rate",
							R.drawable.model_tourstop_play_bg, rateClick, R.drawable.model_tourstop_icon_video, videosText1, videosText2, "Bonus", R.drawable.model_tourstop_bonus_bg, videoClick));
				} else {
					String rateText = getString(R.string.rate_this_stop_reviews_number, stoprepo.getNumberOfReviews());
					viewHolder.configure(new StopPlayerOneButton(context, R.drawable.model_tourstop_icon_rating, rateText, "Rate", R.drawable.model_tourstop_play_bg, rateClick));
				}
			} else {

				String challengeText1 = "";
				String challengeTitle = "";
				String challengeText3 = "";
				String challengeText2 = "";
				int challengeIcon = R.drawable.model_tourstop_icon_challenge;
				if (tour.isGame() && stop.getChallenges().size() > 0) {
					int numberOfChallenges = stop.getChallenges().size();
					int numberOfAccomplishedChallenges = stop.getNumberOfAccomplishedChallenges();
					int numberOfFailedChallenges = stop.getNumberOfFailedChallenges();
					// Challenges still open equal the total less those accomplished and failed;
					// for example, 5 total, 2 accomplished and 1 failed leaves 2.
					int numberOfLeftChallenges = numberOfChallenges - numberOfAccomplishedChallenges - numberOfFailedChallenges;

					challengeTitle = getResources().getQuantityString(R.plurals.solve_challenges, numberOfLeftChallenges);
					// A finished stop shows the view title with the accomplished count; an
					// unfinished one shows the play title with the remaining count.
					if (stop.isStopFinished()) {
						challengeText1 = getResources().getString(R.string.play_button_title_view);
						challengeText2 = getResources().getQuantityString(R.plurals.solve_challenges_subtitle_left_finished, numberOfAccomplishedChallenges, numberOfAccomplishedChallenges, numberOfChallenges);
						challengeText3 = getResources().getQuantityString(R.plurals.solve_challenges_left_finished, numberOfAccomplishedChallenges, numberOfAccomplishedChallenges, numberOfChallenges);

					} else {
						challengeText1 = getResources().getString(R.string.play_button_title_play);
						challengeText2 = getResources().getQuantityString(R.plurals.solve_challenges_subtitle_left, numberOfLeftChallenges, numberOfLeftChallenges, numberOfChallenges);
						challengeText3 = getResources().getQuantityString(R.plurals.solve_challenges_left, numberOfLeftChallenges, numberOfLeftChallenges, numberOfChallenges);

					}
				}
				if (stop.hasVideo()) {
					if (tour.isGame() && stop.getChallenges().size() > 0) {
						String videosText1 = getString(R.string.bonus_content);
						String videosText2 = getResources().getQuantityString(R.plurals.videos_included, stop.getStopVideos().size(), stop.getStopVideos().size());

						viewHolder.configure(new StopPlayerTwoButtons(getActivity(), challengeIcon, challengeTitle, challengeText2,
								challengeText1, R.drawable.model_tourstop_play_bg, challengesClick, R.drawable.model_tourstop_icon_video, videosText1, videosText2, "Bonus",
								R.drawable.model_tourstop_bonus_bg, videoClick));
					} else {
						String videosText = getResources().getQuantityString(R.plurals.bonus_content_videos_included, stop.getStopVideos().size(), stop.getStopVideos().size());
						viewHolder.configure(new StopPlayerOneButton(context, R.drawable.model_tourstop_icon_video, videosText, "Open",
								R.drawable.model_tourstop_bonus_bg, videoClick));
					}

				} else if (tour.isGame() && stop.getChallenges().size() > 0) {
					viewHolder.configure(new StopPlayerOneButton(context, R.drawable.model_tourstop_icon_challenge, challengeTitle + " - " + challengeText3, "Play",
							R.drawable.model_tourstop_play_bg, challengesClick));
				} else {
					// Neither a game challenge nor video: the action card is hidden.
					viewHolder.setVisibility(View.GONE);
				}
			}
			if (stop.getStopBonus().size() > 0) {
				rlBonus.setVisibility(View.VISIBLE);
			} else {
				rlBonus.setVisibility(View.GONE);
			}
			// The bonus listener is set whether or not the bonus row is visible.
			rlBonus.setOnClickListener(bonusClick);

			// Applies title, credits, overlays and active dot for the restored image, because the
			// initial setCurrentItem ran before the listener was attached.
			onPageSelected(currentlyShownImage);

			// Asks the player to report progress right away, so the seek bar and time label match
			// the current playback without waiting for the next tick.
			MediaPlayerManager.getInstance().notifyProgressChanged();
		}
	}

	// Vibrates only on an animated move to an image past the first, which FireEvents does when
	// audio reaches a new image.
	private void selectPhoto(int index, boolean withAnimation) {
		if (index > 0 && withAnimation) {
			vibrate();
		}
		vpStopImages.setCurrentItem(index, withAnimation);
	}

	private void bindLocation() {
		// A latitude or longitude equal to 0 counts as no location; the distance is then cleared
		// along with its drawable.
		if (stop.getLatitude() != 0 && stop.getLongitude() != 0) {
			final Location l = new Location("stop");
			l.setLatitude(stop.getLatitude());
			l.setLongitude(stop.getLongitude());

			// A missing or too-old fix triggers a fresh location request, and the distance is
			// filled in from the callback; any exception raised while filling it is caught and
			// ignored.
			if (context.getLastCapturedLocation() == null || context.isLastCapturedLocationTooOld()) {
				context.forceUpdateLocation(new LocationFoundListener() {

					@Override
					public void onLocationFound(Location location) {
						try {
							tvStopDistance.setText(MathUtils.getDistanceString(getActivity(), context.getLastCapturedLocation().distanceTo(l)));
						} catch (Exception e) {

						}
					}
				});
			} else {
				tvStopDistance.setText(MathUtils.getDistanceString(getActivity(), context.getLastCapturedLocation().distanceTo(l)));
			}
		} else {
			tvStopDistance.setCompoundDrawables(null, null, null, null);
			tvStopDistance.setText("");
		}
	}

	// Shows pause while playing and play otherwise.
	private void setPlayButtonImage(boolean isPlaying) {
		if (isPlaying) {
			ivPlayerPlayButton.setImageResource(R.drawable.model_tourstop_player_btn_pause);
		} else {
			ivPlayerPlayButton.setImageResource(R.drawable.model_tourstop_player_btn_play);
		}
	}


	// Opens the fullscreen view of the same stop in place of this fragment.
	public void onCloseButtonClick(View view) {
		context.reloadContentView(TourStopFullscreenFragment.newInstance(context, stop.getStopID()));
	}

	public void onCButtonClick(View view) {
		Toast.makeText(getActivity(), this.creditsText, Toast.LENGTH_LONG).show();
	}

	// Empty credits hide the credits button but keep its space; otherwise the text is kept for the
	// toast shown by onCButtonClick.
	private void setCredits(String credits) {
		if (StringUtils.isEmpty(credits)) {
			cButton.setVisibility(View.INVISIBLE);
			creditsText = null;
		} else {
			cButton.setVisibility(View.VISIBLE);
			creditsText = new String(credits);
		}
	}

	// Cancels any pending hide, shows both overlays (sliding them in when animate is true) and
	// schedules a hide after HIDE_HEADER_AND_FOOTER_DELAY.
	private void showImageLegend(boolean animate) {
		handler.removeCallbacks(this.hideHeaderAndFooterRunnable);
		this.IsDisplayed = true;
		try {
			if (headerRelativeLayout != null) {
				headerRelativeLayout.clearAnimation();
				headerRelativeLayout.setVisibility(View.VISIBLE);
				if (animate)
					headerRelativeLayout.startAnimation(this.slideInFromTopAnimation);
			}
			if (footerRelativeLayout != null) {
				footerRelativeLayout.clearAnimation();
				footerRelativeLayout.setVisibility(View.VISIBLE);
				if (animate)
					footerRelativeLayout.startAnimation(this.slideInFromBottomAnimation);
			}
		} catch (Exception e) {
		}

		handler.postDelayed(this.hideHeaderAndFooterRunnable, HIDE_HEADER_AND_FOOTER_DELAY);
	}

	// Flips the overlays on a tap, ignoring taps that come within 500 ms of lastTouch; showing
	// schedules the 5000 ms auto-hide, and hiding only starts the slide-out animations, whose
	// listener sets the views invisible.
	private void toggleShowHide(boolean toggle) {
		handler.removeCallbacks(this.hideHeaderAndFooterRunnable);
		Log.d(TAG, "toogle");
		// Because seek-bar touches also update lastTouch, a gallery tap made just after dragging
		// the seek bar does not toggle.
		if (((System.currentTimeMillis() - this.lastTouch) > 500) && toggle) {
			this.IsDisplayed = !this.IsDisplayed;
			this.lastTouch = System.currentTimeMillis();

			if (this.IsDisplayed) {
				// show, hide after 5s
				try {
					if (headerRelativeLayout != null) {
						headerRelativeLayout.setVisibility(View.VISIBLE);
						headerRelativeLayout.startAnimation(this.slideInFromTopAnimation);
					}
					if (footerRelativeLayout != null) {
						footerRelativeLayout.setVisibility(View.VISIBLE);
						footerRelativeLayout.startAnimation(this.slideInFromBottomAnimation);
					}
					handler.postDelayed(this.hideHeaderAndFooterRunnable, HIDE_HEADER_AND_FOOTER_DELAY);
				} catch (Exception e) {
				}
			} else {
				// hide
				try {
					if (headerRelativeLayout != null) {
						headerRelativeLayout.startAnimation(this.slideOutToTopAnimation);
					}
				} catch (Exception e) {
				}
				try {
					if (footerRelativeLayout != null) {
						footerRelativeLayout.startAnimation(this.slideOutToBottomAnimation);
					}
				} catch (Exception e) {
				}
			}
		} else if (((System.currentTimeMillis() - this.lastTouch) > HIDE_HEADER_AND_FOOTER_DELAY) && this.IsDisplayed) {
			this.lastTouch = System.currentTimeMillis();
			this.IsDisplayed = false;
			try {
				if (headerRelativeLayout != null)
					headerRelativeLayout.startAnimation(this.slideOutToTopAnimation);
			} catch (Exception e) {
			}
			try {
				if (footerRelativeLayout != null)
					footerRelativeLayout.startAnimation(this.slideOutToBottomAnimation);
			} catch (Exception e) {
			}
		}
	}

	// Attached only to the two top animations; when the header's slide-out ends, both header and
	// footer are made invisible, so the footer follows the header.
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation.equals(slideInFromTopAnimation)) {
				sbPlayer.setEnabled(true);
			} else if (animation.equals(slideOutToTopAnimation)) {
				sbPlayer.setEnabled(true);
				if (footerRelativeLayout != null) {
					footerRelativeLayout.setVisibility(View.INVISIBLE);
				}
				if (headerRelativeLayout != null) {
					headerRelativeLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	// Removes every child tagged "whitedot" from the dot row and empties the list, so that
	// rebuilding does not duplicate dots.
	private void clearWhiteDots() {
		List<View> dots = ViewUtilities.findViewsByTag(rlWhiteDots, "whitedot");
		for (View view : dots) {
			rlWhiteDots.removeView(view);
		}
		whiteDots.clear();
		lastActivatedDot = null;
	}

	// Builds one timeline dot per image for synced stops and highlights the current one; it
	// returns false only when a dot could not be made because the fragment is not attached, and
	// onProgressChanged then retries.
	private boolean initWhiteDots() {
		lastActivatedDot = null;
		clearWhiteDots();
		if (stop.isIsSync() && stop.getStopImages() != null) {

			for (int i = 0; i < stop.getStopImages().size(); i++) {
				// The first dot is always placed at time 0, whatever the first image's time is.
				ImageView image = createWhiteDot(i == 0 ? 0 : ((StopImage) stop.getStopImages().get(i)).getTime());

				if (image == null)
					return false;
				image.setTag("whitedot");
				whiteDots.add(image);
				rlWhiteDots.addView(image);
			}
			if (whiteDots.size() > 0) {
				// Highlights the dot for the image on screen, using the same index as the gallery
				// page.
				lastActivatedDot = whiteDots.get(currentlyShownImage);
				lastActivatedDot.setImageResource(R.drawable.model_tourstop_player_fullscreen_stop_active);
			}
			// Keeps the dots and the seek bar above the elapsed-progress image in the row.
			rlWhiteDots.bringToFront();
			sbPlayer.bringToFront();
		}
		return true;
	}

	// Places a dot along the seek bar in proportion to the image time in seconds over the player
	// duration in milliseconds.
	private ImageView createWhiteDot(int time) {
		ImageView whiteDot = null;
		if (getActivity() == null || getActivity().getApplicationContext() == null) {
			return null;
		}
		whiteDot = new ImageView(getActivity().getApplicationContext());

		RelativeLayout.LayoutParams rlpWhiteDot = (RelativeLayout.LayoutParams) whiteDot.getLayoutParams();
		if (rlpWhiteDot == null) {
			rlpWhiteDot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		int width = getResources().getDrawable(R.drawable.model_tourstop_player_fullscreen_stop).getIntrinsicWidth();
		float margin = MathUtils.ConvertDpToPx(20, getActivity());

		whiteDot.setImageResource(R.drawable.model_tourstop_player_fullscreen_stop);
		// position the dot along the seek bar according to the image time
		float x = margin - (width / 2);
		float sbPlayerWidth = sbPlayer.getWidth() - (2 * margin);
		x += (time * sbPlayerWidth * 1000) / MediaPlayerManager.getInstance().getDuration();
		rlpWhiteDot.addRule(RelativeLayout.CENTER_VERTICAL);
		rlpWhiteDot.leftMargin = (int) Math.floor(x);

		whiteDot.setLayoutParams(rlpWhiteDot);
		return whiteDot;
	}

	// Called by MediaPlayerManager with the duration and position in milliseconds; it does nothing
	// when no stop is set or the duration is still 0.
	@Override
	public void onProgressChanged(int duration, int currentPosition) {
		if (stop == null || duration == 0) {
			return;
		}
		// Rebuilds the dots until a build succeeds, and keeps retrying while the list is empty,
		// which is always the case for stops that are not synced.
		if (!isLayoutInitialized || whiteDots.size() == 0) {
			isLayoutInitialized = initWhiteDots();
		}

		// Whole seconds, truncated: 12999 ms gives 12, matching image times, which are whole
		// seconds.
		long CurrentSecond = currentPosition / 1000;
		FireEvents(CurrentSecond);
		setPlayButtonImage(MediaPlayerManager.getInstance().isPlaying());
		if (isElapsed) {
			tvStopAudioDuration.setText("" + Utils.milliSecondsToTimer(currentPosition));
		} else {
			// Remaining time; for example, a 120000 ms duration at position 45000 shows "-" plus
			// the timer text for 75000 ms.
			tvStopAudioDuration.setText("-" + Utils.milliSecondsToTimer(duration - currentPosition));
		}

		// Setting the seek bar also fires the SeekBar callback, which resizes the elapsed image;
		// the direct call below covers ticks where the value does not change.
		int progress = (int) (Utils.getProgressPercentage(currentPosition, duration));

		sbPlayer.setProgress(progress);

		// Integer percent; 45000 * 100 / 120000 gives 37.
		setDrawableProgress(currentPosition * 100 / duration);
	}

	// Sets the elapsed image's width to the given percent of the seek bar's width minus its
	// padding; for example, 600 px at 37 gives 222 px, and the result never falls below 0.
	private void setDrawableProgress(float progress) {
		DisplayMetrics metrics = (context.getResources().getDisplayMetrics());

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ivAudioProgressElapsed.getLayoutParams();

		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, metrics);

		float space = sbPlayer.getWidth() - sbPlayer.getPaddingLeft() - sbPlayer.getPaddingRight();
		rlp.width = (int) Math.floor(Math.max(space * progress / 100, 0));
		ivAudioProgressElapsed.setLayoutParams(rlp);
	}

	// Hides the overlays after the delay: the header is set invisible at once, and the footer is
	// set invisible by the listener when the header's slide-out ends.
	private Runnable hideHeaderAndFooterRunnable = new Runnable() {
		@Override
		public void run() {
			IsDisplayed = false;
			try {
				if (headerRelativeLayout != null) {
					headerRelativeLayout.clearAnimation();
				}
				headerRelativeLayout.startAnimation(slideOutToTopAnimation);
				headerRelativeLayout.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (footerRelativeLayout != null) {
					footerRelativeLayout.startAnimation(slideOutToBottomAnimation);
				}
			} catch (Exception e) {
			}

			// Drops any other queued copies of this runnable, so that one run settles the hidden
			// state.
			handler.removeCallbacks(this);
		}
	};

	// For synced stops that are playing, picks the last image whose time has been reached and
	// shows it unless the user is paging by hand.
	public void FireEvents(long CurrentSecond) {
		if (!stop.isIsSync() || !MediaPlayerManager.getInstance().isPlaying()) {
			return;
		}

		int lastIndex = 0;

		// Image times must be ascending, since the scan stops at the first image later than now;
		// for example, with times 0, 10 and 25 at second 17, lastIndex becomes 1.
		for (int i = 0; i < stop.getStopImages().size(); i++) {
			// Reaching an image's exact second clears manual paging, so automatic paging takes
			// over again.
			if (CurrentSecond == ((StopImage) stop.getStopImages().get(i)).getTime()) {
				manualPaging = false;
			}
			if (CurrentSecond < ((StopImage) stop.getStopImages().get(i)).getTime()) {
				break;
			}

			lastIndex = i;
		}

		if (!this.manualPaging) {
			// Animates, and so may vibrate, only when the page actually changes; the resulting
			// onPageSelected does not seek, because manualPaging is false.
			selectPhoto(lastIndex, this.currentlyShownImage != lastIndex);
		}
	}

	// Starts playback of this stop only when the shared player holds another stop and isPlaying is
	// false, so returning to the loaded stop keeps its playback; the bar is then reset to 0 of 100
	// until the next tick.
	private void playAudio(boolean AutoPlay) {
		try {
			if (context.getCurrentStopIndex() != MediaPlayerManager.getInstance().getCurrentStopIndex()
					&& !isPlaying) {
				MediaPlayerManager.getInstance().play(stop, AutoPlay);
			}

			setPlayButtonImage(MediaPlayerManager.getInstance().isPlaying());
			sbPlayer.setProgress(0);
			sbPlayer.setMax(100);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Called for both user drags and programmatic updates; it keeps the elapsed image in step with
	// the bar.
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		setDrawableProgress(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Records the touch so that toggleShowHide ignores a tap made during or just after
		// dragging.
		lastTouch = System.currentTimeMillis();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int totalDuration = MediaPlayerManager.getInstance().getDuration();
		// Converts the bar's 0 to 100 value back to milliseconds of the current track before
		// seeking.
		int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds

		MediaPlayerManager.getInstance().seekTo(currentPosition);

		lastTouch = System.currentTimeMillis();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A drag marks the next page change as manual, so onPageSelected seeks the audio and
		// FireEvents stops paging.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			this.manualPaging = true;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	// Applies a selected page: it stores the index in the activity, sets the title and credits,
	// clears the previous zoom and moves the active dot.
	@Override
	public void onPageSelected(int index) {
		// This post is removed again by showImageLegend, which reposts it, so a single hide stays
		// pending.
		handler.postDelayed(this.hideHeaderAndFooterRunnable, HIDE_HEADER_AND_FOOTER_DELAY);
		currentlyShownImage = index;
		context.setCurrentStopImageIndex(stop.getStopOrder(), currentlyShownImage);
		// The index must be valid for the adapter, because the returned image is used without a
		// null check.
		StopImage stopImage = adapter.getItemAt(currentlyShownImage);

		titleTextView.setText(stopImage.getTitle());

		showImageLegend(true);
		setCredits(stopImage.getCredit());

		adapter.clearPreviousZoom();
		if (whiteDots.size() > 0) {
			// whiteDots is indexed by page, so it must hold one dot per image whenever it is not
			// empty.
			ImageView dotToActivate = whiteDots.get(index);
			if (lastActivatedDot == null || !lastActivatedDot.equals(dotToActivate)) {
				if (lastActivatedDot != null) {
					lastActivatedDot.setImageResource(R.drawable.model_tourstop_player_fullscreen_stop);
				}
				lastActivatedDot = dotToActivate;
				lastActivatedDot.setImageResource(R.drawable.model_tourstop_player_fullscreen_stop_active);

				// Only a user drag seeks; image times are in seconds, so they are scaled to
				// milliseconds.
				if (manualPaging) {
					MediaPlayerManager.getInstance().seekTo(stopImage.getTime() * 1000);// to milli seconds
				}
			}
		}
		// Cleared after every selection, so later automatic selections from FireEvents do not
		// seek.
		manualPaging = false;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		toggleShowHide(true);
	}

	// Clears the gallery adapter's cache; bind must have run first, because adapter is created
	// there.
	public void clear() {
		this.adapter.clearCache();
	}

}
