package com.kf5sdk.config.api;

import android.app.Activity;

/** Stands in for the help-desk SDK's hook that lets the host draw the search bar. */
public interface HelpCenterAddSearchViewCallBack {
    void addUserFieldSearchView(Activity activity, AddSearchViewCallBack callBack);
}
