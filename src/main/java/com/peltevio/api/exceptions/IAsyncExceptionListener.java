/*
 * Callback that receives each APIException a request reports through throwException.
 */
package com.peltevio.api.exceptions;

public interface IAsyncExceptionListener {

  void ExceptionCaught(APIException e);

}
