/*
 * Tests the main screen's tag page against the local API server. setUp launches MainActivity and
 * waits until the expandable tag list has an adapter. categories() and tagGroups() render the
 * lists as text in the same format as CATEGORIES and TAGS, so each check is a single string
 * comparison. pull() starts a refresh as a swipe would, and server.route swaps replies for single
 * tests. Further tests cover a refresh that fails or is cut off by destroying the activity,
 * category taps that open CategoryActivity, and the menu's target screens.
 */
package com.altatro.ting.ui;

import static com.altatro.server.ApiServer.fields;
import static com.altatro.ting.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altatro.server.ApiServer;
import com.altatro.ting.R;
import com.altatro.ting.TestServer;
import com.altatro.ting.api.ApiClient;
import com.squareup.okhttp.OkHttpClient;
import com.valvavia.kf5sdk.HelpCenterTypeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The format categories() produces: rows joined by ", ".
     */
    private static final String CATEGORIES =
            "Daily Conversations, News in Slow Speech, Short Stories, Exam Practice";
    /**
     * The format tagGroups() produces: groups joined by "; ", with each group's title, then ": "
     * and its children joined by ", ".
     */
    private static final String TAGS =
            "Level: Beginner, Intermediate, Advanced; Topic: Travel, Science, Work and Study";
    private ApiServer server;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;
    private ExpandableListView tags;
    private ListView categories;
    private SwipeRefreshLayout refresh;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        findLists();
        waitUntil(() -> tags.getExpandableListAdapter() != null);
    }

    /**
     * Also called after the fragment is reattached, because its views are then new objects.
     */
    private void findLists() {
        tags = (ExpandableListView) activity.findViewById(R.id.list);
        categories = (ListView) activity.findViewById(R.id.id_tag_header_listView);
        refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The category rows as shown. */
    private String categories() {
        ListAdapter adapter = categories.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, read here as a TextView.
            text.append(i > 0 ? ", " : "").append(((TextView) adapter.getView(i, null, categories)).getText());
        }
        return text.toString();
    }

    /** The tag groups as shown, each with its children when it is expanded. */
    private String tagGroups() {
        ExpandableListAdapter adapter = tags.getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            text.append(g > 0 ? "; " : "").append(((TextView) adapter.getGroupView(g, true, null, tags)).getText());
            // Children count only while a group is expanded, so a collapsed group adds just its
            // title.
            for (int c = 0; tags.isGroupExpanded(g) && c < adapter.getChildrenCount(g); c++) {
                text.append(c > 0 ? ", " : ": ")
                        .append(((TextView) adapter.getChildView(g, c, false, null, tags)).getText());
            }
        }
        return text.toString();
    }

    /** What a pull does: the spinner shows and the layout's listener runs. */
    private void pull() throws Exception {
        refresh.setRefreshing(true);
        // Robolectric performs no swipe gesture, so the layout's private listener is read and
        // called directly, just as the layout would call it after a pull.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
    }

    @Test
    public void showsTheServersCategoriesAndExpandedTagGroups() {
        assertEquals(CATEGORIES, categories());
        assertEquals(TAGS, tagGroups());
    }

    @Test
    public void theTagPageShownAgainShowsItsTags() throws Exception {
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(android.R.id.content);
        // Detaching and then attaching the fragment recreates its views, as coming back to the
        // page does. The test checks that the new lists are filled again.
        fragments.beginTransaction().detach(page).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(page).commit();
        fragments.executePendingTransactions();
        findLists();
        waitUntil(() -> tags.getExpandableListAdapter() != null);
        assertEquals(CATEGORIES, categories());
        assertEquals(TAGS, tagGroups());
    }

    @Test
    public void pullToRefreshShowsTheServersNewTagsAndCategories() throws Exception {
        // The tags reply is replaced with one category, "Podcasts", and one group, "Topic",
        // holding one tag.
        server.route("GET", "/ting/tags", call -> fields(
                "category", Arrays.asList(fields("id", 5, "name", "Podcasts")),
                "tag", Arrays.asList(fields("title", "Topic", "mediatags", Arrays.asList(fields("id", 22, "name", "Science"))))));
        pull();
        // The tag groups are already empty before the reply is handled.
        assertEquals("", tagGroups());
        // The spinner stops only once the reply has been handled, so the checks below see the new
        // data.
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals("Podcasts", categories());
        assertEquals("Topic: Science", tagGroups());
    }

    @Test
    public void failedLoadStopsTheSpinnerAndKeepsTheCategories() throws Exception {
        // With the server stopped, the refresh fails: the categories stay, but the tag groups stay
        // empty.
        server.stop();
        pull();
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(CATEGORIES, categories());
        assertEquals("", tagGroups());
        // The next frame lays the emptied list out.
        tags.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        tags.layout(0, 0, 480, 800);
    }

    @Test
    public void leavingTheTagPageBeforeItsReplyIsNoFault() throws Exception {
        // With zero permits, the server's handler blocks until release, so the reply comes only
        // after the activity is destroyed.
        Semaphore held = new Semaphore(0);
        server.route("GET", "/ting/tags", call -> {
            held.acquireUninterruptibly();
            return fields();
        });
        List<Throwable> faults = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads are collected here, so the test can assert that
        // none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> faults.add(e));
        try {
            pull();
            screen.pause().stop().destroy();
            held.release();
            OkHttpClient client = ReflectionHelpers.getField(ApiClient.getInstance(), "client");
            // Once OkHttp has no running calls the reply has been delivered. The further 200 ms
            // lets any callback posted from it run before the check.
            waitUntil(() -> client.getDispatcher().getRunningCallCount() == 0);
            Thread.sleep(200);
            assertEquals("[]", faults.toString());
        } finally {
            // The previous handler is restored, so later tests report their own exceptions as
            // usual.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void categoryTapOpensItsItemsAndAnUnknownCategoryToastsTheFailure() throws Exception {
        // Position 1 is the second row, "News in Slow Speech"; 2 is the id passed with the click.
        categories.performItemClick(null, 1, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals("News in Slow Speech", category.getSupportActionBar().getTitle());
        // The activity's content view holds the item ListView as its first child.
        ListView items = (ListView) ((ViewGroup) category.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> items.getAdapter() != null);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("A New Bridge Opens", items.getAdapter().getItem(0));

        // The same intent with the unknown id 99 makes the load fail.
        intent.putExtra("id", "99");
        Robolectric.buildActivity(CategoryActivity.class, intent).setup();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.tag_load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensEachOfTheAppsOtherScreens() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("key_suggestion_email", "lee@example.com").commit();
        // items and screens pair up by index. Suggestion and listen both open SuggestionActivity,
        // and only index 2 sets "wantToListen".
        int[] items = {R.id.main_menu_login, R.id.main_menu_suggestion, R.id.main_menu_listen,
                R.id.main_menu_tickets, R.id.main_menu_help_center, R.id.main_menu_vip};
        Class<?>[] screens = {LoginActivity.class, SuggestionActivity.class, SuggestionActivity.class,
                CustomKFFeedBackListActivity.class, HelpCenterTypeActivity.class, PurchaseWebActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // exactly once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The suggestion screens are built at indexes 1 and 2, before the tickets item at
            // index 3 is clicked.
            if (i == 1 || i == 2) {
                assertEquals(i == 2, next.getBooleanExtra("wantToListen", false));
                // The suggestion form signs the user in to the help desk, as my tickets needs.
                Robolectric.buildActivity(SuggestionActivity.class, next).setup();
            }
        }
    }
}
