/*
 * Callback through which HttpAsyncTask delivers the raw response body when no reflective response
 * method is named.
 */
package com.si.aroundcaorle1.classes;

public interface HttpRequestResponse {
	public void httpResult(String result);
}
