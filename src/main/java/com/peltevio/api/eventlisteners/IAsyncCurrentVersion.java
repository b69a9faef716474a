/*
 * Callback that receives a current version as a string.
 */
package com.peltevio.api.eventlisteners;

public interface IAsyncCurrentVersion {
	
	void OnCurrentVersion(String currentVersion);
}
