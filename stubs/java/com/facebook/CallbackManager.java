/*
 * Stand-in for the Facebook SDK's CallbackManager (a sign-in service that can't be had here).
 * No Facebook activity is ever started, so no result is ever its own.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// Always false, whatever the arguments; the SDK's manager returns true for a
					// request code whose registered callback handles the result.
					return false;
				}
			};
		}
	}
}
