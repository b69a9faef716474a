/*
 * No-argument callback that DeleteReview and DeleteStopReview call when a reply arrives.
 */
package com.peltevio.api.eventlisteners;

public interface IAsyncDeleteReviewListener {

  void onReviewDeleted();

}
