/*
 * Drives the reset-password screen against a local test server holding one account, typing an
 * address and clicking submit. An empty field is refused with an alert at once. A known address
 * gets the server's message in a dialog and an unknown one ends in a failure toast; both are
 * awaited with waitUntil because the request answers asynchronously.
 */
package com.altatro.ting.ui;

import static com.altatro.ting.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.altatro.server.ApiServer;
import com.altatro.ting.R;
import com.altatro.ting.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
    private ApiServer server;
    private ResetPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.addAccount("amy@example.com", "secret1");
        activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void submit(String email) {
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        activity.findViewById(R.id.btnSubmit).performClick();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet; String.valueOf turns the CharSequence message
        // into a comparable string.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void emptyFieldAlertsAndKnownEmailShowsTheServersMessage() throws Exception {
        submit("");
        assertEquals(activity.getString(R.string.login_forgotpw_inputempty), latestMessage());

        submit("amy@example.com");
        // The empty-field alert is still the latest dialog at first, so latestMessage is never
        // null here; the wait ends once the answer naming the address replaces it.
        waitUntil(() -> latestMessage().contains("amy@example.com"));
        assertEquals("A link to reset your password has been sent to amy@example.com.", latestMessage());
    }

    @Test
    public void unknownEmailToastsTheFailure() throws Exception {
        submit("nobody@example.com");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.login_forgotpw_fail), ShadowToast.getTextOfLatestToast());
    }
}
