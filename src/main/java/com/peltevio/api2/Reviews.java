/*
 * Loads the reviews for one tour by GET and delivers them to an IAsyncReviewsListener. get(long)
 * stores the tour ID before calling sendRequest(), because getEndPoint reads that field to build
 * the path. The reply must be a JSON array, which JSONDeserializer.toReviews converts for the
 * callback. Unparsable text goes to the exception listener instead.
 */
package com.peltevio.api2;

import com.peltevio.api.eventlisteners.IAsyncReviewsListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.utilities.JSONDeserializer;

import org.json.JSONArray;
import org.json.JSONException;

public class Reviews extends BaseApiRequest {
    public IAsyncReviewsListener callback;
    private long internalTourId;

    public Reviews(IAsyncReviewsListener c, IAsyncExceptionListener ce) {
        super(ce);
        this.callback = c;
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public String getEndPoint() {
        // The last two path segments are fixed, so tour 42 gives /reviews/42/0/1000.
        return "/reviews/" + internalTourId + "/0/1000";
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
        JSONArray JSON = null;

        try {
            JSON = new JSONArray(response);
        } catch (JSONException e) {
            throwException("Could not parse JSON feed.");
            // Returning stops the callback from being called after a parse failure.
            return;
        }

        JSONDeserializer jd = new JSONDeserializer();

        callback.OnResultReady(jd.toReviews(JSON));
    }
}
