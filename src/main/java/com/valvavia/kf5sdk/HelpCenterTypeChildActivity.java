/*
 * Shows a paged list of help-center posts, either for the "id" passed in the intent or for all
 * posts, and lets the user search them and open one in HelpCenterTypeDetailsActivity. onCreate
 * loads the layout by name and reads the UI config. It then runs initWidgets to bind views,
 * setViewInitialData to apply styling, and sendRequest to fetch the first page. Every request
 * callback runs buildContent on the UI thread, which fills listItem (the list the adapter shows)
 * and stores the server's next page in nextPage. The scroll listener compares lastItem with
 * listItem.size() and requests further pages when the user stops at the bottom.
 */
package com.valvavia.kf5sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kf5sdk.adapter.HelpCenterAdapter;
import com.kf5sdk.config.ActivityUIConfigParamData;
import com.kf5sdk.config.HelpCenterActivityUIConfig;
import com.kf5sdk.config.KF5SDKActivityUIManager;
import com.kf5sdk.config.api.AddSearchViewCallBack;
import com.kf5sdk.config.api.HelpCenterAddSearchViewCallBack;
import com.kf5sdk.config.api.HelpCenterTopRightBtnCallBack;
import com.kf5sdk.internet.HttpRequestCallBack;
import com.kf5sdk.internet.HttpRequestManager;
import com.kf5sdk.model.HelpCenterItem;
import com.kf5sdk.model.service.KFSDKEntityBuilder;
import com.kf5sdk.model.service.ModelManager;
import com.kf5sdk.utils.ResourceIDFinder;
import com.kf5sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档子主题列表界面
 */
@SuppressLint("NewApi")
public class HelpCenterTypeChildActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Resolved to a layout id at runtime through ResourceIDFinder; also used in the toasts that
	 * name a missing view id.
	 */
	private static final String layoutName = "kf5_activity_help_center";

	/**
	 * The same list object is handed to the adapter, so buildContent only clears or appends it and
	 * then notifies the adapter.
	 */
	private List<HelpCenterItem> listItem = new ArrayList<HelpCenterItem>();

	private ListView listview;

	private ImageView imgBack;

	private TextView tvTitle;

	private RelativeLayout topLayout;
	private TextView tvConnectUs;
	private HelpCenterAdapter adapter;

	/**
	 * Position just past the last visible row, kept current by onScroll and compared with
	 * listItem.size() to detect the bottom of the list.
	 */
	private int lastItem;
	/**
	 * Page number sent with each list request; after every parsed response it is replaced by the
	 * response's next_page value.
	 */
	private int nextPage = 1;

	private EditText etSearchContent;
	private ImageView imgDeleteContent;
	private RelativeLayout layoutSearchContainer, searchContentLayout;
	private LinearLayout reminderLayout;
	private HelpCenterActivityUIConfig uiConfig;
	/**
	 * When set, supplies a custom search view instead of the default search layout.
	 */
	private HelpCenterAddSearchViewCallBack helpCenterAddSearchViewCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A result of 0 or less means the layout was not found; then only a toast is shown and no
		// view, config or request is set up.
		int layoutRid = ResourceIDFinder.getResLayoutID(layoutName);
		if (layoutRid > 0) {
			setContentView(layoutRid);
			// Resizes the window when the keyboard opens, so the search field stays usable.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			uiConfig = KF5SDKActivityUIManager.getHelpCenterActivityUIConfig();
			if (uiConfig != null) {
				// Read before initWidgets, because initWidgets chooses between the custom and the
				// default search view from this callback.
				helpCenterAddSearchViewCallBack = uiConfig.getHelpCenterAddSearchViewCallBack();
			}
			// The order matters: views must be bound before setViewInitialData styles them, and
			// the adapter must exist before a response reaches buildContent.
			initWidgets();
			setViewInitialData();
			sendRequest();
		} else {
			Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
		}
	}

	/**
	 * 设置一些控件的初始化数据
	 */
	private void setViewInitialData() {
		try {
			if (uiConfig != null) {
				// Only hides the title; a config never makes it visible.
				if (!uiConfig.isTvTitleVisible()) {
					tvTitle.setVisibility(View.INVISIBLE);
				}
				if (uiConfig.isTvConnectUsVisible()) {
					// Empty config text keeps the text from the layout.
					if (!TextUtils.isEmpty(uiConfig.getTvConnectUsText())) {
						tvConnectUs.setText(uiConfig.getTvConnectUsText());
					}
				} else {
					tvConnectUs.setVisibility(View.INVISIBLE);
				}
			}
			
			if (kf5ActivityUiConfig != null) {
				// TITLEBAR_BG counts as the default value; any other colour replaces the top bar
				// background.
				if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
					topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
				}
				// 自定义标题头部的高度
				int customTopBarHeight = kf5ActivityUiConfig.getTopBarHeight();
				// A height of 0 or less keeps the layout's height; otherwise the pixel height
				// replaces the top bar's layout params, with width matching the parent.
				if (customTopBarHeight > 0) {
					LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, customTopBarHeight);
					topLayout.setLayoutParams(pa);
				}
				// 进行topbar上中部的TextView的其他属性设置
				if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
					tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
				}
				if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
					tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
				}
				// 进行topbar上右边TextView的其他属性设置
				if (kf5ActivityUiConfig.getTvRightViewTextColorId() > 0
						&& getResources().getColorStateList(
						kf5ActivityUiConfig.getTvRightViewTextColorId()) != null) {
					tvConnectUs.setTextColor(getResources().getColorStateList(
							kf5ActivityUiConfig.getTvRightViewTextColorId()));
				}
				if (kf5ActivityUiConfig.getTvRightViewTextSize() != 20) {
					tvConnectUs.setTextSize(kf5ActivityUiConfig.getTvRightViewTextSize());
				}
				if (kf5ActivityUiConfig.getTvRightViewBackgroundSoure() != 0) {
					tvConnectUs.setBackgroundResource(kf5ActivityUiConfig.getTvRightViewBackgroundSoure());
				}

				if (kf5ActivityUiConfig.getBackImgSource() != 0) {
					imgBack.setImageResource(kf5ActivityUiConfig.getBackImgSource());
				}
			}

		} catch (Exception e) {
			// Any exception while styling is printed, and the remaining style steps are skipped.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** View初始化 */
	private void initWidgets() {
		final String viewName = "kf5_help_center_listview";
		final String searchViewLayout = "kf5_search_layout_container";

		// The search container is required; if it is missing, initWidgets returns at once, so the
		// list, title and adapter are never set up.
		int idRid = ResourceIDFinder.getResIdID(searchViewLayout);
		if (idRid != 0) {
			layoutSearchContainer = (RelativeLayout) findViewById(idRid);
			// Cleared first, so that only the custom view or the default view is present.
			layoutSearchContainer.removeAllViews();
			if (helpCenterAddSearchViewCallBack != null) {
				// In the custom branch the callback adds its own view and hands back its EditText;
				// reminderLayout, searchContentLayout and imgDeleteContent stay null here.
				helpCenterAddSearchViewCallBack.addUserFieldSearchView(activity,
						new AddSearchViewCallBack() {

							@Override
							public void onAddView(View customView, EditText editText) {
								layoutSearchContainer.addView(customView);
								etSearchContent = editText;
							}

							@Override
							public void onSearchDocument(String keyword) {
								searchContent(keyword);
							}
						});
			} else {
				layoutSearchContainer.setBackgroundColor(getResources().getColor(
						ResourceIDFinder.getResColorID("kf5_user_search_bg")));
				int padding = (int) getResources().getDimensionPixelSize(
						ResourceIDFinder.getResDimenID("kf5_dimen_8dp"));
				layoutSearchContainer.setPadding(padding, padding, padding, padding);
				View layout = getLayoutInflater().inflate(
						ResourceIDFinder.getResLayoutID("kf5_help_center_search_layout"), null,
						false);
				// 默认的样式
				layoutSearchContainer.addView(layout);

				// Each default search view is looked up in turn; a missing one shows a toast and
				// returns early, which also skips setting up the list and title.
				idRid = ResourceIDFinder.getResIdID("kf5_serch_reminder_layout");
				if (idRid == 0) {
					Utils.showIDToast(activity, layoutName, "kf5_serch_reminder_layout",
							"LinearLayout");
					return;
				}
				reminderLayout = (LinearLayout) findViewById(idRid);
				// The reminder is the collapsed search bar; clicking it swaps in the edit field
				// (see onClick).
				reminderLayout.setOnClickListener(this);

				idRid = ResourceIDFinder.getResIdID("kf5_search_layout_content");
				if (idRid == 0) {
					Utils.showIDToast(activity, layoutName, "kf5_search_layout_content",
							"RelativeLayout");
					return;
				}
				searchContentLayout = (RelativeLayout) findViewById(idRid);

				idRid = ResourceIDFinder.getResIdID("kf5_search_content_edittext");
				if (idRid == 0) {
					Utils.showIDToast(activity, layoutName, "kf5_search_content_edittext",
							"EditText");
					return;
				}
				etSearchContent = (EditText) findViewById(idRid);
				etSearchContent.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// ENTER arrives as both key down and key up; the text is cleared after the
						// search, so the second event finds it empty and the search runs once.
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							if (!TextUtils.isEmpty(etSearchContent.getText())
									&& !TextUtils.isEmpty(etSearchContent.getText().toString()
									.trim())) {
								// 回车键触发搜索
								Utils.hideSoftInput(activity, etSearchContent);
								// The check above rejects whitespace-only input, so the trimmed
								// keyword is never empty.
								String keyword = etSearchContent.getText().toString().trim();
								// After searching, the bar collapses back to the reminder.
								reminderLayout.setVisibility(View.VISIBLE);
								searchContentLayout.setVisibility(View.GONE);
								searchContent(keyword);
								etSearchContent.setText("");
							}
						}
						// Returning false leaves the key event unconsumed.
						return false;
					}
				});

				idRid = ResourceIDFinder.getResIdID("kf5_img_delete_content");
				if (idRid == 0) {
					Utils.showIDToast(activity, layoutName, "kf5_img_delete_content", "ImageView");
					return;
				}
				imgDeleteContent = (ImageView) findViewById(idRid);
				imgDeleteContent.setOnClickListener(this);
			}
		} else {
			Utils.showIDToast(activity, layoutName, searchViewLayout, "RelativeLayout");
			return;
		}

		idRid = ResourceIDFinder.getResIdID(viewName);
		if (idRid != 0) {
			listview = (ListView) findViewById(idRid);
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Any change of scroll state hides the keyboard.
					Utils.hideSoftInput(activity, etSearchContent);
					// Example: with 100 rows loaded and row 100 the last visible one, lastItem is
					// 100, so when scrolling goes idle the next page is requested.
					if (lastItem == listItem.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Requests run only when nextPage is neither -100 nor 1; the first page is
						// loaded from onCreate instead.
						if (nextPage != -100 && nextPage !=1) {
							sendRequest();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// Example: with 10 as the first visible position and 5 rows visible, lastItem
					// is 15.
					lastItem = firstVisibleItem + visibleItemCount;
				}
			});
		} else {
			Utils.showIDToast(activity, layoutName, viewName, "ListView");
			return;
		}

		final String tvConnectName = "kf5_help_center_connect_us";
		idRid = ResourceIDFinder.getResIdID(tvConnectName);
		if (idRid == 0) {
			Utils.showIDToast(activity, layoutName, tvConnectName, "TextView");
			return;
		} else {
			tvConnectUs = (TextView) findViewById(idRid);
			if (tvConnectUs != null) {
				tvConnectUs.setOnClickListener(this);
			}
		}

		final String backImgName = "kf5_return_img";
		idRid = ResourceIDFinder.getResIdID(backImgName);
		if (idRid == 0) {
			Utils.showIDToast(activity, layoutName, backImgName, "ImageView");
			return;
		} else {
			imgBack = (ImageView) findViewById(idRid);
			imgBack.setOnClickListener(this);
		}

		final String tvTitleName = "kf5_title";
		idRid = ResourceIDFinder.getResIdID(tvTitleName);
		if (idRid == 0) {
			Utils.showIDToast(activity, layoutName, tvTitleName, "TextView");
			return;
		} else {
			tvTitle = (TextView) findViewById(idRid);
		}

		final String titleLayoutName = "kf5_help_center_top_layout";
		idRid = ResourceIDFinder.getResIdID(titleLayoutName);
		if (idRid == 0) {
			Utils.showIDToast(activity, layoutName, titleLayoutName, "RelativeLayout");
			return;
		}
		topLayout = (RelativeLayout) findViewById(idRid);

		// Title priority: the intent's "title" extra, then the config's title text, then the
		// default text.
		if (!TextUtils.equals(getIntent().getStringExtra("title"), null)) {
			tvTitle.setText(getIntent().getStringExtra("title"));
		} else if (uiConfig != null && !TextUtils.isEmpty(uiConfig.getTvTitleText())) {
			tvTitle.setText(uiConfig.getTvTitleText());
		} else {
			tvTitle.setText("文档列表");
		}

		// The adapter shares listItem, so later changes to the list appear after
		// notifyDataSetChanged.
		adapter = new HelpCenterAdapter(listItem, activity, uiConfig);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// 进入界面加载网络请求框
		showDialog("正在加载...");
	}

	/**
	 * 搜索内容
	 * 
	 * @param keyword 搜索关键字
	 */
	private void searchContent(String keyword) {
		// The loading dialog is closed by both the success and the failure callback.
		showDialog("正在加载...");
		HttpRequestManager.getInstance(activity).sendSearchDocumentRequest(activity, keyword,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(final String result) {
						// Work is moved to the UI thread because buildContent changes the
						// adapter's data and views.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeDialog();
								buildContent(result);
							}
						});
					}

					@Override
					public void onFailure(String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeDialog();
							}
						});
					}
				});
	}

	/** 发送请求 */
	private void sendRequest() {
		// With an "id" extra only that id's posts are fetched; otherwise the full post list is
		// fetched. Both requests use page nextPage and a page size of 100.
		if (getIntent().getStringExtra("id") != null) {
			HttpRequestManager.getInstance(activity).sendGetTicketPostByIDRequest(activity,
					getIntent().getStringExtra("id"), nextPage, 100, new HttpRequestCallBack() {
						@Override
						public void onSuccess(final String result) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeDialog();
									buildContent(result);
								}
							});
						}

						@Override
						public void onFailure(String msg) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeDialog();
								}
							});
						}
					});
		} else {
			HttpRequestManager.getInstance(activity).sendGetTicketPostListRequest(activity,
					nextPage, 100, new HttpRequestCallBack() {
						@Override
						public void onSuccess(final String result) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeDialog();
									buildContent(result);
								}
							});
						}

						@Override
						public void onFailure(String msg) {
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

	/**
	 * 解析返回的文档列表数据
	 * 
	 * @param result 返回的JSON字符串
	 */
	private void buildContent(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			// A response with an "error" key leaves the list unchanged and shows the server
			// message in a one-button dialog.
			if (!jo.has("error")) {
				JSONArray items = jo.getJSONArray("posts");
				// A later page (one with a previous page) is added to the rows already shown; a
				// first page or a search result replaces them.
				if (KFSDKEntityBuilder.safeInt(jo, "previous_page") == -100) {
					listItem.clear();
				}
				if (items != null) {
					List<HelpCenterItem> temp = ModelManager.getInstance().getHelpCenterItemList(
							items.toString());
					listItem.addAll(temp);
				}
				// The stored value decides whether the scroll listener keeps paging.
				nextPage = KFSDKEntityBuilder.safeInt(jo, "next_page");
				// The adapter must be notified after changing the shared list, or the ListView
				// keeps showing stale rows.
				adapter.notifyDataSetChanged();
			} else {
				showDialogWithOneBtn("温馨提示", jo.getString("message"), "确定", null);
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields.
		if (v == imgBack) {
			finish();
		} else if (v == tvConnectUs) {
			Intent intent = new Intent();
			// The top-right button runs the configured callback if there is one; otherwise it
			// opens the feedback list activity.
			if (uiConfig != null) {
				HelpCenterTopRightBtnCallBack helpCenterTopRightBtnCallBack = uiConfig.getHelpCenterTopRightBtnCallBack();
				if (helpCenterTopRightBtnCallBack != null) {
					helpCenterTopRightBtnCallBack.onTopRightBtnClick(activity);
				} else {
					intent.setClass(activity, com.altatro.ting.ui.CustomKFFeedBackListActivity.class);
					startActivity(intent);
				}
			} else {
				intent.setClass(activity, com.altatro.ting.ui.CustomKFFeedBackListActivity.class);
				startActivity(intent);
			}
		} else if (v == reminderLayout) {
			// Expands the search bar, focuses the field and opens the keyboard.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			etSearchContent.requestFocus();
			Utils.showSoftInput(activity, etSearchContent);
		} else if (v == imgDeleteContent) {
			etSearchContent.setText("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item's key and value become the "id" and "title" extras of the details activity.
		HelpCenterItem item = adapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("id", item.getKey());
		intent.putExtra("title", item.getValue());
		intent.setClass(activity, HelpCenterTypeDetailsActivity.class);
		startActivity(intent);
	}

}
