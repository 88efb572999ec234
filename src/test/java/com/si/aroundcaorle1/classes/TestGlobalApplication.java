/*
 * Clears the database file and media folder and presets login and sync fields before
 * GlobalApplication's start-up runs.
 */
package com.si.aroundcaorle1.classes;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Robolectric runs this in place of GlobalApplication: the host's external storage is mounted,
 * and each test starts from the shipped database, no pictures and a logged-out, never-synced process.
 */
public class TestGlobalApplication extends GlobalApplication {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME).delete();
		File[] media = new File(Constants.MEDIAFILEPATH).listFiles();
		// listFiles gives null for a missing folder, which ends the loop at once.
		for (int index = 0; media != null && index < media.length; index++) {
			media[index].delete();
		}
		nLoggedinUserId = 0;
		sFirstname = "";
		sLastname = "";
		bCanStartService = true;
		sCategoryColorCode = "#1ECDC8";
		// Last, so the parent starts from the state set above.
		super.onCreate();
	}
}
