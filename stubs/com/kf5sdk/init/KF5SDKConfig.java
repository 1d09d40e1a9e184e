package com.kf5sdk.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;

import com.kf5sdk.api.CallBack;
import com.kf5sdk.internet.HttpRequestManager;
import com.kf5sdk.utils.SDKPreference;

/**
 * Stands in for the help-desk SDK's sign-in: a user with a valid e-mail, an app id and a help-desk address
 * is signed in to the in-process help desk; otherwise the reason is kept. The answer comes on the main thread.
 */
public enum KF5SDKConfig {
    INSTANCE;

    private Handler handler;

    public void init(Context context, UserInfo info, final CallBack callBack) {
        final String reason;
        if (info.email == null || !Patterns.EMAIL_ADDRESS.matcher(info.email).matches()) {
            reason = "邮箱地址无效，请在意见反馈中填写正确的邮箱";
        } else if (TextUtils.isEmpty(info.appId)) {
            reason = "appId 不能为空";
        } else if (TextUtils.isEmpty(info.helpAddress)) {
            reason = "帮助中心地址不能为空";
        } else {
            reason = null;
        }
        final String userId;
        if (reason == null) {
            userId = HttpRequestManager.getInstance(context).signIn(info.email);
            SDKPreference.saveLoginSuccess(context, info);
        } else {
            userId = null;
            SDKPreference.saveLoginFailure(context, reason);
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (userId != null) {
                    callBack.onSuccess(userId);
                } else {
                    callBack.onFailure(reason);
                }
            }
        });
    }

    /** Drops the answers not yet delivered, and the screens they hold. */
    public void releaseResource() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
