/*
 * Runs an in-app VIP purchase through a store web page and the payment SDKs it hands off to. A
 * WebView loads the store page, and its client catches special URLs: these start UnionPay, Alipay
 * or Weixin payment, or handle a license callback, while other URLs load normally. The payment
 * results arrive in different places: onActivityResult for UnionPay, the Alipay callback, and a
 * local broadcast for Weixin. A successful result leads to checkVipStatus, which asks ApiClient to
 * refresh the VIP status and retries once after five seconds on failure. It then calls
 * finishPurchase, which reports result code 2 at most once and shows a summary dialog before
 * closing.
 */
package com.altatro.ting.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.altatro.dict.util.JniApi;
import com.altatro.thirdparty.WeixinPayHelper;
import com.altatro.thirdparty.alipay.AlipayHelper;
import com.altatro.common.callback.LoginCallback;
import com.altatro.ting.R;
import com.altatro.ting.api.ApiClient;
import com.altatro.ting.util.AppUtils;
import com.altatro.ting.util.CheckInUtils;
import com.altatro.ting.util.UrlUtils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;

public class PurchaseWebActivity extends BaseActivity {
    /**
     * Shared by showVipCheckDialog, which replaces it, and by the refresh callback, which
     * dismisses it once checking ends.
     */
    private ProgressDialog progressDialog;
    /**
     * Receives the Weixin payment completion broadcast. Code 0 starts the VIP check; any other
     * code closes the activity.
     */
    private final BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "code" extra reads as -1 and so closes the activity.
            int code = intent.getIntExtra("code", -1);
            if (code == 0)
                checkVipStatus(true);
            else
                finish();
        }
    };
    /**
     * Guards finishPurchase so the result and the summary dialog happen only once, even if several
     * payment paths report back.
     */
    private boolean resultSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_reg_purchase_activity);
        setActionBarTitle(getString(R.string.purchase_vip_activity));
        // Registered here and unregistered in onDestroy, so the receiver only lives as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver,
                new IntentFilter("com.altatro.notification_weixin_pay_complete"));
        WebView webView = (WebView) findViewById(R.id.webview);
        WebViewClient wvc = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("eudic://license/")) {
                    // indexOf > 0 needs "code=" somewhere after the first character; a license URL
                    // without it is treated as a failed purchase.
                    if (url.indexOf("code=") > 0) {
                        checkVipStatus(true);
                    } else {
                        showErrorDialog(String.format(
                                getString(R.string.tool_reg_purchase_error),
                                getString(R.string.tool_reg_purchase_detail))
                        );
                    }
                } else if (url.startsWith("http://www.store.example/payment/pay?orderid")) {
                    try {
                        // Keeps only the query part. For example,
                        // ".../pay?orderid=12&tn=ab&paymethod=unionpay" leaves
                        // "orderid=12&tn=ab&paymethod=unionpay".
                        String strData = url.substring("http://www.store.example/payment/pay?".length());
                        String[] data = strData.split("&");
                        if (data.length < 0 || data[0].contains("error")) {
                            Toast.makeText(PurchaseWebActivity.this, getString(R.string.tool_reg_purchase_error, getString(R.string.tool_reg_purchase_detail)),
                                    Toast.LENGTH_LONG).show();
                            finish();
                            return true;
                        }


                        // Fields are read by position, not by name. In the example above, orderId
                        // is "12", tn is "ab" and paymethod is "unionpay". Fewer than three
                        // fields, or a field without "=", throws, and the catch below handles it.
                        String orderId = data[0].split("=")[1];
                        String tn = data[1].split("=")[1];
                        String paymethod = data[2].split("=")[1];
                        // An empty order id or tn consumes the URL without starting any payment.
                        if (TextUtils.isEmpty(orderId)) {
                            return true;
                        }
                        if (TextUtils.isEmpty(tn)) {
                            return true;
                        }
                        // Only "unionpay" starts a payment here. Any other paymethod falls through
                        // to return true, so the URL is consumed and nothing happens.
                        if (paymethod.equals("unionpay")) {
                            String payUrl = tn;
                            // The payment result arrives in onActivityResult
                            UPPayAssistEx.startPayByJAR(PurchaseWebActivity.this, PayActivity.class, null, null, payUrl, "");
                            return true;

                        }
                    } catch (Exception e) {
                        // A parse failure is only logged; the URL is still consumed by the return
                        // true at the end.
                        e.printStackTrace();
                    }
                } else if (url.startsWith("http://www.store.example/purchase/alipay")) {
                    // Takes everything after the first "info=" as the Alipay order string.
                    String info = url.substring(url.indexOf("info=") + 5);
                    AlipayHelper.pay(PurchaseWebActivity.this, info, new LoginCallback() {
                        @Override
                        public void onResult(boolean success, String errmsg) {
                            // The VIP check runs whatever the Alipay outcome, so the server status
                            // decides the result.
                            checkVipStatus(true);
                        }
                    });
                } else if (url.startsWith("http://www.store.example/purchase/weixin")) {
                    String weixin = url.substring(url.indexOf("info=") + 5);
                    // The Weixin result does not come back here; it arrives through payReceiver.
                    WeixinPayHelper.pay(PurchaseWebActivity.this, weixin);
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Returning true stops the WebView from loading any of the payment or license URLs
                // handled above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.html_progress_view).setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);
                findViewById(R.id.html_progress_view).setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                String error = getString(R.string.tool_reg_purchase_error);
                String detail = getString(R.string.tool_reg_purchase_detail);
                // Any page load error ends the purchase, since the dialog's OK button finishes the
                // activity.
                showErrorDialog(String.format(error, detail));
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                                           Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }

        };
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(wvc);
        String uid = JniApi.getAppSetting("tool_auth_UserId");
        String url = getIntent().getStringExtra("eu_url");
        if (TextUtils.isEmpty(url)) {
            // The default store page gets the app key, the user id from the native setting, and
            // the app version, and offers all three payment methods.
            url = String.format("https://www.store.example/payment/mobile_ting?appkey=%1$s&userid=%2$s&version=%3$s&meta=alipay_app&paymethod=alipay|unionpay|weixin",
                    getString(R.string.app_key), uid, AppUtils.getVersionName(getBaseContext()));
            if (AppUtils.isWeixinPayUnsupported(this)) {
                // Drops Weixin from the offered methods on devices where AppUtils reports it
                // unsupported.
                url = url.replace("|weixin", "");
            }
        } else {
            // A caller-supplied URL is used instead of the default one, after UrlUtils.resolveUrl.
            url = UrlUtils.resolveUrl(url);
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
    }

    private void showErrorDialog(String msg) {
        try {
            // No dialog is shown on a finishing activity, which avoids showing a window for a
            // closing screen. Any exception during setup is logged.
            if (!isFinishing()) {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(getString(R.string.app_name));
                alert.setMessage(msg);
                alert.setButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UnionPay delivers its result here. Only "success" starts the VIP check; "fail", "cancel"
        // or any other value closes the activity. With no result intent, the activity stays open.
        if (data != null) {
            Bundle bundle = data.getExtras();
            String str = bundle.getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                checkVipStatus(true);
            } else {
                if (str.equalsIgnoreCase("fail")) {
                } else if (str.equalsIgnoreCase("cancel")) {
                }
                finish();
            }
        }

    }

    /**
     * With showRetry true, a spinner is shown and a failed refresh schedules one more check with
     * showRetry false. That second call reuses the open spinner, and whatever its outcome it
     * dismisses the spinner and calls finishPurchase(true).
     */
    private void checkVipStatus(final boolean showRetry) {
        try {
            if (showRetry) {
                showVipCheckDialog();
            } else {
                getApplicationContext();
            }
            ApiClient.getInstance().refreshVipStatus(new LoginCallback() {
                @Override
                public void onResult(boolean success, String errmsg) {
                    // On success, the dialog is dismissed and a vip_status_changed local broadcast
                    // is sent so other screens can react.
                    if (success) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        Intent vipChanged = new Intent(
                                "com.altatro.ting.vip_status_changed");
                        LocalBroadcastManager.getInstance(PurchaseWebActivity.this)
                                .sendBroadcast(vipChanged);
                        finishPurchase(true);
                    } else {
                        if (showRetry) {
                            // The toast and the Handler are created inside runOnUiThread, so the
                            // Handler binds to the main looper and the retry after 5000 ms runs on
                            // the UI thread.
                            PurchaseWebActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            getString(R.string.purchase_buy_xm_toast_checkvip_fail),
                                            Toast.LENGTH_LONG).show();
                                    Handler h = new Handler();
                                    h.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Passing false means no new spinner is shown and a
                                            // second failure ends the purchase instead of retrying
                                            // again.
                                            checkVipStatus(false);
                                        }
                                    }, 5000);
                                }
                            });
                        } else {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            finishPurchase(true);
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showVipCheckDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(this);
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog
                    .setMessage(getString(R.string.purchase_buy_check_vip));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishPurchase(boolean success) {
        if (resultSent) {
            return;
        }
        resultSent = true;
        if (success) {
            // Result code 2 tells the calling activity the purchase flow completed.
            setResult(2);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SharedPreferences sp = PreferenceManager
                                .getDefaultSharedPreferences(PurchaseWebActivity.this);
                        // The "{}" default keeps parsing valid when nothing is stored. A missing
                        // "username" or "email" key still throws, though, and the catch then
                        // finishes without a dialog.
                        String userinfo = sp.getString("key_user_info", "{}");
                        JSONObject jobj = new JSONObject(userinfo);

                        AlertDialog alert = new AlertDialog.Builder(PurchaseWebActivity.this).create();
                        alert.setTitle(getString(R.string.app_name));
                        // A logged-in user sees their name and email in the done message;
                        // otherwise a generic message is shown.
                        if (CheckInUtils.isLoggedIn()) {
                            String name = jobj.getString("username");
                            String email = jobj.getString("email");
                            String template = getString(R.string.tool_reg_purchase_done);
                            alert.setMessage(String.format(template, name, email));
                        } else {
                            alert.setMessage(getString(R.string.tool_reg_purchase_unknown));
                        }
                        alert.setButton(getString(android.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        alert.show();
                    } catch (Exception e) {
                        // Any failure while building the dialog closes the activity directly.
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }

}
