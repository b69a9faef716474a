/*
 * Shows a QR code encoding the tour id and user id from the launching intent as a JSON object, and
 * closes the screen when the image is tapped. onCreate inflates the layout and calls init, which
 * reads both extras and then registers a one-shot pre-draw listener. The image view's width is
 * only known at that point, so the bitmap is built inside the listener, capped at 480 pixels. The
 * listener removes itself after the first frame, so the code is generated once.
 */
package com.peltevio.activities;

import android.app.Activity;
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
import com.peltevio.utilities.analytics.AnalyticsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowQRCodeActivity extends Activity implements View.OnClickListener {
	private ImageView ivQRCode;
	/**
	 * Upper bound in pixels for the square code bitmap, whatever the view's width.
	 */
	final private int MAX_WIDTH = 480;
	/**
	 * Defaults of 0 and "" are encoded as they are when the intent lacks the matching extra.
	 */
	private long internalTourId = 0;
	String userId = "" ;
	Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_qrcode);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_tour_info_show_qr_code));
	}
	

	private void init() {

		ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
		ivQRCode.setOnClickListener(this);
		
		
		if (getIntent().hasExtra("internalTourID")) {
			internalTourId = getIntent().getExtras().getLong("internalTourID");
		}
		if (getIntent().hasExtra("userId")) {
			userId = getIntent().getExtras().getString("userId");
		}
		ViewTreeObserver vto = ivQRCode.getViewTreeObserver();

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				QRCodeWriter writer = new QRCodeWriter();
				try {

					// The code is square and fits the view's width: a 1000-pixel-wide view gives
					// 480x480, and a 300-pixel view gives 300x300.
					int x = Math.min(ivQRCode.getWidth(), MAX_WIDTH);
					String textToEnc = new JSONObject().put("internalTourID", internalTourId)
							.put("userId", userId).toString();
					
					BitMatrix bm = writer.encode(textToEnc, BarcodeFormat.QR_CODE, x, x);
					mBitmap = Bitmap.createBitmap(x, x,
							Bitmap.Config.ARGB_8888);

					// Copies the matrix one pixel at a time, so set modules become black and all
					// others white.
					for (int i = 0; i < x; i++) {// width
						for (int j = 0; j < x; j++) {// height
							mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
									: Color.WHITE);
						}
					}
				} catch (WriterException e) {

				} catch (JSONException e) {

				}
				// mBitmap stays null if encoding failed, and the view then keeps whatever image it
				// had.
				if (mBitmap != null) {
					ivQRCode.setImageBitmap(mBitmap);
				}
				ViewTreeObserver obs = ivQRCode.getViewTreeObserver();
				// Removing the listener stops the code being rebuilt on every later draw;
				// returning true lets this frame draw.
				obs.removeOnPreDrawListener(this);
				return true;
			}
		});

	}

	@Override
	public void onClick(View view) {

		finish();
	}

}
