// Stand-in for Google Play services panorama (not served): asks whether an image opens in the panorama viewer.
package com.google.android.gms.panorama;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface PanoramaApi {
	PendingResult<PanoramaResult> loadPanoramaInfoAndGrantAccess(GoogleApiClient client, Uri uri);

	interface PanoramaResult {
		Status getStatus();

		/** The intent that opens the image in the viewer, or null when the viewer can't show it. */
		Intent getViewerIntent();
	}
}
