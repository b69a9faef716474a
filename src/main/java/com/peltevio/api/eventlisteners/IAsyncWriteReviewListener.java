/*
 * Callback that receives one string result.
 */
package com.peltevio.api.eventlisteners;

public interface IAsyncWriteReviewListener {

  void OnResultReady(String result);

}
