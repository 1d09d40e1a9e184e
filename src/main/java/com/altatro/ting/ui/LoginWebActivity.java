/*
 * Shows the web login screen by handing the "mode" extra (default 1) to the LoginWebFragment in
 * the layout, and sets up an action bar with a title and Up navigation. All menu selections go to
 * that fragment.
 */
package com.altatro.ting.ui;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.R;
import com.altatro.ting.ui.fragment.LoginWebFragment;

public class LoginWebActivity extends BaseActivity {
	private LoginWebFragment loginFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_web_activity);
		// Setup runs only when the activity is not already finishing, so the fragment lookup and
		// action bar setup are skipped for an activity being closed.
		if (!isFinishing()) {
			Intent intent = getIntent();
			int mode = intent.getIntExtra("mode", 1);
			loginFragment = (LoginWebFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_login);
			loginFragment.showLoginPage(mode);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
					| ActionBar.DISPLAY_HOME_AS_UP);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setTitle(getString(R.string.login_account_title));
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, Home included, goes to the fragment, and the fragment's return value decides
		// whether the item counts as handled.
		return loginFragment.onOptionsItemSelected(item);
	}

}
