/*
 * Checks that the cover downloaded with tour 1001 shows in the player's drawer pixel for pixel,
 * and that an image name the server lacks leaves the loader's placeholder in place. The first test
 * compares decoded pixels. The second waits for the loader's own count of pending loads under an
 * owner id.
 */
package com.peltevio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.peltevio.R;
import com.peltevio.utilities.ImageLoader;

import org.junit.Test;

/**
 * The web host's images, from the stand-in server at Peltevio.HTTP_WEBSITE_URL: a tour's cover
 * that the download fetched, and an image the server does not have.
 */
public class CoverImagesJobsTest extends PlayerTestBase {

	@Test
	public void theDownloadedToursCoverShowsInThePlayersDrawer() throws Exception {
		WithMenuDrawerActivity player = openFromMyTours(1001);

		ImageView cover = player.findViewById(R.id.g_id_iv_tour_cover);
		// The cast assumes the loader put a BitmapDrawable into the view; any other drawable type
		// throws ClassCastException here.
		Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		Bitmap served = BitmapFactory.decodeFile("stubs/server/data/tours/t1001/images/cover_t1001.png");
		// Only widths are compared. A shown bitmap shorter than the served one makes getPixels
		// below throw instead.
		assertEquals(served.getWidth(), shown.getWidth());
		// Each array holds one int per pixel, so a 200 by 100 cover gives 20000 entries in each.
		int[] want = new int[served.getWidth() * served.getHeight()], got = new int[want.length];
		served.getPixels(want, 0, served.getWidth(), 0, 0, served.getWidth(), served.getHeight());
		// Using the served width as the stride lays out both arrays row by row in the same way, so
		// equal images give equal arrays.
		shown.getPixels(got, 0, served.getWidth(), 0, 0, served.getWidth(), served.getHeight());
		assertArrayEquals(want, got);
	}

	@Test
	public void anImageTheServerDoesNotHaveKeepsThePlaceholder() throws Exception {
		ImageLoader loader = ImageLoader.getInstance();
		loader.init(app);
		ImageView photo = new ImageView(app);
		loader.displayImagePeltevio("nobody.png", photo, new ImageLoader.ImageLoaderOption()
				.palceHolderRes(R.drawable.common_thumbnail_author_loading_152).ownerId("test"));
		// The load counts as done when no request under the owner id "test" is left, including one
		// that failed.
		await(() -> loader.getLoaderCountByOwnerId("test") == 0);
		assertEquals(R.drawable.common_thumbnail_author_loading_152, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}
}
