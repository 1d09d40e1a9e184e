/*
 * Shows the user's feedback tickets as a paged list with pull-to-refresh and load-on-scroll.
 * launch opens the screen only after an SDK login. onCreate builds the adapter's text styling from
 * theme attributes, then initListView wires the refresh, scroll and click listeners and starts the
 * first load. Every load goes through loadFeedBackList, which requests 100 items of page nextPage.
 * On success it replaces nextPage with the server's next_page, and the scroll handler treats 1 or
 * -100 as no further pages. The footer row is shown while loading, then hidden with a negative top
 * padding, either right after a successful load or one second later through the timer and handler.
 */
package com.altatro.ting.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altatro.ting.R;
import com.kf5sdk.adapter.FeedBackAdapter;
import com.kf5sdk.api.onScrollChange;
import com.kf5sdk.api.onScrollState;
import com.kf5sdk.config.LookFeedBackAdapterUIConfig;
import com.kf5sdk.db.KF5SDKtoHelper;
import com.kf5sdk.internet.HttpRequestCallBack;
import com.kf5sdk.internet.HttpRequestManager;
import com.kf5sdk.model.Requester;
import com.kf5sdk.model.service.KFSDKEntityBuilder;
import com.kf5sdk.model.service.ModelManager;
import com.kf5sdk.utils.ResourceIDFinder;
import com.kf5sdk.utils.SDKPreference;
import com.kf5sdk.view.ChatDialog;
import com.kf5sdk.view.ChatProgressDialogView;
import com.kf5sdk.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈界面列表
 */
public class CustomKFFeedBackListActivity extends CustomKFBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The shown code treats adapter position 0 as a header row and position count+1 as the footer,
     * which onScroll and onItemClick both account for.
     */
    private RefreshListView listView;
    private FeedBackAdapter adapter;
    private ChatProgressDialogView progressDialog2;
    /**
     * The same list instance is held by the adapter. It is cleared and appended in place and
     * followed by notifyDataSetChanged, so it must not be reassigned after the adapter is built.
     */
    private List<Requester> requesters;
    private int layoutId = R.layout.kf5_eu_activity_look_feed_back;
    /**
     * Index of the last visible data row, set in onScroll and compared against requesters.size()
     * to detect the end of the list.
     */
    private int lastVisibleItem;
    private ProgressBar footerProgress;
    private TextView footerTips;
    private LinearLayout footerView;
    /**
     * One Timer for the whole activity, cancelled in onDestroy. Its tasks run off the UI thread,
     * so they only post to handler.
     */
    private Timer timer;
    /**
     * Measured footer height, used as a negative top padding to push the footer out of view.
     */
    private int footerHeight;
    /**
     * Passed to the adapter and closed in onDestroy.
     */
    private KF5SDKtoHelper dbHelper;
    private TextView emptyView;
    /**
     * Page to request next. Refresh resets it to 1, and a successful load sets it from next_page.
     * A failed or unparsable load leaves it unchanged, so the same page is tried again.
     */
    private int nextPage = 1;
    private LookFeedBackAdapterUIConfig adapterUiConfig;


    /**
     * Starts the list only if the SDK reports a successful login. Otherwise it shows the stored
     * failure reason in a dialog whose single button has no listener and just closes it.
     */
    public static void launch(Context c) {
        Intent i = new Intent(c, CustomKFFeedBackListActivity.class);
        if (SDKPreference.isLoginSuccess(c)) {
            c.startActivity(i);
        } else {
            new ChatDialog(c)
                    .setTitle("温馨提示")
                    .setMessage(SDKPreference.getFailureInfo(c))
                    .setRightButton("确定", null).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes after super.onCreate, which has already set up the SDK top-bar config, started
        // initKf5 and set activity, which is used just below.
        setContentView(layoutId);
        setActionBarTitle(getString(R.string.feedback_list_activity_title));
        timer = new Timer();
        dbHelper = new KF5SDKtoHelper(activity);

        // 反馈列表适配器的界面设置选项。

        adapterUiConfig = new LookFeedBackAdapterUIConfig();
        // 使用适配器中设置的字体大小、颜色等属性

        adapterUiConfig.setUseUserFieldUIParams(true);

        // Font sizes are in the units the SDK config expects; the date is the smallest and the
        // title the largest.
        adapterUiConfig.setTvDateTextSize(14);
        adapterUiConfig.setTvStatusTextSize(16);
        adapterUiConfig.setTvTitleTextSize(18);

        // Reads the color attribute from the list-item title style. getResourceId returns 0 when
        // the style does not define it, and the code then falls back to n_body_text_1.
        int[] attrs = {R.attr.body_text_1};
        TypedArray typedArray = getTheme().obtainStyledAttributes(R.style.ting_listitem_title, attrs);
        int textColorTitleId = typedArray.getResourceId(0, 0);
        // The TypedArray is recycled as soon as the id is read, before typedArray is reused for
        // the subtitle style.
        typedArray.recycle();
        adapterUiConfig.setTvTitleTextColor(getResources().getColor(textColorTitleId == 0 ? R.color.n_body_text_1 : textColorTitleId));


        // The subtitle color is applied to both the status and the date text.
        int[] attrs2 = {R.attr.body_text_2};
        typedArray = getTheme().obtainStyledAttributes(R.style.ting_listitem_subtitle, attrs2);
        int textColorSubTitleId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        adapterUiConfig.setTvStatusTextColor(getResources().getColor(textColorSubTitleId == 0 ? R.color.n_body_text_1 : textColorSubTitleId));
        adapterUiConfig.setTvDateTextColor(getResources().getColor(textColorSubTitleId == 0 ? R.color.n_body_text_1 : textColorSubTitleId));


        // Must follow the adapterUiConfig and dbHelper setup, since initListView builds the
        // adapter from both and starts the first load.
        initListView();
        onInitComplete();
    }

    private void onInitComplete() {

    }

    /**
     * Both callbacks move to the UI thread. On success it ends the refresh animation, hides the
     * footer and progress, and parses the body. If nextPage was 1 or -100 it clears the list, then
     * appends the requests array, toggles the empty view, stores next_page and refreshes the
     * adapter.
     */
    private void loadFeedBackList() {
        // 加载反馈列表
        HttpRequestManager.getInstance(activity).sendGetTicketListRequest(activity, nextPage, 100,
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(final String data) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    listView.onRefreshComplete();

                                    // Collapses the footer. For a 120 px footer the top padding
                                    // becomes -120, which shifts it out of view.
                                    footerHeight = footerView.getMeasuredHeight();
                                    footerView.setPadding(0, footerHeight * -1, 0, 0);
                                    hideProgress();
                                    JSONObject object = new JSONObject(data);
                                    // A page-1 load is either the first load or a refresh, so its
                                    // results replace the list instead of being appended.
                                    if (nextPage == 1 || nextPage == -100) {
                                        requesters.clear();
                                    }

                                    // A null array adds nothing, and the list keeps whatever it
                                    // held after the optional clear.
                                    JSONArray array = KFSDKEntityBuilder.safeArray(object, "requests");
                                    if (array != null) {
                                        requesters.addAll(ModelManager.getInstance().getRequesterList(array.toString()));
                                    }

                                    if (requesters.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }

                                    // Read only after a successful parse. If parsing threw,
                                    // nextPage keeps its old value and the next scroll asks for
                                    // the same page.
                                    nextPage = KFSDKEntityBuilder
                                            .safeInt(object, "next_page");

                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // After a parse error the list keeps its earlier items, and
                                    // updateEmptyView decides visibility from the adapter count.
                                    updateEmptyView();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String data) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // On failure, nextPage is unchanged, so a later scroll or refresh
                                // retries the same page.
                                listView.onRefreshComplete();
                                hideProgress();
                                updateEmptyView();
                            }
                        });

                    }
                });
    }

    /**
     * Inflates the SDK footer layout, found by resource name, and keeps its progress bar and tip
     * text in fields for the scroll listener and the handler. Zero padding leaves it visible at
     * first.
     */
    private View createFooterView() {

        footerView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceIDFinder.getResLayoutID("kf5_listview_footerview"), null);

        footerProgress = (ProgressBar) footerView
                .findViewById(ResourceIDFinder.getResIdID("kf5_footer_progressBar"));
        footerTips = (TextView) footerView.findViewById(ResourceIDFinder.getResIdID("kf5_footer_tips"));

        footerView.setPadding(0, 0, 0, 0);

        return footerView;
    }

    private void initListView() {
        int id = R.id.kf5_look_feed_back_listview;
        if (id != 0) {
            listView = (RefreshListView) findViewById(id);

            // 添加加载更多的footer
            listView.addFooterView(createFooterView());
            // Refresh resets to page 1 and shows the footer again; the page-1 load then clears and
            // refills the list.
            listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    nextPage = 1;
                    footerView.setPadding(0, 0, 0, 0);
                    loadFeedBackList();
                }
            });

            // 滑动监听
            listView.setOnScrollChange(new onScrollChange() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // Subtracts 2 to skip the header and the footer. Example: 10 tickets give 12
                    // rows. With first=3 and visible=9 the result is 3+9-2=10, which equals
                    // requesters.size(), so the end is reached.
                    lastVisibleItem = firstVisibleItem + visibleItemCount - 2;

                }
            });

            listView.setOnScrollState(new onScrollState() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 滑动停止后，同时符合以下2个条件，自动加载更多
                    if (lastVisibleItem == requesters.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // nextPage为-100或1时不再加载更多
                        if (nextPage == -100 || nextPage == 1) {
                            footerProgress.setVisibility(View.GONE);
                            footerTips.setText(getString(ResourceIDFinder.getResStringID("kf5_no_datas")));
                            footerView.setVisibility(View.VISIBLE);
                            // The task only posts message 0, because TimerTask runs on the timer
                            // thread. The handler then hides the footer on the UI thread after
                            // 1000 ms.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 0;
                                    handler.sendMessage(message);
                                }
                            }, 1000);
                        } else {
                            // Another page exists, so the loading tip is shown and nextPage is
                            // fetched. Because it is not 1, the results are appended.
                            footerProgress.setVisibility(View.VISIBLE);
                            footerTips.setText(getString(ResourceIDFinder.getResStringID("kf5_loading")));
                            footerView.setVisibility(View.VISIBLE);
                            loadFeedBackList();
                        }
                    }
                }
            });


            // 初始化反馈列表
            requesters = new ArrayList<Requester>();
            // The adapter is given the same requesters list that loadFeedBackList fills.
            adapter = new FeedBackAdapter(requesters, activity, adapterUiConfig, dbHelper);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            emptyView = (TextView) findViewById(R.id.kf5_look_feed_back_reminder_tv);

            // The progress dialog is hidden by either callback of this first load.
            showProgress("正在加载...");
            loadFeedBackList();
        }

    }

    /**
     * A null adapter counts as empty, so the text and visibility are set without touching the
     * adapter.
     */
    protected void updateEmptyView() {
        // Only the failure paths set the "no feedback" text. The success path only toggles
        // visibility.
        if (adapter == null || adapter.getCount() == 0) {
            emptyView.setText(R.string.feedback_list_activity_no_feedback);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Created during construction on the UI thread, so it handles messages there. Message 0 hides
     * the footer's progress and collapses the footer the same way a successful load does.
     */
    public Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                footerProgress.setVisibility(View.GONE);

                footerHeight = footerView.getMeasuredHeight();
                footerView.setPadding(0, footerHeight * -1, 0, 0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer drops any pending footer-hide task before the views go away.
        timer.cancel();
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Skips the header at 0 and the footer at count+1. Other rows map to position-1, so
        // position 1 opens item 0. The ticket's id, title and status go to the details screen as
        // extras.
        if (position != 0 && position != adapter.getCount() + 1) {
            Intent intent = new Intent();
            Requester requester = adapter.getItem(position - 1);
            intent.putExtra("id", requester.getId());
            intent.putExtra("title", requester.getTitle());
            intent.putExtra("status", requester.getStatus());
            intent.setClass(activity, com.valvavia.kf5sdk.FeedBackDetailsActivity.class);
            startActivity(intent);
        }
    }
}
