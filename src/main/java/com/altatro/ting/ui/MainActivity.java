package com.altatro.ting.ui;

import android.os.Bundle;

import com.altatro.ting.ui.fragment.TagFragment;

/**
 * The app's start: the tag page.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TagFragment())
                    .commit();
        }
    }
}
