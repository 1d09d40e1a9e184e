/*
 * Base screen for the SDK's activities. On creation it reads the shared UI config, applies its
 * theme and keeps its loading-dialog callback. Helper methods then show a loading indicator,
 * toasts, and one- or two-button dialogs. Each helper routes either to a user-supplied callback
 * from that config or to the built-in ChatProgressDialogView or ChatDialog, and button presses on
 * either path end in the caller's OnDialogBtnClickCallBack. Subclasses must let super.onCreate run
 * before using any helper, since the config fields are filled there.
 */
package com.valvavia.kf5sdk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.kf5sdk.config.KF5ActivityUiConfig;
import com.kf5sdk.config.KF5SDKActivityUIManager;
import com.kf5sdk.config.api.DialogBtnClickCallBack;
import com.kf5sdk.config.api.HttpRequestLoadingDialogCallBack;
import com.kf5sdk.init.KF5SDKConfig;
import com.kf5sdk.view.ChatDialog;
import com.kf5sdk.view.ChatProgressDialogView;

/**
 * 主要重写了onCreate方法
 */
public class BaseActivity extends FragmentActivity {
    protected static final String TAG = "KF5";
    /**
     * Set to this in onCreate and passed as the context for every dialog and toast.
     */
    protected Activity activity;
    protected KF5ActivityUiConfig kf5ActivityUiConfig;
    /**
     * When non-null, showDialog and closeDialog hand off to it, and dialogView is never created.
     */
    private HttpRequestLoadingDialogCallBack httpRequestLoadingDialogCallBack;
    /**
     * Created lazily by the first showDialog without a callback, then reused for later calls.
     */
    private ChatProgressDialogView dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // May be null, in which case no theme is applied and every dialog uses the built-in views.
        kf5ActivityUiConfig = KF5SDKActivityUIManager.getKf5ActivityUiConfig();
        if (kf5ActivityUiConfig != null) {
            httpRequestLoadingDialogCallBack = kf5ActivityUiConfig.getHttpRequestLoadingDialogCallBack();
            // Only a positive theme id is applied; 0 or a negative value keeps the activity's
            // existing theme.
            if (kf5ActivityUiConfig.getThemeId() > 0) setTheme(kf5ActivityUiConfig.getThemeId());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whenever any activity derived from this class is destroyed.
        KF5SDKConfig.INSTANCE.releaseResource();
    }

    protected void showDialog(String msg) {
        if (httpRequestLoadingDialogCallBack != null) {
            httpRequestLoadingDialogCallBack.onHttpRequestStart(activity, msg);
        } else {
            if (dialogView == null) {
                dialogView = new ChatProgressDialogView(activity);
            }
            // If the dialog is already showing, the new msg is dropped and the text stays as it
            // was.
            if (!dialogView.isShowing()) {
                dialogView.setText(msg);
                dialogView.show();
            }
        }
    }

    /**
     * With a callback, the finish event is sent even if no start preceded it; without one and with
     * no dialogView yet, nothing happens.
     */
    protected void closeDialog() {
        if (httpRequestLoadingDialogCallBack != null) {
            httpRequestLoadingDialogCallBack.onHttpRequestFinish(activity);
        } else {
            if (dialogView != null) {
                dialogView.dismiss();
            }
        }
    }

    protected void showToast(String str) {
        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }

    protected void showDialogWithOneBtn(String title, String message, String leftBtnText, final OnDialogBtnClickCallBack onDialogBtnClickCallBack) {
        if (kf5ActivityUiConfig != null && kf5ActivityUiConfig.getUserDefinedDialogCallBack() != null) {
            //这里自定义对话框的取消按钮文字是固定的，如果想实现除此以外的效果，则应该重新自定义个方法，不使用这个方法
            kf5ActivityUiConfig.getUserDefinedDialogCallBack().onShowUserDefinedDialog(activity, title, message, "取消", leftBtnText, new DialogBtnClickCallBack() {
                @Override
                public void onPositiveBtnClick() {
                    if (onDialogBtnClickCallBack != null)
                        onDialogBtnClickCallBack.onRightBtnClick();
                }

                @Override
                public void onNegativeBtnClick() {
                    if (onDialogBtnClickCallBack != null)
                        onDialogBtnClickCallBack.onLeftBtnClick();
                }
            });

        } else {
            // Built on each call, with this call's texts and callback.
            ChatDialog chatDialogOneBtn = new ChatDialog(activity);
            chatDialogOneBtn.setTitle(title)
                    .setMessage(message)
                    .setLeftButton(leftBtnText, new ChatDialog.onClickListener() {
                        @Override
                        public void onClick(ChatDialog dialog) {
                            // The dialog is dismissed before the caller's callback runs, and a
                            // null callback only closes the dialog.
                            dialog.dismiss();
                            if (onDialogBtnClickCallBack != null)
                                onDialogBtnClickCallBack.onLeftBtnClick();
                        }
                    });
            chatDialogOneBtn.show();
        }
    }

    protected void showDialogWithTwoBtn(String title, String message, String leftBtnText, String rightBtnText, final OnDialogBtnClickCallBack onDialogBtnClickCallBack) {
        if (kf5ActivityUiConfig != null && kf5ActivityUiConfig.getUserDefinedDialogCallBack() != null) {
            // Texts pass through in order, so the custom dialog's positive button maps to the
            // right button and its negative button to the left.
            kf5ActivityUiConfig.getUserDefinedDialogCallBack().onShowUserDefinedDialog(activity, title, message, leftBtnText, rightBtnText, new DialogBtnClickCallBack() {
                @Override
                public void onPositiveBtnClick() {
                    if (onDialogBtnClickCallBack != null) onDialogBtnClickCallBack.onRightBtnClick();
                }

                @Override
                public void onNegativeBtnClick() {
                    if (onDialogBtnClickCallBack != null) onDialogBtnClickCallBack.onLeftBtnClick();
                }
            });

        } else {
            // Built on each call, with this call's texts and callback.
            ChatDialog chatDialogTwoBtn = new ChatDialog(activity);
            chatDialogTwoBtn.setTitle(title)
                    .setMessage(message)
                    .setLeftButton(leftBtnText, new ChatDialog.onClickListener() {
                        @Override
                        public void onClick(ChatDialog dialog) {
                            dialog.dismiss();
                            if (onDialogBtnClickCallBack != null)
                                onDialogBtnClickCallBack.onLeftBtnClick();
                        }
                    })
                    .setRightButton(rightBtnText, new ChatDialog.onClickListener() {
                        @Override
                        public void onClick(ChatDialog dialog) {
                            // The right button mirrors the left one, dismissing first and then
                            // reporting onRightBtnClick.
                            dialog.dismiss();
                            if (onDialogBtnClickCallBack != null)
                                onDialogBtnClickCallBack.onRightBtnClick();
                        }
                    });
            chatDialogTwoBtn.show();
        }
    }

    /**
     * Implemented by callers to learn which button closed a dialog; either method may be the only
     * one ever called.
     */
    public interface OnDialogBtnClickCallBack {
        void onRightBtnClick();

        void onLeftBtnClick();
    }
}
