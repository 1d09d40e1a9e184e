package com.altatro.ting.ui.fragment;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * 应用 Fragment 的基类：ActionBarSherlock 的 Fragment
 */
public class BaseFragment extends SherlockFragment {
}
