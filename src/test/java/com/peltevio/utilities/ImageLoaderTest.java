/*
 * Drives the ImageLoader singleton end to end. A PNG written to the app's files folder must end up
 * as the ImageView's bitmap, and an address where nothing listens must leave the placeholder
 * drawable in place. awaitLoads runs the main looper until the loader reports no pending loads for
 * the owner id, so results posted back to the main thread are applied before the assertions.
 */
package com.peltevio.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.peltevio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

/**
 * Images as the screens show them: a tour's file from disk, and the placeholder kept when a web
 * image can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static void awaitLoads(String ownerId) throws InterruptedException {
		// Waits at most 10 s. If loads are still pending then, the assertion after the loop fails
		// the test.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		} while (ImageLoader.getInstance().getLoaderCountByOwnerId(ownerId) > 0 && System.currentTimeMillis() < end);
		assertEquals(0, ImageLoader.getInstance().getLoaderCountByOwnerId(ownerId));
	}

	@Test
	public void localFileIsShownAndAnUnreachableImageKeepsThePlaceholder() throws Exception {
		ImageLoader loader = ImageLoader.getInstance();
		loader.init(context);
		File file = new File(context.getFilesDir(), "stop.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The bitmap is 6×4, so a width of 6 read back proves that the file's image was shown
			// and not the placeholder.
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView local = new ImageView(context);
		loader.DisplayImage(Uri.fromFile(file), local,
				new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.default_placeholder).ownerId("test"));
		awaitLoads("test");
		assertTrue(local.getDrawable() instanceof BitmapDrawable);
		assertEquals(6, ((BitmapDrawable) local.getDrawable()).getBitmap().getWidth());

		int closedPort;
		// Binding port 0 gets a free port, and closing the socket leaves it unbound, so a
		// connection to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ImageView web = new ImageView(context);
		loader.DisplayImage("http://127.0.0.1:" + closedPort + "/image.png", web,
				new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.default_placeholder).ownerId("test"));
		// Taken before waiting, this is the placeholder that DisplayImage sets at once. assertSame
		// then requires the very same drawable object to remain after the failed load.
		Drawable placeholder = web.getDrawable();
		awaitLoads("test");
		assertSame(placeholder, web.getDrawable());
	}
}
