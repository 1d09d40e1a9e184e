/*
 * Shows one help-centre article. onCreate binds the views, applies any top-bar settings from
 * kf5ActivityUiConfig and then calls sendRequest, which shows a loading dialog and fetches the
 * post named by the "id" extra. Both callbacks move to the UI thread and close the dialog. On
 * success, showPost either shows the reply's error message in a one-button dialog or fills the
 * post title and HTML body. Links in the body are rewired so that they start LinkUrlActivity. On
 * failure only the dialog closes, so the body stays empty.
 */
package com.valvavia.kf5sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kf5sdk.config.ActivityUIConfigParamData;
import com.kf5sdk.internet.HttpRequestCallBack;
import com.kf5sdk.internet.HttpRequestManager;
import com.kf5sdk.utils.ResourceIDFinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档详情界面：extras "id"（文档 id）和 "title"。加载该文档并显示标题和正文，正文中的链接在 LinkUrlActivity 中打开。
 */
public class HelpCenterTypeDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private TextView tvTitle;
    private TextView tvPostTitle;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIDFinder.getResLayoutID("kf5_activity_help_center_details"));
        imgBack = (ImageView) findViewById(ResourceIDFinder.getResIdID("kf5_return_img"));
        imgBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(ResourceIDFinder.getResIdID("kf5_title"));
        tvTitle.setText(getIntent().getStringExtra("title"));
        tvPostTitle = (TextView) findViewById(ResourceIDFinder.getResIdID("kf5_post_title"));
        tvContent = (TextView) findViewById(ResourceIDFinder.getResIdID("kf5_post_content"));
        // Without LinkMovementMethod the ClickableSpans that showPost sets would not respond to
        // taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        RelativeLayout topLayout = (RelativeLayout) findViewById(ResourceIDFinder.getResIdID("kf5_help_center_top_layout"));
        // The same top bar settings as the other help-centre screens.
        if (kf5ActivityUiConfig != null) {
            // The background is set only when it differs from the TITLEBAR_BG constant, so the
            // layout's own colour stays in other cases.
            if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
                topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
            }
            // A height of zero or less keeps the layout's own height.
            if (kf5ActivityUiConfig.getTopBarHeight() > 0) {
                topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        kf5ActivityUiConfig.getTopBarHeight()));
            }
            // Any size other than 22 replaces the title's size from the layout.
            if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
                tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
            }
        }
        // The request runs only after every view is bound, because showPost writes into
        // tvPostTitle and tvContent.
        sendRequest();
    }

    private void sendRequest() {
        showDialog("正在加载...");
        // Views may only be changed on the UI thread, so both callbacks wrap their work in
        // runOnUiThread before touching the dialog or the text views.
        HttpRequestManager.getInstance(activity).sendGetPostDetailRequest(activity, getIntent().getStringExtra("id"),
                new HttpRequestCallBack() {

                    @Override
                    public void onSuccess(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeDialog();
                                showPost(result);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String reason) {
                        // A failure only closes the dialog: no message is shown, the title from
                        // the extras stays and the body stays empty.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeDialog();
                            }
                        });
                    }
                });
    }

    private void showPost(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // A reply carrying an "error" key shows its "message" and returns before the post
            // fields are read, so both post views stay blank.
            if (object.has("error")) {
                showDialogWithOneBtn("温馨提示", object.getString("message"), "确定", null);
                return;
            }
            JSONObject post = object.getJSONObject("post");
            tvPostTitle.setText(post.getString("title"));
            // Links in the body open in the link viewer instead of leaving the app.
            SpannableStringBuilder content = new SpannableStringBuilder(Html.fromHtml(post.getString("content")));
            // getSpans returns an array up front, so spans can be removed inside the loop. Each
            // URLSpan is replaced by a ClickableSpan over the same start and end. The click reads
            // the URL from the captured span object, which still holds it after removal.
            for (final URLSpan span : content.getSpans(0, content.length(), URLSpan.class)) {
                content.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        startActivity(new Intent(activity, LinkUrlActivity.class).putExtra("url", span.getURL()));
                    }
                }, content.getSpanStart(span), content.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Removing the original URLSpan leaves only the new span on that range, so a tap
                // reaches LinkUrlActivity and not URLSpan's own view intent.
                content.removeSpan(span);
            }
            tvContent.setText(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view that registers this listener.
        if (v == imgBack) {
            finish();
        }
    }
}
