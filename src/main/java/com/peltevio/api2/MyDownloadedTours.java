/*
 * Fetches the user's tours kept in the cloud with a GET to the app's tour/cloud path. The callback
 * gets the list that JSONDeserializer builds from the JSON array reply.
 */
package com.peltevio.api2;

import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Tour;
import com.peltevio.utilities.JSONDeserializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Downloads all of the users tours from the API.
 */
public class MyDownloadedTours extends BaseApiRequest {

    public IAsyncTourListListener callback;

    public MyDownloadedTours(IAsyncTourListListener callback, IAsyncExceptionListener exception) {
        super(exception);
        this.callback = callback;
    }

    /**
     * Downloads the user's tours from the API.
     */
    public void get() {
       sendRequest();
    }

    /**
     * Passes a list straight to the callback without any request; getResponse calls the callback
     * itself rather than this method.
     */
    public void ToursAsyncResultReady(List<Tour> Tours) {
        callback.OnResultReady(Tours);
    }

    @Override
    public void getResponse(String response) {
        JSONArray JSON = null;
        try { //deserialize JSON feed
            // Anything that is not a JSON array, including an object reply, is reported to the
            // exception listener and the callback is skipped.
            JSON = new JSONArray(response);
        } catch (JSONException e) {
            throwException("Could not parse JSON feed.");
            return;
        }

        JSONDeserializer jd = new JSONDeserializer();
        callback.OnResultReady(jd.toTours(JSON, new ArrayList<Tour>()));
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public String getEndPoint() {
        return "/" + DatabaseManager.app_id_encrypted + "/tour/cloud";
    }

    @Override
    public String getContentType() {
        return "plain/text";
    }
}
