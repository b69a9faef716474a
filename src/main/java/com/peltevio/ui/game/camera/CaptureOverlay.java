package com.peltevio.ui.game.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image laid over the camera preview that the player places by hand: one finger drags it, two
 * fingers pinch it larger or smaller and turn it. The image's centre sits at the view's centre
 * moved by the main translation, it is scaled by the main scale and turned by the rotation angle.
 * While the view is disabled, touches are ignored.
 */
public class CaptureOverlay extends View {

    private Bitmap image;
    private float mainScale = 1;
    private float mainTranslateX;
    private float mainTranslateY;
    private float rotationAngle;
    /**
     * False until the image has been fitted to a view that has a size.
     */
    private boolean fitted;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();

    // The gesture as last seen: centre of the fingers, their distance and angle, finger count.
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;
    private int lastCount;

    public CaptureOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image whole and centred, unturned.
     */
    public void setImage(Bitmap image) {
        this.image = image;
        mainTranslateX = 0;
        mainTranslateY = 0;
        rotationAngle = 0;
        fitted = false;
        fit(getWidth(), getHeight());
        invalidate();
    }

    public Bitmap getImage() {
        return image;
    }

    public float getMainScale() {
        return mainScale;
    }

    public float getMainTranslateX() {
        return mainTranslateX;
    }

    public float getMainTranslateY() {
        return mainTranslateY;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /**
     * Draws the image with its centre at (width / 2 + tx, height / 2 + ty), scaled by scale and
     * turned by angle degrees clockwise.
     *
     * @param paint  the paint to draw with, or null for none
     * @param matrix a matrix to reuse for the transformation, or null for a new one
     */
    public static void drawImage(Canvas canvas, Bitmap image, float scale, float angle, float tx, float ty,
            Paint paint, Matrix matrix, int width, int height) {
        Matrix m = matrix != null ? matrix : new Matrix();
        m.reset();
        m.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        m.postScale(scale, scale);
        m.postRotate(angle);
        m.postTranslate(width / 2f + tx, height / 2f + ty);
        canvas.drawBitmap(image, m, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w, h);
    }

    private void fit(int width, int height) {
        if (!fitted && image != null && width > 0 && height > 0) {
            mainScale = Math.min(width * 1f / image.getWidth(), height * 1f / image.getHeight());
            fitted = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null && !image.isRecycled()) {
            drawImage(canvas, image, mainScale, rotationAngle, mainTranslateX, mainTranslateY, paint, matrix,
                    getWidth(), getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || image == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                track(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The gesture goes on with the fingers that stay, so the image does not jump.
                track(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                float previousX = lastX;
                float previousY = lastY;
                float previousDistance = lastDistance;
                float previousAngle = lastAngle;
                int previousCount = lastCount;
                track(event, -1);
                if (lastCount == previousCount) {
                    mainTranslateX += lastX - previousX;
                    mainTranslateY += lastY - previousY;
                    if (lastCount > 1 && previousDistance > 0 && lastDistance > 0) {
                        mainScale *= lastDistance / previousDistance;
                        rotationAngle += lastAngle - previousAngle;
                    }
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Notes the centre, distance and angle of the first two fingers on the view, leaving out the
     * finger at skipIndex.
     */
    private void track(MotionEvent event, int skipIndex) {
        float[] x = new float[2];
        float[] y = new float[2];
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i != skipIndex) {
                x[count] = event.getX(i);
                y[count] = event.getY(i);
                count++;
            }
        }
        lastCount = count;
        if (count == 2) {
            lastX = (x[0] + x[1]) / 2;
            lastY = (y[0] + y[1]) / 2;
            lastDistance = (float) Math.hypot(x[1] - x[0], y[1] - y[0]);
            lastAngle = (float) Math.toDegrees(Math.atan2(y[1] - y[0], x[1] - x[0]));
        } else {
            lastX = x[0];
            lastY = y[0];
            lastDistance = 0;
        }
    }
}
