/*
 * Runs one HTTP request off the main thread, set up entirely by the JSONObject given to the
 * constructor and not by the execute arguments. doInBackground sends a form POST, a multipart POST
 * or a GET through the shared GlobalApplication.httpClient and reads the body into a string.
 * onPostExecute then hands that string either to a public method found by reflection from
 * current_activity_name and responceMethod, or to the HttpRequestResponse callback. It also
 * dismisses the progress dialog shown for foreground requests.
 */
package com.si.aroundcaorle1.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.si.aroundcaorle1.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAsyncTask extends AsyncTask<JSONObject, String, String> {

	String result = "";
	String requestUrl = "";
	String requestMethod = "";
	String isInBackground = "";
	List<NameValuePair> PostData = new ArrayList<NameValuePair>();
	MultipartEntity multipartEntity = new MultipartEntity();
	JSONObject data = new JSONObject();
	Method callMethod;
	ProgressDialog Progressdialog;
	String sResponceMethod;
	String sCurrentClassName;
	Context currentActivityContex;
	Class oCurrentClass;
	HttpClient httpClient;
	private HttpRequestResponse httpRequestResponce;

	/**
	 * requestUrl and requestMethod are required keys; if one is missing, the JSONException is
	 * caught here, the fields after it keep their initial values, and an empty method falls
	 * through to a GET.
	 */
	public HttpAsyncTask(JSONObject data, HttpRequestResponse httpRequestResponce, Context activity) throws JSONException {
		try {
			this.currentActivityContex = activity;
			this.data = data;
			this.httpRequestResponce = httpRequestResponce;
			this.requestUrl = data.getString("requestUrl");
			this.requestMethod = data.getString("requestMethod");
			this.isInBackground = data.has("isInBackground") ? data.getString("isInBackground") : "false";
			this.sCurrentClassName = data.has("current_activity_name") ? data.getString("current_activity_name") : "";
			this.sResponceMethod = data.has("responceMethod") ? data.getString("responceMethod") : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPreExecute() {
		if (!isInBackground.equalsIgnoreCase("true")) {
			try {
				// createProgressDialog already shows the dialog, so it stays up until
				// onPostExecute dismisses it.
				Progressdialog = createProgressDialog(this.currentActivityContex);
				if (Progressdialog == null) {
					Progressdialog.show();
				}
			} catch (Exception e) {
			}
		}
	}

	static ProgressDialog dialog;

	@Override
	protected String doInBackground(JSONObject... params) {
		try {
			HttpResponse response;
			if ("POST".equals(requestMethod)) {
				// For POST, the data key must hold a List of NameValuePair put in as a plain
				// object, sent as UTF-8 form fields; for MULTIPARTPOST, it must hold a
				// MultipartEntity.
				PostData = (List<NameValuePair>) data.get("data");
				HttpPost httppost = new HttpPost(requestUrl);
				UrlEncodedFormEntity oUrlEncodedFormEntity = new UrlEncodedFormEntity(PostData, "UTF-8");
				httppost.setEntity(oUrlEncodedFormEntity);
				response = GlobalApplication.httpClient.execute(httppost);
			} else if ("MULTIPARTPOST".equals(requestMethod)) {
				multipartEntity = (MultipartEntity) data.get("data");
				HttpPost httppost = new HttpPost(requestUrl);
				httppost.setEntity(multipartEntity);
				response = GlobalApplication.httpClient.execute(httppost);
			} else {
				HttpGet httpget = new HttpGet(requestUrl);
				response = GlobalApplication.httpClient.execute(httpget);
			}

			HttpEntity resEntity = response.getEntity();
			InputStream instream = resEntity.getContent();
			result = convertInputStreamToString(instream);
		} catch (Exception e) {
			// Any failure is only logged, so the callback receives the empty string result started
			// with.
			Log.e("exception", "" + e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (sCurrentClassName.length() > 0 && sResponceMethod.length() > 0) {
				oCurrentClass = Class.forName(sCurrentClassName);
				// The response method must be public and take one String; Method.invoke ignores
				// its first argument when the method is static.
				callMethod = oCurrentClass.getMethod(sResponceMethod, new Class[]{String.class});
				callMethod.invoke(callMethod, result);
			} else {
				httpRequestResponce.httpResult(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Dismissed even when the callback throws.
			if (!isInBackground.equalsIgnoreCase("true")) {
				Progressdialog.dismiss();
			}
		}
	}

	private String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		// Lines are joined without separators, so a body of a, newline, b comes back as ab.
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	public static ProgressDialog createProgressDialog(Context mContext) {
		try {
			// dialog is one static field shared by all tasks, so each call replaces the last
			// reference; on an exception, the caller gets whatever the field last held.
			dialog = new ProgressDialog(mContext);
			// show comes before setContentView because a ProgressDialog builds its own content
			// when first shown, which would replace a layout set earlier.
			dialog.show();
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.prograssbar);
		} catch (Exception e) {
		}
		return dialog;
	}

}
