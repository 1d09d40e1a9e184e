/*
 * Exercises PurchaseWebActivity, a screen that shows a store page in a WebView and acts on the
 * URLs that page navigates to. Each test first signs an account in against a local test server and
 * waits for the user info to sync, then opens the screen with an optional eu_url extra. Navigation
 * is simulated by calling the WebView client's shouldOverrideUrlLoading directly through follow.
 * The outcome is read from the dialogs, toasts, started activities, broadcasts and result code the
 * screen leaves behind, with asynchronous answers awaited by waitUntil. tearDown destroys any open
 * screen before stopping the server.
 */
package com.altatro.ting.ui;

import static com.altatro.ting.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.altatro.common.callback.LoginCallback;
import com.altatro.server.ApiServer;
import com.altatro.ting.R;
import com.altatro.ting.TestServer;
import com.altatro.ting.api.AccountApi;
import com.altatro.ting.api.ApiClient;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PurchaseWebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<PurchaseWebActivity> screen;
    private PurchaseWebActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.addAccount("amy@example.com", "secret1");
        // login is expected to answer 1 here; the sync that follows is asynchronous, so its result
        // is carried out through a one-element array and polled with waitUntil.
        assertEquals(1, new AccountApi(app).login("amy@example.com", "secret1"));
        final boolean[] synced = {false};
        ApiClient.getInstance().syncUserInfo(new LoginCallback() {
            @Override
            public void onResult(boolean result, String message) {
                synced[0] = result;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return synced[0];
            }
        });
    }

    @After
    public void tearDown() {
        close();
        server.stop();
    }

    private void close() {
        // Skips when no screen was ever opened or when a test has already destroyed it, so close
        // can run both from tests and from tearDown.
        if (screen != null && !activity.isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    private void open(String euUrl) {
        close();
        // A null extra is passed as is; the first test shows the screen then loads its default
        // store page.
        Intent intent = new Intent(app, PurchaseWebActivity.class).putExtra("eu_url", euUrl);
        screen = Robolectric.buildActivity(PurchaseWebActivity.class, intent).setup();
        activity = screen.get();
        webView = (WebView) activity.findViewById(R.id.webview);
    }

    private boolean follow(String url) {
        // Returns true when the screen's WebView client takes the URL over instead of letting the
        // page load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static Callable<Boolean> dialogShows() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The VIP check's spinner is an AlertDialog too: wait for the answer's dialog.
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && !(dialog instanceof ProgressDialog);
            }
        };
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void storePageCarriesKeyUserAndVersionAndResolvesEuUrl() {
        open(null);
        // The expected user id is read from the app setting tool_auth_UserId rather than written
        // into the test.
        String userId = com.altatro.dict.util.JniApi.getAppSetting("tool_auth_UserId");
        assertEquals("https://www.store.example/payment/mobile_ting?appkey=ting-android&userid=" + userId
                + "&version=1.0&meta=alipay_app&paymethod=alipay|unionpay", shadowOf(webView).getLastLoadedUrl());

        // Registering this package with the shadow package manager makes the screen offer one more
        // pay method, appended after the two defaults.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weixin);
        open(null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("paymethod=alipay|unionpay|weixin"));

        // A relative eu_url is resolved against the store's https host and replaces the default
        // query entirely.
        open("/payment/mobile_ting?plan=year");
        assertEquals("https://www.store.example/payment/mobile_ting?plan=year", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void licenseCodeOnAVipAccountAnnouncesItAndShowsTheUser() throws Exception {
        // The server marks the account VIP before the screen opens, so the check that the license
        // URL starts finds it.
        server.setVip("amy@example.com", true);
        final boolean[] announced = {false};
        // Local broadcast receiver that only records that the VIP-status intent was sent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced[0] = true;
            }
        }, new IntentFilter("com.altatro.ting.vip_status_changed"));
        open(null);

        // The screen handles a license URL carrying a code and then checks VIP status
        // asynchronously; dialogShows waits past the check's spinner for the answer.
        assertTrue(follow("eudic://license/?code=42"));
        waitUntil(dialogShows());
        assertTrue(announced[0]);
        assertEquals(app.getString(R.string.tool_reg_purchase_done, "amy", "amy@example.com"), dialogMessage());
        // Result code 2 is the value the screen sets for its caller once the purchase is
        // confirmed; the retry test below expects the same.
        assertEquals(2, shadowOf(activity).getResultCode());
    }

    @Test
    public void licenseWithoutCodeAndAnOrderErrorShowTheError() {
        open(null);
        // Expected text: a fixed prefix followed by the purchase-detail string; both failures
        // below show exactly this text.
        String error = "购买失败：" + app.getString(R.string.tool_reg_purchase_detail);
        // With no code the license URL fails at once, so the dialog is already showing and no wait
        // is needed.
        assertTrue(follow("eudic://license/"));
        assertEquals(error, dialogMessage());

        // orderid=error makes the screen toast the same text and finish, rather than show a
        // dialog.
        assertTrue(follow("http://www.store.example/payment/pay?orderid=error"));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unionpayOrderGoesToThePayScreenAndItsCancelFinishes() {
        open(null);
        assertTrue(follow("http://www.store.example/payment/pay?orderid=7&tn=T123&paymethod=unionpay"));
        // The order's tn parameter is passed on as the tn extra of the pay screen, which is
        // started for a result.
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("T123", pay.getStringExtra("tn"));

        // The pay screen is actually set up with that intent, and whatever result code and data it
        // set are fed back to the purchase screen's onActivityResult.
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        shadowOf(activity).receiveResult(pay, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidAlipayRetriesTheVipCheckThenFinishes() throws Exception {
        open(null);
        // An unpaid order on this path: the first VIP check fails, which shows a toast but keeps
        // the screen open.
        assertTrue(follow("http://www.store.example/purchase/alipay?info=order7"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(app.getString(R.string.purchase_buy_xm_toast_checkvip_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Advances the main looper's clock by five seconds, running the retry posted with a delay;
        // the retry's dialog and result code 2 then follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(dialogShows());
        assertEquals(2, shadowOf(activity).getResultCode());
    }

    @Test
    public void unpaidWeixinFinishesAndTheClosedScreenHearsNoLaterPayment() {
        open(null);
        assertTrue(follow("http://www.store.example/purchase/weixin?info=order7"));
        // This pay path finishes the screen once the posted work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Destroys the finished screen before the late payment broadcast, so the assertion below
        // shows the destroyed screen no longer reacts with a dialog.
        close();
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.altatro.notification_weixin_pay_complete").putExtra("code", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
