package com.peltevio.api.eventlisteners;

/**
 * Receives the string result of an asynchronous log-on request.
 */
public interface IAsyncUserLogOnListener {
	
	void OnResultReady(String result);


}
