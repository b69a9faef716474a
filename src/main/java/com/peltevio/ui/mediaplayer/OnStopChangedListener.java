package com.peltevio.ui.mediaplayer;

import com.peltevio.models.Stop;

/**
 * Receives the stop to switch to. MediaPlayerManager calls it on the main looper.
 */
public interface OnStopChangedListener {
	/**
	 * Will be called on stop changed.
	 */
	public void onStopChanged(Stop newStop);
}
