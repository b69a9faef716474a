/*
 * Shows one row for a stop video: a thumbnail, title and running time, with the link line hidden.
 * The constructor inflates the row layout, fixes the thumbnail to a 3:2 shape on its first draw,
 * sets the fonts and wires a thumbnail tap that opens StopVideoActivity for the current video.
 * setStopVideo fills the texts and thumbnail and must be called before the thumbnail is tapped,
 * since the click handler reads its video id.
 */
package com.peltevio.ui.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.StopVideoActivity;
import com.peltevio.models.StopVideo;
import com.peltevio.utilities.downloadutils.DownloadManager;
import com.peltevio.utilities.utils.FontLoader;
import com.peltevio.utilities.utils.Utils;

import java.io.File;

public class VideoTableView extends RelativeLayout {

    public VideoTableView(final Context ctx) {
        super(ctx);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_video_table_row, this, true);
        tvVideoTitle = (TextView) findViewById(R.id.tvVideoTitle);
        tvVideoLink = (TextView) findViewById(R.id.tvVideoLink);
        ivThumb = (ImageView) findViewById(R.id.ivThumb);
        tvVideoTime = (TextView) findViewById(R.id.tvVideoTime);
        
        // thumbnails use a 3:2 aspect ratio
        ivThumb.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Height is width * 2 / 3 with integer division, e.g. width 300 or 301 both give
                // 200; the new params drop any rules set in the layout XML.
                if (ivThumb.getHeight() != ivThumb.getWidth() * 2 / 3) {
                    ivThumb.setLayoutParams(new RelativeLayout.LayoutParams(
                            ivThumb.getWidth(), ivThumb.getWidth() * 2 / 3));
                }
                // Removed after the first pass, so later width changes do not resize the thumbnail
                // again; returning true lets that first draw go ahead.
                ivThumb.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        
        tvVideoTitle.setTypeface(FontLoader.getInstance().getFont(ctx,
                "fonts/HelveticaNeueLight.otf"));
        tvVideoLink.setTypeface(FontLoader.getInstance().getFont(ctx,
                "fonts/HelveticaNeueLight.otf"));
        tvVideoTime.setTypeface(FontLoader.getInstance().getFont(ctx,
                "fonts/HelveticaNeueLight.otf"));
        
        ivThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ctx, StopVideoActivity.class);
                i.putExtra("videoId", stopVideo.getVideoId());
                ctx.startActivity(i);
            }
        });
    }

    public StopVideo getStopVideo() {
        return stopVideo;
    }

    public void setStopVideo(StopVideo stopVideo) {
        this.stopVideo = stopVideo;
        this.tvVideoTitle.setText(this.stopVideo.getTitle());
        // Duration is multiplied by 1000 before formatting, e.g. 95 becomes 95000 for the timer
        // string.
        this.tvVideoTime.setText(Utils.milliSecondsToTimer(this.stopVideo.getDuration() * 1000));
        // The thumbnail is a .jpg beside the video under APP_PATH/videos, e.g. clip.mp4 becomes
        // clip.jpg; replace swaps every .mp4 in the name.
        String path = DownloadManager.APP_PATH + "/videos/"
                + stopVideo.getEncodedBlobFileName().replace(".mp4", ".jpg");
        ivThumb.setImageURI(Uri.fromFile(new File(path)));
        tvVideoLink.setVisibility(View.GONE);
    }

    private StopVideo stopVideo;

    private ImageView ivThumb;
    private TextView tvVideoTitle;
    private TextView tvVideoLink;
    private TextView tvVideoTime;

}
