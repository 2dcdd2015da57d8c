/*
 * Collects a user name and password and checks them locally for blanks. It then sends them on a
 * background task while the form is swapped for a progress view. Only one task runs at a time:
 * mAuthTask is set when a task starts and cleared when it finishes or is cancelled. On success the
 * screen closes. Any failure, including a network error, ends as the incorrect-password error on
 * the password field.
 */
package com.dorvibex.kuyqi;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvibex.tools.Tool;

/**
 * Signs in with the "login" service. The answer's "result" is the user, kept in Tool.User and the
 * local DB, or null when the name or password is wrong.
 */
public class LoginActivity extends Activity {
	Tool mTool;
	EditText mEditTextName;
	EditText mEditTextPassword;
	View mLoginFormView;
	View mLoginStatusView;
	TextView mLoginStatusMessageView;
	UserLoginTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		mTool = new Tool(this);
		mEditTextName = (EditText) findViewById(R.id.email);
		mEditTextPassword = (EditText) findViewById(R.id.password);
		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
	}

	/**
	 * A blank field gets an error and the focus, and nothing is sent.
	 */
	void attemptLogin() {
		// A second tap while a request is running is ignored.
		if (mAuthTask != null)
			return;
		mEditTextName.setError(null);
		mEditTextPassword.setError(null);

		String uname = mEditTextName.getText().toString().trim();
		// The password is not trimmed, so spaces around it are sent as typed; only an all-blank
		// password is refused.
		String password = mEditTextPassword.getText().toString();

		View focusView = null;
		if (password.trim().length() == 0) {
			mEditTextPassword.setError(getString(R.string.error_field_required));
			focusView = mEditTextPassword;
		}
		// The name is checked last, so when both fields are blank the focus goes to the name
		// field.
		if (uname.length() == 0) {
			mEditTextName.setError(getString(R.string.error_field_required));
			focusView = mEditTextName;
		}
		if (focusView != null) {
			focusView.requestFocus();
			return;
		}

		mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
		showProgress(true);
		mAuthTask = new UserLoginTask(uname, password);
		mAuthTask.execute();
	}

	void showProgress(boolean show) {
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	class UserLoginTask extends AsyncTask<Void, Void, JSONObject> {
		String uname;
		String password;

		UserLoginTask(String _uname, String _password) {
			uname = _uname;
			password = _password;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject user = null;
			try {
				JSONObject info = new JSONObject();
				info.put("uname", uname);
				info.put("password", password);
				// An exception or a null answer both leave a null user, which onPostExecute treats
				// as wrong credentials.
				JSONObject jsonObject = mTool.getData("login", info);
				if (jsonObject != null)
					user = jsonObject.getJSONObject("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected void onPostExecute(JSONObject user) {
			// Cleared first so that a new attempt is allowed whatever the outcome.
			mAuthTask = null;
			showProgress(false);
			// An empty result object also counts as a failed login.
			if (user != null && !user.isEmpty()) {
				Tool.User = user;
				mTool.SetUserInfo();
				finish();
			} else {
				mEditTextPassword.setError(getString(R.string.error_incorrect_password));
				mEditTextPassword.requestFocus();
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			showProgress(false);
		}
	}
}
