/*
 * Deletes the review stored under a given id with a DELETE request whose path carries the id. The
 * callback is told whenever getResponse runs, whatever the reply says.
 */
package com.peltevio.api2;

import com.peltevio.api.eventlisteners.IAsyncDeleteReviewListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteReview extends BaseApiRequest {

  private IAsyncDeleteReviewListener callback;
  private long internalTourId;

  public DeleteReview(IAsyncDeleteReviewListener callback, IAsyncExceptionListener exception) {
    super(exception);
    this.callback = callback;
  }

  public void delete(long internalTourId) {
    JSONObject object = new JSONObject();
    try {
      object.put("id", internalTourId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The id is stored before sendRequest because getEndPoint reads it; id 42 gives the path
    // /reviews/42.
    this.internalTourId = internalTourId;
    sendRequest();
  }

  @Override
  public void getResponse(String response) {
    // The reply body is ignored.
    callback.onReviewDeleted();
  }

  @Override
  public Method getMethod() {
    return Method.DELETE;
  }

  @Override
  public String getEndPoint() {
    return "/reviews/" + internalTourId;
  }

  @Override
  public String getContentType() {
    return "text/json";
  }
}
