/*
 * Stand-in for the Facebook SDK's DialogError (see Facebook.java in this folder).
 */
package com.facebook.android;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
