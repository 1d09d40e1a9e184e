/*
 * Runs a login screen that signs a user in with an e-mail and password, registers a new account,
 * or signs in through Weibo, QQ or Weixin authorization using the Umeng social service. Button
 * taps reach onClick, which either validates the fields and starts a background task against
 * AccountApi, or calls switchMode, which reshapes the views or starts a third-party authorization.
 * Each task ends in onLoginResult, which turns an integer result code either into a toast or into
 * a success broadcast, a user-info sync and a check-in, and usually closes the host activity. The
 * mode field, the shared progress dialog and the local "com.altatro.login_success" broadcast,
 * which this fragment also listens for, tie these steps together.
 */
package com.altatro.ting.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.dict.util.DialogCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.dict.util.NetworkUtils;
import com.altatro.http.callback.CheckInCallback;
import com.altatro.common.callback.LoginCallback;
import com.altatro.ting.R;
import com.altatro.ting.api.AccountApi;
import com.altatro.ting.api.ApiClient;
import com.altatro.ting.io.model.CheckInResponse;
import com.altatro.ting.ui.LoginActivity;
import com.altatro.ting.ui.ResetPasswordActivity;
import com.altatro.ting.util.AppUtils;
import com.altatro.ting.util.CheckInUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.List;
import java.util.regex.Pattern;

public class LoginFragment extends SherlockFragment implements
		View.OnClickListener {
	public static final String TAG = LoginFragment.class.getSimpleName();

	/**
	 * Mode codes handed to switchMode; only MODE_LOGIN, MODE_LOGIN_ACCOUNT and MODE_SIGN_UP are
	 * ever stored in the mode field, while the Weibo, QQ and Weixin codes start an authorization
	 * or, for Weixin, may show a download dialog.
	 */
	public static final int MODE_LOGIN = 0;
	public static final int MODE_WEIBO = 1;
	public static final int MODE_QQ = 2;
	public static final int MODE_SIGN_UP = 3;
	public static final int MODE_LOGIN_ACCOUNT = 4;
	public static final int MODE_WEIXIN = 5;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button actionButton;
	private Button weiboButton;
	private Button qqButton;
	private View openIdLabel;
	private View openIdContent;
	private TextView forgotView;
	/**
	 * Starts at 0, which is MODE_LOGIN, until switchMode stores another value; it decides which
	 * task the action button starts, which checks validateInput applies, whether a menu is
	 * inflated, and what happens after a successful result.
	 */
	private int mode;
	private AccountApi accountApi;
	/**
	 * Assigned in onViewCreated; the login and sign-up tasks write to it, so they depend on the
	 * view having been created.
	 */
	SharedPreferences preferences;
	/**
	 * Host activity kept from onAttach; it owns the progress dialog and is the activity finished
	 * after sign-in or on a success broadcast.
	 */
	private Activity activity;
	private boolean loggingIn = false;
	/**
	 * One dialog serves every request: showProgress replaces it, onLoginResult dismisses it, and
	 * fetchUserInfo shows the same instance again while user info syncs.
	 */
	private ProgressDialog progressDialog;
	private UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.login");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		accountApi = new AccountApi(getSherlockActivity());
		// Registered here and unregistered in onDestroy, so the receiver hears success broadcasts
		// for the fragment's whole life, including the ones onLoginResult sends itself.
		LocalBroadcastManager.getInstance(getSherlockActivity())
				.registerReceiver(loginReceiver,
						new IntentFilter("com.altatro.login_success"));
		// SSO handlers are set up before any authorization can start; the QQ key and secret come
		// from JniApi for the current LANGUAGE string and "qq".
		shareService.c().setSsoHandler(new SinaSsoHandler());
		new UMQQSsoHandler(getActivity(), JniApi.getApiKey(getString(R.string.LANGUAGE), "qq"),
				JniApi.getApiSecret(getString(R.string.LANGUAGE), "qq")).i();
		
		// Play Store builds whose LANGUAGE is "en" register the Weixin handler with fixed literal
		// values; every other build uses the key and secret JniApi returns for LANGUAGE and "wx".
		if (AppUtils.isPlayStoreBuild(getActivity()) && getString(R.string.LANGUAGE).equals("en")) {
			new UMWXHandler(getActivity(), "YOUR_WEIXIN_APP_ID",
					"YOUR_WEIXIN_APP_SECRET").i();
		} else {
			new UMWXHandler(getActivity(), JniApi.getApiKey(getString(R.string.LANGUAGE), "wx"),
					JniApi.getApiSecret(getString(R.string.LANGUAGE), "wx")).i();
		}
		 
	}

	/**
	 * Local part of 1 to 256 letters, digits or + . _ % -, then @, then a label of up to 65
	 * characters starting with a letter or digit, then one or more dot labels of up to 26
	 * characters each; a domain with no dot never matches.
	 */
	public final Pattern emailPattern = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * Returns true if the given text is not a valid e-mail address.
	 */
	public boolean isNotEmail(String email) {
		// matches() must cover the whole string, so a leading or trailing space makes the address
		// count as invalid.
		return !emailPattern.matcher(email).matches();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());

		usernameEdit = (EditText) view.findViewById(R.id.username_edit_view);
		passwordEdit = (EditText) view.findViewById(R.id.password_edit_view);
		actionButton = (Button) view.findViewById(R.id.action_button);
		actionButton.setOnClickListener(this);
		weiboButton = (Button) view.findViewById(R.id.login_weibo_account_button);
		weiboButton.setOnClickListener(this);
		qqButton = (Button) view.findViewById(R.id.login_qq_account_button);
		qqButton.setOnClickListener(this);
		view.findViewById(R.id.login_weixin_account_button).setOnClickListener(this);
		openIdLabel = view.findViewById(R.id.openid_textview);
		openIdContent = view.findViewById(R.id.openid_content);

		forgotView = (TextView) view.findViewById(R.id.login_forgot);
		// setFlags replaces every paint flag at once, dropping anti-aliasing among them, which is
		// why the next line turns it back on.
		forgotView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgotView.getPaint().setAntiAlias(true);
		forgotView.setOnClickListener(this);

		// Both tasks save the typed name here before each request, so the field is prefilled even
		// after a failed attempt.
		String lastLoginInputName = preferences
				.getString("key_lastLoginInputName", null);
		if (!TextUtils.isEmpty(lastLoginInputName)) {
			usernameEdit.setText(lastLoginInputName);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(loginReceiver);
		hideKeyboard();
		// Dismissed here so the dialog does not outlive the fragment's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void hideKeyboard() {
		// Any exception, such as one thrown when the fragment is no longer attached, is printed
		// and ignored so teardown continues.
		try {
			InputMethodManager imm = (InputMethodManager) getSherlockActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// A menu appears only in MODE_LOGIN; switchMode calls invalidateOptionsMenu so this reruns
		// after each mode change.
		switch (mode) {
		case MODE_LOGIN:
			inflater.inflate(R.menu.login_fragment_menu, menu);
			// The sign-up title goes on whatever item comes first in login_fragment_menu.
			MenuItem item = menu.getItem(0);
			item.setTitle(getString(R.string.sign_up_button));
			break;
		default:
			break;
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		// Sign-up opens as a separate LoginActivity whose "mode" extra is MODE_SIGN_UP rather than
		// switching this fragment's mode.
		if (i == R.id.menu_login) {
			Intent intent = new Intent(getSherlockActivity(), LoginActivity.class);
			intent.putExtra("mode", MODE_SIGN_UP);
			getSherlockActivity().startActivity(intent);

		} else if (i == android.R.id.home) {
			hideKeyboard();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Returns true for every item, so unmatched items are also reported as handled.
		return true;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.action_button) {
			// mode can only hold MODE_LOGIN, MODE_LOGIN_ACCOUNT or MODE_SIGN_UP, so once
			// validation passes one of the two tasks always starts after the dialog shows.
			if (validateInput()) {
				showProgress();
				if (mode == MODE_LOGIN || mode == MODE_LOGIN_ACCOUNT) {
					// The thread-pool executor lets this task run alongside others instead of
					// waiting in AsyncTask's default serial queue.
					new AccountLoginTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
				} else if (mode == MODE_SIGN_UP) {
					new SignUpTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
				}
			}

		} else if (i == R.id.login_weibo_account_button) {
			switchMode(MODE_WEIBO);

		} else if (i == R.id.login_qq_account_button) {
			switchMode(MODE_QQ);

		} else if (i == R.id.login_forgot) {
			startActivity(new Intent(getSherlockActivity(), ResetPasswordActivity.class));
		} else if (i == R.id.login_weixin_account_button) {
			switchMode(MODE_WEIXIN);

		}
	}

	/**
	 * Weibo and QQ codes go straight to authorization without changing this.mode; the login and
	 * sign-up codes store the mode and show or hide controls, so they need onViewCreated to have
	 * run first.
	 */
	public void switchMode(int mode) {
		switch (mode) {
		case MODE_WEIBO:
			startThirdPartyLogin(SHARE_MEDIA.SINA);
			break;
		case MODE_QQ:
			startThirdPartyLogin(SHARE_MEDIA.QQ);
			break;
		case MODE_LOGIN:
		case MODE_LOGIN_ACCOUNT:
			this.mode = mode;
			getSherlockActivity().getSupportActionBar()
					.setTitle(getString(R.string.login_account_title));
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(getString((R.string.button_login)));
			weiboButton.setVisibility(View.VISIBLE);
			qqButton.setVisibility(View.VISIBLE);
			openIdLabel.setVisibility(View.VISIBLE);
			openIdContent.setVisibility(View.VISIBLE);
			forgotView.setVisibility(View.VISIBLE);
			break;
		case MODE_SIGN_UP:
			this.mode = mode;
			getSherlockActivity().getSupportActionBar()	.setTitle(getString(R.string.sign_up_button));
			// The hint asks for an e-mail address because sign-up checks the name against
			// emailPattern.
			usernameEdit.setHint(activity
					.getString(R.string.login_email_address));
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(getString(R.string.sign_up_button));
			weiboButton.setVisibility(View.GONE);
			qqButton.setVisibility(View.GONE);
			openIdLabel.setVisibility(View.GONE);
			openIdContent.setVisibility(View.GONE);
			forgotView.setVisibility(View.GONE);
			break;
		case MODE_WEIXIN:
			// Play Store builds in a language other than "en" get a dialog instead; OK opens the
			// APK download and cancel does nothing.
			if (AppUtils.isPlayStoreBuild(getActivity())&& !getString(R.string.LANGUAGE).equals("en")) {
				AppUtils.showAlertDialog(getActivity(),
								getString(R.string.alert_download_update_apk),
								getString(R.string.login_playstore_info),
								getString(android.R.string.ok),
								getString(android.R.string.cancel),
								new DialogCallback() {
			                        @Override
			                        public void onConfirm(int which) {
			                        	AppUtils.openApkDownload(getActivity());
			                        }
			                        @Override
			                        public void onCancel() {
			                        }
			                    });
			} else {
				startThirdPartyLogin(SHARE_MEDIA.WEIXIN);
			}
			break;
		}
		getSherlockActivity().invalidateOptionsMenu();
	}

	/**
	 * Reads both fields, saves the name, and calls register; the result goes to onLoginResult with
	 * isLogin false, where codes 0 and 2 get their own toasts.
	 */
	private class SignUpTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... apiInputs) {
			String email = usernameEdit.getText().toString();
			String pwd = passwordEdit.getText().toString();
			// commit() writes synchronously, which here happens on the background thread rather
			// than the UI thread.
			preferences.edit().putString("key_lastLoginInputName", email)
					.commit();
			return accountApi.register(email, pwd);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		protected void handleResult(Integer result) {
			onLoginResult(false, result);
		}
	}

	/**
	 * Same steps as SignUpTask but calls login and reports with isLogin true, where codes 0, 1 and
	 * 3 are handled.
	 */
	private class AccountLoginTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... apiInputs) {
			String email = usernameEdit.getText().toString();
			String pwd = passwordEdit.getText().toString();
			preferences.edit()
					.putString("key_lastLoginInputName", email).commit();
			return accountApi.login(email, pwd);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		protected void handleResult(Integer result) {
			onLoginResult(true, result);
		}
	}

	/**
	 * Arguments arrive as (type, account, token) from startThirdPartyLogin and are passed to
	 * buildOpenIdAuth in reverse, as token, account, type; for QQ that is access_token, openid,
	 * "qq".
	 */
	private class ThirdPartyLoginTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... apiInputs) {
			Boolean result = true;
			try {
				loggingIn = true;
				String auth = accountApi.buildOpenIdAuth(apiInputs[2], apiInputs[1],
						apiInputs[0]);
				result = accountApi.loginWithOpenId(auth);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception becomes false, which handleResult turns into code 0 and so into
				// the login-failure toast.
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		protected void handleResult(Boolean result) {
			// A third-party sign-in takes the login branch: code 1 on success, 0 on failure.
			onLoginResult(true, Integer.valueOf(result.booleanValue() ? 1 : 0));
		}
	}

	/**
	 * Both fields are checked for emptiness after trimming, name first, so at most one toast shows
	 * per attempt; sign-up then checks the untrimmed values, so "abc12" (5 characters) is rejected
	 * while "  abcd" (6) passes the length rule.
	 */
	private boolean validateInput() {
		String username = usernameEdit.getText().toString();
		String pwd = passwordEdit.getText().toString();
		if (username.trim().length() == 0) {
			Toast.makeText(
					getSherlockActivity(),
					getString(R.string.toast_username_empty),
					Toast.LENGTH_LONG).show();
			return false;
		} else if (pwd.trim().length() == 0) {
			Toast.makeText(
					getSherlockActivity(),
					getString(R.string.toast_pwd_empty_error),
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (mode == MODE_SIGN_UP) {
			if (pwd.length() < 6) {
				Toast.makeText(
						getSherlockActivity(),
						getString(R.string.toast_pwd_length_error),
						Toast.LENGTH_LONG).show();
				return false;
			}
			if (isNotEmail(username)) {
				Toast.makeText(getSherlockActivity(),
						getString(R.string.toast_mail_format_error), Toast.LENGTH_LONG)
						.show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Does nothing without a live activity; any earlier dialog is dismissed first so two never
	 * stack, and the new one cannot be cancelled while a request runs.
	 */
	public void showProgress() {
		if (getSherlockActivity() == null || getSherlockActivity().isFinishing()) {
			return;
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		progressDialog = new ProgressDialog(this.activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.progress_waiting));

		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		progressDialog.show();
	}

	/**
	 * Scans every installed package for "com.sina.weibo", ignoring case; returns false when it is
	 * absent or the lookup throws.
	 */
	public static boolean isSinaWeiboInstalled(Activity activity) {
		boolean bInstalled = false;

		try {
			List<PackageInfo> packages = activity.getPackageManager()
					.getInstalledPackages(0);
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				if (packageInfo.packageName.equalsIgnoreCase("com.sina.weibo")) {
					bInstalled = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bInstalled;

	}

	/**
	 * isLogin is true for password and third-party sign-in and false for registration; result is
	 * the code from AccountApi, or 1 or 0 from ThirdPartyLoginTask.
	 */
	public void onLoginResult(boolean isLogin, Integer result) {

		try {
			// The activity checks keep a dismissed or detached dialog from being touched once the
			// screen is closing.
			if (progressDialog != null && progressDialog.isShowing()
					&& getSherlockActivity() != null
					&& !getSherlockActivity().isFinishing()) {
				progressDialog.dismiss();
			}

			if (isLogin) {
				switch (result) {
				case 0: // login failed
					// The network check picks between a connection-error toast and a general
					// failure toast.
					if (NetworkUtils.hasNetworkError(getActivity())) {
						Toast.makeText(
								this.getSherlockActivity(),
								getString(R.string.toast_login_network_error),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this.getSherlockActivity(),
								getString(R.string.alert_sync_err2),
								Toast.LENGTH_LONG).show();
					}
					return;
				// In MODE_LOGIN the fragment's own loginReceiver also gets this broadcast and
				// finishes the activity; fetchUserInfo's callback finishes it too.
				case 1: // login succeeded
					LocalBroadcastManager.getInstance(getSherlockActivity())
							.sendBroadcast(new Intent("com.altatro.login_success"));
					fetchUserInfo();
					checkInAfterLogin();
					return;
				case 3: // wrong password
					Toast.makeText(
							this.getSherlockActivity(),
							getString(R.string.toast_login_psdwrong),
							Toast.LENGTH_SHORT).show();
					return;
				default:
					break;
				}
			} else {
				// Only codes 0 and 2 are handled for registration; every other code falls through
				// to the success steps below.
				switch (result) {
				case 0: // sign-up failed
					Toast.makeText(this.getSherlockActivity(),
							getString(R.string.toast_login_register_fail),
							Toast.LENGTH_SHORT).show();
					return;
				case 2: // user already exists
					Toast.makeText(this.getSherlockActivity(),
							getString(R.string.toast_login_register_userex),
							Toast.LENGTH_SHORT).show();
					return;
				default:
					break;
				}

			}
			
			// Reached by sign-up codes other than 0 and 2 and by login codes other than 0, 1 and
			// 3.
			hideKeyboard();

			LocalBroadcastManager.getInstance(getSherlockActivity()).sendBroadcast(new Intent("com.altatro.login_success"));

			// In MODE_LOGIN_ACCOUNT the activity stays open until fetchUserInfo's callback closes
			// it; other modes close it now.
			if (mode == MODE_LOGIN_ACCOUNT) {
				fetchUserInfo();
			} else {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
			
		} catch (Exception e) {
			// Exceptions, such as those from string lookups after detach, are printed and
			// swallowed so a late result cannot crash the screen.
			e.printStackTrace();
		}

	}
	
	/**
	 * Acts only when response.ischeckin is true, ignoring isSuc: it marks the check-in, tells
	 * listeners the status changed, and stores the continuous count as a string under
	 * "key_user_checkin_continus".
	 */
	private void checkInAfterLogin() {// 自动签到
		CheckInCallback<CheckInResponse> mCheckInCallBack = new CheckInCallback<CheckInResponse>() {

			@Override
			public void onResult(boolean isSuc, CheckInResponse response) {
				if (response.ischeckin) {
					CheckInUtils.markCheckedIn();
					LocalBroadcastManager.getInstance(getSherlockActivity())
							.sendBroadcast(new Intent("com.altatro.ting.check_in_status_changed"));

					final SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(JniApi.appcontext).edit();
					editor.putString("key_user_checkin_continus", String.valueOf(response.continuous));
					editor.commit();
				}
			}

		};

		ApiClient.checkIn(mCheckInCallBack);
	}

	private void fetchUserInfo() {
		try {
			// onLoginResult has already dismissed this dialog but kept the instance, so it is
			// shown again for the sync; failures while showing it are ignored.
			if (progressDialog != null && !activity.isFinishing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
		}

		LoginCallback mLoginCallback = new LoginCallback() {

			@Override
			public void onResult(boolean isSuc, String message) {
				if (progressDialog != null && getSherlockActivity() != null
						&& !getActivity().isFinishing()) {
					progressDialog.dismiss();
				}
				// Whatever isSuc says, the callback broadcasts a VIP status change and closes the
				// activity.
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.altatro.ting.vip_status_changed"));
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}

		};

		ApiClient.getInstance().syncUserInfo(mLoginCallback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler registered for this request code receives the authorization result,
		// which lets the listener in startThirdPartyLogin complete.
		UMSsoHandler handler = shareService.c().getSsoHandler(requestCode);
		if (handler != null) {
			handler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs Umeng OAuth for the given platform; on success the platform's token and account id are
	 * sent to ThirdPartyLoginTask, while error and cancel only show a toast.
	 */
	private void startThirdPartyLogin(SHARE_MEDIA platform) {

		shareService.doOauthVerify(getActivity(), platform,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void a(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						try {
							Toast.makeText(getActivity(),
									"授权错误",
									Toast.LENGTH_SHORT).show();
						} catch (Exception ee) {
						}

					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// Empty defaults remain for any platform other than the three below, so
						// type would be "".
						String token = "";
						String account = "";
						String type = "";
						if (platform == SHARE_MEDIA.QQ) {
							token = value.getString("access_token");
							account = value.getString("openid");
							type = "qq";
						} else if (platform == SHARE_MEDIA.WEIXIN) {
							token = value.getString("access_token");
							account = value.getString("openid");
							type = "weixin";
						} else if (platform == SHARE_MEDIA.SINA) {
							token = value.getString("access_token");
							// Weibo may return its token under "access_key" instead of
							// "access_token", so that key is the fallback.
							if (TextUtils.isEmpty(token)) {
								token = value.getString("access_key");
							}
							account = value.getString("uid");
							type = "weibo";
						}
						// Plain execute() uses AsyncTask's default serial executor, unlike the
						// account tasks; the dialog shows right after the task is queued.
						new ThirdPartyLoginTask().execute(type, account,
								token);
						showProgress();
					}

					@Override
					public void b(SHARE_MEDIA platform) {
						try {
							Toast.makeText(getActivity(),
									"授权取消",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				});
	}

	BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only MODE_LOGIN closes on the broadcast, so in MODE_LOGIN_ACCOUNT the activity waits
			// for fetchUserInfo's callback.
			if (mode == MODE_LOGIN) {
				hideKeyboard();
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	};

}
