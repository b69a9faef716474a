package com.peltevio.api2.base;

import com.peltevio.api.Peltevio;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Token;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * A request to one end point of the API at Peltevio.BaseURL. The stored access token, if any, goes
 * with it. api.base.BaseApiRequest sends it on a worker thread and hands the response to
 * getResponse on the caller's looper.
 */
public abstract class BaseApiRequest extends com.peltevio.api.base.BaseApiRequest {

    private String authorization;

    /**
     * @param exception Told of failures; may be null
     */
    public BaseApiRequest(IAsyncExceptionListener exception) {
        super(Method.GET, exception);
    }

    public abstract Method getMethod();

    /**
     * @return The path after Peltevio.BaseURL, with its query string if any
     */
    public abstract String getEndPoint();

    public abstract String getContentType();

    /**
     * Sends the request to getEndPoint with getMethod.
     *
     * @param body Nothing, or the body, which only a POST sends
     */
    @Override
    public void sendRequest(String... body) {
        method = getMethod();
        Token token = DatabaseManager.getInstance().getToken();
        authorization = token == null ? null : "Bearer " + token.getAccessToken();
        super.sendRequest(Peltevio.BaseURL + getEndPoint(), body.length > 0 ? body[0] : "");
    }

    @Override
    public HttpRequestBase getRequest() throws Exception {
        HttpRequestBase request = super.getRequest();
        // The base sets a JSON Content-Type first in each run; the calls that follow, up to the
        // one that sends the request, put this request's own type back.
        request.setHeader("Content-Type", getContentType());
        if (authorization != null) {
            request.setHeader("Authorization", authorization);
        }
        return request;
    }
}
