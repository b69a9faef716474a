/*
 * Callback that receives one string result.
 */
package com.peltevio.api.eventlisteners;

public interface IAsyncUserRegisterListener {
	
	void OnResultReady(String result);

}
