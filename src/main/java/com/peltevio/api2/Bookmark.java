/*
 * Sends the tours a user added to and removed from bookmarks as one JSON object by POST. The JSON
 * array reply is turned into Tour objects for the tour-list callback.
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
import org.json.JSONObject;

public class Bookmark extends BaseApiRequest {

    public IAsyncTourListListener callback;

    public Bookmark(IAsyncTourListListener callback, IAsyncExceptionListener exception) {
        super(exception);
        this.callback = callback;
    }

    /**
     * Posts added and removed bookmarked tours to the API.
     */
    public void get(JSONArray added, JSONArray deleted) {

        // The body has the shape {"addedTours": [...], "removedTours": [...]}. A JSONException
        // here is only printed, and the object is still passed to sendRequest.
        JSONObject item = new JSONObject();
        try {
            item.put("addedTours", added);
            item.put("removedTours", deleted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(item.toString());

    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    public String getEndPoint() {
        // The path includes the encrypted app id, which is read each time the endpoint is asked
        // for.
        return "/" + DatabaseManager.app_id_encrypted + "/tour/Bookmarks";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    public void ToursAsyncResultReady(List<Tour> Tours) {
        callback.OnResultReady(Tours);
    }

    @Override
    public void getResponse(String response) {

        // A reply that is not a JSON array goes to the exception listener, and the callback is not
        // called.
        JSONArray JSON = null;
        try {
            JSON = new JSONArray(response);
        } catch (JSONException e) {
            throwException("Could not parse JSON feed.");
            return;
        }

        if (response != null) { /* on post execute */
            JSONDeserializer jd = new JSONDeserializer();
            // JSONDeserializer.toTours receives the array and a new empty list, and its result
            // goes to the callback.
            callback.OnResultReady(jd.toTours(JSON, new ArrayList<Tour>()));
            return;
        }
    }
}
