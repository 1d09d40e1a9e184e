/*
 * Lets a user ask for a password reset by email. onClick checks the email field: an empty value
 * shows an alert whose OK button only closes the alert, while a filled value starts
 * PasswordResetTask. The task shows a spinner, calls AccountApi.resetPassword off the main thread,
 * and then shows the returned message in a dialog that closes the activity. A null result shows a
 * failure toast instead.
 */
package com.altatro.ting.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.R;
import com.altatro.ting.api.AccountApi;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.login_forgotpw_title));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		Button submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		EditText editEmail = (EditText) findViewById(R.id.editEmail);
		if (TextUtils.isEmpty(editEmail.getText().toString())) {
			AlertDialog alert = new AlertDialog.Builder(ResetPasswordActivity.this)
					.create();
			alert.setTitle(getString(R.string.app_name));
			alert.setMessage(getString(R.string.login_forgotpw_inputempty));
			alert.setButton(getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			alert.show();
		} else {

			// Each tap starts a new task on the thread-pool executor, so it runs in parallel with
			// other AsyncTasks rather than queuing behind them.
			new PasswordResetTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					editEmail.getText().toString());
		}
	}

	private class PasswordResetTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Each task has its own dialog: it is created in onPreExecute and dismissed in showResult.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			return requestPasswordReset(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ResetPasswordActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.alert_loading));
			progressDialog.setIndeterminate(true);
			// The spinner cannot be canceled, so the user waits for the server reply before
			// touching the form again.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected String requestPasswordReset(String... params) {
			AccountApi api = new AccountApi(ResetPasswordActivity.this);
			String email = params[0];
			return api.resetPassword(email);
		}

		protected void showResult(String message) {
			progressDialog.dismiss();
			if (message != null) {
				AlertDialog alert = new AlertDialog.Builder(ResetPasswordActivity.this)
						.create();
				alert.setTitle(getString(R.string.app_name));
				alert.setMessage(message);
				alert.setButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						});
				alert.show();
			} else {
				// A null result keeps the activity open so the user can try again.
				Toast.makeText(getApplicationContext(),
						getString(R.string.login_forgotpw_fail),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// getCurrentFocus can return null, and the resulting exception is swallowed so finish
			// still runs when no view has focus.
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
			} catch (Exception e) {

			}
			finish();
			handled = true;
			break;

		}
		// Items other than Home go to the superclass.
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;

	}

}
