// Stands in for the social sign-in SDK's per-platform sign-in handler: it signs the device's account in, in process.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.util.UUID;

public abstract class UMSsoHandler {
    public final SHARE_MEDIA platform;
    public final int requestCode;
    private final String accountKey;

    protected UMSsoHandler(SHARE_MEDIA platform, String accountKey) {
        this.platform = platform;
        this.requestCode = 5650 + platform.ordinal();
        this.accountKey = accountKey;
    }

    /** Adds this handler to the sign-in configuration. */
    public void i() {
        SocializeConfig.shared().setSsoHandler(this);
    }

    /** The sign-in completes in process, so no activity result comes back to finish it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** A new token for the platform account this device is signed in with (made on first use). */
    public Bundle authorize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
        String account = prefs.getString(platform.name(), null);
        if (account == null) {
            account = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString(platform.name(), account).commit();
        }
        Bundle value = new Bundle();
        value.putString("access_token", UUID.randomUUID().toString());
        value.putString(accountKey, account);
        return value;
    }
}
