/*
 * Requests a password reset by POSTing {"email": ...} as JSON to /user/resetpassword. getResponse
 * ignores the reply text and passes the fixed string "3" to the listener, so the listener receives
 * the same value whatever the reply says.
 */
package com.peltevio.api2;

import com.peltevio.api.eventlisteners.IAsyncUserResetPasswordListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResetPassword extends BaseApiRequest{

	public IAsyncUserResetPasswordListener callback;
	
	
	
	public UserResetPassword(IAsyncUserResetPasswordListener c, IAsyncExceptionListener ce) {
        super(ce);
		callback = c;
	}
	
	@Override
    public Method getMethod() {
        return Method.POST;
    }
    
    @Override
    public String getEndPoint() {
        return "/user/resetpassword";
    }
    
    @Override
	public String getContentType() {
		return "application/json";
	}

    public void send(String email) {
    	
    	JSONObject param = new JSONObject();
    	
       	
    	try {
			param.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	sendRequest(param.toString());

    }

	@Override
	public void getResponse(String response) {
		callback.OnUserResetPasswordReady("3");
	}
    

}
