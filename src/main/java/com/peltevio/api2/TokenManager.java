/*
 * Obtains and renews login tokens by POSTing form-style bodies to /Token and stores the returned
 * token locally. createToken sends a password grant, and refreshToken sends a refresh grant built
 * from the stored token. Both share getResponse, which reports an "error" field through the
 * exception listener. Otherwise it replaces the stored token with the deserialized one and passes
 * the user name to the listener.
 */
package com.peltevio.api2;

import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;
import com.peltevio.api2.listeners.IAsyncUserLogOnListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Token;
import com.peltevio.utilities.JSONDeserializer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager  extends BaseApiRequest{
    public IAsyncUserLogOnListener callback;

    public TokenManager(IAsyncUserLogOnListener c, IAsyncExceptionListener ce) {
        super(ce);
        this.callback = c;
    }

    @Override
    public Method getMethod() {
        return Method.POST;
    }

    @Override
    public String getEndPoint() {
        return "/Token";
    }

    @Override
    public String getContentType() {
        return "plain/text";
    }

    public void createToken(String username, String password) {

        String jsonString = null;
        try {
            // URLEncoder form-encodes each value so that characters such as & or spaces cannot
            // split the body; for example "a b&c" becomes "a+b%26c".
            jsonString = String.format("grant_type=password&username=%s&password=%s",
                URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sendRequest(jsonString);
    }

    public boolean refreshToken(){

        Token token = DatabaseManager.getInstance().getToken();

        // With no stored token nothing is sent, so neither listener hears back from this call.
        if(token!=null){
            String jsonString = String.format("grant_type=refresh_token&refresh_token=%s",
                token.getRefreshToken());
            sendRequest(jsonString);
        }

        return false;
    }

    @Override
	public void getResponse(String response) {
        try {
			JSONObject json = new JSONObject(response);

            // A reply carrying an "error" key is treated as a refusal, and its value becomes the
            // exception message.
            if (json.has("error")) {
                throwException(json.getString("error"));
            }
            else {
                // remember access token and refresh token:
                DatabaseManager.getInstance().deleteToken();
                JSONDeserializer jd = new JSONDeserializer();
                Token token = jd.toToken(json);

                // Every token saved from this endpoint is tagged with the provider "local".
                token.setProvider("local");

                DatabaseManager.getInstance().addToken(token);

                // The token is saved even when no listener was given, and only the callback call
                // depends on it being non-null.
                if (callback != null) {
                    callback.OnResultReady(token.getUserName());
                }
            }
        } catch (JSONException e) {
            // This catches any JSONException, whether the body is not a JSON object or reading the
            // "error" value fails.
            throwException("Could not parse JSON feed.");
        }
	}
}
