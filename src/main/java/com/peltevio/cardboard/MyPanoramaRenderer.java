package com.peltevio.cardboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.peltevio.utilities.utils.FileUtils;

import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.RajawaliRenderer;

/**
 * Renders a tour's panorama file as a textured sphere viewed from its centre, on a plain screen,
 * the way MyRenderer does it for Cardboard. The file is read when the scene is initialised.
 */
public class MyPanoramaRenderer extends RajawaliRenderer {
	/**
	 * Width cap in pixels for the panorama texture; wider bitmaps are downscaled in initScene.
	 */
	private static final int MAX_IMAGE_WIDTH = 4096;
	private String fileName;

	/**
	 * @param fileName the panorama's name in the tour's panorama folder
	 */
	public MyPanoramaRenderer(Context context, String fileName) {
		super(context);
		this.fileName = fileName;
	}

	@Override
	protected void initScene() {
		Bitmap panorama = BitmapFactory.decodeFile(FileUtils.getPanoramaPath(fileName));
		if (panorama == null) {
			return;
		}
		// As in MyRenderer, a wider image is scaled to the cap with a height of half the width.
		Texture texture;
		if (panorama.getWidth() > MAX_IMAGE_WIDTH) {
			texture = new Texture("photo", Bitmap.createScaledBitmap(panorama, MAX_IMAGE_WIDTH, MAX_IMAGE_WIDTH / 2, false));
		} else {
			texture = new Texture("photo", panorama);
		}
		getCurrentScene().addChild(MyRenderer.createPhotoSphereWithTexture(texture));
		getCurrentCamera().setPosition(Vector3.ZERO);
		getCurrentCamera().setFieldOfView(75);
	}

	/**
	 * The surface the panorama is shown on sends no wallpaper offsets.
	 */
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
	}

	/**
	 * The surface the panorama is shown on passes on no touches.
	 */
	@Override
	public void onTouchEvent(MotionEvent event) {
	}
}
