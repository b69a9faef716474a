package com.peltevio.utilities.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Tour;
import com.peltevio.utilities.JSONDeserializer;
import com.peltevio.utilities.downloadutils.DownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The files of the downloaded tours, under DownloadManager.APP_PATH (the app's data folder):
 * tour-data-&lt;encryptTourID&gt;.json at the top, and the media in the folders images/, audio/,
 * videos/, panoramas/, gameimages/ and customtiles/, as the tour zip holds them. covers/ keeps the
 * rendered covers and tiles/ the map tiles fetched while online. Folder paths end with "/".
 */
public class FileUtils {

	private static String getFolder(String name) {
		File folder = new File(DownloadManager.APP_PATH, name);
		folder.mkdirs();
		return folder.getPath() + "/";
	}

	public static String getImagePath() {
		return getFolder("images");
	}

	public static String getImagePath(String name) {
		return getImagePath() + name;
	}

	public static String getGameImagesPath() {
		return getFolder("gameimages");
	}

	public static String getGameImagesPath(String name) {
		return getGameImagesPath() + name;
	}

	public static String getCoverPath() {
		return getFolder("covers");
	}

	public static String getAudioPath(String name) {
		return getFolder("audio") + name;
	}

	public static String getVideoPath(String name) {
		return getFolder("videos") + name;
	}

	public static String getPanoramaPath(String name) {
		return getFolder("panoramas") + name;
	}

	public static String getTilesPath() {
		return getFolder("tiles");
	}

	public static String getCustomTilesPath() {
		return getFolder("customtiles");
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	public static void copyFile(String srcDir, String name, String dstDir) {
		copyFile(srcDir, name, dstDir, name);
	}

	/**
	 * A missing source only logs; the callers go on either way.
	 */
	public static void copyFile(String srcDir, String name, String dstDir, String dstName) {
		try {
			org.apache.commons.io.FileUtils.copyFile(new File(srcDir, name), new File(dstDir, dstName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands every file of the folder to the media scanner, so the gallery shows the saved photos.
	 */
	public static void refreshGallery(Context context, String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getPath();
		}
		MediaScannerConnection.scanFile(context, paths, null, null);
	}

	/**
	 * Unpacks the tour zip into destDir, keeping its folders. False when the archive can't be read
	 * or holds no tour-data-&lt;encryptTourID&gt;.json.
	 */
	public static boolean unZipFile(String encryptTourID, String zipPath, String destDir) {
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
			try {
				ZipEntry entry;
				String destPath = new File(destDir).getCanonicalPath() + File.separator;
				while ((entry = zip.getNextEntry()) != null) {
					File file = new File(destDir, entry.getName());
					if (!file.getCanonicalPath().startsWith(destPath)) {
						continue;
					}
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						Utils.CopyStream(zip, out);
					} finally {
						out.close();
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return new File(destDir, "tour-data-" + encryptTourID + ".json").exists();
	}

	/**
	 * Replaces the stored tour's content (stops, waypoints, maps, more infos and the fields the
	 * JSON holds) with the unpacked tour-data file and returns the tour as stored. Download
	 * status, dates and bookmarks stay as they were.
	 */
	public static Tour updateTourDetailsFromJSON(long internalTourId, String jsonPath) throws IOException, JSONException {
		String json = org.apache.commons.io.FileUtils.readFileToString(new File(jsonPath), "UTF-8");
		DatabaseManager db = DatabaseManager.getInstance();
		Tour tour = db.getTourById(internalTourId);
		if (tour == null) {
			tour = new Tour();
		} else {
			db.deleteTour(tour);
			tour.invalidateTourCache();
		}
		new JSONDeserializer().toTour(new JSONObject(json), tour, false);
		tour.setInternalTourID(internalTourId);
		db.addTour(tour);
		return db.getTourById(internalTourId);
	}
}
