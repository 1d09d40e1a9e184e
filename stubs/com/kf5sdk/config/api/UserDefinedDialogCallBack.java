package com.kf5sdk.config.api;

import android.app.Activity;

/** Stands in for the help-desk SDK's hook for a host-drawn dialog. */
public interface UserDefinedDialogCallBack {
    void onShowUserDefinedDialog(Activity activity, String title, String message, String negativeBtnText,
            String positiveBtnText, DialogBtnClickCallBack callBack);
}
