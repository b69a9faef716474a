// Stand-in for Rajawali's Cardboard renderer (its cardboard library is not served): a renderer, not rebuilt. It is a
// plain RajawaliRenderer of the served Rajawali, drawn as one view (no stereo pair, no head tracking), so any
// Rajawali surface view can show it.
package org.rajawali3d.cardboard;

import android.content.Context;
import android.view.MotionEvent;

import org.rajawali3d.renderer.RajawaliRenderer;

public abstract class RajawaliCardboardRenderer extends RajawaliRenderer {
	public RajawaliCardboardRenderer(Context context) {
		super(context);
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
	}
}
