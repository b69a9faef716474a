/*
 * Callback whose single method receives a result as a plain Object.
 */
package com.peltevio.api.base;

public interface IAsyncBaseListener {
  void onPostExecute(Object result);
}
