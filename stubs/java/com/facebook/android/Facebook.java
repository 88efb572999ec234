/*
 * Stand-in for the Facebook SDK's old Facebook class (a sign-in service that can't be had
 * here). It talks to no network: the account signed in on this device is the JSON profile
 * (id, name, first_name, last_name, email) in the system property "facebook.me". Without one,
 * authorize reports a cancel.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {

	public static final String ACCOUNT_PROPERTY = "facebook.me";

	private final String appId;
	private String signedInProfile;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public boolean isSessionValid() {
		return signedInProfile != null;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		String sProfile = System.getProperty(ACCOUNT_PROPERTY);
		if (sProfile == null || sProfile.isEmpty()) {
			listener.onCancel();
			return;
		}
		signedInProfile = sProfile;
		Bundle values = new Bundle();
		// The SDK's bundle carries the access token and its expiry; this one carries only the app
		// ID, so nothing that reads the token finds it.
		values.putString("app_id", appId);
		listener.onComplete(values);
	}

	/**
	 * Answers the graph path "me" with the signed-in profile; other paths are not known here.
	 */
	public String request(String graphPath) {
		if (!isSessionValid()) {
			return "{\"error\":{\"message\":\"no session\"}}";
		}
		if ("me".equals(graphPath)) {
			return signedInProfile;
		}
		return "{\"error\":{\"message\":\"unknown path " + graphPath + "\"}}";
	}
}
