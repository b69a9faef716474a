package com.peltevio.ui.animation;

import android.view.View;

/**
 * Fades a screen's content in when it shows and out before it closes.
 */
public class ActivitySwitcher {

	private static final long FADE_DURATION = 300;

	/**
	 * Called once the fade-out has ended.
	 */
	public interface AnimationFinishedListener {
		void onAnimationFinished();
	}

	public static void applyFadeInAnimation(View view) {
		if (view == null) {
			return;
		}
		view.animate().cancel();
		view.setAlpha(0f);
		view.animate().alpha(1f).setDuration(FADE_DURATION);
	}

	/**
	 * Without a view there is nothing to fade, and the listener is told at once.
	 */
	public static void applyFadeOutAnimation(View view, final AnimationFinishedListener listener) {
		if (view == null) {
			listener.onAnimationFinished();
			return;
		}
		view.animate().cancel();
		view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				listener.onAnimationFinished();
			}
		});
	}
}
