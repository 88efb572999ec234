/*
 * Sets up process-wide state when the app starts. onCreate builds the shared HTTP client used by
 * HttpAsyncTask and replaces the monospace font. It copies the bundled assets to the package
 * folder on external storage when that folder or the database file is missing, opens the SQLite
 * database there and records whether the network is connected. Most other fields are public
 * statics that other classes read and write as shared settings, such as the tint colour read by
 * ServiceAdapter and the network flag set by NetworkStatusIndicator.
 */
package com.si.aroundcaorle1.classes;

import android.app.Application;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.impl.client.DefaultHttpClient;

public class GlobalApplication extends Application {

	public static DefaultHttpClient httpClient;

	File saveFolder;
	SQLiteDatabase db;
	File file;

	public static Thread networkCheckThread = null;

	/**
	 * volatile so that a write made on one thread is seen by reads on another.
	 */
	public static volatile boolean bNetworkStatus = false;
	public static volatile boolean bStatusChange = true;

	public static boolean bCanStartService = true;
	public static int nLoggedinUserId = 0;
	public static String sListingType = "r";

	public static String sFirstname = "";
	public static String sLastname = "";

	public static int nServiceIndicatorFlag = 0;
	public static int nSelectedRootType = 0;

	public static String dLatitude = "45.6000";
	public static String dLongitude = "12.8833";

	File sDirectory;

	@Override
	public void onCreate() {

		httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.useragent", "Caorle");

		FontsOverride.setDefaultFont(this, "MONOSPACE", "Roboto-Regular.ttf");

		// Without mounted external storage, nothing is copied and db stays null.
		if (isSDCardWritable()) {
			createDataBase();
		}
		bNetworkStatus = NetworkUtil.isConnected(getApplicationContext());
	}

	// check if the external storage is mounted
	private boolean isSDCardWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void createDataBase() {
		saveFolder = new File(Constants.PACKEGEDIRECTORYPATH);
		// Assets are copied only when the folder is new or the database file is absent, so an
		// existing database is not overwritten here.
		if (!saveFolder.exists()) {
			saveFolder.mkdirs();
			copyFile();
		} else {
			File file = new File(saveFolder, "/caorle.sqlite");
			if (!file.exists()) {
				copyFile();
			}
		}
		createDbObject();
	}

	private void createDbObject() {
		sDirectory = new File(Constants.PACKEGEDIRECTORYPATH);
		// CREATE_IF_NECESSARY creates an empty database if the asset copy produced none.
		db = SQLiteDatabase.openDatabase(sDirectory + "/caorle.sqlite", null, SQLiteDatabase.CREATE_IF_NECESSARY);
	}

	// copies every asset into the package directory on external storage
	private void copyFile() {
		AssetManager assetManager = getAssets();

		String[] files = null;

		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open(filename);
				File outFile = new File(Constants.PACKEGEDIRECTORYPATH, filename);
				out = new FileOutputStream(outFile);
				copyFile(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			}
		}
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks and writes only the count read, so a 2500-byte asset goes out
		// as 1024, 1024 and 452 bytes; read returns -1 at the end of the stream.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static String sCategoryColorCode = "#1ECDC8";
	public static String sAppData = "YOUR_APP_ID";
}
