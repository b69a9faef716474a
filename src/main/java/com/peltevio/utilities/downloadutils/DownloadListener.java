package com.peltevio.utilities.downloadutils;

import com.peltevio.models.Tour;

/**
 * 
 * General interface to get notified with all Downloads processes.
 *
 */
public interface DownloadListener {
	/**
	 * Tour has been added to Download Manager but still is not in queue to be
	 * downloaded.
	 * 
	 * @param internalTour
	 */
	public void onTourAdding(long internalTour);

	/**
	 * Tour has been added to Download Manager and is in the queue.
	 * 
	 * @param internalTour
	 * @param error
	 */
	public void onTourAdded(long internalTour, boolean error);

	/**
	 * Tour is going to be removed with all its contents.
	 * 
	 * @param internalTour
	 */
	public void onTourRemoving(long internalTour);

	/**
	 * Tour has been removed completely.
	 */
	public void onTourRemoved(long internalTour);

	/**
	 * Download of a tour is about to start.
	 * 
	 * @param internalTour
	 * @param downloaded
	 * @param zipFileSize
	 */
	public void onConnecting(long internalTour, long downloaded, long zipFileSize);

	/**
	 * Download has been started.
	 * 
	 * @param internalTour
	 * @param downloaded
	 * @param zipFileSize
	 */
	public void onDownloadStarted(long internalTour, long downloaded, long zipFileSize);

	/**
	 * Called about every 500 KB with bytes written so far and the expected total.
	 */
	public void onDownloading(long internalTour, long downloaded, long zipFileSize);

	/**
	 * downloaded is the number of bytes on disk, which is the offset a resume continues from.
	 */
	public void onDownloadPaused(long internalTour, long downloaded, long zipFileSize);

	/**
	 * totalSize is the length of the finished zip on disk.
	 */
	public void onDownloaded(long internalTour, long totalSize);

	public void onUnzipping(long internalTour);

	/**
	 * Sent after unzipping, with the tour rebuilt from the unpacked JSON; onUnzipping comes before
	 * it.
	 */
	public void onUnziping(long internalTour, Tour tour);

	public void onDownloadFinished(long internalTour);

	/**
	 * zipFileSize is -1 when no partial file remains.
	 */
	public void onDownloadProcessError(long internalTour, long downloaded, long zipFileSize, String text);

	public void onUpdateChecking(long internalTour);

	public void onUpdateChecked();

	public void onUpdateChecking();

	public void onUpdateChecked(long downloaded, int nItems);
}
