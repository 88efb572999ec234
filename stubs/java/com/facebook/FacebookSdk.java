/*
 * Stand-in for the Facebook SDK's FacebookSdk (a sign-in service that can't be had here): it
 * only keeps the context it is initialized with.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		// The SDK's method also loads its settings, such as the app ID, from the manifest; this
		// one loads nothing.
		applicationContext = context.getApplicationContext();
	}
}
