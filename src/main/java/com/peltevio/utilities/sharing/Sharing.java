/*
 * Builds ACTION_SEND intents and opens them through the system chooser. shareTour sends text only.
 * The other three methods copy an image from the game images directory to the fixed file share.jpg
 * under a Resources folder on external storage, then attach that file's URI together with text and
 * a subject. All image shares write to the same path, so the copy destination and the URI built
 * afterwards must name the same file.
 */
package com.peltevio.utilities.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.peltevio.R;
import com.peltevio.models.Challenge;
import com.peltevio.models.Tour;
import com.peltevio.utilities.analytics.AnalyticsHelper;
import com.peltevio.utilities.utils.FileUtils;

import java.io.File;

public class Sharing {
	
	public static final String TYPE_IMAGE = "image/*";
	public static final String TYPE_TEXT = "text/plain";
	/**
	 * Supplies the localized strings and resources and starts the chooser activity.
	 */
	private Context context;

	public Sharing(Context context) {
		this.context = context;
	}

	public void shareTour(Tour tour, int currentStopIndex) {
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType(TYPE_TEXT);
		// The share text is formatted with the city and app name, followed on a new line by the
		// sharing address formatted with the encrypted tour ID.
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.share_text, tour.getCity(), 
				context.getString(R.string.app_name)) + "\n" +
				String.format(context.getResources().getString(R.string.sharing_url, tour.getEncryptTourID())));
		
		// Logs the share when the chooser opens, before the user picks a target or cancels.
		AnalyticsHelper.getInstance().shareTour("?", tour);
		context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.dialog_title_share)));
	}
	
	public void shareObject(Challenge challenge) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("image/*");
		
		// The challenge's blob reference is the source file name inside the game images directory.
		FileUtils.copyFile(FileUtils.getGameImagesPath(), challenge.getObjectBlobReference(), 
				Environment.getExternalStorageDirectory().getPath() + "/Resources/", "share.jpg");
		
		// This path must match the directory and file name given to copyFile above, or the
		// attachment points at a different file.
		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/Resources/share.jpg"));
		
		Log.e("TourApp", Environment.getExternalStorageDirectory().getPath()+"/Resources/");
		Log.e("TourApp", Environment.getExternalStorageDirectory().getPath() + "/Resources/share.jpg");
		
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.share_hologram, 
				context.getString(R.string.app_name)) + "\nhttp://www.tourapp.example/");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.share_hologram_subject));

		
		context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.dialog_title_share)));
	}
	
	/**
	 * photoURL takes the position of the source file name in copyFile, so it names a file inside
	 * the game images directory.
	 */
	public void sharePhoto(String photoURL, String tourName) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("image/*");
		
		FileUtils.copyFile(FileUtils.getGameImagesPath(), photoURL, 
				Environment.getExternalStorageDirectory().getPath() + "/Resources/", "share.jpg");
		
		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/Resources/share.jpg"));
		
		Log.e("TourApp", Environment.getExternalStorageDirectory().getPath()+"/Resources/");
		Log.e("TourApp", Environment.getExternalStorageDirectory().getPath() + "/Resources/share.jpg");
		
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.share_photo_text, tourName,
				context.getString(R.string.app_name)) + "\nhttp://www.tourapp.example/");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.share_photo_subject));

		
		context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.dialog_title_share)));
	}
	
	public void shareDiploma(String encryptedTourId, String tourName) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("image/*");
		
		// The source is a PNG named from the tour ID, so ID "abc" reads diploma_abc.png, but it is
		// still copied to share.jpg.
		FileUtils.copyFile(FileUtils.getGameImagesPath(), "diploma_" + encryptedTourId + ".png", 
				Environment.getExternalStorageDirectory().getPath() + "/Resources/", "share.jpg");
		
		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/Resources/share.jpg"));
		
		Log.e("TourApp", Environment.getExternalStorageDirectory().getPath()+"/Resources/");
		Log.e("TourApp", Environment.getExternalStorageDirectory().getPath() + "/Resources/share.jpg");
		
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// The link in the text ends with the encrypted tour ID, unlike the other image shares.
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.share_diploma_text, 
				context.getString(R.string.app_name)) + 
				"\nhttp://www.tourapp.example/" + encryptedTourId);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.share_diplomaF_subject, 
				context.getString(R.string.app_name)));
		// Only this method puts FLAG_ACTIVITY_NEW_TASK on the send intent; the chooser intent
		// wrapping it gets no flags.
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		
		context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.dialog_title_share)));
	}

}
