// Stands in for the Alipay payment service: no payment can be made here, so every payment fails.
package com.altatro.thirdparty.alipay;

import android.app.Activity;

import com.altatro.common.callback.LoginCallback;

public class AlipayHelper {
    public static void pay(Activity activity, String info, LoginCallback callback) {
        callback.onResult(false, "Alipay is not available");
    }
}
