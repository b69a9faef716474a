/*
 * Static helpers build API and website URLs by joining fixed base strings with the app id, a tour
 * id, an image name and a size. An instance only keeps a JSON listener.
 */
package com.peltevio.api;

import android.util.Log;

import com.peltevio.api.eventlisteners.IAsyncJSONListener;
import com.peltevio.db.DatabaseManager;

public class Peltevio {
	public static String HTTP_WEBSITE_URL = "https://www.peltevio.com";

	public static String BaseURL = "https://api3.peltevio.com";
	/**
	 * This value is copied once, when the class is initialized, so later changes to the
	 * DatabaseManager field are not seen here.
	 */
	public static String appId = DatabaseManager.app_id_encrypted;
	IAsyncJSONListener AsyncJSONResultReady;
	public static String TOUR_MENU_OWNER_ID = "TourMenuOwner";

	public Peltevio(IAsyncJSONListener AsyncJSONResultReady) {
		this.AsyncJSONResultReady = AsyncJSONResultReady;
	}

	public static String GetTourDownloadLink() {
		return BaseURL + "/" + appId + "/tour/download";
	}

	public static String GetTourDownloadPayingLink() {
		String URL = BaseURL + "/" + appId + "/tour/download";
		return URL;
	}

	public static String getCoverDownloadLink(String encryptTourID, int size) {
		String URL;
		if (encryptTourID == null) {
			URL = "";
		} else {
			// The replacements run on the template before it is joined to the base. Tour "abc"
			// with size 300 gives the path /image/appcover/abc?size=300.
			URL = HTTP_WEBSITE_URL + "/image/appcover/{encryptTourID}?size={size}"
					.replace("{encryptTourID}", encryptTourID).replace(
							"{size}", size + "");
			Log.d("GuidiGOURL", URL);
		}
		return URL;
	}

	public static String GetImageLink(String Image, int Size) {
		return GetImageLink(Image, Size, false);
	}

	public static String GetImageLink(String Image, int Size, boolean bw) {
		String URL = HTTP_WEBSITE_URL + "/Image/DownloadImageForDevice/{image}/thumbnail/{size}"
				.replace("{image}", Image).replace("{size}", Size + "");
		return URL + (bw ? "?bw=1" : "");
	}

}
