/*
 * A SherlockFragmentActivity base for the app's screens, with a helper that sets the action bar's
 * title.
 */
package com.altatro.ting.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 应用界面的基类：带 ActionBarSherlock 标题栏的 Activity
 */
public class BaseActivity extends SherlockFragmentActivity {

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
