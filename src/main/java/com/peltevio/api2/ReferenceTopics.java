/*
 * Fetches the app's reference topics with a GET request and hands them to the listener. get()
 * calls sendRequest(), which works from the method, end point and content type that the overrides
 * below supply. getResponse parses the reply as a JSON array, turns it into PlaceTopics through
 * JSONDeserializer, keeps that list in tmpList and passes it to the callback. Text that does not
 * parse goes to the exception listener instead.
 */
package com.peltevio.api2;

import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.api2.listeners.IAsyncTopicsListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.PlaceTopics;
import com.peltevio.utilities.JSONDeserializer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReferenceTopics  extends BaseApiRequest {
    public IAsyncTopicsListener callback;

    /**
     * Holds the list from the latest parsed response and is replaced on each successful reply.
     */
    List<PlaceTopics> tmpList;

    public ReferenceTopics(IAsyncTopicsListener c, IAsyncExceptionListener ce) {
        super(ce);
        this.callback = c;
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public String getEndPoint() {
        // The path starts with the static encrypted application ID read from DatabaseManager at
        // the moment the end point is built.
        return "/" + DatabaseManager.app_id_encrypted + "/Reference/Topics";
    }

    @Override
    public String getContentType() {
        return "plain/text";
    }

    public void get() {
        sendRequest();
    }

    @Override
    public void getResponse(String response) {
        JSONArray JSON = null;

        try {
            JSON = new JSONArray(response);
        } catch (JSONException e) {
            throwException("Could not parse JSON feed.");
            // Returning here keeps the callback from running with a null array after the failure
            // has been reported.
            return;
        }

        JSONDeserializer jd = new JSONDeserializer();
        tmpList = jd.toTopics(JSON);

        callback.OnResultReady(tmpList);
    }
}
