package com.peltevio.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Robolectric has no OpenGL: EGL's native calls are missing, and a GLSurfaceView's GL thread would
 * fail. These shadows (robolectric.properties names them) let a Rajawali surface be set up as on a
 * device while nothing renders: a GLSurfaceView keeps its render mode and starts no GL thread.
 */
public final class NoGl {

	@Implements(value = GLSurfaceView.class)
	public static class NoGlThread extends ShadowGLSurfaceView {
		private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

		/** The renderer would run on the GL thread, which is never started. */
		@Implementation
		protected void setRenderer(GLSurfaceView.Renderer renderer) {
		}

		@Implementation
		protected void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
		}

		@Implementation
		protected int getRenderMode() {
			return renderMode;
		}

		@Implementation
		protected void requestRender() {
		}
	}

	/**
	 * Rajawali asks EGL for the OpenGL ES version; EGL's classes (javax.microedition.khronos.egl) lie
	 * outside Robolectric's sandbox and cannot be shadowed, so the answer is given here: ES 2, which
	 * every device that the app runs on offers.
	 */
	@Implements(className = "org.rajawali3d.util.Capabilities", isInAndroidSdk = false)
	public static class GlesTwo {
		@Implementation
		protected static int getGLESMajorVersion() {
			return 2;
		}
	}
}
