package com.peltevio.api.exceptions;

/**
 * A failed API request, handed to an IAsyncExceptionListener. The message is the reason, such as
 * an error code sent by the server.
 */
public class APIException extends Exception {

  public APIException(String message) {
    super(message);
  }

}
