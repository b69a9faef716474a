// Stand-in for Google Play services panorama (not served): Google's panorama viewer is another app, not rebuilt. The
// stand-in answers from the image, as the service does: an image that is a photo sphere, which the stand-in tells by
// its shape (twice as wide as tall), gets a viewer intent (ACTION_VIEW on its content URI, with read access granted,
// for the device's panorama viewer); any other image gets none, so the app shows the panorama itself. The status is a
// success while the client is connected.
package com.google.android.gms.panorama;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;

public final class Panorama {
	/** The context of the client that connected, which reads the images. */
	private static Context context;

	public static final Api API = new Api() {
		@Override
		protected int connect(Context connecting) {
			context = connecting.getApplicationContext();
			return ConnectionResult.SUCCESS;
		}
	};

	public static final PanoramaApi PanoramaApi = new PanoramaApi() {
		@Override
		public PendingResult<PanoramaResult> loadPanoramaInfoAndGrantAccess(GoogleApiClient client, Uri uri) {
			final Status status = new Status(client.isConnected());
			final Intent viewer = status.isSuccess() && isPhotoSphere(uri)
					? new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) : null;
			return new PendingResult<PanoramaResult>(new PanoramaResult() {
				@Override
				public Status getStatus() {
					return status;
				}

				@Override
				public Intent getViewerIntent() {
					return viewer;
				}
			});
		}
	};

	private Panorama() {
	}

	private static boolean isPhotoSphere(Uri uri) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		try (InputStream image = context.getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(image, null, bounds);
		} catch (IOException e) {
			return false;
		}
		return bounds.outHeight > 0 && bounds.outWidth == 2 * bounds.outHeight;
	}
}
