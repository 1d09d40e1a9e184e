package com.kf5sdk.config.api;

import android.view.View;
import android.widget.EditText;

/** Stands in for the help-desk SDK's callback for a host-drawn reply bar. */
public interface FeedBackDetailAddUICallBack {
    void onStartActivityForResult(int requestCode);

    void onSendTicketRepley();

    void onAddUserFieldView(View view, EditText etContent);
}
