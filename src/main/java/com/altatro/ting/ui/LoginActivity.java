/*
 * Hosts the login fragment and sets the action bar according to the mode intent extra. Menu
 * selections and activity results go to that fragment.
 */
package com.altatro.ting.ui;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.R;
import com.altatro.ting.ui.fragment.LoginFragment;

public class LoginActivity extends BaseActivity {

    private LoginFragment loginFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Setup runs only while the activity is not finishing, which otherwise leaves
        // loginFragment null.
        if (!isFinishing()) {
            ActionBar bar = getSupportActionBar();
            bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            // Mode 0 (the default) keeps the fragment's default view and shows the account title.
            // Other modes are passed to the fragment, and mode 4 also switches to the VIP restore
            // title.
            int mode = getIntent().getIntExtra("mode", 0);
            loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_login);
            if (mode != 0) {
                loginFragment.switchMode(mode);
            } else {
                bar.setTitle(getString(R.string.login_account_title));
            }
            if (mode == 4)
                bar.setTitle(getString(R.string.login_vip_restore));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment's return value decides whether the item counts as handled.
        return loginFragment.onOptionsItemSelected(item);
    }

    // ======================================================
    // BACK
    // ======================================================

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment sees the result before the superclass handles it.
        loginFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
