package com.peltevio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.peltevio.cardboard.MyRenderer;

import org.rajawali3d.surface.RajawaliSurfaceView;

/**
 * Shows the panorama image whose full path is in the "PanoFile" extra through the Cardboard
 * renderer, on a full-screen surface.
 */
public class TourCardBoardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RajawaliSurfaceView surface = new RajawaliSurfaceView(this);
		surface.setFrameRate(60.0);
		setContentView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		surface.setSurfaceRenderer(new MyRenderer(this, getIntent().getStringExtra("PanoFile")));
	}
}
