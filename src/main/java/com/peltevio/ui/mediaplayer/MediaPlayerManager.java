/*
 * Wraps one Android MediaPlayer as a process-wide singleton that plays the audio file of a tour
 * stop and tells registered listeners about stop and progress changes. init must run before
 * getInstance, which throws otherwise. play resets the player, loads the stop's audio through a
 * file descriptor, prepares it synchronously and may start it. start posts a task that reports
 * duration and position every 500 ms until pause, stop or release removes it. Notifications are
 * posted to handlers on the main looper, and the manager listens to its own stop changes, so
 * notifyStopChanged also switches playback to the new stop.
 */
package com.peltevio.ui.mediaplayer;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.peltevio.activities.WithMenuDrawerActivity;
import com.peltevio.models.Preferences;
import com.peltevio.models.Stop;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.FileUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MediaPlayerManager implements MediaPlayer.OnCompletionListener, OnStopChangedListener, MediaPlayer.OnErrorListener {

	/**
	 * Set only by init and cleared by forceReset; getInstance throws while it is null.
	 */
	private static MediaPlayerManager instance;

	private List<OnStopChangedListener> onStopChangedListenerList;
	private List<OnProgressChangedListener> onProgressChangedListenerList;

	private Handler handler;

	private MediaPlayer audioPlayer;
	private WithMenuDrawerActivity context;
	private Stop currentStop;

	private Looper mainLooper;

	/**
	 * True only between pause and the next start, stop or reset; start reads it to skip the
	 * analytics play event when resuming.
	 */
	private boolean isPaused = false;

	/**
	 * Progress poller that reschedules itself: each run reports duration and position and reposts
	 * itself 500 ms later, so it runs until removeCallbacks is called.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			notifyProgressChanged(getDuration(), getCurrentPosition());
			handler.postDelayed(mUpdateTimeTask, 500);
		}
	};

	public MediaPlayerManager(WithMenuDrawerActivity context) {
		this.context = context;
		audioPlayer = new MediaPlayer();
		audioPlayer.setOnErrorListener(this);
		// Bound to the looper of the constructing thread; the progress poller runs there.
		handler = new Handler();
		mainLooper = Looper.getMainLooper();
		onStopChangedListenerList = new ArrayList<OnStopChangedListener>();
		onProgressChangedListenerList = new ArrayList<OnProgressChangedListener>();
		// The manager is the first stop-changed listener, so its onStopChanged runs before any
		// listener added later.
		addOnStopChangedListener(this);
	}

	public static MediaPlayerManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("MediaPlayerManager not initialized!");
		} else {
			return instance;
		}
	}

	public static void init(WithMenuDrawerActivity context) {
		instance = new MediaPlayerManager(context);
	}

	public WithMenuDrawerActivity getWithMenuDrawerActivity() {
		return context;
	}

	public void setWithMenuDrawerActivity(WithMenuDrawerActivity context) {
		this.context = context;
	}

	public void start() throws IllegalStateException {
		audioPlayer.start();
		// A start after play or stop counts as a new play for analytics; resuming from pause does
		// not.
		if (!isPaused) {
			AnalyticsHelper.getInstance().playAudio(currentStop);
		}
		isPaused = false;
		handler.post(mUpdateTimeTask);
	}

	public void pause() {
		audioPlayer.pause();
		isPaused = true;
		handler.removeCallbacks(mUpdateTimeTask);
	}

	public void stop() {
		audioPlayer.stop();
		isPaused = false;
		handler.removeCallbacks(mUpdateTimeTask);
	}

	public void reset() {
		// Clearing currentStop makes the next play call reload the audio even for the same stop.
		currentStop = null;
		isPaused = false;
		audioPlayer.reset();
	}

	public void release() {
		// The completion listener and the poller both touch the player, so they are detached
		// before the native player is released.
		audioPlayer.setOnCompletionListener(null);
		handler.removeCallbacks(mUpdateTimeTask);
		audioPlayer.release();
	}

	public int getDuration() {
		return audioPlayer.getDuration();
	}

	public int getCurrentPosition() {
		return audioPlayer.getCurrentPosition();
	}

	public boolean isPlaying() {
		return audioPlayer.isPlaying();
	}

	public boolean isPaused() {
		return isPaused;
	}

	public void seekTo(int currentPosition) {
		audioPlayer.seekTo(currentPosition);
		notifyProgressChanged(getDuration(), getCurrentPosition());
	}

	public void play(Stop stop, boolean autoplay) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// Stops are compared by reference; passing the stop that is already loaded does nothing
		// and keeps its position, while a new one first resets the player to idle as setDataSource
		// requires.
		if (stop != currentStop) {
			reset();
			FileInputStream fileInputStream = new FileInputStream(FileUtils.getAudioPath(stop.getAudioReference()));
			// The descriptor is set and prepared before finally closes the stream; if this throws,
			// reset has already cleared currentStop and the exception propagates.
			try {
				setDataSource(fileInputStream.getFD());
				prepare();
			} finally {
				fileInputStream.close();
			}
			currentStop = stop;
			if (autoplay) {
				start();
			}
			notifyProgressChanged(getDuration(), getCurrentPosition());
			// The completion listener is attached only after a source is loaded; release detaches
			// it again.
			audioPlayer.setOnCompletionListener(this);
		}
	}

	public void play(Stop stop) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// Whether playback starts is read from the "autoplay_audio" preference.
		play(stop, Preferences.getBoolean("autoplay_audio"));
	}

	public void setDataSource(String path) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		audioPlayer.setDataSource(path);
	}

	public void setDataSource(FileDescriptor fd) throws IllegalArgumentException, IllegalStateException, IOException {
		audioPlayer.setDataSource(fd);
	}

	public void prepare() throws IllegalStateException, IOException {
		audioPlayer.prepare();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// With continuous play on and a next stop outside a tour game, completion goes through
		// notifyStopChanged, so onStopChanged stops and autoplays that stop; otherwise playback
		// rewinds to 0 and that position is reported.
		if (currentStop != null) {
			if (Preferences.getBoolean("continuous_audio_play") && currentStop.hasNextStop() && !currentStop.isTourGame()) {
				notifyStopChanged(currentStop.getNextStop());
				AnalyticsHelper.getInstance().openStopFromPreviousAuto(currentStop.getNextStop());
			} else {
				seekTo(0);
				notifyProgressChanged(getDuration(), getCurrentPosition());
			}
		}
	}

	public static void forceReset() {
		try {
			// Any exception, including getInstance throwing when init never ran, is swallowed, so
			// instance ends up null either way.
			MediaPlayerManager.getInstance().audioPlayer.release();
			MediaPlayerManager.getInstance().audioPlayer = null;
		} catch (Exception e) {
		}
		instance = null;
	}

	public void releaseAll() {
		// Runs stop, release, then clears both listener lists; an exception at any step skips the
		// steps after it without reporting.
		try {
			stop();
			release();
			onProgressChangedListenerList.clear();
			onStopChangedListenerList.clear();
		} catch (Exception e) {
		}
	}

	// OnStopChanged

	public void addOnStopChangedListener(OnStopChangedListener listener) {
		onStopChangedListenerList.add(listener);
	}

	public void removeOnStopChangedListener(OnStopChangedListener listener) {
		onStopChangedListenerList.remove(listener);
	}

	public void notifyStopChanged(Stop newStop) {
		// Listeners are notified on the main looper
		new OnStopChangedHandler(newStop).sendEmptyMessage(0);
	}

	/**
	 * Each notification builds a one-shot handler on the main looper that carries the new stop, so
	 * listeners run after notifyStopChanged returns.
	 */
	public class OnStopChangedHandler extends Handler {
		private Stop newStop;

		public OnStopChangedHandler(Stop newStop) {
			super(mainLooper);
			this.newStop = newStop;
		}

		@Override
		public void handleMessage(Message msg) {
			// A listener that throws is logged, and the listeners after it still run.
			for (OnStopChangedListener listener : onStopChangedListenerList) {
				try {
					listener.onStopChanged(newStop);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onStopChanged(Stop newStop) {
		// Stops the current audio, then loads and autoplays the new stop; errors are only printed
		// and not rethrown.
		try {
			stop();
			play(newStop, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// OnProgressChanged

	public void addOnProgressChangedListener(OnProgressChangedListener listener) {
		onProgressChangedListenerList.add(listener);
	}

	public void removeOnProgressChangedListener(OnProgressChangedListener listener) {
		onProgressChangedListenerList.remove(listener);
	}

	public void notifyProgressChanged() {
		new OnProgressChangedHandler(getDuration(), getCurrentPosition()).sendEmptyMessage(0);
	}

	public void notifyProgressChanged(final int duration, final int currentPosition) {
		new OnProgressChangedHandler(duration, currentPosition).sendEmptyMessage(0);
	}

	/**
	 * Duration and position are captured when the notification is created and delivered later on
	 * the main looper.
	 */
	public class OnProgressChangedHandler extends Handler {
		private int duration;
		private int currentPosition;

		public OnProgressChangedHandler(int duration, int currentPosition) {
			super(mainLooper);
			this.duration = duration;
			this.currentPosition = currentPosition;
		}

		@Override
		public void handleMessage(Message msg) {
			// Unlike stop listeners, an exception thrown here is not caught.
			for (OnProgressChangedListener listener : onProgressChangedListenerList) {
				listener.onProgressChanged(duration, currentPosition);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("MediaPlayerManager", "what : " + what + " extra : " + extra);
		// Returning false makes MediaPlayer call the completion listener after an error.
		return false;
	}

	public Stop getCurrentStop() {
		return currentStop;
	}

	public void setCurrentStop(Stop currentStop) {
		this.currentStop = currentStop;
	}

	public int getCurrentStopIndex() {
		// -1 when no stop is loaded, otherwise the stop's order value.
		return currentStop != null ? currentStop.getStopOrder() : -1;
	}
}
