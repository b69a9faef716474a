/*
 * Paid form of Download: it passes the usual download fields up to Download and keeps the store
 * purchase. The request it builds is a JSON POST to the paying download link that names the tour
 * together with the purchase's SKU and token.
 */
package com.peltevio.utilities.downloadutils;

import com.peltevio.api.Peltevio;
import com.peltevio.billing.util.Purchase;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a paid tour: the request carries the store purchase that pays for it.
 */
public class DownloadPaying extends Download {

	/**
	 * Set once in the constructor and read only by buildHttpRequest, which calls getSku and
	 * getToken on it, so it must not be null.
	 */
	private Purchase purchase;

	public DownloadPaying(DownloadListener downloadListener, long internalTourId, String encryptTourID, String userId,
			int currentStatus, long zipFileSize, Purchase purchase) {
		super(downloadListener, internalTourId, encryptTourID, userId, currentStatus, zipFileSize);
		this.purchase = purchase;
	}

	/**
	 * The body is {"internalTourID", "productIdentifier", "purchaseToken"}.
	 */
	@Override
	protected HttpUriRequest buildHttpRequest(HttpParams params) {
		HttpPost request = new HttpPost(Peltevio.GetTourDownloadPayingLink());
		setupAuth(request);
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-Type", "application/json");
		try {
			JSONObject obj = new JSONObject();
			obj.put("internalTourID", getInternalTourId());
			obj.put("productIdentifier", purchase.getSku());
			obj.put("purchaseToken", purchase.getToken());
			// The JSON text is encoded as UTF-8 so that non-ASCII characters in the values keep
			// their bytes.
			request.setEntity(new StringEntity(obj.toString(), "UTF-8"));
		} catch (JSONException e) {
			// A JSONException is only logged, and setEntity is then skipped, so the POST goes out
			// with its headers but no body.
			e.printStackTrace();
		}
		return request;
	}
}
