/*
 * Shows one tour stop's images full screen in a swipeable pager and drives a small audio player
 * for the stop's track through the shared MediaPlayerManager singleton. onCreate resolves the stop
 * from the current tour, onCreateView finds the widgets and binds the adapter and player, and
 * onResume and onPause add and remove this fragment as the player's progress and stop-change
 * listener. Each progress tick updates the time label and seek bar and, for synced stops, turns
 * the page to the image whose time has been reached, while a manual swipe seeks the audio to that
 * image's time. Header and footer slide out five seconds after a page change and come back on an
 * image tap.
 */
package com.peltevio.activities.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.R;
import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.activities.fragments.generic.TourAwareMenuFragment;
import com.peltevio.models.Preferences;
import com.peltevio.models.Stop;
import com.peltevio.models.StopImage;
import com.peltevio.ui.HackyViewPager;
import com.peltevio.ui.PhotoGalleryPagerAdapter;
import com.peltevio.ui.mediaplayer.MediaPlayerManager;
import com.peltevio.ui.mediaplayer.OnProgressChangedListener;
import com.peltevio.ui.mediaplayer.OnStopChangedListener;
import com.peltevio.ui.menu.MenuItemsRepository;
import com.peltevio.ui.menu.base.MenuButton;
import com.peltevio.ui.menu.base.OnBackPressedListener;
import com.peltevio.utilities.utils.MathUtils;
import com.peltevio.utilities.utils.StringUtils;
import com.peltevio.utilities.utils.TourRepository;
import com.peltevio.utilities.utils.Utils;
import com.peltevio.utilities.utils.ViewUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Stop id, autoplay and playing flags are set directly on the instance by newInstance and come
 * back from the saved-state bundle in onCreate after a recreation.
 */
@SuppressLint("InflateParams")
public class TourStopFullscreenFragment extends TourAwareMenuFragment
        implements SeekBar.OnSeekBarChangeListener, PhotoViewAttacher.OnViewTapListener,
        ViewPager.OnPageChangeListener, OnBackPressedListener,
        OnStopChangedListener, OnProgressChangedListener {
    /**
     * Owner id handed to PhotoGalleryPagerAdapter along with the stop's images.
     */
    public static final String PHOTO_STOP_FULL_SCREEN_IMAGE_OWNER_ID = "FullScreenPhotoGalleryPagerAdapterOwnerId";
    /**
     * Milliseconds between a page change or tap and the automatic slide-out of header and footer.
     */
    private static final long HIDE_HEADER_AND_FOOTER_DELAY = 5000;
    // Global variables of the present class
    private long stopId;
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String STOP_ID = "StopID";
    private static final String AUTOPLAY = "autoplay";
    private static final String IS_PLAYING = "isPlaying";
    private PhotoGalleryPagerAdapter adapter;
    // Photo gallery Global Variables
    private HackyViewPager vpStopImages;
    /**
     * Set when the user starts dragging the pager; while set, FireEvents leaves the page alone and
     * onPageSelected seeks the audio to the chosen image. Cleared in onPageSelected and when
     * playback hits an image's exact second.
     */
    private boolean isManualPaging = false;
    private WithMenuDrawerActivity context;
    /**
     * Toggled by tapping the duration label; true shows elapsed time, false shows remaining time
     * with a leading minus.
     */
    private boolean isElapsed = false;
    private boolean isAutoplay = false;
    private boolean isPlaying = false;
    /**
     * Whether header and footer are meant to be shown; read and flipped by toggleShowHide.
     */
    private boolean isDisplayed = true;
    /**
     * Result of the last initWhiteDots call from onProgressChanged; while false, or while no dots
     * exist, each progress tick tries again.
     */
    private boolean isLayoutInitialized = false;
    /**
     * Pager index of the shown image; also the index into whiteDots, so it must stay below the
     * number of stop images.
     */
    private int currentlyShownImage = 0;
    private RelativeLayout headerRelativeLayout, footerRelativeLayout;
    private Button cButton, closeButton;
    private TextView titleTextView;
    private RelativeLayout rlAudioPlayer, rlRootToorStopFullScreen;
    private ImageView ivAudioProgressElapsed, ivPlayerPlayButton;
    private SeekBar sbPlayer;
    private TextView tvStopAudioDuration;
    private String creditsText;
    private Animation slideInFromTopAnimation, slideOutToTopAnimation, slideInFromBottomAnimation,
            slideOutToBottomAnimation;
    private AlertDialog alertDialog;
    private Handler handler;
    /**
     * Time of the last accepted tap or seek-bar touch, used to ignore taps within 500 ms of each
     * other.
     */
    private long lastTouch = System.currentTimeMillis();
    private Stop stop;
    private ImageView lastActivatedDot = null;
    private RelativeLayout rlWhiteDots;
    private List<ImageView> whiteDots;
    private Vibrator vibrator;
    /**
     * Posted through handler with HIDE_HEADER_AND_FOOTER_DELAY; slides both bars out without
     * checking their visibility, swallowing any failure, and removes any further pending copies of
     * itself.
     */
    private Runnable hideHeaderAndFooterRunnable = new Runnable() {
        @Override
        public void run() {
            isDisplayed = false;
            try {
                if (headerRelativeLayout != null) {
                    headerRelativeLayout.startAnimation(slideOutToTopAnimation);
                }
            } catch (Exception e) {
            }
            try {
                if (footerRelativeLayout != null) {
                    footerRelativeLayout.startAnimation(slideOutToBottomAnimation);
                }
            } catch (Exception e) {
            }
            handler.removeCallbacks(this);
        }
    };
    /**
     * Attached only to the two top animations in init, so the bottom slides have no callback; the
     * end of the top slide-out hides both bars and locks the seek bar, and the end of the top
     * slide-in unlocks it.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == slideInFromTopAnimation) {
                sbPlayer.setEnabled(true);
            } else if (animation == slideOutToTopAnimation) {
                sbPlayer.setEnabled(false);
                if (footerRelativeLayout != null) {
                    footerRelativeLayout.setVisibility(View.INVISIBLE);
                }
                if (headerRelativeLayout != null) {
                    headerRelativeLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
    /**
     * True while the user drags the seek bar, so onPageSelected does not schedule the automatic
     * hide during a drag.
     */
    boolean isProgressChange = false;

    /**
     * Sets no stop id, leaving it 0 unless onCreate restores one from saved state.
     */
    public static final TourStopFullscreenFragment newInstance() {
        TourStopFullscreenFragment f = new TourStopFullscreenFragment();
        return f;
    }

    /**
     * Full form; isPlaying true keeps playAudio from restarting this stop's audio.
     */
    public static final TourStopFullscreenFragment newInstance(WithMenuDrawerActivity context, long stopId,
            boolean autoplay, boolean isPlaying) {
        final TourStopFullscreenFragment v = new TourStopFullscreenFragment();
        // Passing arguments to the class
        v.stopId = stopId;
        v.isAutoplay = autoplay;
        v.isPlaying = isPlaying;
        v.context = context;
        return v;
    }

    /**
     * Same as the full form with isPlaying false; onStopChanged uses it with autoplay true.
     */
    public static final TourStopFullscreenFragment newInstance(WithMenuDrawerActivity context, long stopId,
            boolean autoplay) {
        final TourStopFullscreenFragment v = new TourStopFullscreenFragment();
        // Passing arguments to the class
        v.stopId = stopId;
        v.isAutoplay = autoplay;
        v.isPlaying = false;
        v.context = context;
        return v;
    }

    /**
     * Opens the stop with neither autoplay nor a playing state; onResume uses it to switch to the
     * activity's current stop.
     */
    public static final TourStopFullscreenFragment newInstance(WithMenuDrawerActivity context, long stopId) {
        final TourStopFullscreenFragment v = new TourStopFullscreenFragment();
        // Passing arguments to the class
        v.stopId = stopId;
        v.isAutoplay = false;
        v.isPlaying = false;
        v.context = context;
        return v;
    }

    /**
     * Restores saved values before the lookup, since findStopById needs the right stopId; a stop
     * not found leaves stop null, which most methods check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            stopId = savedInstanceState.getLong(STOP_ID);
            isAutoplay = savedInstanceState.getBoolean(AUTOPLAY);
            isPlaying = savedInstanceState.getBoolean(IS_PLAYING);
        }
        stop = TourRepository.getInstance().getCurrentTour().findStopById(stopId);
        context = (WithMenuDrawerActivity) getActivity();
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the values onCreate reads back when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(STOP_ID, stopId);
        outState.putBoolean(AUTOPLAY, isAutoplay);
        outState.putBoolean(IS_PLAYING, isPlaying);
    }

    /**
     * The root is stored before init because init finds every widget through getContentView, as
     * the fragment's own view is not attached yet while onCreateView runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tourpages_tour_stop_fullscreen, null);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        rlRootToorStopFullScreen = (RelativeLayout) v.findViewById(R.id.rlRootToorStopFullScreen);
        // Lets the screen rotate with the sensor here; onDestroy puts it back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        init();
        // Audio starts on its own when either the global "autoplay_audio" preference or the
        // autoplay flag is on.
        bind(false, Preferences.getBoolean("autoplay_audio") || isAutoplay);
        return v;
    }

    /**
     * A 100 ms buzz, given only when the "vibrate" preference is on and the service was obtained.
     */
    private void vibrate() {
        if (Preferences.getBoolean("vibrate") && vibrator != null) {
            vibrator.vibrate(100);
        }
    }

    /**
     * Stops progress and stop-change callbacks while paused; onResume adds them back.
     */
    @Override
    public void onPause() {
        MediaPlayerManager.getInstance().removeOnProgressChangedListener(this);
        MediaPlayerManager.getInstance().removeOnStopChangedListener(this);

        super.onPause();
    }

    /**
     * If the activity has moved to another stop while this one was away, this fragment is replaced
     * by one for the activity's current stop.
     */
    @Override
    public void onResume() {
        MediaPlayerManager.getInstance().addOnStopChangedListener(this);
        MediaPlayerManager.getInstance().addOnProgressChangedListener(this);

        if (stop != null && getWithMenuDrawerActivity().getCurrentStopIndex() != stop.getStopOrder()) {
            getWithMenuDrawerActivity()
                    .reloadContentView(newInstance(context, getWithMenuDrawerActivity().getCurrentStop().getStopID()));
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Undoes what the screen set up: the adapter's cache, the sensor orientation and the menu lock
     * set in bind.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearCache();
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWithMenuDrawerActivity().setIsMenuDisabled(false);
    }

    @Override
    public void onBackPressed() {
        // Back returns to this stop's page by its order, or to the current stop without one.
        getWithMenuDrawerActivity().goToStop(stop != null ? stop.getStopOrder() : getCurrentStopIndex());
    }

    /**
     * Root view saved in onCreateView, usable before getView returns it.
     */
    public View getContentView() {
        return rlRootToorStopFullScreen;
    }

    /**
     * Returns no menu item when the stop could not be found.
     */
    @Override
    public MenuButton specifyMenuItemToHighlight(MenuItemsRepository menuItemsRepository) {
        return (stop == null ? null : menuItemsRepository.findViewByStop(stop));
    }

    @Override
    public String specifyActivityTitle() {
        return null;
    }

    @Override
    public String getScreenPath() {
        return null;
    }

    // Photo gallery Methods

    private void init() {
        // The list is made once and reused, so a later init keeps the same instance.
        if (whiteDots == null) {
            whiteDots = new ArrayList<>();
        }
        lastActivatedDot = null;

        vpStopImages = (HackyViewPager) getContentView().findViewById(R.id.vpStopImages);
        // Keeps one page on each side of the shown image loaded.
        vpStopImages.setOffscreenPageLimit(1);
        // load animations
        slideInFromTopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_top);
        slideInFromTopAnimation.setAnimationListener(animationListener);

        slideOutToTopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top);
        slideOutToTopAnimation.setAnimationListener(animationListener);

        slideInFromBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        slideOutToBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
        // search widgets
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

        // Tapping the time label only flips the flag; the text changes on the next progress tick.
        tvStopAudioDuration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isElapsed = !isElapsed;
            }
        });

        sbPlayer.setOnSeekBarChangeListener(this);

        // Created once and reused for posting and cancelling the hide runnable.
        if (handler == null) {
            handler = new Handler();
        }
        // Stops without an audio reference get no player bar.
        if (stop != null && StringUtils.isEmpty(stop.getAudioReference())) {
            rlAudioPlayer.setVisibility(View.GONE);
        }
        rlWhiteDots = (RelativeLayout) getContentView().findViewById(R.id.rlWhiteDots);
    }

    /**
     * The only caller passes orientationChanged false, so the adapter, the image index and the
     * audio are set up on each call.
     */
    private void bind(boolean orientationChanged, boolean isAutoPlay) {
        if (stop != null) {
            // Locks the drawer menu while full screen; onDestroy unlocks it.
            getWithMenuDrawerActivity().setIsMenuDisabled(true);
            if (!orientationChanged) {
                // create an adapter with the appropriate images
                adapter = new PhotoGalleryPagerAdapter(stop.getStopImages(), this,
                        PHOTO_STOP_FULL_SCREEN_IMAGE_OWNER_ID);
                // get the index of stop image
                currentlyShownImage = context.getCurrentStopImageIndex(stop.getStopOrder());
                // Without audio the shared player is reset; with audio, playAudio decides whether
                // to start this stop's track.
                if (StringUtils.isEmpty(stop.getAudioReference())) {
                    rlAudioPlayer.setVisibility(View.GONE);
                    MediaPlayerManager.getInstance().reset();
                } else {
                    rlAudioPlayer.setVisibility(View.VISIBLE);
                    playAudio(isAutoPlay);
                }
            }
            cButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCButtonClick(v);
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseButtonClick(v);
                }
            });
            // The page listener is set after the first selectPhoto, so that jump does not fire
            // onPageSelected.
            vpStopImages.setAdapter(adapter);
            selectPhoto(currentlyShownImage, false);
            vpStopImages.setOnPageChangeListener(this);
            ivPlayerPlayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Play and pause flip the shared player, then the icon is set from the state
                    // the player reports.
                    if (MediaPlayerManager.getInstance().isPlaying()) {
                        MediaPlayerManager.getInstance().pause();
                    } else {
                        MediaPlayerManager.getInstance().start();
                    }
                    setPlayButtonImage(MediaPlayerManager.getInstance().isPlaying());
                }
            });
            // Dots mark image times on the seek bar and are built only when the stop has audio.
            if (!StringUtils.isEmpty(stop.getAudioReference())) {
                initWhiteDots();
            }
            // show the default title
            onPageSelected(currentlyShownImage);
            // Asks the player to push its current duration and position to its progress listeners.
            MediaPlayerManager.getInstance().notifyProgressChanged();
        }
    }

    /**
     * Vibrates only for an animated move to an index above 0, which FireEvents gives when audio
     * turns the page.
     */
    private void selectPhoto(int index, boolean withAnimation) {
        if (index > 0 && withAnimation) {
            vibrate();
        }
        vpStopImages.setCurrentItem(index, withAnimation);
    }

    private void setPlayButtonImage(boolean isPlaying) {
        if (isPlaying) {// show pause image button
            ivPlayerPlayButton.setImageResource(R.drawable.model_tourinfo_player_pause_btn);
        } else {// show play image button
            ivPlayerPlayButton.setImageResource(R.drawable.model_tourinfo_player_play_btn);
        }
    }

    public void onCloseButtonClick(View view) {
        onBackPressed();
    }

    public void onCButtonClick(View view) {
        Toast.makeText(getActivity(), creditsText, Toast.LENGTH_LONG).show();
    }

    /**
     * Empty credits hide the credits button and clear the text its toast would show.
     */
    private void setCredits(String credits) {
        if (StringUtils.isEmpty(credits)) {
            cButton.setVisibility(View.INVISIBLE);
            creditsText = null;
        } else {
            cButton.setVisibility(View.VISIBLE);
            creditsText = new String(credits);
        }
    }

    /**
     * The only caller passes true. Any pending hide is cancelled first; a tap more than 500 ms
     * after the last one flips isDisplayed, showing the bars with a new 5 s hide or sliding them
     * out. A tap at 300 ms after the last is ignored.
     */
    private void toggleShowHide(boolean toggle) {
        handler.removeCallbacks(hideHeaderAndFooterRunnable);
        if (((System.currentTimeMillis() - lastTouch)) > 500 && toggle) {
            isDisplayed = (!isDisplayed) ? true : false;
            lastTouch = System.currentTimeMillis();
            if (isDisplayed) {
                try {
                    if (headerRelativeLayout != null && headerRelativeLayout.getVisibility() != View.VISIBLE) {
                        headerRelativeLayout.setVisibility(View.VISIBLE);
                        headerRelativeLayout.startAnimation(slideInFromTopAnimation);
                    }
                    if (footerRelativeLayout != null && footerRelativeLayout.getVisibility() != View.VISIBLE) {
                        footerRelativeLayout.setVisibility(View.VISIBLE);
                        footerRelativeLayout.startAnimation(slideInFromBottomAnimation);
                    }
                    handler.postDelayed(hideHeaderAndFooterRunnable, HIDE_HEADER_AND_FOOTER_DELAY);
                } catch (Exception e) {
                }
            } else {
                hideHeaderAndFooter();
            }
        } else if (((System.currentTimeMillis() - lastTouch)) > HIDE_HEADER_AND_FOOTER_DELAY && isDisplayed) {
            lastTouch = System.currentTimeMillis();
            isDisplayed = false;
            hideHeaderAndFooter();
        }
    }

    /**
     * Slides out only bars still visible; the switch to INVISIBLE comes from animationListener
     * when the top slide-out ends, and callers set isDisplayed themselves.
     */
    private void hideHeaderAndFooter() {
        try {
            if (headerRelativeLayout != null && headerRelativeLayout.getVisibility() == View.VISIBLE) {
                headerRelativeLayout.startAnimation(slideOutToTopAnimation);
            }
        } catch (Exception e) {
        }

        try {
            if (footerRelativeLayout != null && footerRelativeLayout.getVisibility() == View.VISIBLE) {
                footerRelativeLayout.startAnimation(slideOutToBottomAnimation);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds dots by the "whitedot" tag set in initWhiteDots, so only dots leave the layout.
     */
    private void clearWhiteDots() {
        List<View> dots = ViewUtilities.findViewsByTag(rlWhiteDots, "whitedot");
        for (View view : dots) {
            rlWhiteDots.removeView(view);
        }
        whiteDots.clear();
        lastActivatedDot = null;
    }

    /**
     * Returns false while the seek bar is not laid out yet or a dot cannot be made, so
     * onProgressChanged retries. Stops without sync get no dots, which keeps whiteDots empty and
     * makes each tick call this again.
     */
    private boolean initWhiteDots() {
        lastActivatedDot = null;
        if (sbPlayer.getLeft() < 1) {
            return false;
        }
        clearWhiteDots();
        // One dot per image at its time; images are read in list order, the same order FireEvents
        // expects.
        if (stop.isIsSync() && stop.getStopImages() != null) {
            for (int i = 0; i < stop.getStopImages().size(); i++) {
                ImageView image = createWhiteDot(stop.getStopImages().get(i).getTime());
                if (image == null) {
                    return false;
                }
                image.setTag("whitedot");
                whiteDots.add(image);
                rlWhiteDots.addView(image);
            }
            if (whiteDots.size() > 0) {
                lastActivatedDot = whiteDots.get(currentlyShownImage);
                lastActivatedDot.setImageResource(R.drawable.model_tourstop_player_fullscreen_stop_active);
            }
            // Dots are drawn over the track and the seek bar over the dots, so the thumb stays on
            // top.
            rlWhiteDots.bringToFront();
            sbPlayer.bringToFront();
        }
        return true;
    }

    /**
     * Returns null once the fragment has no activity. Image time is in seconds and the player
     * duration in ms. With seek bar 330, margin 15 and dot width 10: x = 15 - 5 + 30 * 300 * 1000
     * / 120000 = 85 for an image at 30 s of a 120000 ms track.
     */
    private ImageView createWhiteDot(int time) {
        if (getActivity() == null || getActivity().getApplicationContext() == null) {
            return null;
        }
        ImageView whiteDot = new ImageView(getActivity().getApplicationContext());
        RelativeLayout.LayoutParams rlpWhiteDot = (RelativeLayout.LayoutParams) whiteDot.getLayoutParams();
        if (rlpWhiteDot == null) {
            rlpWhiteDot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        int width = (int) (getResources().getDrawable(R.drawable.model_tourstop_player_fullscreen_stop)
                .getIntrinsicWidth());
        float margin = MathUtils.ConvertDpToPx(15, getActivity());
        whiteDot.setImageResource(R.drawable.model_tourstop_player_fullscreen_stop);
        // width / 2 is integer division, so a dot 11 wide is shifted by 5.
        float x = margin - (width / 2);
        float sbPlayerWidth = (sbPlayer.getWidth() - 2 * margin);
        x += (time) * sbPlayerWidth * 1000 / MediaPlayerManager.getInstance().getDuration();
        rlpWhiteDot.addRule(RelativeLayout.CENTER_VERTICAL);
        rlpWhiteDot.leftMargin = (int) Math.floor(x);
        whiteDot.setLayoutParams(rlpWhiteDot);
        return whiteDot;

    }

    /**
     * Duration must be non-zero, as the integer percentage below would throw. Example: position
     * 45000 of 180000 ms gives 25 for the elapsed bar and sends second 45 to FireEvents.
     */
    @Override
    public void onProgressChanged(int duration, int currentPosition) {
        if (stop != null) {
            if (!isLayoutInitialized || whiteDots.size() == 0) {
                isLayoutInitialized = initWhiteDots();
            }
            FireEvents(currentPosition / 1000);
            setPlayButtonImage(MediaPlayerManager.getInstance().isPlaying());
            if (isElapsed) {
                tvStopAudioDuration.setText("" + Utils.milliSecondsToTimer(currentPosition));
            } else {
                tvStopAudioDuration.setText("-" + Utils.milliSecondsToTimer(duration - currentPosition));
            }
            int progress = (int) (Utils.getProgressPercentage(currentPosition, duration));
            // Integer arithmetic, so the percentage is rounded down before it reaches the bar.
            setDrawableProgress(currentPosition * 100 / duration);
            sbPlayer.setProgress(progress);
        }
    }

    /**
     * Progress is a 0 to 100 percentage. Bar width is the seek bar's inner width times that share,
     * minus a 6 dp thumb allowance, floored at 0: inner 300 px, 25 percent and a 12 px thumb give
     * 63 px.
     */
    private void setDrawableProgress(float progress) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ivAudioProgressElapsed.getLayoutParams();
        float thumbWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        float sbPlayerWidth = sbPlayer.getWidth() - sbPlayer.getPaddingLeft() - sbPlayer.getPaddingRight();
        rlp.width = (int) Math.max(sbPlayerWidth * progress / 100 - thumbWidth, 0);
        ivAudioProgressElapsed.setLayoutParams(rlp);
    }

    /**
     * Images must be sorted by time, since the loop stops at the first later one. With times 0,
     * 20, 45 and second 30, lastIndex is 1; a second before every image time leaves it 0. Nothing
     * happens unless the stop is synced and the player is playing.
     */
    public void FireEvents(long CurrentSecond) {
        if (!stop.isIsSync() || !MediaPlayerManager.getInstance().isPlaying()) {
            return;
        }
        int lastIndex = 0;
        for (int i = 0; i < stop.getStopImages().size(); i++) {
            if (CurrentSecond == stop.getStopImages().get(i).getTime()) {
                isManualPaging = false;
            }
            if (CurrentSecond < stop.getStopImages().get(i).getTime()) {
                break;
            }
            lastIndex = i;
        }
        if (!isManualPaging) {
            selectPhoto(lastIndex, (currentlyShownImage != lastIndex));
        }
    }

    private void playAudio(boolean AutoPlay) {
        try {
            // Starts this stop's audio only when the activity's current stop index differs from
            // this stop and no playing state was passed in; otherwise the player keeps its current
            // playback. A loaded track starts at once when AutoPlay asks.
            if (getCurrentStopIndex() != stop.getStopOrder() && !isPlaying) {
                MediaPlayerManager.getInstance().play(stop, AutoPlay);
            }
            setPlayButtonImage(MediaPlayerManager.getInstance().isPlaying());
            // The seek bar runs on a 0 to 100 scale, the one getProgressPercentage and
            // progressToTimer convert to and from.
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

    /**
     * Called only when the activity handles orientation changes itself, so this fragment is not
     * recreated on rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeOrientation();
    }

    /**
     * The seek bar's width changes after rotation, so dot positions, the current page and the
     * progress are redone on the next layout pass. The listener removes itself to run once;
     * removeOnGlobalLayoutListener exists only from JELLY_BEAN on.
     */
    private void changeOrientation() {
        sbPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                initWhiteDots();
                selectPhoto(currentlyShownImage, false);
                MediaPlayerManager.getInstance().notifyProgressChanged();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    sbPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    sbPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Moves the elapsed bar with the thumb during a drag as well as on player updates.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setDrawableProgress(progress);
    }

    /**
     * Keeps the bars up while dragging: the pending hide is cancelled and isProgressChange stops
     * onPageSelected from posting a new one.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        lastTouch = System.currentTimeMillis();
        handler.removeCallbacks(hideHeaderAndFooterRunnable);
        isProgressChange = true;
    }

    /**
     * Turns the released percentage into milliseconds and seeks; no new hide is scheduled here.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int totalDuration = MediaPlayerManager.getInstance().getDuration();
        int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
        MediaPlayerManager.getInstance().seekTo(currentPosition);
        lastTouch = System.currentTimeMillis();
        isProgressChange = false;
    }

    /**
     * When the player moves to another stop, that stop opens on its first image in a new fragment
     * with autoplay on.
     */
    @Override
    public void onStopChanged(Stop newStop) {
        context.setCurrentStopImageIndex(newStop.getStopOrder(), 0);
        getWithMenuDrawerActivity().reloadContentView(newInstance(context, newStop.getStopID(), true));
    }

    // Photo gallery overridden methods
    @Override
    public void onPageScrollStateChanged(int state) {
        // when user manually changes the current selected page
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Only a user drag marks manual paging; setCurrentItem from FireEvents does not.
            isManualPaging = true;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Stores the index in the activity per stop order, where bind reads it back. Sets title and
     * credits, resets zoom and moves the active dot; after a swipe, audio seeks to the image time
     * in ms, so an image at 20 s seeks to 20000.
     */
    @Override
    public void onPageSelected(int index) {
        if (!isProgressChange) {
            handler.postDelayed(hideHeaderAndFooterRunnable, HIDE_HEADER_AND_FOOTER_DELAY);
        }
        currentlyShownImage = index;
        context.setCurrentStopImageIndex(stop.getStopOrder(), currentlyShownImage);
        // get the entity that holds information about the image from the
        // adapter
        StopImage stopImage = adapter.getItemAt(currentlyShownImage);
        // set the value of title textView
        titleTextView.setText(stopImage.getTitle());
        // set the information about image credits
        setCredits(stopImage.getCredit());
        adapter.clearPreviousZoom();
        if (whiteDots.size() > 0) {
            ImageView dotToActivate = whiteDots.get(index);
            if (lastActivatedDot == null || !lastActivatedDot.equals(dotToActivate)) {
                if (lastActivatedDot != null) {
                    lastActivatedDot.setImageResource(R.drawable.model_tourstop_player_fullscreen_stop);
                }
                lastActivatedDot = dotToActivate;
                lastActivatedDot.setImageResource(R.drawable.model_tourstop_player_fullscreen_stop_active);
                if (isManualPaging) {
                    MediaPlayerManager.getInstance().seekTo(stopImage.getTime() * 1000);
                }
            }
        }
        // Cleared on every selection, so only the swipe that led to this page causes a seek.
        isManualPaging = false;
        // Brings back only the header; the footer comes back through toggleShowHide.
        if (headerRelativeLayout.getVisibility() != View.VISIBLE) {
            isDisplayed = true;
            headerRelativeLayout.clearAnimation();
            headerRelativeLayout.setVisibility(View.VISIBLE);
            headerRelativeLayout.startAnimation(slideInFromTopAnimation);
        }

    }

    /**
     * Any tap on an image toggles header and footer.
     */
    @Override
    public void onViewTap(View view, float x, float y) {
        toggleShowHide(true);
    }

}
