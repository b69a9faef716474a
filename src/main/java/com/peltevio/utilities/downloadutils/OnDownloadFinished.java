/*
 * Callback that receives the Tour once its download has finished.
 */
package com.peltevio.utilities.downloadutils;

import com.peltevio.models.Tour;

public abstract interface OnDownloadFinished {
	void onDownloadFinished(Tour tour);
}
