/*
 * Loads the page named by the "url" extra into a WebView, under a top bar with a back image and
 * title that can be restyled through kf5ActivityUiConfig. onCreate sets the layout, opens a
 * dialog, binds the views and starts the load, then applies the styling. showDialog and
 * closeDialog work as a pair across the clients: the chrome client closes the dialog at full
 * progress and on errors, and the view client reopens it for each link followed in place.
 * Downloads are handed to other apps, and Back steps through the page history before the activity
 * finishes.
 */
package com.valvavia.kf5sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kf5sdk.config.ActivityUIConfigParamData;
import com.kf5sdk.utils.ResourceIDFinder;
import com.kf5sdk.utils.Utils;

public class LinkUrlActivity extends BaseActivity implements View.OnClickListener {
	private static final String LAYOUT_NAME = "kf5_activity_link_url";
	private WebView webview;
	private ImageView imgBack;
	private TextView tvTitle;
	private String url;
	private RelativeLayout topLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutResId = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
		// When the layout is missing, no views are bound and nothing loads.
		if (layoutResId > 0) {
			setContentView(layoutResId);
		} else {
			Toast.makeText(this, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n"
					+ "亲检查您的代码", Toast.LENGTH_SHORT).show();
			return;
		}
		url = getIntent().getStringExtra("url");

		showDialog("正在加载...");
		initWidgets();

		// This runs after initWidgets because it styles the views found there.
		setViewInitialData();

	}

	/**
	 * Looks up the IDs in a fixed order. If the back image, top bar or title is missing, a toast
	 * is shown and the method stops, so the views after it stay unbound. A missing WebView only
	 * produces a toast.
	 */
	private void initWidgets() {
		int resId = ResourceIDFinder.getResIdID("kf5_return_img");
		if (resId == 0) {
			Utils.showIDToast(this, LAYOUT_NAME, "kf5_return_img", "ImageView");
			return;
		} else {
			imgBack = (ImageView) findViewById(resId);
			imgBack.setOnClickListener(this);
		}
		resId = ResourceIDFinder.getResIdID("kf5_top_layout");
		if (resId == 0) {
			Utils.showIDToast(this, LAYOUT_NAME, "kf5_top_layout",
					"RelativeLayout");
			return;
		} else {
			topLayout = (RelativeLayout) findViewById(resId);
		}
		resId = ResourceIDFinder.getResIdID("kf5_title");
		if (resId == 0) {
			Utils.showIDToast(activity, LAYOUT_NAME, "kf5_title", "TextView");
			return;
		} else {
			tvTitle = (TextView) findViewById(resId);
		}
		resId = ResourceIDFinder.getResIdID("kf5_webview");
		if (resId == 0) {
			Utils.showIDToast(this, LAYOUT_NAME, "kf5_webview", "WebView");
		} else {
			webview = (WebView) findViewById(resId);
			webview.setHorizontalScrollBarEnabled(false);// 水平不显示
			webview.setVerticalScrollBarEnabled(false); // 垂直不显示

			WebSettings webSettings = webview.getSettings();
			webSettings.setBuiltInZoomControls(false);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webview.setWebViewClient(new MyWebViewClient());
			webview.setWebChromeClient(new MyWebChromeClient());
			webview.setDownloadListener(new MyWebViewDownLoadListener());
			// The load starts only after the clients and download listener are attached, so the
			// first page already goes through them.
			webview.loadUrl(url);
		}

	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled in the WebView; the URL goes to whichever app handles
			// ACTION_VIEW for it. With none, the page stays as it is.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// A progress value of 100 is taken as the end of the load, which is when the dialog
			// opened in onCreate or by a link click is closed.
			if (newProgress == 100) {
				closeDialog();
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loadUrl keeps every clicked link inside this WebView rather
			// than leaving the choice to the system.
			showDialog("请稍后...");
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Closing here keeps the dialog from staying open when the load fails.
			closeDialog();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back walks the WebView history first and closes the activity only when there is no
			// earlier page, or no WebView.
			if (webview == null || !webview.canGoBack()) {
				finish();
				return true;
			}
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return false;
		}
		// Keys other than Back are reported as not handled by this method.
		return false;
	}

	/**
	 * Each style is applied only when it differs from its default marker: the TITLEBAR_BG colour,
	 * a height of 0 or less, a text colour of -1, a text size of 22, or a background resource of
	 * 0. For example, a height of 120 makes the bar full width and 120 pixels high, while a height
	 * of 0 leaves the layout's height as it is.
	 */
	private void setViewInitialData() {
		if (kf5ActivityUiConfig != null) {
			if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
				topLayout.setBackgroundColor(kf5ActivityUiConfig
						.getTopBarBackground());
			}
			int topBarHeight = kf5ActivityUiConfig.getTopBarHeight();
			if (topBarHeight > 0) {
				topLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, topBarHeight));
			}
			if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
				tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
			}
			if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
				tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
			}
			if (kf5ActivityUiConfig.getBackImgSource() != 0) {
				imgBack.setBackgroundResource(kf5ActivityUiConfig
						.getBackImgSource());
			}
		}
	}

}
