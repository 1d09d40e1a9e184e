// Stands in for the Weixin payment service: no payment can be made here, so every payment ends
// with the pay-complete broadcast carrying a failure code.
package com.altatro.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class WeixinPayHelper {
    /** The code of a payment that could not be made. */
    public static final int CODE_UNAVAILABLE = -1;

    public static void pay(Activity activity, String info) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.altatro.notification_weixin_pay_complete").putExtra("code", CODE_UNAVAILABLE));
    }
}
