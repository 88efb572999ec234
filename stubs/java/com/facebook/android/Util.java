/*
 * Stand-in for the Facebook SDK's Util (see Facebook.java in this folder).
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/**
	 * Parses a graph answer; an answer holding "error" throws FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException {
		// The SDK also throws for a bare false, or for error_code with error_msg; here only an
		// error object throws.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
