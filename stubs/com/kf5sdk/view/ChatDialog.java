package com.kf5sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Stands in for the help-desk SDK's dialog with a left and a right button, on AlertDialog. */
public class ChatDialog {
    private final AlertDialog dialog;

    public ChatDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    public ChatDialog setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public ChatDialog setMessage(String message) {
        dialog.setMessage(message);
        return this;
    }

    public ChatDialog setLeftButton(String text, onClickListener listener) {
        return button(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    public ChatDialog setRightButton(String text, onClickListener listener) {
        return button(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    /** A button without listener only closes the dialog. */
    private ChatDialog button(int which, String text, final onClickListener listener) {
        dialog.setButton(which, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                if (listener != null) {
                    listener.onClick(ChatDialog.this);
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface onClickListener {
        void onClick(ChatDialog dialog);
    }
}
