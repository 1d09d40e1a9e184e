package com.kf5sdk.config.api;

import android.app.Activity;

/** Stands in for the help-desk SDK's hook that lets the host draw the reply bar. */
public interface FeedBackDetailTicketReplyUserFieldUICallBack {
    void onSetUserFieldView(Activity activity, FeedBackDetailAddUICallBack callBack);
}
