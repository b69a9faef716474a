package com.peltevio.ui.mediaplayer;

/**
 * 
 * Listener for MediaPlayer progress changes
 * 
 */
public interface OnProgressChangedListener {
	/**
	 * Will be called on progress changed
	 */
	public void onProgressChanged(int duration, int currentTime);
}
