/*
 * Shows the field values of one ticket, named by the ticket_id intent extra. onCreate sets the
 * adapter's label and value colors from the theme, then runs initViews and applyUiConfig in that
 * order. initViews finds each view by resource name, builds the adapter and starts loadUserFields.
 * If a lookup fails, it shows a toast and returns early, leaving the later views unset and
 * skipping the load. applyUiConfig copies the title settings from the SDK's attribute-screen
 * config, and the top-bar color, height, font and back icon from the base class's uiConfig.
 */
package com.altatro.ting.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altatro.ting.R;
import com.kf5sdk.adapter.UserFieldAdapter;
import com.kf5sdk.config.ActivityUIConfigParamData;
import com.kf5sdk.config.KF5SDKActivityUIManager;
import com.kf5sdk.config.OrderAttributeActivityUIConfig;
import com.kf5sdk.config.OrderAttributeAdapterUIConfig;
import com.kf5sdk.internet.HttpRequestCallBack;
import com.kf5sdk.internet.HttpRequestManager;
import com.kf5sdk.model.UserField;
import com.kf5sdk.model.service.EntityBuilder;
import com.kf5sdk.model.service.ModelManager;
import com.kf5sdk.utils.ResourceIDFinder;
import com.kf5sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 工单属性界面，本页面需要传一个ticketId，用来加载userFields
 */
public class CustomKFOrderAttributeActivity extends CustomKFBaseActivity implements
        View.OnClickListener {

    /**
     * Used only to name the layout in the toasts shown when a view id cannot be found.
     */
    private static final String LAYOUT_NAME = "kf5_activity_order_attribute";// 工单相关

    private ImageView backButton;
    private ListView listView;
    /**
     * Shared with the adapter and filled in place by loadUserFields.
     */
    private List<UserField> userFields;
    private UserFieldAdapter adapter;
    /**
     * getStringExtra gives null when the extra is absent, and the value is passed to the request
     * unchanged.
     */
    private String ticketId;
    private OrderAttributeActivityUIConfig orderAttributeUiConfig;
    private TextView titleView;
    private RelativeLayout topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.kf5_message_detail));
        setContentView(R.layout.kf5_eu_activity_order_attribute);
        ticketId = getIntent().getStringExtra("ticket_id");

        // 获取工单属性界面配置
        orderAttributeUiConfig = KF5SDKActivityUIManager.getOrderAttributeActivityUIConfig();

        // 下面设置选中值列表项的字体颜色
        OrderAttributeAdapterUIConfig orderAttributeAdapterUIConfig = new OrderAttributeAdapterUIConfig();

        // Resolves the subtitle color from the theme style and falls back to n_body_text_1 when
        // the style has no such attribute (id 0). The same color is used for labels and values.
        int[] attrs = {R.attr.body_text_2};
        TypedArray typedArray = getTheme().obtainStyledAttributes(R.style.ting_listitem_subtitle, attrs);
        int textColorSubTitleId = typedArray.getResourceId(0, 0);
        orderAttributeAdapterUIConfig.setTvLabelTextColor(getResources().getColor(textColorSubTitleId == 0 ? R.color.n_body_text_1 : textColorSubTitleId));
        orderAttributeAdapterUIConfig.setTvValueTextColor(getResources().getColor(textColorSubTitleId == 0 ? R.color.n_body_text_1 : textColorSubTitleId));
        typedArray.recycle();
        // Registered with the SDK before initViews creates the adapter.
        KF5SDKActivityUIManager.setOrderAttributeAdapterUIConfig(orderAttributeAdapterUIConfig);

        initViews();
        applyUiConfig();
    }

    /**
     * Each uiConfig value is applied only when it differs from its default: the background when
     * not TITLEBAR_BG, the height when above 0, the text size when not 22, the color when not -1
     * and the image when not 0. The base class sets a size of 16, so 16 != 22 and the title is
     * resized to 16.
     */
    private void applyUiConfig() {
        try {
            if (orderAttributeUiConfig != null) {
                // A hidden title uses INVISIBLE, which keeps its space in the bar. A visible title
                // keeps the layout's text when the config content is empty.
                if (orderAttributeUiConfig.isTvTitleVisible()) {
                    if (!TextUtils.isEmpty(orderAttributeUiConfig.getTvTitleContent())) {
                        titleView.setText(orderAttributeUiConfig.getTvTitleContent());
                    }
                } else {
                    titleView.setVisibility(View.INVISIBLE);
                }
            }

            // 设置topbar
            if (uiConfig != null) {
                if (uiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
                    topBar.setBackgroundColor(uiConfig.getTopBarBackground());
                }
                int topBarHeight = uiConfig.getTopBarHeight();
                if (topBarHeight > 0) {
                    // New LayoutParams replace whatever the layout set, keeping the width at
                    // match_parent with the configured height.
                    topBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            topBarHeight));
                }
                if (uiConfig.getTvTitleTextSize() != 22) {
                    titleView.setTextSize(uiConfig.getTvTitleTextSize());
                }
                if (uiConfig.getTvTitleTextColor() != -1) {
                    titleView.setTextColor(uiConfig.getTvTitleTextColor());
                }
                if (uiConfig.getBackImgSource() != 0) {
                    backButton.setImageResource(uiConfig.getBackImgSource());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {

        // A result of 0 means no resource has that name, so the toast names the missing id and its
        // expected view type.
        int id = ResourceIDFinder.getResIdID("kf5_activity_order_attr_return_img");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_return_img", "ImageView");
            return;
        }
        backButton = (ImageView) findViewById(id);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        id = ResourceIDFinder.getResIdID("kf5_activity_order_attr_list_view");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_list_view", "ListView");
            return;
        }
        listView = (ListView) findViewById(id);

        // The list and adapter exist before any load, so the success callback can append directly.
        userFields = new ArrayList<UserField>();
        // 设置适配器
        adapter = new UserFieldAdapter(userFields, activity);
        listView.setAdapter(adapter);

        id = ResourceIDFinder.getResIdID("kf5_activity_order_attr_title");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_title", "TextView");
            return;
        }
        titleView = (TextView) findViewById(id);
        id = ResourceIDFinder.getResIdID("kf5_activity_order_attr_top_layout");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_top_layout", "RelativeLayout");
            return;
        }
        topBar = (RelativeLayout) findViewById(id);


        // Reached only when all four ids resolve.
        loadUserFields();
    }

    /**
     * Progress is shown before the request and hidden in both callbacks. Fields are appended to
     * the current list and never cleared.
     */
    private void loadUserFields() {
        showProgress("正在加载...");
        HttpRequestManager.getInstance(activity).sendGetTicketAttributeRequest(activity, ticketId,
                new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(final String data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hideProgress();
                                    JSONObject object = new JSONObject(data);
                                    userFields
                                            .addAll(ModelManager
                                                    .getInstance()
                                                    .getUserFieldList(
                                                            EntityBuilder.safeArray(object,
                                                                    "ticket_field").toString()));
                                    // Removes at most one field whose name contains "软件环境",
                                    // scanning from the end. For example, with 5 fields, indices
                                    // 4, 3, 2, 1 and 0 are checked.
                                    for (int i=userFields.size()-1;i>=0;i--){
                                        if (userFields.get(i).getName().contains("软件环境")){
                                            userFields.remove(i);
                                            break;
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    // Parse errors are printed, and the progress dialog has
                                    // already been hidden. Fields already added are shown.
                                    e.printStackTrace();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure only the progress is hidden, so the list stays as it
                                // was, empty on first load.
                                hideProgress();
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The back image is the only view that reaches this listener.
        if (view == backButton) {
            finish();
        }
    }
}
