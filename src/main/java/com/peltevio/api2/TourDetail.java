/*
 * Fetches one tour's details by GET and delivers them as a Tour. get(long) stores the internal
 * tour ID, which getEndPoint places in the query string after the encrypted application ID, and
 * then sends the request. getResponse expects a JSON object and fills a new Tour through
 * JSONDeserializer.toTour before passing it to the listener. Unparsable text is reported to the
 * exception listener.
 */
package com.peltevio.api2;

import com.peltevio.api.eventlisteners.IAsyncTourDetailListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Tour;
import com.peltevio.utilities.JSONDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public class TourDetail extends BaseApiRequest {
    public IAsyncTourDetailListener callback;
    private long internalTourId;

    public TourDetail(IAsyncTourDetailListener c, IAsyncExceptionListener ce) {
        super(ce);
        this.callback = c;
    }


    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public String getEndPoint() {
        // For example, tour 42 ends the path with /tour/details?internalTourID=42.
        return "/" + DatabaseManager.app_id_encrypted + "/tour/details?internalTourID=" + internalTourId;
    }

    @Override
    public String getContentType() {
        return "plain/text";
    }

    public void get(long internalTourID) {
        this.internalTourId = internalTourID;
        this.sendRequest();
    }

    @Override
    public void getResponse(String response) {
        JSONObject JSON = null;

        try {
            JSON = new JSONObject(response);
        } catch (JSONException e) {
            throwException("Could not parse JSON feed.");
            return;
        }

        JSONDeserializer jd = new JSONDeserializer();
        // A new Tour is filled for each response, so no object from an earlier call is reused.
        callback.OnResultReady(jd.toTour(JSON, new Tour(), true));
    }
}
