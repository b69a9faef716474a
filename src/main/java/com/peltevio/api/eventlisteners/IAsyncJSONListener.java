/*
 * Callback with two overloads, one for a JSON array result and one for a JSON object result.
 */
package com.peltevio.api.eventlisteners;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IAsyncJSONListener {
	void OnResultReady(JSONArray result);
	void OnResultReady(JSONObject result);
}
