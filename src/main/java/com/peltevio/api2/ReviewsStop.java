/*
 * Loads the stop reviews for one tour by GET and delivers them to an IAsyncReviewsListener.
 * get(long) stores the tour ID first, because getEndPoint builds the path from it, and then sends
 * the request. A JSON-array reply is converted with the same toReviews call the tour reviews use.
 * Unparsable text goes to the exception listener.
 */
package com.peltevio.api2;

import com.peltevio.api.eventlisteners.IAsyncReviewsListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.utilities.JSONDeserializer;

import org.json.JSONArray;
import org.json.JSONException;

public class ReviewsStop extends BaseApiRequest {
    public IAsyncReviewsListener callback;
    private long internalTourId;

    public ReviewsStop(IAsyncReviewsListener c, IAsyncExceptionListener ce) {
        super(ce);
        this.callback = c;
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public String getEndPoint() {
        // For example, tour 42 gives /reviewStops/Tour/42.
        return "/reviewStops/Tour/"+ internalTourId;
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
            // Returning keeps the listener from receiving a result after the failure has been
            // reported.
            return;
        }

        JSONDeserializer jd = new JSONDeserializer();
        callback.OnResultReady(jd.toReviews(JSON));
    }
}
