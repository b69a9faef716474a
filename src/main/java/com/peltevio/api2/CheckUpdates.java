/*
 * Reply objects become CheckUpdatesResultModel items, each holding internalTourID and version.
 * They reach the listener as one list, and parse problems go to the exception listener.
 */
package com.peltevio.api2;

import android.util.Log;

import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.api2.listeners.IAsyncCheckUpdatesListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Tour;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * posts a list of tour ids to the API end point. Response will be a list of tours with their current version
 */
public class CheckUpdates extends BaseApiRequest {

    IAsyncCheckUpdatesListener listener; //asyncTask callback

    public CheckUpdates(IAsyncCheckUpdatesListener listener, IAsyncExceptionListener exceptionListener) {
        super(exceptionListener);
        this.listener = listener;
    }

    public void post(List<Tour> tours) {
        JSONArray tourList = new JSONArray();

        // Only the internal ids are sent, in list order. Tours with ids 7 and 9 give the body
        // [7,9], and an empty list sends [].
        for (Tour t : tours) {
            tourList.put(t.getInternalTourID());
        }

        sendRequest(tourList.toString());
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    public String getEndPoint() {
        return "/" + DatabaseManager.app_id_encrypted + "/tour/checkUpdates";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public void getResponse(String response) {
        List<IAsyncCheckUpdatesListener.CheckUpdatesResultModel> result = new ArrayList<IAsyncCheckUpdatesListener.CheckUpdatesResultModel>();
        Log.d("params", response);

        try { //deserialize JSON feed
            JSONArray JSON = new JSONArray(response);
            // Both keys must be present in every element: getLong and getInt throw JSONException
            // when a key is missing or not a number.
            for (int i = 0; i < JSON.length(); i++) {
                JSONObject t = JSON.getJSONObject(i);

                IAsyncCheckUpdatesListener.CheckUpdatesResultModel item = new IAsyncCheckUpdatesListener.CheckUpdatesResultModel();
                item.setInternalTourID(t.getLong("internalTourID"));
                item.setVersion(t.getInt("version"));

                result.add(item);
            }
        } catch (JSONException e) {
            // Items read before the failing element stay in result. They are still handed to the
            // listener below, after throwException runs.
            throwException("Could not parse JSON feed.");
        }

        if (response != null) { //on post execute
            listener.OnResultReady(result);
        }
    }
}
