/*
 * Tests the provider web sign-in page. Each test builds LoginWebActivity for a mode: 2 for QQ and
 * 1 for Weibo, as the checked page URL shows. It then passes a redirect URL carrying a code from
 * server.authorize to the page's WebViewClient, the way a provider's redirect would arrive. The
 * activity exchanges the code with the local server and finishes whether or not the exchange
 * works. The stored user id and the latest toast tell success from failure.
 */
package com.altatro.ting.ui;

import static com.altatro.ting.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.altatro.dict.util.JniApi;
import com.altatro.server.ApiServer;
import com.altatro.ting.R;
import com.altatro.ting.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginWebActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the page for the mode and follows the provider's redirect to the given URL. */
    private LoginWebActivity redirect(int mode, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginWebActivity.class).putExtra("mode", mode);
        LoginWebActivity activity = Robolectric.buildActivity(LoginWebActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_login_view);
        // The first URL loaded must be the chosen provider's authorization page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(mode == 2 ? "https://graph.qq.com/" : "https://open.weibo.cn/"));
        // True means the client handles the redirect itself instead of letting the WebView load
        // it. Calling it directly plays the provider's redirect.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return activity;
    }

    @Test
    public void qqRedirectWithCodeSignsInAndFinishes() throws Exception {
        String code = server.authorize("qq", "qq-open-1");
        // A code granted for "qq" fits mode 2, so the exchange succeeds.
        final LoginWebActivity activity = redirect(2, "http://www.dictionary.example/?code=" + code);
        waitUntil(activity::isFinishing);

        assertFalse(JniApi.getAppSetting("tool_auth_UserId").isEmpty());
        // Success shows no toast at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedWeiboExchangeToastsAndFinishes() throws Exception {
        // A QQ grant is no Weibo code.
        String code = server.authorize("qq", "qq-open-1");
        // The redirect comes on Weibo's configured URI, but the code was granted for QQ, so the
        // exchange fails.
        final LoginWebActivity activity = redirect(1,
                RuntimeEnvironment.getApplication().getString(R.string.open_id_auth_weibo_redirect_uri) + "?code=" + code);
        waitUntil(activity::isFinishing);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_login_network_error),
                ShadowToast.getTextOfLatestToast());
        // The user id stays empty, so nothing was signed in.
        assertEquals("", JniApi.getAppSetting("tool_auth_UserId"));
    }
}
