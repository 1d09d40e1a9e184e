package com.kf5sdk.view;

import android.app.ProgressDialog;
import android.content.Context;

/** Stands in for the help-desk SDK's loading dialog, on ProgressDialog. */
public class ChatProgressDialogView {
    private final ProgressDialog dialog;

    public ChatProgressDialogView(Context context) {
        dialog = new ProgressDialog(context);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setText(String text) {
        dialog.setMessage(text);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
