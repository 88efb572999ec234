/*
 * Drives the account flows on Robolectric: e-mail registration, login, forgotten password, sign-in
 * from the facebook.me profile, restoring or dropping a saved session, and changing the password.
 * Each test clicks through the drawer and the PopUpClass dialogs as a user would. It then waits
 * with TestHost helpers until the app's asynchronous server answers show up in the
 * application_params table or in static GlobalApplication fields. The helpers build on each other:
 * openRegister reaches the register popup, fillLogin goes on to a filled login popup, and logIn
 * submits it, so each expects a freshly built, logged-out home screen.
 */
package com.si.aroundcaorle1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.TestHost;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.SiCommon;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import caorle.webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	WebServiceStandIn server;

	@Before
	public void setUp() throws Exception {
		server = TestHost.server();
	}

	@After
	public void tearDown() {
		// The facebook.me property is JVM-wide; if it stayed set, a later test's facebook tap
		// would find a device account and log in.
		System.clearProperty("facebook.me");
	}

	/**
	 * Each call builds a new instance, so dialogs and the finishing flag of an earlier screen are
	 * gone, while the database and GlobalApplication statics carry over.
	 */
	private static CategoryListActivity home() {
		return Robolectric.buildActivity(CategoryListActivity.class, new Intent()).setup().get();
	}

	private static void type(Dialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
	}

	/** The drawer's login entry, then the e-mail sign-up: the register popup. */
	private static PopUpClass openRegister(ParentActivity activity) {
		activity.findViewById(R.id.drawer_login_layout).performClick();
		// signupDialog is read only after the drawer click that shows it; its e-mail icon then
		// opens registerDialog.
		activity.popUp.signupDialog.findViewById(R.id.popup_iv_email).performClick();
		return activity.popUp;
	}

	/** From the register popup to the login popup, filled in. */
	private static PopUpClass fillLogin(ParentActivity activity, String email, String password) {
		PopUpClass popUp = openRegister(activity);
		popUp.registerDialog.findViewById(R.id.popup_register_login).performClick();
		type(popUp.loginDialog, R.id.popup_login_edt_email, email);
		type(popUp.loginDialog, R.id.popup_login_edt_password, password);
		return popUp;
	}

	static void logIn(ParentActivity activity, String email, String password) {
		PopUpClass popUp = fillLogin(activity, email, password);
		popUp.loginDialog.findViewById(R.id.popup_login_tv_login).performClick();
		// A login_key row in application_params is the sign that the server accepted the
		// credentials and the session was stored.
		TestHost.waitUntil(() -> TestHost.appParam("login_key") != null);
	}

	@Test
	public void registerChecksTheFieldsThenTheServerCreatesTheUser() throws Exception {
		CategoryListActivity home = home();
		PopUpClass popUp = openRegister(home);
		Dialog register = popUp.registerDialog;
		View done = register.findViewById(R.id.popup_register_done);
		// awaitPopup runs the click and returns the popup's text; with every field empty the form
		// is refused before anything else is checked.
		assertEquals("Error: Please fill in all the fields.", TestHost.awaitPopup(done::performClick));

		type(register, R.id.popup_register_first_name, "Anna");
		type(register, R.id.popup_register_last_name, "Bianchi");
		type(register, R.id.popup_register_email, "marco@caorle.example");
		type(register, R.id.popup_register_password, "secret1");
		type(register, R.id.popup_register_confirm_password, "secret1");
		// The seeded e-mail with matching passwords leaves the duplicate address as the only
		// reason to refuse.
		assertEquals("Error: This e-mail is already registered.", TestHost.awaitPopup(done::performClick));

		type(register, R.id.popup_register_email, "anna@caorle.example");
		type(register, R.id.popup_register_confirm_password, "secret2");
		// This is a free address but a confirmation that differs, so the refusal can only come
		// from the password check.
		assertEquals("Error: The password and its confirmation differ.", TestHost.awaitPopup(done::performClick));

		type(register, R.id.popup_register_confirm_password, "secret1");
		done.performClick();
		// Success closes the register popup; logging in with the new credentials on a fresh screen
		// then shows the user exists on the server.
		TestHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		logIn(home(), "anna@caorle.example", "secret1");
	}

	@Test
	public void loginWithAWrongPasswordShowsTheServersMessage() {
		PopUpClass popUp = fillLogin(home(), "marco@caorle.example", "wrong");
		assertEquals("Error: Wrong e-mail or password.", TestHost.awaitPopup(popUp.loginDialog.findViewById(R.id.popup_login_tv_login)::performClick));
		assertNull(TestHost.appParam("login_key"));
	}

	@Test
	public void loginSavesTheSessionAndRestartsTheScreenLoggedIn() throws Exception {
		CategoryListActivity home = home();
		logIn(home, "marco@caorle.example", "caorle123");
		assertEquals("Marco", new JSONObject(TestHost.appParam("user_session")).getString("first_name"));
		// After a successful login the screen finishes and queues a new CategoryListActivity,
		// checked through that intent.
		assertTrue(home.isFinishing());
		Intent restart = shadowOf(home).getNextStartedActivity();
		assertEquals(CategoryListActivity.class.getName(), restart.getComponent().getClassName());

		// the restarted screen logs in again with the saved key
		CategoryListActivity restarted = Robolectric.buildActivity(CategoryListActivity.class, restart).setup().get();
		// The user id is set asynchronously, so the test waits for it before reading the surname.
		TestHost.waitUntil(() -> GlobalApplication.nLoggedinUserId == 1);
		assertEquals("Rossi", GlobalApplication.sLastname);
		// Opening the drawer shows the logged-in entries, profile and change password.
		restarted.findViewById(R.id.drawer_outside_button).performClick();
		assertEquals(View.VISIBLE, restarted.findViewById(R.id.drawer_profile_layout).getVisibility());
		assertEquals(View.VISIBLE, restarted.findViewById(R.id.drawer_change_password_layout).getVisibility());
	}

	@Test
	public void forgotPasswordAnswersForAKnownAndAnUnknownEmail() {
		PopUpClass popUp = fillLogin(home(), "", "");
		popUp.loginDialog.findViewById(R.id.popup_login_tv_forgot_password).performClick();
		View send = popUp.forgortpwdDialog.findViewById(R.id.popup_fp_btn_done);
		type(popUp.forgortpwdDialog, R.id.popup_fp_edt_email, "nobody@caorle.example");
		assertEquals("Error: No account uses this e-mail.", TestHost.awaitPopup(send::performClick));
		type(popUp.forgortpwdDialog, R.id.popup_fp_edt_email, "marco@caorle.example");
		assertEquals("Success: We have sent the instructions to reset your password to marco@caorle.example.", TestHost.awaitPopup(send::performClick));
	}

	@Test
	public void facebookLogsInTheDevicesAccountAndNothingWithoutOne() throws Exception {
		CategoryListActivity home = home();
		home.findViewById(R.id.drawer_login_layout).performClick();
		((ParentActivity) home).popUp.signupDialog.findViewById(R.id.popup_iv_facebook).performClick();
		// This is checked right after the tap: with no facebook.me property, nothing is stored.
		assertNull(TestHost.appParam("login_key"));

		// The property holds the account's profile as JSON with id, name, first_name, last_name
		// and email.
		System.setProperty("facebook.me", "{\"id\":\"fb42\",\"name\":\"Giulia Verdi\",\"first_name\":\"Giulia\",\"last_name\":\"Verdi\",\"email\":\"giulia@caorle.example\"}");
		home = home();
		home.findViewById(R.id.drawer_login_layout).performClick();
		((ParentActivity) home).popUp.signupDialog.findViewById(R.id.popup_iv_facebook).performClick();
		TestHost.waitUntil(() -> TestHost.appParam("user_session") != null);
		assertEquals("Giulia", new JSONObject(TestHost.appParam("user_session")).getString("first_name"));
		TestHost.waitUntil(home::isFinishing);
	}

	/**
	 * Writes the two attribute_name/attribute_value rows a completed login leaves, so a test can
	 * start from a saved session without the popups.
	 */
	private static void saveSession(String key, String session) {
		SiCommon db = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		String[] fields = { "attribute_name", "attribute_value" };
		db.saveRecord("application_params", fields, new String[] { "login_key", key });
		db.saveRecord("application_params", fields, new String[] { "user_session", session });
	}

	@Test
	public void aRefusedKeyDeletesTheSavedSession() {
		saveSession("stale", "{\"id_user\":\"1\",\"first_name\":\"Marco\",\"last_name\":\"Rossi\"}");
		home();
		// The server refuses the unknown key and the app deletes the key row; the test waits for
		// that before checking the session row and the user id.
		TestHost.waitUntil(() -> TestHost.appParam("login_key") == null);
		assertNull(TestHost.appParam("user_session"));
		assertEquals(0, GlobalApplication.nLoggedinUserId);
	}

	@Test
	public void offlineTheSavedSessionIsRestoredAndBackOnlineTheKeyIsCheckedAgain() {
		saveSession("any", "{\"id_user\":\"7\",\"first_name\":\"Anna\",\"last_name\":\"Bianchi\"}");
		TestHost.setOnline(false);
		home();
		// Offline, the id_user string from the saved JSON becomes the user id at once, with
		// nothing to wait for.
		assertEquals(7, GlobalApplication.nLoggedinUserId);
		assertEquals("Anna", GlobalApplication.sFirstname);
		TestHost.setOnline(true);
		// Coming back online triggers the key check; the saved key is refused, so the session is
		// dropped and the user id returns to 0.
		TestHost.waitUntil(() -> TestHost.appParam("login_key") == null);
		assertEquals(0, GlobalApplication.nLoggedinUserId);
	}

	@Test
	public void changePasswordChecksLocallyThenOnTheServer() {
		logIn(home(), "marco@caorle.example", "caorle123");
		ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, new Intent()).setup().get();
		View done = screen.findViewById(R.id.done_btn);
		assertEquals("Error: Please fill in all the fields.", TestHost.awaitPopup(done::performClick));

		((EditText) screen.findViewById(R.id.current_password_edittext)).setText("wrong");
		((EditText) screen.findViewById(R.id.new_password_edittext)).setText("lagoon99");
		((EditText) screen.findViewById(R.id.Confirm_password_edittext)).setText("lagoon99");
		// The current password is checked even though the new password and its confirmation agree.
		assertEquals("Error: The current password is wrong.", TestHost.awaitPopup(done::performClick));

		((EditText) screen.findViewById(R.id.current_password_edittext)).setText("caorle123");
		((EditText) screen.findViewById(R.id.Confirm_password_edittext)).setText("lagoon98");
		// With the right current password, the mismatch between the new password and its
		// confirmation is reported.
		assertEquals("Error: The new password and its confirmation differ.", TestHost.awaitPopup(done::performClick));

		((EditText) screen.findViewById(R.id.Confirm_password_edittext)).setText("lagoon99");
		assertEquals("Success: Your password has been changed.", TestHost.awaitPopup(done::performClick));

		// Removing login_key makes the next logIn wait for a fresh key; with the old row still
		// present the wait would end at once and prove nothing about the new password.
		new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME).deleteRecordById("application_params", " WHERE attribute_name = 'login_key'");
		logIn(home(), "marco@caorle.example", "lagoon99");
	}
}
