/*
 * Shows the custom field values of one ticket in a list. onCreate loads the layout by resource
 * name, reads the "ticket_id" extra and the title config, then initWidget binds the back image,
 * list, title and top bar by name and, only when all four ids resolve, calls sendRequest. The
 * request reply fills the list that the adapter shares, on the UI thread. After initWidget,
 * setViewInitialData applies title and top bar styling. Tapping the back image finishes the
 * activity.
 */
package com.valvavia.kf5sdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kf5sdk.adapter.UserFieldAdapter;
import com.kf5sdk.config.ActivityUIConfigParamData;
import com.kf5sdk.config.KF5SDKActivityUIManager;
import com.kf5sdk.config.OrderAttributeActivityUIConfig;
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
 * 订单详情
 */
public class OrderAttributeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImg;

    private ListView listview;

    private List<UserField> list;

    private UserFieldAdapter adapter;

    private static final String LAYOUT_NAME = "kf5_activity_order_attribute";

    private String ticket_id;

    private OrderAttributeActivityUIConfig uiConfig;

    private TextView tvTitle;

    private RelativeLayout topLayout;    // 顶部栏布局
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        // A result of 0 or less means the layout is missing, so only a toast is shown: no widgets
        // are bound and no request is sent.
        if (layoutID > 0) {
            setContentView(layoutID);
            
            ticket_id = getIntent().getStringExtra("ticket_id");

            uiConfig = KF5SDKActivityUIManager.getOrderAttributeActivityUIConfig();
            // 初始化组件
            initWidget();
            // Runs after initWidget so that styling targets views that are already bound;
            // initWidget has already started the request by this point.
            setViewInitialData();
        } else {
            Utils.showMessageToast(activity, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
        }
        
    }

    private void setViewInitialData() {
        // Any exception thrown while styling is caught and printed, so the screen keeps showing
        // whatever was applied before it.
        try {
            if (null != uiConfig) {
                if (uiConfig.isTvTitleVisible()) {
                    // A visible title keeps its layout text unless the config supplies non-empty
                    // content. A hidden title uses INVISIBLE, so it still takes up its space in
                    // the bar.
                    if (!TextUtils.isEmpty(uiConfig.getTvTitleContent())) {
                        tvTitle.setText(uiConfig.getTvTitleContent());
                    }
                } else {
                    tvTitle.setVisibility(View.INVISIBLE);
                }
            }

            if (null != kf5ActivityUiConfig) {
                
                // 顶部栏背景色 如果为默认值 则不动，有自定义值时再更换
                if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
                    topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
                }
                
                // 顶部栏高度 如果自定义值有效，开始更改
                int titleBarHeight = kf5ActivityUiConfig.getTopBarHeight();
                // A height of 0 or less keeps the layout height. Otherwise new LayoutParams
                // replace the bar's existing ones, with width MATCH_PARENT and the configured
                // height in pixels.
                if (titleBarHeight > 0) {
                    topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            titleBarHeight));
                }
                
                // 顶部栏文字大小
                if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
                    tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
                }
                
                // 顶部栏文字颜色
                if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
                    tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
                }
                
                // 顶部栏返回按钮图片源
                if (kf5ActivityUiConfig.getBackImgSource() != 0) {
                    backImg.setImageResource(kf5ActivityUiConfig.getBackImgSource());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each id is looked up by name. A 0 result shows a toast naming the missing id and view type,
     * then returns, which skips the remaining views and the request.
     */
    private void initWidget() {
        // 返回按钮
        int backImgId = ResourceIDFinder.getResIdID("kf5_activity_order_attr_return_img");
        if (backImgId == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_return_img", "ImageView");
            return;
        } else {
            backImg = (ImageView) findViewById(backImgId);
            if (null != backImg) {
                backImg.setOnClickListener(this);
            }
        }
        int listviewid = ResourceIDFinder.getResIdID("kf5_activity_order_attr_list_view");
        if (listviewid == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_list_view", "ListView");
            return;
        } else {
            listview = (ListView) findViewById(listviewid);
            // The adapter holds this same list instance, so the success callback fills it by
            // adding to it rather than replacing it.
            list = new ArrayList<UserField>();
            adapter = new UserFieldAdapter(list, activity);
            listview.setAdapter(adapter);
        }
        int titleid = ResourceIDFinder.getResIdID("kf5_activity_order_attr_title");
        if (titleid == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_title", "TextView");
            return;
        } else {
            // 标题
            tvTitle = (TextView) findViewById(titleid);
        }
        
        int topLayoutId = ResourceIDFinder.getResIdID("kf5_activity_order_attr_top_layout");
        if (topLayoutId == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_activity_order_attr_top_layout", "RelativeLayout");
            return;
        } else {
            // 顶部布局
            topLayout = (RelativeLayout) findViewById(topLayoutId);
        }
        sendRequest();
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view registered with this listener.
        if (v == backImg) {
            finish();
        }

    }

    private void sendRequest() {

        // The dialog is closed in both callbacks, each posted with runOnUiThread before it touches
        // any views.
        showDialog("正在加载...");
        HttpRequestManager.getInstance(activity).sendGetTicketAttributeRequest(activity, ticket_id, new HttpRequestCallBack() {

            @Override
            public void onSuccess(final String result) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The dialog is closed before parsing, so a malformed reply still
                            // dismisses it and leaves the list unchanged.
                            closeDialog();
                            JSONObject object = new JSONObject(result);
                            List<UserField> userList = ModelManager.getInstance().getUserFieldList(EntityBuilder.safeArray(object, "ticket_field").toString());
                            // addAll appends. For example, a reply with 3 fields shows 3 rows, and
                            // a second reply would add rows after them.
                            list.addAll(userList);
                            adapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String result) {

                // On failure only the dialog is dismissed; the list stays empty and the result
                // text is not used.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        closeDialog();
                    }
                });
            }
        });

    }
    
}
