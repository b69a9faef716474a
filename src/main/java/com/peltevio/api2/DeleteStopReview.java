/*
 * Deletes the review of one stop by its stop id with a DELETE request, and notifies the callback
 * without reading the reply.
 */
package com.peltevio.api2;

import com.peltevio.api.eventlisteners.IAsyncDeleteReviewListener;
import com.peltevio.api.exceptions.IAsyncExceptionListener;
import com.peltevio.api2.base.BaseApiRequest;

public class DeleteStopReview extends BaseApiRequest {

  private IAsyncDeleteReviewListener callback;
  private long stopId;

  public DeleteStopReview(IAsyncDeleteReviewListener callback, IAsyncExceptionListener exception) {
    super(exception);
    this.callback = callback;
  }

  public void delete(long stopId) {
    // The id is set before sendRequest because getEndPoint builds the path from it; stop 5 gives
    // /reviewStops/5.
    this.stopId = stopId;
    sendRequest();
  }

  @Override
  public void getResponse(String response) {
    callback.onReviewDeleted();
  }

  @Override
  public Method getMethod() {
    return Method.DELETE;
  }

  @Override
  public String getEndPoint() {
    return "/reviewStops/" + stopId;
  }

  @Override
  public String getContentType() {
    return "text/json";
  }
}
