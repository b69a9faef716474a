/*
 * Downloads reference places for the app by GET and stores each Country that
 * JSONDeserializer.toPlaces returns through DatabaseManager.addCountry. The results reach other
 * code only through the database.
 */
package com.peltevio.api2;

import com.peltevio.api.exceptions.APIException;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.api2.listeners.IAsyncPlacesListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.v2.Country;
import com.peltevio.utilities.JSONDeserializer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReferencePlaces extends BaseApiRequest {

    public IAsyncPlacesListener callback;

    public ReferencePlaces() {
        // The listener given to the base ignores every error, so failures in this request are
        // never reported.
        super(new IAsyncExceptionListener() {  // No callback method for exceptions
            @Override
            public void ExceptionCaught(APIException exception) {
            }
        });
    }

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    @Override
    public String getEndPoint() {
        return "/" + DatabaseManager.app_id_encrypted + "/Reference/Places";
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
            // If parsing fails, JSON stays null and is still passed to toPlaces.
            JSON = new JSONArray(response);
        } catch (JSONException e) { // let it simmer
        }

        JSONDeserializer jd = new JSONDeserializer();

        List<Country> list = jd.toPlaces(JSON);
        // Any exception while storing, including one from a null list, ends the loop; countries
        // added before it stay stored.
        try {
            List<Country> countries = list;
            for (Country country : countries) {
                DatabaseManager.getInstance().addCountry(country);
            }
        } catch (Exception e) {
            // let it simmer
        }
    }

}
