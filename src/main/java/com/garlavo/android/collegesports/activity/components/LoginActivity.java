/*
 * Shows a username and password form and, on login, runs a background task that trades the
 * credentials for a token and then trades the token for a permission level. The login button
 * checks both fields, loads them into the one LoginTask made in onCreate, and runs it while a
 * cancellable progress dialog is shown. doInBackground sends two requests to the same configured
 * feed URL: LINK mode returns a token, then AUTH mode returns an integer permission. onPostExecute
 * stores both results, then either shows a failure dialog or finishes the activity.
 */
package com.garlavo.android.collegesports.activity.components;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.CustomData;
import com.garlavo.android.collegesports.parser.AuthenticationParser;
import com.garlavo.android.collegesports.parser.TokenParser;
import com.garlavo.android.collegesports.util.DeviceIdUtil;
import com.garlavo.android.collegesports.util.SettingsUtil;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.task.TaskError;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseActivity;
import com.garlavo.android.framework.config.ConfigManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import garlavo.playcontrol.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * Login page components
 * 
 */
public class LoginActivity extends BaseActivity {

	public static final boolean IS_BLANK = true;

	private LoginTask mLoginTask;
	private EditText mUsernameText;
	private EditText mPasswordText;
	private Button mLoginButton;
	private Button mCancelButton;

	@Override
	protected void onCreate() {
		mLoginTask = new LoginTask();
		// Both layouts need the four ids looked up in initComponents; otherwise findViewById
		// returns null and setting the listeners throws.
		setContentView(isBlank() ? R.layout.login_blank : R.layout.login);
		initComponents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the task here also dismisses its progress dialog, so no dialog outlives the
		// activity.
		mLoginTask.destroy();
	}

	private void initComponents() {
		mUsernameText = findViewById(R.id.usernameText);
		mPasswordText = findViewById(R.id.passwordText);
		mLoginButton = findViewById(R.id.loginButton);
		mCancelButton = findViewById(R.id.cancelButton);
		mUsernameText.requestFocus();
		mUsernameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// When focus leaves the username field, the field is trimmed and its text written
				// back.
				if (!hasFocus)
					getUsername();
			}
		});

		mLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = getUsername();
				// getUsername gives back trimmed text, or null when nothing is left, so " bob "
				// becomes "bob" and "   " shows the username error.
				if (username == null)
					showError(mUsernameText, R.string.LOGIN_ERROR_USERNAME);
				else {
					String password = getPassword();
					// The password is not trimmed, so spaces are sent as typed; only null or empty
					// text is rejected.
					if (password == null || password.length() == 0)
						showError(mPasswordText, R.string.LOGIN_ERROR_PASSWORD);
					else {
						// Each attempt reuses the same task instance, so reset must replace the
						// credentials before execute.
						mLoginTask.reset(username, password);
						mLoginTask.execute();
					}
				}
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishThoroughly();
			}
		});
	}

	private String getUsername() {
		String username = getString(mUsernameText);
		if (username != null)
			username = username.trim();
		// Blank input is turned into null so that callers need one check; the write-back below
		// shows the user the exact value that will be sent.
		if (username.length() == 0)
			username = null;
		mUsernameText.setText(username);
		return username;
	}

	private String getPassword() {
		return getString(mPasswordText);
	}

	/**
	 * Returns null only when the field or its editable is missing; otherwise it returns the raw
	 * text, which may be empty.
	 */
	private String getString(EditText editText) {
		String result = null;
		if (editText != null) {
			Editable editable = editText.getEditableText();
			if (editable != null) {
				String text = editable.toString();
				if (text != null)
					result = text;
			}
		}
		return result;
	}

	private void showError(EditText editText, int stringId) {
		if (editText != null)
			editText.setError(getString(stringId));
	}

	private class LoginTask extends BaseActivity.Task<Account> {

		private String mUsername;
		private String mPassword;
		private final String feedUrl;
		private final String dbOemId;
		private final String deviceType;
		private final String deviceName;
		private ProgressDialog mProgressDialog;

		/**
		 * Configuration is read once when the task is built, so later attempts keep the values
		 * read at onCreate.
		 */
		public LoginTask() {
			ConfigManager configManager = getConfigManager();
			feedUrl = configManager.getValue("authenticationFeedUrl", true);
			dbOemId = configManager.getValue("schoolId", true);
			deviceType = configManager.getValue("authenticationDeviceType", true);
			deviceName = configManager.getValue("authenticationDeviceName", true);
		}

		public void reset(String username, String password) {
			mUsername = username;
			mPassword = password;
		}

		@Override
		protected boolean onPreExecute(boolean isRefresh) {
			// Any dialog left from an earlier attempt is closed first, so the task holds at most
			// one progress dialog.
			dismissDialog();
			mProgressDialog = ProgressDialog.show(LoginActivity.this, null,
					LoginActivity.this.getString(R.string.LOGIN_LOGINING), true, true,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog destroys the task, which also clears the
							// dialog reference.
							destroy();
						}
					});
			return true;
		}

		@Override
		protected Account doInBackground() throws NotFoundException, ConnectionException,
				ParserException {
			// Token null and permission 0 mark failure; they are returned unchanged if either
			// request yields null.
			Account account = new Account();
			account.token = null;
			account.permision = 0;

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			addNVP(nameValuePairs, "username", mUsername);
			addNVP(nameValuePairs, "password", mPassword);
			addNVP(nameValuePairs, "deviceId", getDeviceId());
			addNVP(nameValuePairs, "mode", "LINK");
			addNVP(nameValuePairs, "db_oem_id", dbOemId);
			// A blank configured device type becomes "8" for the LINK request only; the AUTH
			// request sends the raw value, which addNVP drops if it is blank.
			addNVP(nameValuePairs, "deviceType", 
					StringUtil.isBlankSpace(deviceType) ? "8" : deviceType);
			addNVP(nameValuePairs, "deviceName", deviceName);
			
			Log.i(deviceType);
			Log.i(StringUtil.isBlankSpace(deviceType)+"");

			Log.i("username=" + mUsername + "&deviceId="
					+ getDeviceId() + "&deviceName=" + deviceName);

			String token = TokenParser.parse(feedUrl, nameValuePairs);
			if (token != null) {
				nameValuePairs = new ArrayList<NameValuePair>();
				addNVP(nameValuePairs, "token", token);
				addNVP(nameValuePairs, "mode", "AUTH");
				addNVP(nameValuePairs, "db_oem_id", dbOemId);
				addNVP(nameValuePairs, "deviceType", deviceType);
				addNVP(nameValuePairs, "deviceTime", getDeviceTime());

				// Permission is asked for only when a token came back; a null permission leaves
				// the token null, so the login still counts as failed.
				Integer permission = AuthenticationParser.parse(feedUrl, nameValuePairs);
				if (permission != null) {
					account.token = token;
					account.permision = permission.intValue();
				}
			}
			return account;
		}

		@Override
		protected void onError(TaskError taskError, boolean isRefresh) {
			dismissDialog();
			// Only connection errors show an alert; any other error just closes the progress
			// dialog.
			if (taskError == TaskError.CONNECTION_ERROR) {
				new AlertDialog.Builder(LoginActivity.this).setTitle("Error").setMessage(R.string.APP_OFF_LINE_ERROR).setNegativeButton("OK", null).show();
			}
		}

		@Override
		protected void onPostExecute(Account account, boolean isRefresh) {
			dismissDialog();
			CustomData customData = (CustomData) getCustomData();
			// These writes also happen on failure, storing permission 0 and a null token.
			customData.setMediaPermission(account.permision);
			SettingsUtil.setToken(LoginActivity.this, account.token);
			if (account.token == null) {
				new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.LOGIN_FAILED_TITLE)
						.setMessage(R.string.LOGIN_FAILED_MESSAGE).setNegativeButton("OK", null).show();
			} else {
				finishThoroughly();
			}
		}

		/*
		 * @see
		 * com.garlavo.android.framework.activity.BaseActivity.Task#destroy()
		 */
		@Override
		public void destroy() {
			super.destroy();
			dismissDialog();
		}

		private String getDeviceId() {
			return DeviceIdUtil.getDeviceId(LoginActivity.this);
		}

		private String getDeviceTime() {
			// The time is formatted in GMT with a 24-hour clock, so an afternoon time reads like
			// 14:05:09 followed by a literal Z.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			return simpleDateFormat.format(new Date());
		}

		private void addNVP(ArrayList<NameValuePair> nameValuePairs, String name, String value) {
			// A pair is left out when StringUtil.hasBlankSpace flags its name or value, so missing
			// config values are omitted rather than sent empty.
			if (!StringUtil.hasBlankSpace(name, value)) {
				nameValuePairs.add(new BasicNameValuePair(name, value));
			}
		}

		private void dismissDialog() {
			// Clearing the field lets this be called again from onPreExecute, onError,
			// onPostExecute and destroy without dismissing twice.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}

	}

	/**
	 * Result handed from doInBackground to onPostExecute; a null token means the login failed.
	 */
	private class Account {
		public String token;
		public int permision;
	}
}
