/*
 * Posts a tour review as JSON to /reviews and reports the server's reply. post() builds a body
 * with the rating, internal tour ID, comment and encrypted application ID, logs it at error level
 * under the MakeReview tag, and sends it. getResponse turns a reply containing
 * DuplicatedReviewError into an exception-listener call. Otherwise it passes the reply, with
 * newlines removed, to the callback.
 */
package com.peltevio.api2;

import android.util.Log;

import com.peltevio.api.eventlisteners.IAsyncWriteReviewListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.db.DatabaseManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteReview extends BaseApiRequest {
    public IAsyncWriteReviewListener callback;

    public WriteReview(IAsyncWriteReviewListener c, IAsyncExceptionListener ce) {
        super(ce);
        callback = c;
    }
    
    @Override
    public Method getMethod() {
        return Method.POST;
    }
    
    @Override
    public String getEndPoint() {
        return "/reviews";
    }
    
    @Override
	public String getContentType() {
		return "application/json";
	}

    public void post(int rating, long internalTourID, String comment) {

        JSONObject json = new JSONObject();

        try {
            json.put("rating", rating);
            json.put("internalTourID", internalTourID);
            json.put("comment", comment);
            json.put("applicationID", DatabaseManager.app_id_encrypted);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole body, including the user's comment, is written to the Android log before it is
        // sent.
        Log.e("MakeReview", json.toString());
        sendRequest(json.toString());
    }
    
    
	@Override
	public void getResponse(String response) {
		// A second review by the same user is refused with this error, which the listener's
		// exception handler tells the user about.
		if (response.contains("DuplicatedReviewError")) {
			throwException("DuplicatedReviewError");
			return;
		}
		// Removing newlines gives the listener a single-line string; for example "ok\n" arrives as
		// "ok".
		callback.OnResultReady(response.replace("\n", ""));
	}
}
