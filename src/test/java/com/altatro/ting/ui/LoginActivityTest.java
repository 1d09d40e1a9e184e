/*
 * Each test starts the local API server seeded with one account, opens LoginActivity with a "mode"
 * extra, and fills and submits the form or presses a third-party button. It then uses waitUntil to
 * idle the main looper until a background result appears in preferences, a toast or the finishing
 * state. Mode 0 is used for signing in and mode 3 for signing up, as the action-bar title check
 * shows. Sign-in state is read from JniApi app settings and the default SharedPreferences through
 * TestServer.pref.
 */
package com.altatro.ting.ui;

import static com.altatro.ting.TestServer.pref;
import static com.altatro.ting.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.altatro.dict.util.JniApi;
import com.altatro.server.ApiServer;
import com.altatro.ting.R;
import com.altatro.ting.TestServer;
import com.altatro.ting.util.CheckInUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The wrong-password and existing-user cases run against this seeded account.
        server.addAccount("amy@example.com", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("mode", mode);
        // setup() runs the activity through create, start and resume, so its views exist before
        // submit looks them up.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void submit(LoginActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.username_edit_view)).setText(name);
        ((EditText) activity.findViewById(R.id.password_edit_view)).setText(password);
        // The click handler runs at once, so validation toasts are visible right after this call,
        // while server results arrive later.
        activity.findViewById(R.id.action_button).performClick();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void registeredUserLogsInSyncsInfoAndChecksIn() throws Exception {
        final LoginActivity activity = open(0);
        submit(activity, "amy@example.com", "secret1");
        // Both keys are awaited because the assertions below read each one, and a separate step
        // writes each.
        waitUntil(() -> pref("key_user_info").length() > 0 && pref("key_user_checkin_continus").length() > 0);

        assertTrue(activity.isFinishing());
        JSONObject info = new JSONObject(pref("key_user_info"));
        assertEquals("amy", info.getString("username"));
        assertEquals("amy@example.com", info.getString("email"));
        assertEquals("amy@example.com", JniApi.getAppSetting("tool_auth_profile_email"));
        // A first check-in stores "1" under this key.
        assertEquals("1", pref("key_user_checkin_continus"));
    }

    @Test
    public void wrongPasswordToastsAndStaysSignedOut() throws Exception {
        LoginActivity activity = open(0);
        submit(activity, "amy@example.com", "secret2");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(text(R.string.toast_login_psdwrong), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // An empty user-id setting means nobody is signed in.
        assertEquals("", JniApi.getAppSetting("tool_auth_UserId"));
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() throws Exception {
        final LoginActivity activity = open(3);
        // Mode 3 titles the screen with the sign-up label.
        assertEquals(text(R.string.sign_up_button), activity.getSupportActionBar().getTitle());
        submit(activity, "bob@example.com", "secret1");
        waitUntil(activity::isFinishing);

        assertEquals("bob@example.com", JniApi.getAppSetting("tool_auth_profile_email"));
        assertFalse(JniApi.getAppSetting("tool_auth_UserId").isEmpty());
        assertEquals("bob", CheckInUtils.getUserName());
    }

    @Test
    public void signUpRefusesBadInputBeforeAnyCallAndAnExistingUser() throws Exception {
        LoginActivity activity = open(3);
        submit(activity, "bob@example.com", "short");
        // The toast is read with no wait, so these checks run before any request. "short" fails
        // the password rule and "bob@example" fails the email format.
        assertEquals(text(R.string.toast_pwd_length_error), ShadowToast.getTextOfLatestToast());
        submit(activity, "bob@example", "secret1");
        assertEquals(text(R.string.toast_mail_format_error), ShadowToast.getTextOfLatestToast());
        // No dialog exists, so the two bad inputs never started a request.
        assertNull("no request was started", ShadowDialog.getLatestDialog());

        submit(activity, "amy@example.com", "secret1");
        // Valid input for the seeded address does reach the server, which refuses it as an
        // existing user.
        waitUntil(() -> text(R.string.toast_login_register_userex).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weiboButtonSignsInThroughOpenId() throws Exception {
        final LoginActivity activity = open(0);
        activity.findViewById(R.id.login_weibo_account_button).performClick();
        waitUntil(() -> pref("key_user_info").length() > 0);

        assertTrue(activity.isFinishing());
        // The account made through the Weibo button gets a user name starting with "weibo_".
        assertTrue(new JSONObject(pref("key_user_info")).getString("username").startsWith("weibo_"));
        assertFalse(JniApi.getAppSetting("tool_auth_UserId").isEmpty());
    }

    @Test
    public void refusedThirdPartySignInToastsAndStaysOpen() throws Exception {
        // With the server stopped, the third-party sign-in call fails.
        server.stop();
        final List<Intent> sent = new ArrayList<Intent>();
        // The receiver collects every "com.altatro.login_success" broadcast, so the test can prove
        // that a refused sign-in sends none.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.altatro.login_success"));
        LoginActivity activity = open(0);
        activity.findViewById(R.id.login_weibo_account_button).performClick();
        waitUntil(() -> text(R.string.alert_sync_err2).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        assertTrue(sent.isEmpty());
    }
}
