// Stand-in for Google Play services panorama (not served): Google's panorama viewer is another app, not rebuilt. The
// stand-in answers that there is no viewer for the image (success while connected, no viewer intent), so the app
// shows the panorama itself.
package com.google.android.gms.panorama;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Panorama {
	public static final Api API = new Api();

	public static final PanoramaApi PanoramaApi = new PanoramaApi() {
		@Override
		public PendingResult<PanoramaResult> loadPanoramaInfoAndGrantAccess(GoogleApiClient client, Uri uri) {
			final Status status = new Status(client.isConnected());
			return new PendingResult<PanoramaResult>(new PanoramaResult() {
				@Override
				public Status getStatus() {
					return status;
				}

				@Override
				public Intent getViewerIntent() {
					return null;
				}
			});
		}
	};

	private Panorama() {
	}
}
