/*
 * Loads the user's passes by GET from a pass path built with the encrypted app id. The callback
 * gets the list that JSONDeserializer.toPasses makes from the JSON array reply.
 */
package com.peltevio.api2;

import com.peltevio.api.eventlisteners.IAsyncMyPassesListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.db.DatabaseManager;
import com.peltevio.utilities.JSONDeserializer;

import org.json.JSONArray;
import org.json.JSONException;

public class MyPasses extends BaseApiRequest {
    public IAsyncMyPassesListener callback;

    public MyPasses(IAsyncMyPassesListener callback, IAsyncExceptionListener exception) {
        super(exception);
        this.callback = callback;
    }

    /**
     * Get user's passes
     */
    public void get() {
        sendRequest();
    }

    @Override
    public void getResponse(String response) {
        JSONArray JSON = null;
        try { //deserialize JSON feed
            // A reply that is not a JSON array stops here: the exception listener is told and the
            // callback never runs.
            JSON = new JSONArray(response);
        } catch (JSONException e) {
            throwException("Could not parse JSON feed.");
            return;
        }

        JSONDeserializer jd = new JSONDeserializer();
        callback.OnResultReady(jd.toPasses(JSON));
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public String getEndPoint() {
        // Unlike the tour requests, the app id comes after the resource segment: /pass/{app
        // id}/MyPasses.
        return "/pass/" + DatabaseManager.app_id_encrypted + "/MyPasses";
    }

    @Override
    public String getContentType() {
        return "plain/text";
    }
}
