/*
 * Tests the suggestion form, which sends feedback either as a help-desk ticket or as a form posted
 * to the local test server. The first test sees a ticket and no post, while the tests with use_kf5
 * off or with a listen request see a post. Each form is opened the way the app opens it: a plain
 * caller activity calls SuggestionActivity.start, and the intent it starts is used to build the
 * screen. Tests type into the fields, click submit and read the result from the alert, the
 * server's recorded suggestions or the help desk's ticket list. Drafts are saved on pause and
 * restored in the next form.
 */
package com.altatro.ting.ui;

import static com.altatro.ting.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altatro.server.ApiServer;
import com.altatro.ting.EudicApplication;
import com.altatro.ting.R;
import com.altatro.ting.TestServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.kf5sdk.internet.HttpRequestCallBack;
import com.kf5sdk.internet.HttpRequestManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<SuggestionActivity> open(boolean wantToListen) {
        // The caller is used only to capture the intent start builds, so the form gets the same
        // extras the app would give it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SuggestionActivity.start(caller, wantToListen);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(SuggestionActivity.class, intent).setup();
    }

    private static void fill(Activity activity, String email, String text) {
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editSuggestion)).setText(text);
        activity.findViewById(R.id.btnSubmit).performClick();
    }

    private static String alert() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && !(dialog instanceof ProgressDialog);
            }
        });
        // Message of the first dialog that is not a progress spinner, once one appears.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void helpDeskTicketWithAnImageIsListedForTheUser() throws Exception {
        ActivityController<SuggestionActivity> form = open(false);
        final SuggestionActivity activity = form.get();
        activity.findViewById(R.id.image_add).performClick();
        // Item 1, the second choice in the dialog the add-image button shows, starts the image
        // picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent toPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File image = new File(app.getCacheDir(), "shot.jpg");
        // An empty file is enough; only its path is handed back in the picker's select_result
        // list.
        new FileOutputStream(image).close();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(image.getAbsolutePath());
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        // One thumbnail is added for the single picked path.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.image_contain)).getChildCount());

        fill(activity, "lee@example.com", "Please add slower news.\nThanks");
        // The screen finishes once the ticket is sent, which happens asynchronously.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Pausing runs the draft saving; a new form then shows an empty suggestion, so a
        // suggestion that was sent is not kept as a draft.
        form.pause();
        assertEquals("", ((EditText) open(false).get().findViewById(R.id.editSuggestion)).getText().toString());

        final String[] answer = new String[1];
        // One callback serves both requests below; each success overwrites answer[0], and a
        // failure leaves the previous value in place.
        HttpRequestCallBack keep = new HttpRequestCallBack() {
            public void onSuccess(String result) {
                answer[0] = result;
            }

            public void onFailure(String reason) {
            }
        };
        HttpRequestManager.getInstance(app).sendGetTicketListRequest(app, 1, 10, keep);
        // The SDK's answer arrives through the main looper, so the looper is run before the array
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JSONObject ticket = new JSONObject(answer[0]).getJSONArray("requests").getJSONObject(0);
        // The title is a fixed prefix plus the first line of the text, up to the newline.
        assertEquals("意见反馈：Please add slower news.", ticket.getString("title"));
        HttpRequestManager.getInstance(app).sendGetTicketReplyDetailRequest(app, ticket.getString("id"), 1, 10, keep);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The ticket's first comment carries the one image picked above as its attachment.
        assertEquals(1, new JSONObject(answer[0]).getJSONArray("comments").getJSONObject(0)
                .getJSONArray("attachments").length());
        // The ticket path posts nothing to the server's own suggestion list.
        assertTrue(server.suggestions().isEmpty());
    }

    @Test
    public void withoutTheHelpDeskTheFormIsPosted() throws Exception {
        // Turns the help desk off through the app's static config, so the form hides image adding
        // and posts to the server.
        EudicApplication.appConfig.use_kf5 = false;
        SuggestionActivity activity = open(false).get();
        assertEquals(View.GONE, activity.findViewById(R.id.image_add).getVisibility());
        fill(activity, "lee@example.com", "More podcasts");
        assertEquals(app.getString(R.string.suggest_send_success_alert), alert());
        JsonNode form = server.suggestions().get(0);
        assertEquals("lee@example.com", form.path("email").asText());
        assertEquals("More podcasts", form.path("q").asText());
        // The product field starts with the app name and version 1.0, followed by Android version
        // details.
        assertTrue(form.path("product").asText().startsWith("Listening Android Ver 1.0 ; Android"));
    }

    @Test
    public void invalidEmailOrEmptyTextIsRefusedBeforeSending() throws Exception {
        SuggestionActivity activity = open(false).get();
        // lee@ is refused as an address before any request is made.
        fill(activity, "lee@", "More podcasts");
        assertEquals(app.getString(R.string.suggest_empty_mail_alert), alert());
        fill(activity, "lee@example.com", "");
        assertEquals(app.getString(R.string.suggest_empty_info_alert), alert());
        // Both refusals happen before sending: the server saw no form, and the submit button stays
        // enabled for another try.
        assertTrue(server.suggestions().isEmpty());
        assertTrue(activity.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void draftIsKeptOnPauseAndRestored() {
        ActivityController<SuggestionActivity> first = open(false);
        ((EditText) first.get().findViewById(R.id.editEmail)).setText("lee@example.com");
        ((EditText) first.get().findViewById(R.id.editSuggestion)).setText("half written");
        // Pausing stores both fields; the next form, a new instance, reads them back.
        first.pause();

        SuggestionActivity again = open(false).get();
        assertEquals("lee@example.com", ((EditText) again.findViewById(R.id.editEmail)).getText().toString());
        assertEquals("half written", ((EditText) again.findViewById(R.id.editSuggestion)).getText().toString());
    }

    @Test
    public void listenRequestShowsTheUploadHintAndIsPosted() throws Exception {
        // true asks for a listen request: the upload hint shows, image adding is hidden and the
        // text field gets the listen hint.
        SuggestionActivity activity = open(true).get();
        TextView upload = (TextView) activity.findViewById(R.id.upload_text);
        assertEquals(View.VISIBLE, upload.getVisibility());
        assertEquals("也可以在 www.dictionary.example/ting 上传你想听的音频", upload.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.image_add).getVisibility());
        assertEquals(app.getString(R.string.suggest_content_hint_listen),
                ((EditText) activity.findViewById(R.id.editSuggestion)).getHint().toString());

        fill(activity, "lee@example.com", "Slow news in French");
        assertEquals(app.getString(R.string.suggest_send_success_alert), alert());
        assertEquals("Slow news in French", server.suggestions().get(0).path("q").asText());
    }
}
