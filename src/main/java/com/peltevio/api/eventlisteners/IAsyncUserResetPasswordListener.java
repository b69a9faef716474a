/*
 * Callback that receives one message string.
 */
package com.peltevio.api.eventlisteners;

public interface IAsyncUserResetPasswordListener {
  void OnUserResetPasswordReady(String message);
}
