/*
 * Shows a live camera preview on this surface and reports the camera's view angles, for placing
 * overlays. Attaching to the window creates the handler and registers the view for surface
 * callbacks. surfaceCreated opens a camera facing cameraFacing and binds it to the surface.
 * surfaceChanged configures the parameters once, then starts the preview and a repeating autofocus
 * loop. surfaceDestroyed stops and releases the camera and clears the flags. The autofocus
 * runnable calls autoFocus only while cameraConfigured is set and a camera is open.
 */
package com.peltevio.ui.ar;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peltevio.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    // PUBLIC_CONSTATNS
    public static final float DEFAUL_HORIZONTAL_CAMERA_ANGLE_VIEW = 54.8f;
    /**
     * Fallback vertical angle in degrees. Together with the horizontal one above, it is used in
     * surfaceChanged when Parameters report an angle of zero or less.
     */
    public static final float DEFAUL_VERTICAL_CAMERA_ANGLE_VIEW = 42.5f;

    // PRIVATE_FIELDS
    private SurfaceHolder previewHolder;
    /**
     * Set in surfaceCreated and set to null in surfaceDestroyed. It stays null if opening the
     * camera throws.
     */
    protected Camera camera;
    /**
     * True after startPreview. surfaceDestroyed cancels autofocus and stops the preview only when
     * this is set.
     */
    private boolean inPreview;
    /**
     * Set once parameters are applied, so later surfaceChanged calls skip configuration and only
     * restart the preview. It is cleared when the camera is released.
     */
    private boolean cameraConfigured;
    /**
     * Created on attach and set to null on detach. scheduleAutoFocus dereferences it, so
     * scheduling is valid only while the view is attached.
     */
    protected Handler handler;
    private Size previewSize;
    private Size pictureSize;
    /**
     * Field of view in degrees for the surface's current orientation, filled in surfaceChanged. It
     * is zero until the camera is configured.
     */
    private float horizontalViewAngle;
    private float verticalViewAngle;

    // FIELDS_USED_FOR_AUTO_FOCUS
    private boolean autofocusRequestedBySdsm;
    /**
     * Delay in milliseconds before the next autofocus after a successful focus.
     */
    protected static final long PAUSE_BETWEEN_AUTO_FOCUS_METHOD_CALLS = 4000;
    /**
     * Which way the opened camera faces, a CameraInfo.CAMERA_FACING_ value.
     */
    protected int cameraFacing = CameraInfo.CAMERA_FACING_BACK;


    // Callback used after every call to camera's autoFocusCallback, checks if focusing went fine, schedules next call to autofocus and turns off the flag.
    private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {

        // A successful focus waits PAUSE_BETWEEN_AUTO_FOCUS_METHOD_CALLS before focusing again,
        // while a failed one is retried at once. The loop continues until the runnable is removed
        // or the camera is released.
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                scheduleAutoFocus(PAUSE_BETWEEN_AUTO_FOCUS_METHOD_CALLS);
                if (autofocusRequestedBySdsm) {
                    autofocusRequestedBySdsm = false;
                }
            } else {
                scheduleAutoFocus(0);
            }
        }
    };

    // PRIVATE_FIELDS ()
    protected Runnable scheduleAutoFocusRunnable = new Runnable() {

        // Runs on the handler's thread. The check ends the loop once surfaceDestroyed has released
        // the camera and cleared the flag.
        public void run() {
            if (cameraConfigured && camera != null) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    // Comparator used to sort supported camera preview sizes, largest first.
    private Comparator<Size> cameraSizeComparator = new Comparator<Size>() {
        @Override
        public int compare(Size lhs, Size rhs) {
            // Sorts descending by width, then by height for equal widths, so index 0 is the
            // largest size.
            int ret = rhs.width - lhs.width;
            if (ret == 0) {
                ret = rhs.height - lhs.height;
            }
            return ret;
        }
    };

    // CONSTRUCTOR
    public CameraView(Context context) {
        super(context);
    }

    // CONSTRUCTOR
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // OVERIDDEN_FUCTIONALITY;
    @Override
    public void onAttachedToWindow() {
        // The no-argument Handler binds to the looper of the thread attaching the view, so
        // autofocus runs on that thread.
        handler = new Handler();
        previewHolder = getHolder();
        previewHolder.addCallback(this);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        super.onAttachedToWindow();
    }

    // OVERIDDEN_FUCTIONALITY;
    @Override
    public void onDetachedFromWindow() {

        // Pending autofocus runs are removed before the handler is dropped, so none fires after
        // detach.
        handler.removeCallbacks(scheduleAutoFocusRunnable);
        handler = null;

        previewHolder.removeCallback(this);

        super.onDetachedFromWindow();
    }

    // OVERIDDEN_FUNCTIONALITY
    public void surfaceCreated(SurfaceHolder holder) {
        // If Camera.open throws, camera stays null and surfaceChanged skips configuration. Each
        // failure shows a toast instead of crashing.
        try {
            // CameraInfo and getNumberOfCameras exist only above Froyo. If several cameras face
            // the cameraFacing way, the first one found is opened.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                CameraInfo info = new CameraInfo();
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == cameraFacing) {
                        camera = Camera.open(i);
                        break;
                    }
                }
            }

            // Fallback for API 8 and for devices that report no camera facing that way.
            if (camera == null) {
                camera = Camera.open();
            }

            // Routes preview frames to this view's surface, which must happen before startPreview
            // in surfaceChanged.
            camera.setPreviewDisplay(previewHolder);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.failded_to_connect_to_camera_service_error, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Configures the camera on the first call after it is opened. On every call where the camera
     * is configured, it restarts the preview and schedules the first autofocus one second later.
     * width and height are the new surface size in pixels.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        float defaultHorizontalAngle = DEFAUL_HORIZONTAL_CAMERA_ANGLE_VIEW;
        float defaultVerticalAngle = DEFAUL_VERTICAL_CAMERA_ANGLE_VIEW;
        if (camera != null && !cameraConfigured) {
            Parameters parameters = camera.getParameters();


            // The preview size matches the view's shape turned sideways, and the picture size is
            // the widest supported.
            previewSize = getBestPreviewSize(width, height, parameters);
            pictureSize = getBestPictureSize(width, height, parameters);

            // When the preview differs from the surface, the view is resized to the preview with
            // width and height swapped. For example, a 1280x720 preview makes the view 720 wide
            // and 1280 high. Any later surfaceChanged skips reconfiguration because
            // cameraConfigured is then set.
            if (width != previewSize.width || height != previewSize.height) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = previewSize.height;
                params.height = previewSize.width;
                setLayoutParams(params);
            }

            if (previewSize != null && pictureSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                parameters.setPreviewFormat(getBestPreviewFormat(parameters));
                parameters.setFlashMode(getBestFlashMode(parameters));
                List<String> focusModes = parameters.getSupportedFocusModes();
                // Auto focus is set only when it is listed, because setParameters throws on an
                // unsupported value.
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);

                // getSupportedPreviewFpsRange exists only above Froyo.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    int[] bestRange = getBestFpsRange(parameters);
                    parameters.setPreviewFpsRange(bestRange[0], bestRange[1]);
                }

                if (parameters.isZoomSupported()) {
                    parameters.setZoom(0);
                }


                // All settings are applied in one setParameters call, and cameraConfigured is set
                // only after it returns.
                camera.setParameters(parameters);
                cameraConfigured = true;

                // Parameters report angles in the sensor's landscape orientation, so a portrait
                // surface swaps them. For example, sensor angles of 60 horizontal and 45 vertical
                // on a portrait surface give horizontal 45 and vertical 60.
                if (width > height) {
                    verticalViewAngle = parameters.getVerticalViewAngle() > 0 ? parameters.getVerticalViewAngle() : defaultVerticalAngle;
                    horizontalViewAngle = parameters.getHorizontalViewAngle() > 0 ? parameters.getHorizontalViewAngle() : defaultHorizontalAngle;
                } else {
                    horizontalViewAngle = parameters.getVerticalViewAngle() > 0 ? parameters.getVerticalViewAngle() : defaultVerticalAngle;
                    verticalViewAngle = parameters.getHorizontalViewAngle() > 0 ? parameters.getHorizontalViewAngle() : defaultHorizontalAngle;
                }


            }
        }

        if (cameraConfigured && camera != null) {
            autofocusRequestedBySdsm = false;
            camera.startPreview();
            inPreview = true;
            scheduleAutoFocus(1000);
        }
    }

    // OVERIDDEN_FUNCTIONALITY
    public void surfaceDestroyed(SurfaceHolder holder) {


        // The preview and autofocus are stopped only if they were started. The camera is released
        // whenever one is open. Every flag resets, so the next surface cycle opens and configures
        // the camera afresh.
        if (inPreview) {
            camera.cancelAutoFocus();
            camera.stopPreview();
            camera.setPreviewCallback(null);
        }
        if (camera != null) {
            camera.release();
        }
        camera = null;
        inPreview = false;
        cameraConfigured = false;

    }

    // PUBLIC FUNCTIONALITY
    public float getCameraHorizontalViewAngle() {
        return horizontalViewAngle;
    }

    // PUBLIC FUNCTIONALITY
    public float getCameraVerticalViewAngle() {
        return verticalViewAngle;
    }

    // PRIVATE_FUNCTIONALITY
    protected void scheduleAutoFocus(long delay) {
        // Removing first keeps at most one pending autofocus run, and a new call replaces any
        // earlier delay.
        handler.removeCallbacks(scheduleAutoFocusRunnable);
        handler.postDelayed(scheduleAutoFocusRunnable, delay);
    }

    // HELPER FUNCTIONALITY

    private Integer getBestPreviewFormat(Parameters parameters) {
        // Always NV21, whatever the parameters list.
        return ImageFormat.NV21;
    }

    /**
     * Returns the largest supported size whose turned shape equals the view's exactly, or else the
     * largest size overall. For example, a 360x640 view matches 1280x720, since 360/720 and
     * 640/1280 are both 0.5.
     */
    private Size getBestPreviewSize(int width, int height, Parameters parameters) {
        Size ret = null;

        List<Size> cameraSizes = parameters.getSupportedPreviewSizes();

        // Sorting happens on this copy, not on the list from the parameters.
        ArrayList<Size> cameraSizesSorted = new ArrayList<Size>(cameraSizes.size());
        for (Size size : parameters.getSupportedPreviewSizes()) {
            cameraSizesSorted.add(size);
        }
        Collections.sort(cameraSizesSorted, cameraSizeComparator);

        // setting default size
        ret = cameraSizesSorted.get(0);
        for (Size size : cameraSizesSorted) {
            // The view is upright and the preview sizes lie on their side: the largest size with
            // the view's shape, turned, is taken.
            if ((float) width / size.height == (float) height / size.width) {
                ret = size;
                break;
            }

        }
        return ret;
    }

    /**
     * Returns the supported picture size with the greatest width; among equal widths, the first
     * listed wins. The width and height arguments are not read.
     */
    private Size getBestPictureSize(int width, int height, Parameters parameters) {
        Size result = null;
        for (Size size : parameters.getSupportedPictureSizes()) {
            if (result == null) {
                result = size;
            } else {
                if (size.width > result.width) {
                    result = size;
                }
            }
        }
        return result;
    }

    private int[] getBestFpsRange(Parameters parameters) {
        // Takes the first listed range as it is.
        List<int[]> fpsRangeMax = parameters.getSupportedPreviewFpsRange();
        return fpsRangeMax.get(0);
    }

    private String getBestFlashMode(Parameters parameters) {
        // Auto flash when the camera lists it, otherwise off.
        String ret = Camera.Parameters.FLASH_MODE_OFF;
        // Cameras without a flash report no supported flash modes
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null) {
            return ret;
        }
        for (String s : flashModes) {
            if (s.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
                ret = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            }
        }
        return ret;
    }
}
