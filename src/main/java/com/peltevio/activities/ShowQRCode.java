/*
 * Renders a QR code that encodes a JSON object holding the passed tour's internal ID and the
 * current user's ID. Drawing waits for the image view's first pre-draw pass, when its width is
 * known.
 */
package com.peltevio.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peltevio.R;
import com.peltevio.activities.basegroup.base.BaseActivity;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Tour;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowQRCode extends BaseActivity  implements View.OnClickListener{
	Bitmap mBitmap;
	private Tour tour;
	private ImageView ivQRCode;
	private final int MAX_WIDTH = 480;
	/**
	 * Filled from the stored user in init, so a signed-in user must exist before this screen
	 * opens.
	 */
	String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_qrcode2);
		init();
	}

	/**
	 * initiate views
	 */
	private void init()
	{
		ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
		ivQRCode.setOnClickListener(this);

		// tour is set only when the intent has a "tour" extra; both the QR content and the title
		// read it.
		if(getIntent().hasExtra("tour"))
			tour = (Tour) getIntent().getSerializableExtra("tour");
		userId = DatabaseManager.getInstance().getUser().getUserId();
		ivQRCode.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						QRCodeWriter writer = new QRCodeWriter();
						BitMatrix bm;
						try {
							// The side is the view width capped at 480 pixels, e.g. a
							// 720-pixel-wide view yields a 480 × 480 code.
							int width = Math.min(ivQRCode.getWidth(), MAX_WIDTH);
							String json = new JSONObject()
							.put("internalTourID", tour.getInternalTourID())
							.put("userId", userId).toString();
							bm = writer.encode(json,BarcodeFormat.QR_CODE, width,width);
							mBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
							// Each cell of the matrix becomes one black or white pixel, with i as
							// x and j as y.
							for (int i = 0; i < width; i++) {
								for (int j = 0; j < width; j++) {
									mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
											: Color.WHITE);
								}
							}
						} catch (WriterException e) {

						} catch (JSONException e) {

						}
						// On an encoding or JSON error the bitmap stays null and the view is left
						// empty.
						if (mBitmap != null)
							ivQRCode.setImageBitmap(mBitmap);

						// Removing the listener makes this run only once; returning true lets that
						// frame draw.
						ivQRCode.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
				});
	}


	@Override
	public void onClick(View v) {

	}

	@Override
	protected String getActivityTitle() {
		return tour.getName();
	}

	@Override
	public String getScreenPath() {		
		return getString(R.string.path_analytics_cloud_tours_show_qr_code);
	}

}
