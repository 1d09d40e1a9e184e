/*
 * Robolectric tests that drive the help-desk ticket screens: the list of a user's tickets, the
 * details screen with its replies and picked images, and the two ticket attribute screens. Each
 * test signs in under its own e-mail and makes its tickets through the static HelpDesk helpers. It
 * then starts an activity and works its views by clicks, touch events and activity results handed
 * back by hand. Before it checks adapter contents, toasts or dialogs, idle() runs the work that
 * the screen queued. The private helpers find views by resource id, and network() changes the
 * device's shared connectivity state, which it restores from what it saved on its first call.
 */
package com.valvavia.kf5sdk;

import static com.valvavia.kf5sdk.HelpDesk.app;
import static com.valvavia.kf5sdk.HelpDesk.createTicket;
import static com.valvavia.kf5sdk.HelpDesk.desk;
import static com.valvavia.kf5sdk.HelpDesk.idle;
import static com.valvavia.kf5sdk.HelpDesk.scrollToTheEnd;
import static com.valvavia.kf5sdk.HelpDesk.signIn;
import static com.valvavia.kf5sdk.HelpDesk.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altatro.ting.R;
import com.altatro.ting.ui.CustomKFFeedBackListActivity;
import com.altatro.ting.ui.CustomKFOrderAttributeActivity;
import com.kf5sdk.model.Comment;
import com.kf5sdk.model.MessageStatu;
import com.kf5sdk.model.Requester;
import com.kf5sdk.model.UserField;
import com.kf5sdk.utils.ImagePickerActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /**
     * Reads every row of the details list's adapter as a Comment, in adapter order; index 0 is the
     * ticket's own description, so a new reply lands at index 1.
     */
    private static List<Comment> comments(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.kf5_activity_feed_back_details_listview)).getAdapter();
        List<Comment> comments = new ArrayList<Comment>();
        for (int i = 0; i < adapter.getCount(); i++) {
            comments.add((Comment) adapter.getItem(i));
        }
        return comments;
    }

    /**
     * Fills the reply box and clicks submit; what blank or whitespace text does is left to the
     * screen, which the tests expect to answer with a toast and no new row.
     */
    private static void reply(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.kf5_activity_feed_back_content)).setText(text);
        screen.findViewById(R.id.kf5_activity_feed_back_submit).performClick();
    }

    /** Asks for an image from the gallery: the sheet's second choice. */
    private static Intent pickImage(Activity screen) {
        // The image button comes first, then the select button raises a dialog whose items
        // clickOnItem indexes from zero, so 1 picks the second choice.
        screen.findViewById(R.id.kf5_activity_feed_back_choice_img).performClick();
        screen.findViewById(R.id.kf5_activity_feed_back_select_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The picker must have been started for a result with request code 100; callers hand back
        // this same intent to receiveResult so that the result matches that request.
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(100, toPicker.requestCode);
        return toPicker.intent;
    }

    /** Picks new empty images of these names from the gallery; answers their files. */
    private static List<File> pickImages(Activity screen, String... names) throws Exception {
        // Each image is an empty file in the cache directory, and its path goes back under the
        // "select_result" list extra as the picker's answer; the files are returned so a caller
        // can delete one and leave a picked path that no longer exists.
        ArrayList<String> picked = new ArrayList<String>();
        List<File> files = new ArrayList<File>();
        for (String name : names) {
            File image = new File(app().getCacheDir(), name);
            new FileOutputStream(image).close();
            picked.add(image.getPath());
            files.add(image);
        }
        shadowOf(screen).receiveResult(pickImage(screen), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        return files;
    }

    /**
     * Names of the attribute list's UserField rows in adapter order, so comparing two such lists
     * also compares their order.
     */
    private static List<String> fieldNames(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.kf5_activity_order_attr_list_view)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((UserField) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void myTicketsListOpensATicket() throws Exception {
        signIn("list@mail.example");
        createTicket("无法播放", "节目播放到一半停止", null);
        String newest = createTicket("下载失败", "下载总是失败", null);
        // A plain set-up activity serves as the caller, so the intent that launch() starts can be
        // captured from it and used to start the list.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        CustomKFFeedBackListActivity.launch(from);
        CustomKFFeedBackListActivity list = start(CustomKFFeedBackListActivity.class,
                shadowOf(from).getNextStartedActivity());

        ListView view = (ListView) list.findViewById(R.id.kf5_look_feed_back_listview);
        // The list view's adapter is a HeaderViewListAdapter, so only its wrapped adapter counts
        // ticket rows; rows.getItem(0) being the later ticket shows the newest comes first.
        ListAdapter rows = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("下载失败", ((Requester) rows.getItem(0)).getTitle());
        // ListView position 1 is wrapped row 0 because the header takes position 0, so this click
        // opens the newest ticket, whose id must be the one passed in the "id" extra.
        view.performItemClick(null, 1, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(FeedBackDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(newest, opened.getStringExtra("id"));
    }

    @Test
    public void pullingTheListDownShowsNewTickets() throws Exception {
        signIn("pull@mail.example");
        createTicket("无法播放", "节目播放到一半停止", null);
        // The list starts with one ticket and the second is made afterwards, so a count of 2 can
        // only come from the pull fetching the tickets again.
        CustomKFFeedBackListActivity list = start(CustomKFFeedBackListActivity.class, new Intent());
        createTicket("下载失败", "下载总是失败", null);

        ListView view = (ListView) list.findViewById(R.id.kf5_look_feed_back_listview);
        pull(view);
        assertEquals(2, ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount());

        // A pull cut off by the network ends, so the next pull refreshes again.
        network(false);
        // This pull runs while no network is active; the third ticket then appears only if that
        // failed pull left the list able to refresh on the next one.
        pull(view);
        network(true);
        createTicket("没有声音", "播放时没有声音", null);
        pull(view);
        assertEquals(3, ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount());
    }

    /** The network the test began with. */
    private NetworkInfo connected;

    /** Cuts the device's network off, or gives it back as the test began. */
    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Saved only once: saving on every call would store null after network(false), and
        // network(true) could then never restore the connection.
        if (connected == null) {
            connected = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(on ? connected : null);
    }

    /**
     * A 200-pixel drag straight down at x 50: down at y 10, a move to y 110 after 50 ms and an up
     * at y 210 after 100 ms; idle() then runs the refresh the drag set off.
     */
    private static void pull(ListView view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 110, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 210, 0));
        idle();
    }

    @Test
    public void launchShowsWhySignInFailed() {
        // The e-mail kept by the suggestion form is not one: the help-desk screens' sign-in fails.
        signIn("no address");
        CustomKFOrderAttributeActivity screen = start(CustomKFOrderAttributeActivity.class, new Intent());

        CustomKFFeedBackListActivity.launch(screen);

        // Nothing may start, and the dialog's message must name the e-mail (邮箱); the message
        // itself is the failure text of assertTrue, so a mismatch shows it.
        assertNull(shadowOf(screen).getNextStartedActivity());
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("邮箱"));
    }

    @Test
    public void anotherUserSeesNoneOfTheTickets() throws Exception {
        // The ticket belongs to the first e-mail, so the list opened under the second has no rows
        // and shows its reminder text.
        signIn("owner@mail.example");
        createTicket("无法播放", "节目播放到一半停止", null);
        signIn("other@mail.example");

        CustomKFFeedBackListActivity list = start(CustomKFFeedBackListActivity.class, new Intent());

        assertEquals(View.VISIBLE, list.findViewById(R.id.kf5_look_feed_back_reminder_tv).getVisibility());
    }

    @Test
    public void repliesLoadAndAReplyWithAPickedImageIsSent() throws Exception {
        signIn("reply@mail.example");
        String id = createTicket("无法播放", "节目播放到一半停止", null);
        FeedBackDetailsActivity screen = start(FeedBackDetailsActivity.class, new Intent().putExtra("id", id));
        assertEquals("节目播放到一半停止", comments(screen).get(0).getContent());

        // Two spaces count as empty: the toast asks for content and the list keeps only the
        // description.
        reply(screen, "  ");
        assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, comments(screen).size());

        // The gallery shares one image through the picker.
        Intent toPicker = pickImage(screen);
        // The picker started from the screen's own request opens the system gallery with
        // ACTION_GET_CONTENT; the content URI is registered with 3 bytes, and the picker's result
        // code and intent are forwarded to the details screen as its answer.
        Activity picker = start(ImagePickerActivity.class, toPicker);
        ShadowActivity.IntentForResult toGallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());
        Uri shared = Uri.parse("content://media/external/images/media/7");
        shadowOf(app().getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(shared));
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        screen.findViewById(R.id.kf5_activity_feed_back_back_img).performClick();

        reply(screen, "附上截图");
        // Lets the image upload and the reply finish before the new row at index 1 is checked for
        // SUCCESS.
        idle();

        Comment sent = comments(screen).get(1);
        assertEquals(MessageStatu.SUCCESS, sent.getMessageStatu());
        // A second details screen loads the ticket again, so the reply, its text and its image
        // must have been stored, not only shown locally.
        FeedBackDetailsActivity again = start(FeedBackDetailsActivity.class, new Intent().putExtra("id", id));
        assertEquals("附上截图", comments(again).get(1).getContent());
        ListView list = (ListView) again.findViewById(R.id.kf5_activity_feed_back_details_listview);
        list.getAdapter().getView(1, null, list).findViewById(R.id.kf5_imageview).performClick();
        Intent image = shadowOf(again).getNextStartedActivity();
        assertEquals(ImageBrowerActivity.class.getName(), image.getComponent().getClassName());
        // The opened image file is 3 bytes long, as long as the registered stream, so the picked
        // bytes made it through the upload.
        assertEquals(3, new File(image.getStringExtra("url")).length());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scrollingToTheEndOfAFullPageOfRepliesLoadsTheNext() throws Exception {
        signIn("many@mail.example");
        String id = createTicket("无法播放", "节目播放到一半停止", null);
        // The test reaches into the HelpDesk state: a map from e-mail to that user's tickets as
        // JSON objects, whose first ticket's "comments" array is edited in place.
        JSONArray replies = ((Map<String, List<JSONObject>>) desk("tickets")).get("many@mail.example").get(0)
                .getJSONArray("comments");
        // Adds 100 copies of the description to its 1 comment, giving 101: the first load shows a
        // full page of 100, and scrolling to the end must fetch the 101st.
        for (int i = 0; i < 100; i++) {
            replies.put(replies.get(0));
        }
        FeedBackDetailsActivity screen = start(FeedBackDetailsActivity.class, new Intent().putExtra("id", id));
        assertEquals(100, comments(screen).size());
        scrollToTheEnd(screen, R.id.kf5_activity_feed_back_details_listview);
        assertEquals(101, comments(screen).size());
    }

    @Test
    public void aRefusedReplyShowsFailedAndALongPressSendsItAgain() throws Exception {
        signIn("resend@mail.example");
        String id = createTicket("无法播放", "节目播放到一半停止", null);
        FeedBackDetailsActivity screen = start(FeedBackDetailsActivity.class, new Intent().putExtra("id", id));
        // Switches to a sign-in that is no e-mail while the screen stays open, so the reply that
        // follows is sent under it and refused.
        signIn("resend at mail");

        reply(screen, "还在吗");
        idle();
        assertEquals(MessageStatu.FAILED, comments(screen).get(1).getMessageStatu());

        signIn("resend@mail.example");
        ListView list = (ListView) screen.findViewById(R.id.kf5_activity_feed_back_details_listview);
        // A long press on row 1, the failed reply, asks whether to send it again; the positive
        // button resends it under the restored sign-in.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MessageStatu.SUCCESS, comments(screen).get(1).getMessageStatu());
    }

    @Test
    public void anImageGoneBeforeSendingIsRefusedWithTheReason() throws Exception {
        signIn("gone@mail.example");
        String id = createTicket("无法播放", "节目播放到一半停止", null);
        FeedBackDetailsActivity screen = start(FeedBackDetailsActivity.class, new Intent().putExtra("id", id));
        File image = new File(app().getCacheDir(), "shot.jpg");
        new FileOutputStream(image).close();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(image.getPath());
        shadowOf(screen).receiveResult(pickImage(screen), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        // The file is deleted after it was picked but before the reply, so the send finds its path
        // missing; the dialog gives the reason and no row is added.
        image.delete();

        reply(screen, "附上截图");
        idle();

        assertEquals("文件不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, comments(screen).size());
    }

    @Test
    public void aReplyWaitsForTheUploadOfEachImage() throws Exception {
        signIn("wait@mail.example");
        String id = createTicket("无法播放", "节目播放到一半停止", null);
        FeedBackDetailsActivity screen = start(FeedBackDetailsActivity.class, new Intent().putExtra("id", id));
        // Only the first of the two picked files is deleted, so its upload is refused while the
        // last one's goes through.
        pickImages(screen, "first.jpg", "last.jpg").get(0).delete();

        // The first upload is refused, the last one answers: the reply must not go without the first.
        reply(screen, "附上截图");
        idle();
        assertEquals(1, comments(screen).size());
        // Sent again, the last image is already uploaded and the first is refused again.
        screen.findViewById(R.id.kf5_activity_feed_back_submit).performClick();
        idle();
        assertEquals(1, comments(screen).size());
    }

    @Test
    public void aReplyOrAnUploadCutOffByTheNetworkFailsInSight() throws Exception {
        signIn("cut@mail.example");
        String id = createTicket("无法播放", "节目播放到一半停止", null);
        FeedBackDetailsActivity screen = start(FeedBackDetailsActivity.class, new Intent().putExtra("id", id));

        reply(screen, "还在吗");
        // The network goes after the reply is clicked but before idle(), so the queued send runs
        // with no connection and its row turns FAILED.
        network(false);
        idle();
        assertEquals(MessageStatu.FAILED, comments(screen).get(1).getMessageStatu());

        network(true);
        pickImages(screen, "shot.jpg");
        reply(screen, "附上截图");
        network(false);
        idle();
        assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
        // After the failed upload the image button still has its click listener, so images can be
        // picked again.
        assertTrue(screen.findViewById(R.id.kf5_activity_feed_back_choice_img).hasOnClickListeners());
    }

    @Test
    public void removingTheSecondPickedImageLeavesTheFirst() throws Exception {
        signIn("two@mail.example");
        String id = createTicket("无法播放", "节目播放到一半停止", null);
        FeedBackDetailsActivity screen = start(FeedBackDetailsActivity.class, new Intent().putExtra("id", id));
        ArrayList<String> picked = new ArrayList<String>();
        for (String name : new String[]{"one.jpg", "two.jpg"}) {
            File image = new File(app().getCacheDir(), name);
            new FileOutputStream(image).close();
            picked.add(image.getPath());
        }
        shadowOf(screen).receiveResult(pickImage(screen), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        LinearLayout images = (LinearLayout) screen.findViewById(R.id.kf5_image_container_layout);
        View first = images.getChildAt(0);

        first.findViewById(R.id.kf5_imageview).performClick();
        // The negative button on the first image's dialog keeps it; the positive one on the second
        // removes that image.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        images.getChildAt(1).findViewById(R.id.kf5_imageview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, images.getChildCount());
        // The one view left must be the very first view, not a rebuilt one, so removing the second
        // leaves the first untouched.
        assertSame(first, images.getChildAt(0));
    }

    @Test
    public void attributesOpenFromTheTicketAndTheCustomScreenDropsTheSoftwareEnvironment() throws Exception {
        signIn("fields@mail.example");
        // The third argument gives the ticket one custom field, 软件环境, as a JSON array of name and
        // value.
        String id = createTicket("无法播放", "节目播放到一半停止", "[{\"name\":\"软件环境\",\"value\":\"Android 15\"}]");
        FeedBackDetailsActivity details = start(FeedBackDetailsActivity.class, new Intent().putExtra("id", id));
        details.findViewById(R.id.kf5_message_detail).performClick();
        Intent opened = shadowOf(details).getNextStartedActivity();

        // The plain attribute screen gets the ticket by the "ticket_id" extra, while the custom
        // one is started with the intent the details screen opened.
        List<String> all = fieldNames(start(OrderAttributeActivity.class, new Intent().putExtra("ticket_id", id)));
        List<String> shown = fieldNames(start(CustomKFOrderAttributeActivity.class, opened));

        assertTrue(all.contains("标题"));
        // remove() returning true also proves the plain screen listed 软件环境; what is left must
        // equal the custom screen's list, in the same order.
        assertTrue(all.remove("软件环境"));
        assertEquals(all, shown);
    }
}
