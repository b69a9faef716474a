/*
 * Callback that receives one string; ExternalTokenManager passes the user name.
 */
package com.peltevio.api2.listeners;

public interface IAsyncUserLogOnListener {
	
	void OnResultReady(String result);


}
