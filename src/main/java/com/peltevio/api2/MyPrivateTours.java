/*
 * Gets the user's private tours by GET and delivers the tours deserialized from the JSON array
 * reply to the list callback. get must be called to start the request.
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
 * Downloads the user's private tours from the API.
 */
public class MyPrivateTours extends BaseApiRequest {

    public IAsyncTourListListener callback;

    public MyPrivateTours(IAsyncTourListListener callback, IAsyncExceptionListener exception) {
        super(exception);
        this.callback = callback;
    }

    /**
     * Forwards a list to the callback directly; no request is involved, and getResponse does not
     * use this method.
     */
    public void ToursAsyncResultReady(List<Tour> Tours) {
        callback.OnResultReady(Tours);
    }

    @Override
    public void getResponse(String response) {
        JSONArray JSON = null;
        try { //deserialize JSON feed
            // A parse failure is reported and ends handling, so the callback runs only after the
            // array parses.
            JSON = new JSONArray(response);
        } catch (JSONException e) {
            throwException("Could not parse JSON feed.");
            return;
        }

        JSONDeserializer jd = new JSONDeserializer();
        callback.OnResultReady(jd.toTours(JSON, new ArrayList<Tour>()));
    }

    public void get() {
        sendRequest();
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public String getEndPoint() {
        // Here the app id sits in the middle of the path: /tour/{app id}/MyPrivateTours.
        return "/tour/" + DatabaseManager.app_id_encrypted + "/MyPrivateTours";
    }

    @Override
    public String getContentType() {
        return "plain/text";
    }

}
