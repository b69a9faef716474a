/*
 * Callback that Bookmark, MyDownloadedTours and MyPrivateTours call with deserialized tours.
 */
package com.peltevio.api.eventlisteners;

import com.peltevio.models.Tour;

import java.util.List;

public interface IAsyncTourListListener {

	void OnResultReady(List<Tour> Tours);
}
