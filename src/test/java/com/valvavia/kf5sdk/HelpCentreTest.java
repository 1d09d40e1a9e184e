/*
 * Walks the help-centre screens of the help-desk SDK, started through the HelpDesk helpers, which
 * build each screen with Robolectric and drain the main looper so the SDK's answers are already
 * shown. Tests go from forums to their posts and a document, page through long lists by scrolling
 * to their end, search by a word in a document's body, follow a link inside a document and view a
 * local image. A row is opened by clicking an item of the list view and taking the intent the
 * screen started, and that intent starts the next screen, so each step carries the extras the SDK
 * itself puts in.
 */
package com.valvavia.kf5sdk;

import static com.valvavia.kf5sdk.HelpDesk.app;
import static com.valvavia.kf5sdk.HelpDesk.desk;
import static com.valvavia.kf5sdk.HelpDesk.idle;
import static com.valvavia.kf5sdk.HelpDesk.scrollToTheEnd;
import static com.valvavia.kf5sdk.HelpDesk.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.ting.R;
import com.altatro.ting.ui.CustomKFFeedBackListActivity;
import com.kf5sdk.model.HelpCenterItem;
import com.kf5sdk.utils.ResourceIDFinder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {

    /** Taps the row's entry and answers the screen it opens. */
    private static Intent open(Activity screen, int row) {
        ((ListView) screen.findViewById(R.id.kf5_help_center_listview)).performItemClick(null, row, row);
        // Pops the intent the click started, or null if the row started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String title(Activity screen, int row) {
        ListView list = (ListView) screen.findViewById(R.id.kf5_help_center_listview);
        // The forum and post screens share this list id; the row's value is what the tests compare
        // against titles.
        return ((HelpCenterItem) list.getAdapter().getItem(row)).getValue();
    }

    @Test
    public void forumsLeadToPostsAndADocument() throws Exception {
        // A new process: the help centre is the first help-desk screen after the app's start.
        Field finder = ResourceIDFinder.class.getDeclaredField("context");
        // The field is private and static, so the target passed to set is null.
        finder.setAccessible(true);
        finder.set(null, null);
        // Reruns the application's setup now that the cleared state is in place.
        app().onCreate();
        HelpCenterTypeActivity forums = start(HelpCenterTypeActivity.class, new Intent());
        assertEquals("账号与登录", title(forums, 0));
        forums.findViewById(R.id.kf5_help_center_connect_us).performClick();
        assertEquals(CustomKFFeedBackListActivity.class.getName(),
                shadowOf(forums).getNextStartedActivity().getComponent().getClassName());

        // The forum screen is started with exactly the intent that row 0 of the forums produced,
        // and it shows that forum's title.
        HelpCenterTypeChildActivity posts = start(HelpCenterTypeChildActivity.class, open(forums, 0));
        assertEquals("账号与登录", ((TextView) posts.findViewById(R.id.kf5_title)).getText().toString());
        assertEquals("忘记密码怎么办", title(posts, 1));

        HelpCenterTypeDetailsActivity document = start(HelpCenterTypeDetailsActivity.class, open(posts, 1));
        assertEquals("忘记密码怎么办", ((TextView) document.findViewById(R.id.kf5_post_title)).getText().toString());
        String body = ((TextView) document.findViewById(R.id.kf5_post_content)).getText().toString();
        assertTrue(body, body.contains("重设密码"));
    }

    @Test
    public void scrollingToTheEndAddsTheNextPageOfForumsAndOfDocuments() throws Exception {
        start(HelpCenterTypeActivity.class, new Intent());
        // The help desk gains a category of 101 forums, the first with 101 documents: 100 make a page.
        JSONArray forums = new JSONArray(), posts = new JSONArray();
        for (int i = 0; i < 101; i++) {
            posts.put(new JSONObject().put("id", 30000 + i).put("title", "文档 " + i).put("content", ""));
            forums.put(new JSONObject().put("id", 3000 + i).put("title", "分区 " + i)
                    .put("posts", i == 0 ? posts : new JSONArray()));
        }
        ((JSONObject) desk("helpCenter")).getJSONArray("categories")
                .put(new JSONObject().put("id", 3).put("title", "更多").put("forums", forums));

        // The category id goes in as a string extra, like the id extras in the other tests.
        HelpCenterTypeActivity category = start(HelpCenterTypeActivity.class, new Intent().putExtra("id", "3"));
        // The first page shows 100 rows; scrolling to the end fetches the 101st.
        assertEquals(101, scrollToTheEnd(category, R.id.kf5_help_center_listview).getCount());
        assertEquals("分区 0", title(category, 0));
        // Forum 3000 is the first of the new forums, the one holding 101 documents.
        HelpCenterTypeChildActivity forum = start(HelpCenterTypeChildActivity.class, new Intent().putExtra("id", "3000"));
        assertEquals(101, scrollToTheEnd(forum, R.id.kf5_help_center_listview).getCount());
        assertEquals("文档 0", title(forum, 0));
    }

    @Test
    public void searchFindsADocumentByAWordOfItsBody() {
        HelpCenterTypeActivity forums = start(HelpCenterTypeActivity.class, new Intent());
        // Taps the search reminder before typing; the enter key below starts the search, and idle
        // delivers its answer.
        forums.findViewById(R.id.kf5_serch_reminder_layout).performClick();
        EditText search = (EditText) forums.findViewById(R.id.kf5_search_content_edittext);
        search.setText("倍速");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();

        // Only one document contains the searched word, so the result list holds a single row.
        assertEquals(1, ((ListView) forums.findViewById(R.id.kf5_help_center_listview)).getAdapter().getCount());
        assertEquals("调整播放速度", title(forums, 0));
        Intent opened = open(forums, 0);
        assertEquals(HelpCenterTypeDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The document id travels as a string extra.
        assertEquals("122", opened.getStringExtra("id"));
    }

    @Test
    public void aLinkInADocumentOpensTheLinkViewer() {
        HelpCenterTypeDetailsActivity document = start(HelpCenterTypeDetailsActivity.class,
                new Intent().putExtra("id", "112").putExtra("title", "忘记密码怎么办"));
        TextView body = (TextView) document.findViewById(R.id.kf5_post_content);
        Spanned text = (Spanned) body.getText();
        // Clicks the first clickable span in the body, as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(body);

        // The viewer is started with the intent that the span's click produced.
        LinkUrlActivity viewer = start(LinkUrlActivity.class, shadowOf(document).getNextStartedActivity());

        WebView web = (WebView) viewer.findViewById(R.id.kf5_webview);
        assertEquals("http://help.example/password", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void imageViewerShowsTheImageAndClosesOnATap() throws Exception {
        File file = new File(app().getCacheDir(), "reply.png");
        // A 40 by 30 all-black PNG written with the JVM's ImageIO, which is available because the
        // test runs on the desktop JVM.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        ImageBrowerActivity viewer = start(ImageBrowerActivity.class, new Intent().putExtra("url", file.getPath()));
        ImageView image = (ImageView) viewer.findViewById(R.id.kf5_image);
        View progress = viewer.findViewById(R.id.kf5_loading);

        // The image is decoded off the main thread.
        for (long end = SystemClock.uptimeMillis() + 5000; image.getDrawable() == null
                && SystemClock.uptimeMillis() < end; ) {
            // Sleeps 20 ms between checks and drains the main looper so the decoded image can be
            // set; after 5000 ms the loop gives up and the assertion below fails.
            Thread.sleep(20);
            idle();
        }
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, progress.getVisibility());

        // Tap at the image's centre: down at time 0 and up at time 10, a short tap.
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // A single tap on the image finishes the viewer.
        assertTrue(viewer.isFinishing());
    }
}
