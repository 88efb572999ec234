/*
 * Lets the user change a password. Tapping done runs a local "required" check on the current, new
 * and confirm fields. If that passes, changePasswordApiCall posts the three values to the
 * users/changepassword endpoint through HttpAsyncTask. The JSON reply comes back in httpResult,
 * which shows either a server validation message or the reply's responseMessage in a popup.
 */
package com.si.aroundcaorle1.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.classes.HttpAsyncTask;
import com.si.aroundcaorle1.classes.HttpRequestResponse;
import com.si.aroundcaorle1.classes.LocalValidationClass;
import com.si.aroundcaorle1.classes.PopUpClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends ParentActivity implements HttpRequestResponse {

    protected static Map<String, Integer> configArray;
    Button doneButton;
    EditText currentPasswordEdittext, newPasswordEdittext, confirmPasswordEdittext;
    PopUpClass popUp;

    static {

        Map<String, Integer> activityConfigArray = new HashMap<>();
		
		activityConfigArray.put("requireLayout", R.layout.change_password);
		
		configArray = activityConfigArray;
	}

    /**
	 * Default constructor which will require to initialize values for the activity
	 */
	public ChangePasswordActivity() {
		super(configArray);
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        intializeElements();

        doneButton.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
	
	           // Any entry in the returned map means a field failed; the user sees one generic
	           // message, not which field failed.
	           HashMap<String, String> validationMessages = checkChangePasswordLocalValidation();
	            
				//Local validation
				if(validationMessages.size()>0) {
					
					popUp.createDialog(ChangePasswordActivity.this, R.layout.popup_common, getString(R.string.error_text), getString(R.string.validation_message));
					
	            }else{ // call change password api
	            	changePasswordApiCall();
	            }
	            	
			}
		});
        
    }

    protected void intializeElements() {

        popUp = new PopUpClass(ChangePasswordActivity.this);
        
		currentPasswordEdittext = (EditText) findViewById(R.id.current_password_edittext);
		newPasswordEdittext = (EditText) findViewById(R.id.new_password_edittext);
		confirmPasswordEdittext = (EditText) findViewById(R.id.Confirm_password_edittext);
		doneButton = (Button) findViewById(R.id.done_btn);
		
    }

    /*
	 * change password parameters:- 1. current_password 2. new_password 3. confirm_password
	 */
	protected void changePasswordApiCall() {
		
		// Only the data.put calls can throw JSONException here; in that case nothing is sent and
		// the user gets no feedback.
		try {
			JSONObject data = new JSONObject();
			List<NameValuePair> nameValuePairsData = new ArrayList<>();
			// Built from the web_service_url string resource, so the endpoint host changes with
			// that resource.
			String sChangePasswordApi = getString(R.string.web_service_url) +"/users/"+ "changepassword";
			nameValuePairsData.add(new BasicNameValuePair("current_password",currentPasswordEdittext.getText().toString()));
			nameValuePairsData.add(new BasicNameValuePair("new_password",newPasswordEdittext.getText().toString()));
			nameValuePairsData.add(new BasicNameValuePair("confirm_password",confirmPasswordEdittext.getText().toString()));

			data.put("requestUrl", sChangePasswordApi);
			data.put("requestMethod","POST");
			data.put("data", nameValuePairsData);
	
			// This activity is passed as the HttpRequestResponse, so the reply arrives in
			// httpResult.
			HttpAsyncTask httpasynctask = new HttpAsyncTask(data, ChangePasswordActivity.this, ChangePasswordActivity.this);
			httpasynctask.execute(data);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Validate the data on client side to ensure at least basic validation. The actual validation will be done on server
	 */
	public HashMap<String, String> checkChangePasswordLocalValidation() {

		// Each entry names a field, its current text and the rule to apply; all three fields use
		// only the "required" rule.
		ArrayList<HashMap<String, String>> validationArray = new ArrayList<>(5);
		
		HashMap<String, String> curpwd = new HashMap<>();
		curpwd.put("field_name", "curpwd");
		curpwd.put("value", currentPasswordEdittext.getText().toString());
		curpwd.put("validation_type", "required");
		
		HashMap<String, String> newpwd = new HashMap<>();
		newpwd.put("field_name", "newpwd");
		newpwd.put("value", newPasswordEdittext.getText().toString());
		newpwd.put("validation_type", "required");
		
		HashMap<String, String> confirmpwd = new HashMap<>();
		confirmpwd.put("field_name", "confirmpwd");
		confirmpwd.put("value", confirmPasswordEdittext.getText().toString());
		confirmpwd.put("validation_type", "required");
		
		validationArray.add(curpwd);
		validationArray.add(newpwd);
		validationArray.add(confirmpwd);
		
		LocalValidationClass localValidation = new LocalValidationClass();

		// The cast needs validateData to return a HashMap at runtime; any other Map type would
		// throw ClassCastException.
		return (HashMap<String, String>) localValidation.validateData(validationArray);	
	}
	

	@Override
	public void httpResult(String sResult) {
		
		try {
			JSONObject jResult = new JSONObject(sResult);
			
			// Replies with any other responseType are ignored and show nothing.
			if(jResult.getString("responseType").equalsIgnoreCase("change_password")) {
				
				// A code of "0" is handled as failure; any other code shows responseMessage under
				// the success title.
				if(jResult.getString("responseCode").equalsIgnoreCase("0")) {
					
					if(jResult.has("validation")) {
						JSONObject jValidation = jResult.getJSONObject("validation");
						// Only one message is shown, chosen in the order confirm, then current,
						// then new password. A "0" reply with no validation object shows no popup.
						if(jValidation.has("confirm_password")) {
							
							popUp.createDialog(ChangePasswordActivity.this, R.layout.popup_common, getString(R.string.error_text), jValidation.getString("confirm_password"));
							
						} else if(jValidation.has("current_password")) {
							
							popUp.createDialog(ChangePasswordActivity.this, R.layout.popup_common, getString(R.string.error_text), jValidation.getString("current_password"));
							
						} else if(jValidation.has("new_password")) {
							
							popUp.createDialog(ChangePasswordActivity.this, R.layout.popup_common, getString(R.string.error_text), jValidation.getString("new_password"));
						}
					}
					
				}else {

                    popUp.createDialog(ChangePasswordActivity.this, R.layout.popup_common, getString(R.string.success_text), jResult.getString("responseMessage"));
				}
				
			} 
		} catch (JSONException e) {
            // A missing key or a body that is not JSON ends here, and no popup is shown.
            e.printStackTrace();
        }
		
	}
}
