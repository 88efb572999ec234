/*
 * Builds the sign-up, register, login and forgot-password dialogs and runs their button actions.
 * Each form is checked locally, then sent as a POST request through HttpAsyncTask, with this
 * object passed in as the HttpRequestResponse callback. httpResult reads the JSON reply, choosing
 * a branch by responseType, and either shows an error or success popup or saves the session and
 * refreshes the activity. State is shared through fields: each popup method rebinds the EditText
 * fields that the validation and API methods later read, and each API call overwrites sUniqueKey,
 * the value that is stored after a successful login.
 */
package com.si.aroundcaorle1.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.activities.ParentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PopUpClass implements HttpRequestResponse {
	/**
	 * Context used for every dialog, string resource and HTTP task. It stays null when the
	 * no-argument constructor is used, so the popup and API methods need the other constructor.
	 */
	Context activity;
	/**
	 * Set by popupLogin, and dismissed in httpResult after a successful email login.
	 */
	public Dialog loginDialog;
	public Dialog registerDialog;
	public Dialog signupDialog;
	public Dialog forgortpwdDialog;
	//Input fields of the login, register and forgot password popups
	public EditText edtLoginEmail;
	public EditText edtLoginPwd;
	
	public EditText edtRegFname;
	public EditText edtRegLname;
	public EditText edtRegEmail;
	public EditText edtRegPwd;
	public EditText edtRegCpwd;
	
	public EditText edtFpEmail;
	
	/**
	 * Seconds-based timestamp string, rewritten by each login, register or Facebook call.
	 * httpResult saves whatever value was written last, so it must still hold the value from the
	 * request being answered.
	 */
	String sUniqueKey = "";
	/**
	 * These five fields are filled from the Facebook profile on a background thread just before
	 * facebookLoginApiCall reads them.
	 */
	String sFbId = "";
	String sFbFname = "";
	String sFbLname = "";
	String sFbUname = "";
	String sFbEmail = "";
	
	/**
	 * Created with the app data when the object is built, so one session object serves every
	 * Facebook attempt made through this instance.
	 */
	private Facebook oFacebookLogin = new Facebook(GlobalApplication.sAppData);
	
	public PopUpClass(){
		
	}
	
	public PopUpClass(Context cActivity){
		activity = cActivity;
	}
	
	/**
	 * Same as commonDialog, but it uses the caller's context and layout instead of the field and
	 * popup_common. The layout must contain the popup_validation title, message and OK views, or
	 * the lookups return null.
	 */
	public void createDialog(final Context activity,int layout, String title, String message) 
	{
		final Dialog commonDialog = new Dialog(activity);
		commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commonDialog.setContentView(layout);
		RelativeLayout rl_ok = (RelativeLayout) commonDialog.findViewById(R.id.popup_validation_rl_ok);
		TextView tvPopupTitle = (TextView) commonDialog.findViewById(R.id.popup_validation_tv_title);
		tvPopupTitle.setText(title);
		TextView tvPopupMessage = (TextView) commonDialog.findViewById(R.id.popup_validation_tv_message);
		tvPopupMessage.setText(message);
		rl_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		});
		commonDialog.show();
	}
	
	/**
	 * One-button message popup used for every validation error and every server message in this
	 * class. A tap on OK only dismisses it.
	 */
	public void commonDialog(String title, String message) 
	{
		final Dialog commonDialog = new Dialog(activity);
		commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commonDialog.setContentView(R.layout.popup_common);
		RelativeLayout rl_ok = (RelativeLayout) commonDialog.findViewById(R.id.popup_validation_rl_ok);
		TextView tvPopupTitle = (TextView) commonDialog.findViewById(R.id.popup_validation_tv_title);
		tvPopupTitle.setText(title);
		TextView tvPopupMessage = (TextView) commonDialog.findViewById(R.id.popup_validation_tv_message);
		tvPopupMessage.setText(message);
		rl_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		});
		commonDialog.show();
	}
	
	/**
	 * Entry dialog that offers two routes: email leads to the register form, and Facebook starts
	 * the OAuth flow while leaving this dialog open.
	 */
	public void popupSignup() {
		signupDialog = new Dialog(activity);
		signupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		signupDialog.setContentView(R.layout.popup_signup);
		
		ImageView ivPopupEmail = (ImageView)signupDialog.findViewById(R.id.popup_iv_email);
		ImageView ivPopupFacebook = (ImageView)signupDialog.findViewById(R.id.popup_iv_facebook);
		
		// Dismissed before the register popup opens, so only one of the two is on screen.
		ivPopupEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				signupDialog.dismiss();
				popupRegister();
			}
		});
		
		// signupDialog is kept open here; httpResult closes it only after the backend accepts the
		// Facebook login.
		ivPopupFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginWithFacebook();
			}
		});
		
		signupDialog.show();
	}

	/**
	 * The five EditText fields are rebound to this new dialog, so checkRegisterLocalValidation and
	 * registerApiCall always read the most recently opened register form.
	 */
	public void popupRegister() {
		registerDialog = new Dialog(activity);
		registerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		registerDialog.setContentView(R.layout.popup_register);
		 
		final Button btnPopupRegister = (Button)registerDialog.findViewById(R.id.popup_register_done);
		Button btnPopupLogin = (Button)registerDialog.findViewById(R.id.popup_register_login);
		
		edtRegFname = (EditText)registerDialog.findViewById(R.id.popup_register_first_name);
		edtRegLname = (EditText)registerDialog.findViewById(R.id.popup_register_last_name);
		edtRegEmail	= (EditText)registerDialog.findViewById(R.id.popup_register_email);
		edtRegPwd	= (EditText)registerDialog.findViewById(R.id.popup_register_password);
		edtRegCpwd	= (EditText)registerDialog.findViewById(R.id.popup_register_confirm_password);
		
		btnPopupLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				registerDialog.dismiss();
				popupLogin();
			}
		});
		
		// Local checks run first; the network request is sent only when every field passes.
		btnPopupRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> validationMessages = checkRegisterLocalValidation();
				// Any failure shows one generic validation message, not the per-field texts in the
				// returned map.
				if(validationMessages.size() > 0){
					commonDialog(activity.getString(R.string.error_text),activity.getString(R.string.validation_message));
				}else{
					registerApiCall(); 
				}
			}
		}); 
		
		registerDialog.show();
	}
	
	/**
	 * Rebinds the login EditTexts, which logInApiCall and checkLoginLocalValidation read.
	 */
	public void popupLogin() {
		loginDialog = new Dialog(activity);
		loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loginDialog.setContentView(R.layout.popup_login);
		
		TextView tvPopupLogin = (TextView)loginDialog.findViewById(R.id.popup_login_tv_login);
		TextView tvPopupForgotPwd = (TextView)loginDialog.findViewById(R.id.popup_login_tv_forgot_password);
		ImageView ivPopupLoginBack = (ImageView)loginDialog.findViewById(R.id.popup_login_back_arrow);
		
		edtLoginEmail = (EditText)loginDialog.findViewById(R.id.popup_login_edt_email);
		edtLoginPwd   = (EditText)loginDialog.findViewById(R.id.popup_login_edt_password);
		
		// Same pattern as register: the login request goes out only if the email and password are
		// both non-empty by the local rules.
		tvPopupLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> validationMessages = checkLoginLocalValidation();
				if(validationMessages.size() > 0){
					commonDialog(activity.getString(R.string.error_text),activity.getString(R.string.validation_message));
				}else{
					logInApiCall(); 
				}
			}
		});
		
		// The login dialog is not dismissed here, so it stays underneath the forgot-password
		// dialog.
		tvPopupForgotPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupForgotPwd();
			}
		});
		
		// The back arrow goes to the register form, not to the sign-up chooser.
		ivPopupLoginBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginDialog.dismiss();
				popupRegister();
			}
		});
		
		loginDialog.show();
	}	
	
	/**
	 * Binds edtFpEmail, the only input that forgotPasswordApiCall sends.
	 */
	public void popupForgotPwd() {
		forgortpwdDialog = new Dialog(activity);
		forgortpwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forgortpwdDialog.setContentView(R.layout.popup_forgotpwd);
		
		Button tvPopupFpDone = (Button)forgortpwdDialog.findViewById(R.id.popup_fp_btn_done);
		ImageView ivPopupFpBack = (ImageView)forgortpwdDialog.findViewById(R.id.popup_fp_back_arrow);
		
		edtFpEmail = (EditText)forgortpwdDialog.findViewById(R.id.popup_fp_edt_email);
		
		tvPopupFpDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> validationMessages = checkFpLocalValidation();
				if(validationMessages.size() > 0){
					commonDialog(activity.getString(R.string.error_text),activity.getString(R.string.validation_message));
				}else{
					forgotPasswordApiCall(); 
				}
			}
		});
		
		ivPopupFpBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// popupLogin builds a new dialog and reassigns loginDialog and the login
				// EditTexts, while the earlier login dialog stays open beneath it.
				forgortpwdDialog.dismiss();
				popupLogin();
			}
		});
		
		forgortpwdDialog.show();
	}	
	

	/**
	 * Reads the register EditTexts, so popupRegister must have run first. Confirm_password is sent
	 * along with the password, leaving the match check to the server.
	 */
	public void registerApiCall(){
		try{
			// Integer division turns milliseconds into whole seconds; for example, 12345678 ms
			// becomes "12345".
			Long tsLong = System.currentTimeMillis()/1000;
			sUniqueKey = tsLong.toString();
			JSONObject data = new JSONObject();
			List<NameValuePair> nameValuePairsData = new ArrayList<NameValuePair>();
			
			String sRegisterApi = activity.getString(R.string.web_service_url) + "/users/addedituser";
			nameValuePairsData.add(new BasicNameValuePair("first_name",  edtRegFname.getText().toString()));
			nameValuePairsData.add(new BasicNameValuePair("last_name",  edtRegLname.getText().toString()));
			nameValuePairsData.add(new BasicNameValuePair("email",  edtRegEmail.getText().toString()));
			nameValuePairsData.add(new BasicNameValuePair("password",  edtRegPwd.getText().toString()));
			nameValuePairsData.add(new BasicNameValuePair("confirm_password",  edtRegCpwd.getText().toString()));
			// This is the same key that httpResult later passes to saveUniqueKey.
			nameValuePairsData.add(new BasicNameValuePair("unique_key",  sUniqueKey));
			
			data.put("requestUrl", sRegisterApi);
			data.put("requestMethod", "POST");
			// The request description is a JSON object holding the URL, the method and the list of
			// form pairs, and that object is given to HttpAsyncTask.
			data.put("data", nameValuePairsData);
			// The object is both the constructor argument and the execute argument, and this
			// object receives the reply.
			HttpAsyncTask httpasynctask = new HttpAsyncTask(data, this,activity);
			httpasynctask.execute(data);
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the login EditTexts, so popupLogin must have run first. The new sUniqueKey is what
	 * gets stored if the reply carries a user_session.
	 */
	public void logInApiCall(){
		try{
			Long tsLong = System.currentTimeMillis()/1000;
			sUniqueKey = tsLong.toString();
			JSONObject data = new JSONObject();
			List<NameValuePair> nameValuePairsData = new ArrayList<NameValuePair>();
			
			String sLoginApi = activity.getString(R.string.web_service_url) + "/users/login";
			nameValuePairsData.add(new BasicNameValuePair("email",  edtLoginEmail.getText().toString()));
			nameValuePairsData.add(new BasicNameValuePair("password",  edtLoginPwd.getText().toString()));
			nameValuePairsData.add(new BasicNameValuePair("unique_key",  sUniqueKey));
			
			data.put("requestUrl", sLoginApi);
			data.put("requestMethod", "POST");
			data.put("data", nameValuePairsData);
			HttpAsyncTask httpasynctask = new HttpAsyncTask(data, this,activity);
			httpasynctask.execute(data);
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the other calls, this one does not touch sUniqueKey, because its reply never leads to
	 * saveUniqueKey.
	 */
	public void forgotPasswordApiCall(){
		try{
			JSONObject data = new JSONObject();
			List<NameValuePair> nameValuePairsData = new ArrayList<NameValuePair>();
			
			String sForgotPasswordApi = activity.getString(R.string.web_service_url) + "/users/ForgotPassword";
			nameValuePairsData.add(new BasicNameValuePair("email",  edtFpEmail.getText().toString()));
			
			data.put("requestUrl", sForgotPasswordApi);
			data.put("requestMethod", "POST");
			data.put("data", nameValuePairsData);
			HttpAsyncTask httpasynctask = new HttpAsyncTask(data, this,activity);
			httpasynctask.execute(data);
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs only when there is no valid Facebook session; otherwise it just logs, and no backend
	 * login is sent. The context must be an Activity, or the cast throws.
	 */
	protected void loginWithFacebook() 
	{
		if(!oFacebookLogin.isSessionValid()) 
		{ 
			oFacebookLogin.authorize((Activity) activity, new String[] {"email"}, -1, new Facebook.DialogListener() 
			{ 
				@Override 
				public void onCancel() 
				{
					Log.e("cancel", "cancel");
				} 

				@Override 
				public void onComplete(Bundle values) 
				{ 
					// The profile request runs on a new thread, outside the listener callback.
					new Thread(new Runnable() 
					{ 
						@Override
						public void run() 
						{ 
							try 
							{ 
								// If any of the five profile keys is missing, getString throws.
								// The exception is caught below, and facebookLoginApiCall is not
								// reached.
								String jsonUser = oFacebookLogin.request("me");
								JSONObject oFacebookResponce = Util.parseJson(jsonUser);
								sFbId		 = 	oFacebookResponce.getString("id");
								sFbUname	 =  oFacebookResponce.getString("name");
								sFbFname     =  oFacebookResponce.getString("first_name");
								sFbLname     =  oFacebookResponce.getString("last_name");
								sFbEmail     =  oFacebookResponce.getString("email");
								facebookLoginApiCall();
							} 
							catch (FacebookError e) 
							{
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					}).start(); 
				} 

				@Override 
				public void onError(DialogError error)  
				{ 
					Log.e("error", ""+error);
				} 

				@Override 
				public void onFacebookError(FacebookError fberror) 
				{ 
					Log.e("fberror", ""+fberror);
				} 
			}); 
		} 
		else 
		{ 
			// An existing session triggers no backend call, so signupDialog stays open.
			Log.e("Sai", "Session already valid");
		} 
	}
	
	/**
	 * Sends the Facebook profile fields stored by loginWithFacebook. The keys are wrapped as
	 * data[...], unlike the plain keys used by the other endpoints.
	 */
	public void facebookLoginApiCall(){
		try{
			Long tsLong = System.currentTimeMillis()/1000;
			sUniqueKey = tsLong.toString();
			JSONObject data = new JSONObject();
			List<NameValuePair> nameValuePairsData = new ArrayList<NameValuePair>();
			
			String sFbLoginApi = activity.getString(R.string.web_service_url) + "/users/loginwithfacebook";
			// The unique_key sent here is the same value saved by saveUniqueKey when the reply has
			// responseCode 1.
			nameValuePairsData.add(new BasicNameValuePair("data[unique_key]",  sUniqueKey));
			nameValuePairsData.add(new BasicNameValuePair("data[id]",  sFbId));
			nameValuePairsData.add(new BasicNameValuePair("data[email]",  sFbEmail));
			nameValuePairsData.add(new BasicNameValuePair("data[username]",  sFbUname));
			nameValuePairsData.add(new BasicNameValuePair("data[first_name]",  sFbFname));
			nameValuePairsData.add(new BasicNameValuePair("data[last_name]",  sFbLname));
			data.put("requestUrl", sFbLoginApi);
			data.put("requestMethod", "POST");
			data.put("data", nameValuePairsData);
			HttpAsyncTask httpasynctask = new HttpAsyncTask(data, this,activity);
			httpasynctask.execute(data);
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * Function to check for register field's local validation
	 * @return Return Hashmap if fails else it will return the empty Response
	 */
	public HashMap<String, String> checkRegisterLocalValidation() {

		// Every entry uses the "required" rule, so the check only looks for empty values and not
		// for email format or whether the passwords match.
		ArrayList<HashMap<String, String>> validationArray = new ArrayList<HashMap<String, String>>(
				5);
		HashMap<String, String> fName = new HashMap<String, String>();
		fName.put("field_name", "fname");
		fName.put("value", edtRegFname.getText().toString());
		fName.put("validation_type", "required");

		HashMap<String, String> lName = new HashMap<String, String>();
		lName.put("field_name", "lname");
		lName.put("value", edtRegLname.getText().toString());
		lName.put("validation_type", "required");

		HashMap<String, String> email = new HashMap<String, String>();
		email.put("field_name", "email");
		email.put("value", edtRegEmail.getText().toString());
		email.put("validation_type", "required");
		
		HashMap<String, String> pwd = new HashMap<String, String>();
		pwd.put("field_name", "pwd");
		pwd.put("value", edtRegPwd.getText().toString());
		pwd.put("validation_type", "required");

		HashMap<String, String> cpwd = new HashMap<String, String>();
		cpwd.put("field_name", "cpwd");
		cpwd.put("value", edtRegCpwd.getText().toString());
		cpwd.put("validation_type", "required");

		validationArray.add(fName);
		validationArray.add(lName);
		validationArray.add(email);
		validationArray.add(pwd);
		validationArray.add(cpwd);

		// All Validation Starts here .............
		LocalValidationClass localValidation = new LocalValidationClass();
		// The cast assumes validateData returns a HashMap. The caller treats any non-empty result
		// as a failure.
		HashMap<String, String> validationMessages = (HashMap<String, String>) localValidation
				.validateData(validationArray);

		return validationMessages;
	}
	
	/**
	 * Function to check for Login field's local validation
	 * @return Return Hashmap if fails else it will return the empty Response
	 */
	public HashMap<String, String> checkLoginLocalValidation() {

		// Only email and password are checked, both with the "required" rule.
		ArrayList<HashMap<String, String>> validationArray = new ArrayList<HashMap<String, String>>(5);

		HashMap<String, String> email = new HashMap<String, String>();
		email.put("field_name", "email");
		email.put("value", edtLoginEmail.getText().toString());
		email.put("validation_type", "required");
		
		HashMap<String, String> pwd = new HashMap<String, String>();
		pwd.put("field_name", "pwd");
		pwd.put("value", edtLoginPwd.getText().toString());
		pwd.put("validation_type", "required");

		validationArray.add(email);
		validationArray.add(pwd);

		// All Validation Starts here .............
		LocalValidationClass localValidation = new LocalValidationClass();
		HashMap<String, String> validationMessages = (HashMap<String, String>) localValidation.validateData(validationArray);

		return validationMessages;
	}
	
	/**
	 * Function to check for FP field's local validation
	 * @return Return Hashmap if fails else it will return the empty Response
	 */
	public HashMap<String, String> checkFpLocalValidation() {

		// Only the single email field is checked before forgotPasswordApiCall is allowed to run.
		ArrayList<HashMap<String, String>> validationArray = new ArrayList<HashMap<String, String>>(5);

		HashMap<String, String> email = new HashMap<String, String>();
		email.put("field_name", "email");
		email.put("value", edtFpEmail.getText().toString());
		email.put("validation_type", "required");

		validationArray.add(email);

		// All Validation Starts here .............
		LocalValidationClass localValidation = new LocalValidationClass();
		HashMap<String, String> validationMessages = (HashMap<String, String>) localValidation.validateData(validationArray);

		return validationMessages;
	}
	
	/**
	 * Function to save the unique login key and the user session into db
	 * @param sUniqueKey
	 * @param userSession
	 */
	public void saveUniqueKey(String sUniqueKey, JSONArray userSession) {
		// Stores two rows in application_params: the login key and the session. Any failure, such
		// as an empty session array, is printed and ignored, and the dialogs still close in
		// httpResult.
		try {
			SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,
					Constants.DBNAME);
			String sDateTime = currentDateTime();
			String sTableName = "application_params";
			String[] aFieldName = { "attribute_name", "attribute_value", "created_at","updated_at" };
			String[] aLoginKeyFieldValue = { "login_key", sUniqueKey, sDateTime,sDateTime };
			// Only the first element of the session array is saved, as its JSON text.
			String[] aUserSessionFieldValue = { "user_session", userSession.getJSONObject(0).toString(), sDateTime,sDateTime };
			oDb.saveRecord(sTableName, aFieldName, aLoginKeyFieldValue);
			oDb.saveRecord(sTableName, aFieldName, aUserSessionFieldValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback for all four requests, dispatched on responseType. A reply that is not JSON or
	 * lacks responseType is caught and only printed.
	 */
	@Override
	public void httpResult(String sResult) {
		Log.e("sResult", sResult);
		try {
			JSONObject jResult = new JSONObject(sResult);
			// Register replies act only on validation errors; a register reply without a
			// validation object produces no popup and no save.
			if(jResult.getString("responseType").equalsIgnoreCase("add_edit_user")){
				if(jResult.has("validation")){
					JSONObject jValidation = jResult.getJSONObject("validation");
					// Only one message is shown, checked in the order email, confirm_password,
					// password. If none of these keys is present, nothing appears.
					if(jValidation.has("email")){
						commonDialog(activity.getString(R.string.error_text),jValidation.getString("email")); 
					}else if(jValidation.has("confirm_password")){
						commonDialog(activity.getString(R.string.error_text),jValidation.getString("confirm_password")); 
					}else if(jValidation.has("password")){
						commonDialog(activity.getString(R.string.error_text),jValidation.getString("password")); 
					}
				}
			}else if(jResult.getString("responseType").equalsIgnoreCase("user_login")){
				if(jResult.has("validation")){
					JSONObject jValidation = jResult.getJSONObject("validation");
					if(jValidation.has("login")){
						commonDialog(activity.getString(R.string.error_text),jValidation.getString("login")); 
					}
				}else{
					// A login reply without a validation object counts as success, and its
					// user_session is stored with the key from logInApiCall.
					JSONArray jUserSession = jResult.getJSONArray("user_session");
					saveUniqueKey(sUniqueKey, jUserSession);
					// Both registerDialog and loginDialog are dismissed. If either was never
					// created, the exception is caught and printed, and the later steps in this
					// branch do not run.
					registerDialog.dismiss();
					loginDialog.dismiss();
					
					ParentActivity.refreshActivity(activity);
				}
			}else if(jResult.getString("responseType").equalsIgnoreCase("user_forgot_password")){
				// responseCode "0" means failure; any other code shows the same server message
				// under the success title.
				if(jResult.getString("responseCode").equalsIgnoreCase("0")){
					commonDialog(activity.getString(R.string.error_text),jResult.getString("responseMessage")); 
				}else{
					commonDialog(activity.getString(R.string.success_text),jResult.getString("responseMessage")); 
				}
			}else if(jResult.getString("responseType").equalsIgnoreCase("login_with_facebook")){
				// Only code "1" is handled. Other Facebook replies show nothing and leave
				// signupDialog open.
				if(jResult.getString("responseCode").equalsIgnoreCase("1")){
					JSONArray jUserSession = jResult.getJSONArray("user_session");
					saveUniqueKey(sUniqueKey, jUserSession);
					signupDialog.dismiss();
					ParentActivity.refreshActivity(activity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public String currentDateTime() {
		// get current date time with Date()
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATABASEDATEFORMATE);
		// Timestamp written to the created_at and updated_at columns, using the format defined in
		// Constants.DATABASEDATEFORMATE.
		return sdf.format(new Date());
	}
	
	
}
