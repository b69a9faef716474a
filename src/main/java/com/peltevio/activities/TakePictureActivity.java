/*
 * Runs a full-screen portrait camera screen that lays a movable overlay image over the live
 * preview, captures a photo with that overlay drawn into it, and saves the result as a JPEG in the
 * game images folder. The "source" extra picks one of two flows. From a challenge, the shot is
 * shown with save and retake buttons, and saving returns the file name to the caller as an
 * activity result. From the inventory, the photo is saved at once, recorded as a TourGamePhoto and
 * shown as the newest thumbnail. The fields isCapturing, lastCaptuedBitmap and filename carry
 * state from the tap through the camera callbacks to the save, while a sliding title banner
 * reports status and hides itself after a delay.
 */
package com.peltevio.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.activities.gamefragments.StopChallengeFragment;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Tour;
import com.peltevio.models.TourGamePhoto;
import com.peltevio.ui.game.camera.AutoFocusOverlay;
import com.peltevio.ui.game.camera.CameraManager;
import com.peltevio.ui.game.camera.CameraView;
import com.peltevio.ui.game.camera.CaptureOverlay;
import com.peltevio.ui.game.camera.PictureCallbackListener;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.ImageLoader.ImageLoaderOption;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Needed because saveAndRecyclePhoto builds a SimpleDateFormat without a locale.
 */
@SuppressLint("SimpleDateFormat")
public class TakePictureActivity extends Activity implements OnClickListener{

	/**
	 * Milliseconds that updateTitle waits before sliding the banner back out.
	 */
	private static final long HIDE_HEADER_AND_FOOTER_DELAY = 5000;
	/**
	 * Set by onLaunchCapture and cleared in the picture callback after capture has run; while it
	 * is true, further capture taps do nothing.
	 */
	private boolean isCapturing;
	private RelativeLayout captureLayout;
	private CameraManager cameraManager;
	private CaptureOverlay captureOverlay;
	private CameraView cameraView;
	private AutoFocusOverlay autoFocusOverlay;
	/**
	 * Name of the last written JPEG, or null after a failed write; onCaptueOk reads it straight
	 * after calling saveAndRecyclePhoto.
	 */
	private String filename;
	
	private RelativeLayout saveCancelLayout;
	private ImageView previewImageView;
	private ProgressBar capturingProgress;
	private RelativeLayout inventoryPreviewLayout;
	private ImageButton ibCapture;
	private ImageView ivClose;
	private RelativeLayout previewFrame;
	/**
	 * Reference of the photo shown in the small thumbnail; the thumbnail clicks open PhotoPreview
	 * only while it is non-null.
	 */
	private String lastImageRef;
	
	private RelativeLayout rlLoading;
	private Animation slideInFromTopAnimation;
	private Animation slideOutToTopAnimation;
	private Handler handler;
	private RelativeLayout rlScanProcess;
	private TextView ivScanProcess;
	private ImageView ivInventoryPreview1;
	
	/**
	 * Overlay image reference from the intent; onCreate turns null into "", and "" means no
	 * overlay file is loaded.
	 */
	private String objectBlobReference;
	private ImageView ivInventoryPreview;
	private ImageView ivClosePreview;
	private ImageButton ibSavePreview;
	private ImageView ivRetake;
	private ImageView switchCamera;
	/**
	 * Camera bitmap with the overlay drawn in, held between capture and save or retake; retake
	 * recycles it and sets it to null.
	 */
	private Bitmap lastCaptuedBitmap;
	private ImageButton ivRetakePhoto;
	private ImageView ivClosePreview2;
	
	private Tour tour;
	
	public static final int FROM_CHALLENGE =0;
	public static final int FROM_INVENTORY =1;
	public static final String SOURCE_TAG = "source";
	
	/**
	 * The default only holds when the intent has no extras bundle at all.
	 */
	private int source=FROM_INVENTORY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//FULL Screen Mode
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game_activity_take_picture);
		
		// Each extra is read in its own try so that one missing value leaves the others intact. If
		// getExtras() returns null, the call throws and source and tour keep their defaults.
		try
		{
			objectBlobReference=getIntent().getStringExtra("ObjectBlobReference");
		}catch(Exception e){}
		if(objectBlobReference==null)
			objectBlobReference="";
		
		try
		{
			// A bundle without this key yields 0, which is FROM_CHALLENGE, so only a missing
			// bundle keeps the FROM_INVENTORY default.
			source=getIntent().getExtras().getInt(SOURCE_TAG);
		}catch(Exception e){}
		
		try
		{
			// A missing key yields 0, and the tour is looked up by that ID; tour stays null only
			// if the lookup throws.
			long loID=getIntent().getExtras().getLong("internalTourID");
			tour=DatabaseManager.getInstance().getTourByInternalTourID(loID);
		}catch(Exception e){}
		
		cameraView=(CameraView)findViewById(R.id.cameraView);
		cameraManager=cameraView.getCameraManager();
		
		captureOverlay=(CaptureOverlay)findViewById(R.id.captureOverlay);
		// createSquareBitmap draws onto a new bitmap, so the decoded source can be recycled once
		// it has been squared.
		Bitmap bitmap=loadBitmap();
		captureOverlay.setImage(createSquareBitmap(bitmap));
		bitmap.recycle();
		
		previewFrame=(RelativeLayout)findViewById(R.id.previewFrame);
		
		capturingProgress=(ProgressBar)findViewById(R.id.capturingProgress);
		previewImageView=(ImageView)findViewById(R.id.previewImageView);
		saveCancelLayout=(RelativeLayout)findViewById(R.id.save_cancel_Layout);
		ivClosePreview= (ImageView) findViewById(R.id.ivClosePreview);
		ivClosePreview.setOnClickListener(this);
		ibSavePreview=(ImageButton)findViewById(R.id.ibSavePreview);
		ibSavePreview.setOnClickListener(this);
		ivRetake = (ImageView) findViewById(R.id.ivRetake);
		ivRetake.setOnClickListener(this);
		
		switchCamera=(ImageView)findViewById(R.id.ibSwitch);
		// The switch button is shown and wired only when the camera manager reports more than one
		// camera.
		if(cameraManager.isSupportMultiCamera())
		{
			switchCamera.setVisibility(View.VISIBLE);
			switchCamera.setOnClickListener(this);
		}
		else
		{
			switchCamera.setVisibility(View.GONE);
		}
		
		//Inventory Layout
		inventoryPreviewLayout=(RelativeLayout) findViewById(R.id.inventory_preview_Layout);
		ivClosePreview2= (ImageView) findViewById(R.id.ivClosePreview2);
		ivClosePreview2.setOnClickListener(this);
		ivRetakePhoto=(ImageButton)findViewById(R.id.ibRetakePhoto);
		ivRetakePhoto.setOnClickListener(this);
		ivInventoryPreview=(ImageView) findViewById(R.id.ivInventoryPreview);
		ivInventoryPreview.setOnClickListener(this);
		
		//Capturing Layout
		ibCapture=(ImageButton) findViewById(R.id.ibCapture);
		ivClose=(ImageView) findViewById(R.id.ivClose);
		rlLoading=(RelativeLayout) findViewById(R.id.rlLoading);
		
		ivInventoryPreview1=(ImageView) findViewById(R.id.ivInventoryPreview1);
		ivInventoryPreview1.setOnClickListener(this);
		
		ibCapture.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		captureLayout=(RelativeLayout) findViewById(R.id.captureLayout);
		autoFocusOverlay = (AutoFocusOverlay)findViewById(R.id.autoFocusOverlay);
		slideInFromTopAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_in_from_top);
		// Both animations share one listener, which hides the banner once the slide-out ends.
		slideInFromTopAnimation.setAnimationListener(animationListener);
		slideOutToTopAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_out_to_top);
		slideOutToTopAnimation.setAnimationListener(animationListener);
		handler = new Handler();
		rlScanProcess = (RelativeLayout) findViewById(R.id.rlScanProcess);
		ivScanProcess = (TextView) findViewById(R.id.ivScanProcess);
		// The banner starts hidden and appears only through updateTitle.
		rlScanProcess.setVisibility(View.INVISIBLE);
		// An overlay reference was given, so a hint banner is shown first.
		if(!objectBlobReference.equals(""))
			updateTitle(R.string.take_photo_information);
		
		// Opens in the capture state: preview frame hidden and capture controls shown.
		showARFrame();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.getInstance().enterScreen(getString(R.string.path_analytics_player_game_take_picture));
	}
	
	/**
	 * Refreshes the small thumbnail. In challenge mode it is always hidden. In inventory mode the
	 * last entry of the tour's photo list is loaded from the game images folder with caching
	 * turned off, so a file just saved under a new name shows at once.
	 */
	private void loadLasTakenPicture(){
		
		if(source==FROM_CHALLENGE){
			ivInventoryPreview1.setVisibility(View.GONE);
			return;
		}
		//Inventory
		if(tour.getTourGamePhotos()!=null&&tour.getTourGamePhotos().size()>0)
		{
			// The old thumbnail is cleared from the view before a new image is loaded into it.
			if (ivInventoryPreview1.getDrawable() instanceof BitmapDrawable) {
				ivInventoryPreview1.setImageDrawable(null);
			}
			ivInventoryPreview1.setVisibility(View.VISIBLE);
			
			// The last list entry is both the image shown and the one PhotoPreview opens on click.
			lastImageRef= tour.getTourGamePhotos().get(tour.getTourGamePhotos().size()-1).getReference();
			if(lastImageRef!=null)
				ImageLoader.getInstance().DisplayImage(Uri.fromFile(new File(FileUtils.getGameImagesPath(lastImageRef))), ivInventoryPreview1,new ImageLoaderOption().palceHolderRes(R.drawable.default_placeholder).nocache(true).bound(ivInventoryPreview1.getLayoutParams().width, ivInventoryPreview1.getLayoutParams().height));
			else
				ivInventoryPreview1.setVisibility(View.GONE);
		}
		else
			ivInventoryPreview1.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the banner with the given text and schedules its hide. Hides already pending are not
	 * removed, so a second call within five seconds is hidden five seconds after the first call.
	 */
	private void updateTitle(int loRes) {
		showTitle();
		ivScanProcess.setText(loRes);
		handler.postDelayed(hideTitle, HIDE_HEADER_AND_FOOTER_DELAY);

	}
	
	private void showTitle(){
		try {
			if(rlScanProcess!=null)
			{
				rlScanProcess.setVisibility(View.VISIBLE);
				rlScanProcess.startAnimation(slideInFromTopAnimation);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Only starts the slide-out; the view turns invisible later, in animationListener.
	 */
	protected void hideTitle(){
		try {
			if(rlScanProcess!=null)
			{
				rlScanProcess.startAnimation(slideOutToTopAnimation);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Posted by updateTitle after HIDE_HEADER_AND_FOOTER_DELAY.
	 */
	private Runnable hideTitle = new Runnable() {
		public void run() {
			hideTitle();
		}
	};
	
	private AnimationListener animationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Only the end of the slide-out changes visibility; a finished slide-in leaves the banner
		// on screen.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == slideInFromTopAnimation) {

			} else if (animation == slideOutToTopAnimation) {
				if (rlScanProcess != null)
					rlScanProcess.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * Returns the decoded overlay file, or a 1x1 ARGB_8888 bitmap when the reference is empty or
	 * decoding gives null. This lets onCreate square and recycle the result without a null check.
	 */
	private Bitmap loadBitmap(){
		if(!objectBlobReference.equals(""))
		{
			Bitmap decoded = BitmapFactory.decodeFile(FileUtils.getGameImagesPath(objectBlobReference));
			if(decoded!=null)
				return decoded;
		}
		return Bitmap.createBitmap(1, 1, Config.ARGB_8888);
	}
	
	/**
	 * Writes the bitmap as a JPEG into the game images folder under "takephoto_" plus a
	 * yyyy_MM_dd_HH_mm_ss_SSS timestamp. The bitmap itself is not recycled here; lastCaptuedBitmap
	 * still refers to it.
	 */
	private void saveAndRecyclePhoto(Bitmap bitmap){
		
		FileOutputStream fos;
		
		try {
			final String picName = "takephoto_";
			final String ext = ".jpg";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
	        Date date = new Date();
	        // Set before the file is opened and cleared again if the write
	        // fails. Names resolve to the millisecond; two saves in the same millisecond share a
	        // file.
	        filename = picName + sdf.format(date) + ext;
			
			fos = new FileOutputStream(new File(FileUtils.getGameImagesPath(filename)));
			// Quality 90 on the 0 to 100 JPEG scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			filename = null;
		} catch (IOException e) {
			e.printStackTrace();
			filename = null;
		}
	}
	
	/**
	 * Saves the captured bitmap; on a failed write it returns to the capture view. In challenge
	 * mode the file name is handed back with StopChallengeFragment.RESULT_CODE and the activity
	 * finishes. Otherwise it shows the saved banner, stores a TourGamePhoto row, refreshes the
	 * thumbnail and returns to capture.
	 */
	private void onCaptueOk(){
		saveAndRecyclePhoto(lastCaptuedBitmap);
		if(filename==null)
		{
			showARFrame();
			return;
		}
		if(source==FROM_CHALLENGE)
		{
			Intent intent=new Intent();
			intent.putExtra("FileName", filename);
			setResult(StopChallengeFragment.RESULT_CODE, intent);
			finish();
		}
		else
		{
			updateTitle(R.string.take_photo_saved);
			
			TourGamePhoto photo = new TourGamePhoto();
			photo.setTour(tour);
			photo.setReference(filename);
			DatabaseManager.getInstance().addTourGamePhoto(
					photo);
			loadLasTakenPicture();
			showARFrame();
		}
	}
	
	/**
	 * Recycles the bitmap left in the preview from an earlier shot, then switches to the preview
	 * frame with a spinner. The spinner shows until onFinishedCaptrue puts the new bitmap in
	 * place.
	 */
	private void showPreviewFrame(){
		Drawable preview = (Drawable) previewImageView.getDrawable();

		if ((preview instanceof BitmapDrawable)) {
			Bitmap bmp = ((BitmapDrawable) preview).getBitmap();
			bmp.recycle();
		}
		previewImageView.destroyDrawingCache();
		previewImageView.setImageBitmap(null);
		previewFrame.setVisibility(View.VISIBLE);
		captureOverlay.setEnabled(false);
		captureLayout.setVisibility(View.GONE);
		
		saveCancelLayout.setVisibility(View.GONE);
		capturingProgress.setVisibility(View.VISIBLE);
		inventoryPreviewLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Back to the capture state; the overlay is enabled again so it can be moved.
	 */
	private void showARFrame(){
		previewFrame.setVisibility(View.GONE);
		captureOverlay.setEnabled(true);
		captureLayout.setVisibility(View.VISIBLE);
		rlLoading.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Only challenge mode shows a preview; inventory shots go straight to saving.
	 */
	private void onCaptureStarted(){
		if(source==FROM_CHALLENGE)
			showPreviewFrame();
	}
	
	/**
	 * Challenge mode swaps the spinner for the bitmap and the save/cancel buttons and waits for a
	 * click; inventory mode saves at once.
	 */
	private void onFinishedCaptrue(){
		if(source==FROM_CHALLENGE)
		{
			capturingProgress.setVisibility(View.GONE);
			saveCancelLayout.setVisibility(View.VISIBLE);
			previewImageView.setImageBitmap(lastCaptuedBitmap);
		}
		else
			onCaptueOk();
	}
	
	/**
	 * Draws the overlay into the camera bitmap itself, since temp is the same object, so the
	 * bitmap must be mutable. The effective scale works out to mainScale times min(photoW/viewW,
	 * photoH/viewH). For example, a 1080x1920 view, a 2160x3840 photo and mainScale 0.5 give
	 * wScale = hScale = 1.0.
	 */
	private void capture(Bitmap bitmap){
		
		Bitmap temp = bitmap;
		Canvas c = new Canvas(temp);
		Bitmap overlay = captureOverlay.getImage();

		float overlayWidthScale = captureOverlay.getWidth() * 1.0f
				/ (overlay.getWidth() * captureOverlay.getMainScale());
		float overlayHeightScale = captureOverlay.getHeight() * 1.0f
				/ (overlay.getHeight() * captureOverlay.getMainScale());

		float wScale = temp.getWidth() * 1.0f
				/ (overlay.getWidth() * overlayWidthScale);
		float hScale = temp.getHeight() * 1.0f
				/ (overlay.getHeight() * overlayHeightScale);
		float scale = Math.min(hScale, wScale);

		// Translations become fractions of the view size and are then applied to the photo size.
		// For example, translateX 540 in a 1080-wide view gives 0.5, which is 1080 px in a
		// 2160-wide photo.
		float txp = captureOverlay.getMainTranslateX()
				/ captureOverlay.getWidth();
		float typ = captureOverlay.getMainTranslateY()
				/ captureOverlay.getHeight();
		float tx = txp * temp.getWidth();
		float ty = typ * temp.getHeight();

		CaptureOverlay.drawImage(c, overlay, scale,
				captureOverlay.getRotationAngle(), tx, ty, null, null,
				temp.getWidth(), temp.getHeight());
		
		// Kept for onCaptueOk, for the preview and for recycling on retake.
		lastCaptuedBitmap=temp;
		onFinishedCaptrue();
		
	}
	
	/**
	 * Pads a bitmap to a square with sides equal to its longer edge and centres it. For example,
	 * 200x100 gives a 200x200 bitmap with dstTop = (200-100)/2 = 50.
	 */
	private Bitmap createSquareBitmap(Bitmap srcBmp) {

		int dim = Math.max(srcBmp.getWidth(), srcBmp.getHeight());
		Bitmap dstBmp = Bitmap.createBitmap(dim, dim, Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBmp);
		// The CLEAR mode makes the padding fully transparent, so only the source pixels cover the
		// camera image.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		int dstLeft = 0;
		int dstTop = 0;

		if (srcBmp.getWidth() > srcBmp.getHeight()) {
			dstTop = (srcBmp.getWidth() - srcBmp.getHeight()) / 2;
		} else {
			dstLeft = (srcBmp.getHeight() - srcBmp.getWidth()) / 2;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		canvas.drawBitmap(srcBmp, dstLeft, dstTop, paint);
		return dstBmp;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The thumbnail is reloaded each time the activity comes back to the foreground.
		loadLasTakenPicture();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Click dispatch; the thumbnail branch at the end acts only once a last image reference
		// exists.
		if(switchCamera == v)
		{
			if(cameraManager.isSupportMultiCamera())
				cameraManager.switchCamera();
		}
		else if(ibSavePreview == v)
			onCaptueOk();
		else if(ivRetake==v || ivRetakePhoto == v)
			onCancelCaptue();
		else if (ibCapture  == v)
			onLaunchCapture();
		else if(ivClose==v || ivClosePreview == v ||ivClosePreview2 == v)
			finish();
		else if((ivInventoryPreview==v ||ivInventoryPreview1==v )&&lastImageRef!=null)
		{	Intent intent=new Intent(this,PhotoPreview.class);
		// PhotoPreview gets the image reference, the tour name, and a flag restricting it to game
		// photos.
		intent.putExtra("URL", lastImageRef);
		intent.putExtra("TourName", tour.getName());
		intent.putExtra("ONLY_GAME_PHOTO", true);
		startActivity(intent);}
	}
	
	/**
	 * Starts one capture at a time. With autofocus support, it shows the focus UI and captures in
	 * the focus callback whether focusing succeeded or not; without it, it captures at once.
	 */
	private void onLaunchCapture(){
		
		if(!isCapturing)
		{
			isCapturing = true;

			if(cameraManager.isSupportAutoFocus())
			{	
				onStartFocus();
				cameraManager.autofocus(new AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						onEndFocus(success);
						
						doAfterAutofocus();
					}
				});
			}
			else
			{
				doAfterAutofocus();
			}
		}
	}
	
	/**
	 * The camera manager is given the external storage directory for its own file; the callback
	 * deletes that file and keeps only the bitmap. isCapturing is cleared only after capture(),
	 * and so, in inventory mode, after the save as well.
	 */
	private void doAfterAutofocus(){
		onCaptureStarted();
		cameraManager.takePicture(Environment.getExternalStorageDirectory(),
				new PictureCallbackListener() {
					@Override
					public void onCapture(File file, Bitmap bitmap) {

						// The activity writes its own JPEG in saveAndRecyclePhoto, so the camera
						// manager's file is not kept.
						file.delete();
						capture(bitmap);
						isCapturing = false;
					}
				});
	}
	
	/**
	 * Shows the loading spinner over the capture controls while focusing runs.
	 */
	private void onStartFocus(){
		captureLayout.setVisibility(View.VISIBLE);
		rlLoading.setVisibility(View.VISIBLE);
		autoFocusOverlay.start(0, 0);
	}
	
	/**
	 * On success the spinner stays up until showARFrame or showPreviewFrame replaces the capture
	 * view; on failure it is hidden here.
	 */
	private void onEndFocus(boolean success){
		autoFocusOverlay.stop(success);
		if(!success)
		{
			captureLayout.setVisibility(View.VISIBLE);
			rlLoading.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Discards the captured bitmap and returns to the capture view without saving.
	 */
	private void onCancelCaptue(){
		if(lastCaptuedBitmap!=null)
		{
			lastCaptuedBitmap.recycle();
			lastCaptuedBitmap=null;
		}
		
		showARFrame();
	}
	
	/**
	 * Recycles the bitmaps held by the preview and inventory image views. ivInventoryPreview1 is
	 * only cleared and not recycled, matching how loadLasTakenPicture treats it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (previewImageView != null) {
			Drawable preview = (Drawable) previewImageView.getDrawable();

			if ((preview instanceof BitmapDrawable)) {
				Bitmap bmp = ((BitmapDrawable) preview).getBitmap();
				bmp.recycle();
			}

			previewImageView.destroyDrawingCache();
		}
		if (ivInventoryPreview != null) {
			Drawable preview = (Drawable) ivInventoryPreview.getDrawable();

			if ((preview instanceof BitmapDrawable)) {
				Bitmap bmp = ((BitmapDrawable) preview).getBitmap();
				bmp.recycle();
			}

			ivInventoryPreview.destroyDrawingCache();
		}
		if (ivInventoryPreview1 != null) {
			if (ivInventoryPreview1.getDrawable() instanceof BitmapDrawable) {
				ivInventoryPreview1.setImageDrawable(null);
			}

			ivInventoryPreview1.destroyDrawingCache();
		}
	}
}
