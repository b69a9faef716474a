package com.peltevio.ui.game.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

/**
 * The camera preview of the game screens. The camera itself is opened, configured and focused by
 * the augmented-reality CameraView; this one turns the preview upright for the screen and hands
 * out the CameraManager that takes pictures, focuses on request and switches cameras.
 */
@SuppressWarnings("deprecation")
public class CameraView extends com.peltevio.ui.ar.CameraView {

    private final CameraManager cameraManager;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraManager = new CameraManager(this);
    }

    /**
     * Available right after inflation, before the camera is opened.
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        if (camera != null) {
            int rotation = getPictureRotation();
            // The front camera's preview is mirrored, so it turns the other way.
            camera.setDisplayOrientation(cameraFacing == CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation);
        }
    }

    /**
     * @return the opened camera, or null while the surface does not exist
     */
    Camera getCamera() {
        return camera;
    }

    int getCameraFacing() {
        return cameraFacing;
    }

    /**
     * Turns to the camera facing the other way. An opened camera is released and the other one is
     * opened on the same surface at once; otherwise the choice waits for the surface.
     */
    void switchCamera() {
        cameraFacing = cameraFacing == CameraInfo.CAMERA_FACING_FRONT ? CameraInfo.CAMERA_FACING_BACK
                : CameraInfo.CAMERA_FACING_FRONT;
        if (camera != null) {
            SurfaceHolder holder = getHolder();
            surfaceDestroyed(holder);
            surfaceCreated(holder);
            surfaceChanged(holder, 0, getWidth(), getHeight());
        }
    }

    /**
     * Stops the periodic autofocus, so a focus or a picture asked for by the user is not taken over
     * by it.
     */
    void pauseAutoFocus() {
        if (handler != null) {
            handler.removeCallbacks(scheduleAutoFocusRunnable);
        }
    }

    void resumeAutoFocus() {
        if (handler != null) {
            scheduleAutoFocus(PAUSE_BETWEEN_AUTO_FOCUS_METHOD_CALLS);
        }
    }

    /**
     * Degrees clockwise that turn the camera's image upright on the screen as it is turned now.
     * Example: a back camera mounted at 90 degrees on a phone held upright gives 90.
     */
    int getPictureRotation() {
        int orientation = 0;
        CameraInfo info = new CameraInfo();
        // The same camera the opening loop keeps: the first one facing that way.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                orientation = info.orientation;
                break;
            }
        }
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        return cameraFacing == CameraInfo.CAMERA_FACING_FRONT ? (orientation + degrees) % 360
                : (orientation - degrees + 360) % 360;
    }
}
