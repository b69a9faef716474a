package com.peltevio.ui.game.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * What the game screens ask of the camera of a CameraView: taking a picture, focusing, switching
 * between the cameras and the preview's view angle.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private final CameraView cameraView;

    CameraManager(CameraView cameraView) {
        this.cameraView = cameraView;
    }

    public boolean isSupportMultiCamera() {
        return Camera.getNumberOfCameras() > 1;
    }

    public void switchCamera() {
        cameraView.switchCamera();
    }

    /**
     * Only an opened camera that lists the auto focus mode supports it.
     */
    public boolean isSupportAutoFocus() {
        Camera camera = cameraView.getCamera();
        if (camera == null) {
            return false;
        }
        List<String> focusModes = camera.getParameters().getSupportedFocusModes();
        return focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Focuses once, in place of the periodic focus, which resumes after the callback. Without a
     * camera the callback is told the focus failed.
     */
    public void autofocus(final AutoFocusCallback callback) {
        Camera camera = cameraView.getCamera();
        if (camera == null) {
            callback.onAutoFocus(false, null);
            return;
        }
        cameraView.pauseAutoFocus();
        camera.cancelAutoFocus();
        camera.autoFocus(new AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // Resumed first, so a picture the callback takes can pause it again.
                cameraView.resumeAutoFocus();
                callback.onAutoFocus(success, camera);
            }
        });
    }

    /**
     * Takes a picture, writes the camera's JPEG into dir and hands the file and the picture, turned
     * upright and mutable, to the listener. The preview starts again afterwards. Nothing is handed
     * on when there is no camera or the camera gives no image.
     */
    public void takePicture(final File dir, final PictureCallbackListener listener) {
        Camera camera = cameraView.getCamera();
        if (camera == null) {
            return;
        }
        final int rotation = cameraView.getPictureRotation();
        cameraView.pauseAutoFocus();
        camera.takePicture(null, null, new PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Taking a picture stops the preview.
                camera.startPreview();
                cameraView.resumeAutoFocus();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (bitmap == null) {
                    Log.e("CameraManager", "the camera gave no image");
                    return;
                }
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (rotated != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = rotated;
                }
                if (!bitmap.isMutable()) {
                    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bitmap.recycle();
                    bitmap = copy;
                }

                File file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                listener.onCapture(file, bitmap);
            }
        });
    }

    /**
     * Hands the next preview frame to the callback.
     *
     * @return false when there is no camera to take a frame from
     */
    public boolean requestPreviewFrame(PreviewCallback callback) {
        Camera camera = cameraView.getCamera();
        if (camera == null) {
            return false;
        }
        camera.setOneShotPreviewCallback(callback);
        return true;
    }

    /**
     * The camera's horizontal view angle in degrees; before the camera is set up, the usual angle
     * of a phone camera.
     */
    public float getHorizontalViewAngle() {
        float angle = cameraView.getCameraHorizontalViewAngle();
        return angle > 0 ? angle : CameraView.DEFAUL_HORIZONTAL_CAMERA_ANGLE_VIEW;
    }
}
