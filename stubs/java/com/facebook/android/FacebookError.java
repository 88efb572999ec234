/*
 * Stand-in for the Facebook SDK's FacebookError (see Facebook.java in this folder).
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
