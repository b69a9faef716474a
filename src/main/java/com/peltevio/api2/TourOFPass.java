package com.peltevio.api2;

import com.peltevio.api.eventlisteners.IAsyncTourListListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.utilities.JSONDeserializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the tours returned for one pass contract id.
 */
public class TourOFPass extends BaseApiRequest {

    public IAsyncTourListListener callback;
    private long contractId;

    public TourOFPass(IAsyncTourListListener c, IAsyncExceptionListener ce) {
        super(ce);
        callback = c;
    }


    /**
     * The id is stored before sending because getEndPoint reads it. Until then it is 0.
     */
    public void send(long contractID) {
        this.contractId = contractID;
        this.sendRequest();
    }


    @Override
    public void getResponse(String response) {
        JSONArray JSON = null;

        try {
            JSON = new JSONArray(response);
        } catch (JSONException e) {
            throwException("Could not parse JSON feed.");
            return;
        }

        JSONDeserializer jd = new JSONDeserializer();
        callback.OnResultReady(jd.toTours(JSON, new ArrayList<>()));
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public String getEndPoint() {
        // For example, contract 7 gives "/pass/tours/7".
        return "/pass/tours/"+this.contractId;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
