/*
 * Looks the video up in the database by its id and closes at once when there is none; otherwise it
 * hands the file to a VideoView that starts playing, and reports the screen to analytics each time
 * it becomes visible.
 */
package com.peltevio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.peltevio.R;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.StopVideo;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.FileUtils;

/**
 * Plays a stop's downloaded video, given by its id in the "videoId" extra, with the usual media
 * controls.
 */
public class StopVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop_video_player);

		// Without the extra the id read is 0.
		StopVideo stopVideo = DatabaseManager.getInstance().getStopVideoById(getIntent().getLongExtra("videoId", 0));
		// Returning here skips the player setup for a video that can't be found.
		if (stopVideo == null) {
			finish();
			return;
		}
		VideoView videoView = (VideoView) findViewById(R.id.videoView1);
		MediaController mediaController = new MediaController(this);
		// Anchoring the controls to the video view places them over it.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		// The path comes from the stored encoded blob file name through FileUtils.
		videoView.setVideoPath(FileUtils.getVideoPath(stopVideo.getEncodedBlobFileName()));
		videoView.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_player_stop_video));
	}
}
