/*
 * Callback that receives a list of Review objects.
 */
package com.peltevio.api.eventlisteners;

import com.peltevio.models.Review;

import java.util.List;

public interface IAsyncReviewsListener {

  void OnResultReady(List<Review> reviews);

}
