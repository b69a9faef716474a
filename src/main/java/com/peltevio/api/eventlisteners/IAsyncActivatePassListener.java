/*
 * Callback that receives a Pass result together with an error message string.
 */
package com.peltevio.api.eventlisteners;

import com.peltevio.models.Pass;

public interface IAsyncActivatePassListener {
	void OnResultReady(Pass result, String errorMessage);
}
