/*
 * Trades a Facebook or Google access token for an app token. send posts the provider and token as
 * JSON. getResponse either reports the reply's error text, or replaces the stored token with the
 * new one, tagged with the provider, and passes its user name to the callback. send must run
 * before a reply is handled, because the provider it records is read there.
 */
package com.peltevio.api2;

import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.api2.listeners.IAsyncUserLogOnListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Token;
import com.peltevio.utilities.JSONDeserializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * posts an external provider token to the API end point. Response will be a JSON token object
 */
public class ExternalTokenManager extends BaseApiRequest {
    public Provider provider;
    public IAsyncUserLogOnListener callback; //asyncTask callback

    public enum Provider{
        Facebook, Google
    }

    public ExternalTokenManager(IAsyncUserLogOnListener callback, IAsyncExceptionListener exception) {
        super(exception);
        this.callback = callback;
    }

    public void send(Provider provider, String accessToken) {
        this.provider = provider;
        JSONObject obj = new JSONObject();
        try {
            // The enum name itself, "Facebook" or "Google", is sent and later stored on the token.
            obj.put("provider", provider.toString());
            obj.put("token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRequest(obj.toString());
    }

    @Override
    public void getResponse(String response) {
        try { //deserialize JSON feed
            JSONObject json = new JSONObject(response);

            // An "error" key takes precedence over any other content: its text goes to the
            // exception listener and the stored token is left alone.
            if (json.has("error")) {
                throwException(json.getString("error"));
            } else {
                DatabaseManager.getInstance().deleteToken();
                JSONDeserializer jd = new JSONDeserializer();
                Token token = jd.toToken(json);
                token.setProvider(provider.toString());
                DatabaseManager.getInstance().addToken(token);
                // The callback is optional; without one, the token is still stored.
                if(callback != null) callback.OnResultReady(token.getUserName());
            }
        } catch (JSONException e) {
            throwException("Could not parse JSON feed.");
        }

    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    public String getEndPoint() {
        return "/user/ExternalTokenLogin";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
