/*
 * Screen that collects an email address and a text message, then sends them either through a
 * FeedbackHelper or as a form POST on a background AsyncTask. onCreate restores draft email and
 * text from default SharedPreferences, and onPause saves them back, so a draft survives leaving
 * the screen. The helper is built once in onCreate and calls back into the activity for views,
 * toasts, progress and finishing. onClick checks the input first; a send starts only when the
 * email is valid and the text is not empty, otherwise a dialog names the faulty field.
 */
package com.altatro.ting.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.EudicApplication;
import com.altatro.ting.R;
import com.altatro.ting.api.ApiClient;
import com.altatro.ting.util.AppUtils;
import com.altatro.ting.util.CheckInUtils;
import com.altatro.ting.util.FeedbackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles the submit button itself; onCreate registers this as its click listener.
 */
public class SuggestionActivity extends CustomKFBaseActivity implements
		View.OnClickListener {

	private EditText suggestionInput;
	/**
	 * Read once from the intent in onCreate; it picks the title, hint and visible views, and in
	 * onClick true always routes the send to SendSuggestionTask.
	 */
	private boolean wantToListen;

	/**
	 * The extra key "wantToListen" must match the key onCreate reads, or the flag falls back to
	 * false.
	 */
	public static void start(Context context, boolean wantToListen){
		Intent intent = new Intent(context,SuggestionActivity.class);
		intent.putExtra("wantToListen", wantToListen);
		context.startActivity(intent);
	}


	/**
	 * Stays null when appConfig is missing or use_kf5 is false; in that case onCreate hides
	 * image_add and onClick sends through SendSuggestionTask instead.
	 */
	private FeedbackHelper feedbackHelper;

	/**
	 * The null check means a repeated call keeps the existing helper rather than building a second
	 * one.
	 */
	private void initFeedbackHelper(){
		if (feedbackHelper == null && EudicApplication.appConfig != null && EudicApplication.appConfig.use_kf5)
			feedbackHelper = new FeedbackHelper(new FeedbackHelper.Callback() {
				@Override
				public void setSubmitEnabled(boolean enabled) {
					// Toggles the same submit button that onClick listens to.
					findViewById(R.id.btnSubmit).setEnabled(enabled);
				}

				@Override
				public void removeImage(View child) {
					((LinearLayout)findViewById(R.id.image_contain)).removeView(child);
				}

				@Override
				public EditText getEditText() {
					// Hands the helper the suggestion field, the same view that onClick reads and
					// onPause saves.
					return (EditText)findViewById(R.id.editSuggestion);
				}

				@Override
				public void addImage(View view, ViewGroup.LayoutParams params) {
					((LinearLayout)findViewById(R.id.image_contain)).addView(view,params);
				}

				@Override
				public Context getContext() {
					return SuggestionActivity.this;
				}

				@Override
				public void showToast(String message) {
					Toast.makeText(SuggestionActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void showProgress(String message) {
					SuggestionActivity.this.showProgress(message);
				}

				@Override
				public void hideProgress() {
					SuggestionActivity.this.hideProgress();
				}

				@Override
				public void hideProgressAndFinish() {
					// Progress is hidden before finish so the dialog is dismissed while the
					// activity window still exists.
					SuggestionActivity.this.hideProgress();
					SuggestionActivity.this.finish();
				}

				@Override
				public void runOnUi(Runnable runnable) {
					// Lets the helper post view changes onto the main thread.
					SuggestionActivity.this.runOnUiThread(runnable);
				}
			});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById lookup below or in the helper callbacks.
		setContentView(R.layout.pref_suggestion_activity);
		initFeedbackHelper();
		// "I want to listen" mode: the user requests content instead of sending feedback
		wantToListen = getIntent().getBooleanExtra("wantToListen", false);

		if(wantToListen){
			setActionBarTitle(getString(R.string.tool_I_want_listen));
			((EditText) findViewById(R.id.editSuggestion)).setHint(getString(R.string.suggest_content_hint_listen));
			TextView uploadText = (TextView) findViewById(R.id.upload_text);
			uploadText.setVisibility(View.VISIBLE);
			uploadText.setText(String.format(getString(R.string.upload_website),getString(R.string.my_ting_website)));
			// Request mode hides the image picker whatever use_kf5 says, and fills upload_website
			// with the my_ting_website string.
			findViewById(R.id.image_add).setVisibility(View.GONE);
		}else{
			setActionBarTitle(getString(R.string.suggest_activity_title));
			// In feedback mode, images can only be attached when the helper is in use.
			if (EudicApplication.appConfig == null || !EudicApplication.appConfig.use_kf5)
				findViewById(R.id.image_add).setVisibility(View.GONE);
		}

		((Button)findViewById(R.id.btnSubmit)).setOnClickListener(this);

		// Any failure while restoring drafts is only logged, leaving the fields as the layout set
		// them.
		try {
			SharedPreferences SP = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			EditText edit = (EditText) findViewById(R.id.editEmail);
			String content = SP.getString("key_suggestion_email", "");

			// Example: no saved email and a logged-in user gives the email from the app setting
			// "tool_auth_profile_email".
			if (content.equals("") && CheckInUtils.isLoggedIn()) {
				content = JniApi.getAppSetting("tool_auth_profile_email");
			}

			// A value without "@" such as "abc" is shown blank, while "a@b" is kept; this check is
			// looser than isValidEmail, which runs at submit time.
			edit.setText(!content.contains("@") ? "" : content);

			edit = (EditText) findViewById(R.id.editSuggestion);
			content = SP.getString("key_suggestion_detail", "");
			edit.setText(content);

		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.image_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedbackHelper.pickImage();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences SP = PreferenceManager
				.getDefaultSharedPreferences(SuggestionActivity.this);
		SharedPreferences.Editor editor = SP.edit();
		EditText edit = (EditText) findViewById(R.id.editSuggestion);
		EditText emailInput = (EditText) findViewById(R.id.editEmail);

		editor.putString("key_suggestion_detail", edit.getText()
				.toString());
		editor.putString("key_suggestion_email", emailInput.getText()
				.toString());
		editor.commit();
	}

	public static boolean isValidEmail(String email) {
		String check = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern regex = Pattern.compile(check, Pattern.CASE_INSENSITIVE);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}

	@Override
	public void onClick(View v) {
		EditText emailInput = (EditText) findViewById(R.id.editEmail);
		suggestionInput = (EditText) findViewById(R.id.editSuggestion);

		try {
			// Scrolling setup runs on every click; a failure here is only logged and does not stop
			// the send.
			suggestionInput.setScroller(new Scroller(getApplicationContext()));
			suggestionInput.setVerticalScrollBarEnabled(true);
			suggestionInput.setMovementMethod(new ScrollingMovementMethod());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String mailadd = emailInput.getText().toString();
		// Both checks must pass; the else branch shows a dialog whose message names the empty text
		// first, then the email.
		if (isValidEmail(mailadd) && !TextUtils.isEmpty(suggestionInput.getText().toString())) {
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String content = SP.getString("key_suggestion_email", "");
			// The helper path is used only outside request mode and with use_kf5 on; every other
			// case posts through SendSuggestionTask.
			if (!wantToListen && EudicApplication.appConfig != null && EudicApplication.appConfig.use_kf5) {
				// With an unchanged stored email and a non-null userInfo the helper submits at
				// once; otherwise the new email is stored first and the submit runs in the
				// runnable passed to initKf5.
				if (mailadd.equals(content) && userInfo != null)
					feedbackHelper.submit(wantToListen,suggestionInput.getText().toString());
				else {
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
							.putString("key_suggestion_email", mailadd).commit();
					initKf5(new Runnable() {
						@Override
						public void run() {
							feedbackHelper.submit(wantToListen,suggestionInput.getText().toString());
						}
					});
				}
			} else {
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
						.putString("key_suggestion_email", mailadd).commit();
				// Parameter order matters: send() reads index 0 as the email and index 1 as the
				// text. The thread-pool executor lets this task run alongside other AsyncTasks
				// instead of in the default serial queue.
				new SendSuggestionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emailInput.getText().toString(),
						suggestionInput.getText().toString());
			}
		} else {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			if (TextUtils.isEmpty(suggestionInput.getText().toString())) {
				builder.setMessage(getString(R.string.suggest_empty_info_alert));
			} else {
				builder.setMessage(getString(R.string.suggest_empty_mail_alert));
			}
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
		}
	}

	/**
	 * onPreExecute shows a spinner on the UI thread, doInBackground posts the form, and
	 * onPostExecute dismisses it and shows the outcome. The result is "ok" only for HTTP 200; any
	 * other status or exception yields "".
	 */
	private class SendSuggestionTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			return send(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected String send(String... params) {
			// A new client is made per send, and the finally block shuts down its connection
			// manager on success and failure alike.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					ApiClient.host() + "/api/v2/appsupport/sendsuggestion");

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("name", params[0]));// name
				nameValuePairs.add(new BasicNameValuePair("email", params[0]));// email
				nameValuePairs.add(new BasicNameValuePair("qtype", "改进建议"));// type
				nameValuePairs.add(new BasicNameValuePair("q", params[1]));// suggestion

				PackageInfo pi = getPackageManager().getPackageInfo(
						getPackageName(), 0);

				// Example: app name "X" with versionName "1.2" gives "X Android Ver 1.2 ; "
				// followed by the system info.
				String product = String.format("%1$s Android Ver %2$s",
						getString(R.string.app_name), pi.versionName)
						+ " ; "
						+ AppUtils.getSystemInfo();
				nameValuePairs.add(new BasicNameValuePair("product", product));

				// The form body is encoded as UTF-8 so non-ASCII text is sent intact.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"utf-8"));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);

				int code = response.getStatusLine().getStatusCode();
				// Example: a 201 or 500 response falls through to "" and shows the failure dialog.
				if (code == 200) {
					return "ok";
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

			return "";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(SuggestionActivity.this);
			// Non-cancelable, so Back cannot dismiss the dialog while the request runs.
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 转动的方式为圆圈
			progressDialog.setMessage(getString(R.string.suggest_send_progress_text));
			progressDialog.setIndeterminate(true);// 设置进度条是否为不明确
			progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
			progressDialog.show();
		}

		protected void showResult(String result) {
			progressDialog.dismiss();

			MaterialDialog.Builder builder = new MaterialDialog.Builder(
					SuggestionActivity.this).setTitle(getString(R.string.app_name));

			// The text is cleared so the next onPause saves an empty draft; the OK button hides
			// the keyboard and closes the screen.
			if (result.equals("ok")) {
				builder.setMessage(getString(R.string.suggest_send_success_alert));

				// 关闭本activity

				suggestionInput.setText("");

				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtils.hideKeyboard(SuggestionActivity.this, suggestionInput);
						finish();
					}
				});

			} else {
				// On failure the text stays in place so the user can retry.
				builder.setMessage(getString(R.string.suggest_send_fail_alert));

				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}

			builder.create().show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true when the home item is handled here; other items take the superclass result.
		boolean boo=true;
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			try {
				// getCurrentFocus can be null, which throws here; the catch ignores it so finish
				// still runs.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {

			}
			finish();
			break;
		default:
			boo=super.onOptionsItemSelected(item);
		}
		return boo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 200 and 100 reach the helper; others are handled by the superclass
		// alone.
		if(requestCode == 200 || requestCode == 100)
		feedbackHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
