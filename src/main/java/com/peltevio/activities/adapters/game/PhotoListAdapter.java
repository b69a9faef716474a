package com.peltevio.activities.adapters.game;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltevio.R;
import com.peltevio.utilities.ImageLoader;
import com.peltevio.utilities.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Square tiles of the game photos, one per reference. An empty reference is a photo still to take
 * and "failed" one that can no longer be taken; both show a placeholder instead of a file.
 */
public class PhotoListAdapter extends BaseAdapter {

	private static final String OWNER_ID = "PHOTO_LIST_OWNER_ID";

	private Activity activity;
	private List<String> photos;
	private int tileSize;

	/**
	 * @param tileSize side of a tile in pixels
	 */
	public PhotoListAdapter(Activity activity, List<String> photos, int tileSize) {
		this.activity = activity;
		this.photos = photos;
		this.tileSize = tileSize;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public String getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(tileSize, tileSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String reference = getItem(position);
		if (reference == null || reference.equals("")) {
			imageView.setImageResource(R.drawable.gaming_challenge_thumb_bg_unknown);
		} else if (reference.equals("failed")) {
			imageView.setImageResource(R.drawable.gaming_challenge_thumb_bg_lost);
		} else {
			ImageLoader.getInstance().DisplayImage(Uri.fromFile(new File(FileUtils.getGameImagesPath(reference))), imageView,
					new ImageLoader.ImageLoaderOption().palceHolderRes(R.drawable.default_placeholder).ownerId(OWNER_ID)
							.bound(tileSize, tileSize));
		}
		return imageView;
	}

	/**
	 * Drops the tiles' images from the image cache.
	 */
	public void clearCache() {
		ImageLoader.getInstance().clearCacheByOwnerId(OWNER_ID);
	}
}
