/*
 * Shows a 360-degree panorama from a local file in a Rajawali surface, with a close button
 * overlaid in the top-left corner. The file name from FILE_EXTRA is passed both to BitmapFactory,
 * through FileUtils.getPanoramaPath, and to MyPanoramaRenderer. The decoded bitmap is recycled in
 * onDestroy.
 */
package com.peltevio.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.peltevio.R;
import com.peltevio.cardboard.MyPanoramaRenderer;
import com.peltevio.utilities.utils.FileUtils;

import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.surface.IRajawaliSurface;
import org.rajawali3d.surface.RajawaliSurfaceView;

public class TourPanoramaActivity extends Activity {

    public static String FILE_EXTRA = "PanoFile";

    public static String PITCH_EXTRA = "PanoPitch";
    public static String HEADING_EXTRA = "PanoHeading";
    public static String ZOOM_EXTRA = "PanoZoom";

    Bitmap bitmap;

    float yaw;
    float pitch;
    float zoom;

    String file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Heading, pitch and zoom each default to 0 when their extra is absent.
        yaw = getIntent().getFloatExtra(HEADING_EXTRA, 0);
        pitch = getIntent().getFloatExtra(PITCH_EXTRA, 0);
        zoom = getIntent().getFloatExtra(ZOOM_EXTRA, 0);
        file = getIntent().getStringExtra(FILE_EXTRA);

        // decodeFile returns null when the file cannot be decoded, which is why onDestroy checks
        // for null.
        bitmap = BitmapFactory.decodeFile(FileUtils.getPanoramaPath(file));

        RajawaliSurfaceView surface = new RajawaliSurfaceView(this);
        surface.setFrameRate(60.0);
        // Frames are drawn only when a redraw is requested, not continuously.
        surface.setRenderMode(IRajawaliSurface.RENDERMODE_WHEN_DIRTY);
        addContentView(surface, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT));

        RajawaliRenderer renderer = new MyPanoramaRenderer(this, file);
        surface.setSurfaceRenderer(renderer);

        // Added after the surface so the close button is drawn on top of the panorama.
        RelativeLayout rl = new RelativeLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(rl, layoutParams);

        ImageButton panoCloseBtn = new ImageButton(this);
        panoCloseBtn.setImageDrawable(getResources().getDrawable(R.drawable.model_mapar_icon_close_button_background));
        panoCloseBtn.setBackgroundDrawable(null);

        panoCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        params.setMargins(5, 5, 0, 0);
        panoCloseBtn.setLayoutParams(params);
        rl.addView(panoCloseBtn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the bitmap's pixel memory as soon as the activity is destroyed.
        if (bitmap != null)
            bitmap.recycle();
    }
}
