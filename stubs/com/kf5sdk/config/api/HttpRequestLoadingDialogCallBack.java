package com.kf5sdk.config.api;

import android.app.Activity;

/** Stands in for the help-desk SDK's hook for a host-drawn loading dialog. */
public interface HttpRequestLoadingDialogCallBack {
    void onHttpRequestStart(Activity activity, String msg);

    void onHttpRequestFinish(Activity activity);
}
