/*
 * Creates a user account by POSTing a JSON body to /user/signup and reports the outcome to the
 * listener. post() puts the email, password, encrypted application ID, display name and language
 * ID into one JSON object and sends it. getResponse looks for a duplicate-email code in the reply
 * and reports it through the exception listener. Otherwise it hands the raw reply text to the
 * callback.
 */
package com.peltevio.api2;

import com.peltevio.api.eventlisteners.IAsyncUserRegisterListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.db.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegister extends BaseApiRequest {


    public IAsyncUserRegisterListener callback;

    public UserRegister(IAsyncUserRegisterListener c, IAsyncExceptionListener ce) {
        super(ce);
        this.callback = c;
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    public String getEndPoint() {
        return "/user/signup";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }


    public void post(String username, String password, String displayName, String languageID) {

        JSONObject obj = new JSONObject();

        try {
            obj.put("email", username);
            obj.put("password", password);
            obj.put("applicationID", DatabaseManager.app_id_encrypted);
            obj.put("displayName", displayName);
            obj.put("languageID", languageID);

        } catch (JSONException e) {
            // If a put fails, the keys added so far are still sent.
            e.printStackTrace();
        }

        sendRequest(obj.toString());
    }

    @Override
    public void getResponse(String response) {

        try {
            JSONObject obj = new JSONObject(response);

            // A reply with a Message key is read as an error. Its ModelState object holds an array
            // under the empty key, and that array is scanned for the duplicate-email code.
            if (obj.has("Message")){
                JSONArray array = obj.getJSONObject("ModelState").getJSONArray("");
                for (int i = 0; i < array.length(); i++) {
                        if(array.getString(i).equals("duplicate_email_error")){
                            throwException("duplicate_email_error");
                            // Returning keeps the success callback from also firing for the
                            // duplicate.
                            return;
                        }
                }
            }

        } catch (JSONException e) {
            // A reply that is not a JSON object, or lacks that ModelState layout, ends here and
            // still reaches the callback below as raw text.
            e.printStackTrace();
        }

        callback.OnResultReady(response);

    }

}
