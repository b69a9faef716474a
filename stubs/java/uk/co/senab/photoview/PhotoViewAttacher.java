// Stand-in for PhotoView 1.x (the served 1.2.3 and 1.2.4 lack zoomTo): the stand-in's PhotoView does the zooming
// itself, so only the listener type is here.
package uk.co.senab.photoview;

import android.view.View;

public final class PhotoViewAttacher {
	private PhotoViewAttacher() {
	}

	public interface OnViewTapListener {
		/** A single tap on the view, at view coordinates x, y. */
		void onViewTap(View view, float x, float y);
	}
}
