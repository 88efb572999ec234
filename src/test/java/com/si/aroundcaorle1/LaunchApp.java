/*
 * Boots the app the way a device would. It resolves the launcher activity from the manifest,
 * builds it through setup and visible, then runs the sync service that the activity started.
 * Finally it dumps the visible text of the activity's window.
 */
package com.si.aroundcaorle1;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the web service stand-in, then the launcher activity the
 * manifest names under Robolectric (this app's host here), runs the sync it asks for and prints
 * what the home screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		System.out.println("web service stand-in: " + TestHost.server().baseUrl());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("launcher: " + launch.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		TestHost.runStartedSync();
		System.out.println("home screen shows:");
		print(home.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and other TextView subclasses print too; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
				// Depth-first in child order; the indent is passed on unchanged, so every line
				// shares it.
				print(((ViewGroup) view).getChildAt(index), indent);
			}
		}
	}
}
