/*
 * Shows a paged list of help-center categories and lets the user search documents, using a layout
 * and view ids looked up by name at runtime. onCreate must run initWidgets before
 * setViewInitialData and sendRequest, because those two use the views, adapter and dialog that
 * initWidgets creates. Forum pages and search results come back as JSON, and buildContent loads
 * them into listItem, the one list the adapter was built on. Scrolling to the bottom asks for
 * nextPage again. isSearch decides whether a tapped row opens a child category screen or a
 * document detail screen.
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
import com.kf5sdk.view.ChatProgressDialogView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HelpCenterTypeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Resolved through ResourceIDFinder instead of an R constant, and also passed to every
	 * missing-id toast so the message names this layout.
	 */
	private static final String layoutName = "kf5_activity_help_center";

	/**
	 * Written by onScroll and read by onScrollStateChanged to tell whether the bottom row is
	 * showing.
	 */
	private int lastItem;

	private EditText etSearchContent;
	private LinearLayout reminderLayout;
	private RelativeLayout layoutSearchContainer, searchContentLayout, topLayout;
	private ListView listview;
	private ImageView imgDeleteContent;
	private TextView tvConnectUs, tvTitle;
	private ImageView imgBack;

	private HelpCenterAdapter adapter;
	/**
	 * The same list object is handed to HelpCenterAdapter and later changed in place by
	 * buildContent, followed by notifyDataSetChanged, so it is never reassigned.
	 */
	private List<HelpCenterItem> listItem = new ArrayList<HelpCenterItem>();
	private ChatProgressDialogView dialog;
	/**
	 * Set by searchContent and never reset in this class, so once a search has run, every row tap
	 * opens the detail screen.
	 */
	private boolean isSearch = false;
	/**
	 * Sent as the page number of each forum request and overwritten from next_page after each
	 * parsed response; the scroll listener requests nothing while it equals -100 or 1.
	 */
	private int nextPage = 1;

	private HelpCenterActivityUIConfig uiConfig;
	private HelpCenterAddSearchViewCallBack helpCenterAddSearchViewCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resLayoutID = ResourceIDFinder.getResLayoutID(layoutName);
		// When the layout name does not resolve, only a toast is shown and no views, adapter or
		// request are set up.
		if (resLayoutID > 0) {
			setContentView(resLayoutID);
			// Lets the window resize when the soft keyboard opens, so the search field and list
			// stay reachable.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			uiConfig = KF5SDKActivityUIManager.getHelpCenterActivityUIConfig();
			if (uiConfig != null) {
				// Read before initWidgets, because initWidgets picks between the host's search
				// view and the built-in one depending on this callback.
				helpCenterAddSearchViewCallBack = uiConfig.getHelpCenterAddSearchViewCallBack();
			}
			initWidgets();
			setViewInitialData();
			sendRequest();
		} else {
			Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
		}
	}

	/**
	 * A field is overridden only when its configured value differs from the default the code tests
	 * for: TITLEBAR_BG, color -1, title size 22, right text size 20, resource 0. So a title size
	 * of 22 leaves the layout's size untouched. Views that initWidgets could not find stay null,
	 * and the catch then stops the remaining settings after printing the stack trace.
	 */
	private void setViewInitialData() {
		try {
			if (uiConfig != null) {
				if (!uiConfig.isTvTitleVisible()) {
					tvTitle.setVisibility(View.INVISIBLE);
				}
				if (uiConfig.isTvConnectUsVisible()) {
					if (!TextUtils.isEmpty(uiConfig.getTvConnectUsText())) {
						tvConnectUs.setText(uiConfig.getTvConnectUsText());
					}
				} else {
					tvConnectUs.setVisibility(View.INVISIBLE);
				}
			}
			if (kf5ActivityUiConfig != null) {
				if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
					topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
				}
				if (kf5ActivityUiConfig.getTopBarHeight() > 0) {
					int height = kf5ActivityUiConfig.getTopBarHeight();
					// The configured height is passed straight to the layout params, so it is in
					// pixels, and the width is reset to match the parent.
					topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
				}
				if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
					tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
				}
				if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
					tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
				}
				// Only a positive resource id is looked up, which keeps 0, the value meaning not
				// set, away from getColorStateList.
				if (kf5ActivityUiConfig.getTvRightViewTextColorId() > 0 && getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()) != null) {
					tvConnectUs.setTextColor(getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()));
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
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Each view id is resolved by name, and an id of 0 shows a toast naming the id and its
	 * expected type. Early returns leave every later field null. For example, a missing reminder
	 * layout returns before the list view, adapter and title are set up.
	 */
	@SuppressWarnings("deprecation")
	private void initWidgets() {
		int idSearchLayout = ResourceIDFinder.getResIdID("kf5_search_layout_container");
		if (idSearchLayout == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_search_layout_container", "RelativeLayout");
		} else {
			layoutSearchContainer = (RelativeLayout) findViewById(idSearchLayout);
			layoutSearchContainer.removeAllViews();
			if (helpCenterAddSearchViewCallBack != null) {
				// The host supplies the search UI. Its EditText becomes etSearchContent and its
				// search action calls searchContent, while the built-in reminder, input and delete
				// views are never created.
				helpCenterAddSearchViewCallBack.addUserFieldSearchView(activity, new AddSearchViewCallBack() {

					@Override
					public void onAddView(View view, EditText etSearch) {
						layoutSearchContainer.addView(view);
						HelpCenterTypeActivity.this.etSearchContent = etSearch;
					}

					@Override
					public void onSearchDocument(String content) {
						searchContent(content);
					}
				});
			} else {
				// Built-in search bar: padding and background are applied, then the inflated
				// layout is added so findViewById can find its children afterwards.
				layoutSearchContainer.setBackgroundColor(getResources().getColor(ResourceIDFinder.getResColorID("kf5_user_search_bg")));
				int space = getResources().getDimensionPixelSize(ResourceIDFinder.getResDimenID("kf5_dimen_8dp"));
				layoutSearchContainer.setPadding(space, space, space, space);
				View view = getLayoutInflater().inflate(ResourceIDFinder.getResLayoutID("kf5_help_center_search_layout"), null, false);
				layoutSearchContainer.addView(view);
				int idReminder = ResourceIDFinder.getResIdID("kf5_serch_reminder_layout");
				if (idReminder == 0) {
					Utils.showIDToast(activity, layoutName, "kf5_serch_reminder_layout", "LinearLayout");
					return;
				}
				reminderLayout = (LinearLayout) findViewById(idReminder);
				// The reminder bar and the input area swap visibility. A tap shows the input, and
				// submitting a search shows the reminder again.
				reminderLayout.setOnClickListener(this);
				int idContent = ResourceIDFinder.getResIdID("kf5_search_layout_content");
				if (idContent == 0) {
					Utils.showIDToast(activity, layoutName, "kf5_search_layout_content", "RelativeLayout");
					return;
				}
				searchContentLayout = (RelativeLayout) findViewById(idContent);
				int idSerchContent = ResourceIDFinder.getResIdID("kf5_search_content_edittext");
				if (idSerchContent == 0) {
					Utils.showIDToast(activity, layoutName, "kf5_search_content_edittext", "EditText");
					return;
				}
				etSearchContent = (EditText) findViewById(idSerchContent);
				etSearchContent.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// No key action is checked, so this runs on both press and release.
						// Clearing the field after the first search leaves the second call with
						// empty text, so it does nothing. Returning false passes the key on to
						// normal handling.
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							if (!TextUtils.isEmpty(etSearchContent.getText()) && !TextUtils.isEmpty(etSearchContent.getText().toString().trim())) {
								Utils.hideSoftInput(activity, etSearchContent);
								String content = etSearchContent.getText().toString().trim();
								reminderLayout.setVisibility(View.VISIBLE);
								searchContentLayout.setVisibility(View.GONE);
								searchContent(content);
								etSearchContent.setText("");
							}
						}
						return false;
					}
				});
				int idImgDeleteContent = ResourceIDFinder.getResIdID("kf5_img_delete_content");
				if (idImgDeleteContent == 0) {
					Utils.showIDToast(activity, layoutName, "kf5_img_delete_content", "ImageView");
					return;
				}
				imgDeleteContent = (ImageView) findViewById(idImgDeleteContent);
				imgDeleteContent.setOnClickListener(this);
			}

			int idHelpCenter = ResourceIDFinder.getResIdID("kf5_help_center_listview");
			if (idHelpCenter == 0) {
				Utils.showIDToast(activity, layoutName, "kf5_help_center_listview", "ListView");
			} else {
				listview = (ListView) findViewById(idHelpCenter);
				listview.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Any change of scroll state closes the keyboard.
						Utils.hideSoftInput(activity, etSearchContent);
						// Loads more only when the list is idle and the row after the last visible
						// one would be past the end of listItem.
						if (lastItem == listItem.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							if (nextPage == -100 || nextPage == 1) {
								return;
							}
							sendRequest();
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// lastItem is one past the last visible position. For example,
						// firstVisibleItem 3 with 7 visible rows gives 10, which matches a 10-item
						// list and lets the idle check request another page.
						lastItem = firstVisibleItem + visibleItemCount;
					}

				});

				int idTvUser = ResourceIDFinder.getResIdID("kf5_help_center_connect_us");
				if (idTvUser == 0) {
					Utils.showIDToast(activity, layoutName, "kf5_help_center_connect_us", "TextView");
				} else {
					tvConnectUs = (TextView) findViewById(idTvUser);
					// Row taps on this view are handled by onClick, which compares the clicked
					// view against this field.
					if (tvConnectUs != null)
						tvConnectUs.setOnClickListener(this);
					int idImgBack = ResourceIDFinder.getResIdID("kf5_return_img");
					if (idImgBack == 0) {
						Utils.showIDToast(activity, layoutName, "kf5_return_img", "ImageView");
						return;
					}
					imgBack = (ImageView) findViewById(idImgBack);
					imgBack.setOnClickListener(this);
					int idTitle = ResourceIDFinder.getResIdID("kf5_title");
					if (idTitle == 0) {
						Utils.showIDToast(activity, layoutName, "kf5_title", "TextView");
					} else {
						tvTitle = (TextView) findViewById(idTitle);
						int idTopLayout = ResourceIDFinder.getResIdID("kf5_help_center_top_layout");
						if (idTopLayout == 0) {
							Utils.showIDToast(activity, layoutName, "kf5_help_center_top_layout", "RelativeLayout");
						} else {
							topLayout = (RelativeLayout) findViewById(idTopLayout);
							// Any non-null title extra wins, even an empty one. Otherwise the
							// configured title is used, then the built-in default.
							if (!TextUtils.equals(getIntent().getStringExtra("title"), null)) {
								tvTitle.setText(getIntent().getStringExtra("title"));
							} else {
								if (uiConfig != null && !TextUtils.isEmpty(uiConfig.getTvTitleText())) {
									tvTitle.setText(uiConfig.getTvTitleText());
								} else {
									tvTitle.setText("文档分类");
								}
							}
							// The dialog opened here is closed by whichever callback of the first
							// sendRequest call returns.
							showDialog("正在加载...");
							adapter = new HelpCenterAdapter(listItem, activity, uiConfig);
							listview.setAdapter(adapter);
							listview.setOnItemClickListener(new ItemClick());
						}
					}
				}
			}
		}
	}

	/**
	 * Marks the screen as showing search results before the request, so row taps go to details.
	 * Results are read from the posts array, and a failure only closes the dialog, so the current
	 * rows stay.
	 */
	private void searchContent(String content) {
		showDialog("正在加载...");
		isSearch=true;
		HttpRequestManager.getInstance(activity).sendSearchDocumentRequest(activity, content, new HttpRequestCallBack() {

			@Override
			public void onSuccess(final String content) {
				// The result is handled through runOnUiThread, so the dialog, list and adapter are
				// only touched on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						closeDialog();
						buildContent(content, "posts");
					}
				});
			}

			@Override
			public void onFailure(String content) {
				runOnUiThread(new Runnable() {
					public void run() {
						closeDialog();
					}
				});

			}
		});
	}

	/**
	 * With a non-empty id extra, only that category's forums are requested. Otherwise the full
	 * forum list is requested. Both ask for page nextPage with a page size of 100 and parse the
	 * forums array.
	 */
	private void sendRequest() {
		if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
			HttpRequestManager.getInstance(activity).sendGetTicketForumByIDRequest(activity, getIntent().getStringExtra("id"), nextPage, 100,
					new HttpRequestCallBack() {

						@Override
						public void onSuccess(final String content) {
							runOnUiThread(new Runnable() {
								public void run() {
									closeDialog();
									buildContent(content, "forums");
								}
							});
						}

						@Override
						public void onFailure(String content) {
							runOnUiThread(new Runnable() {
								public void run() {
									closeDialog();
								}
							});

						}
					});
		} else {
			HttpRequestManager.getInstance(activity).sendGetTicketForumListRequest(activity, nextPage, 100, new HttpRequestCallBack() {

				@Override
				public void onSuccess(final String content) {
					runOnUiThread(new Runnable() {
						public void run() {
							closeDialog();
							buildContent(content, "forums");
						}
					});
				}

				@Override
				public void onFailure(String content) {
					runOnUiThread(new Runnable() {
						public void run() {
							closeDialog();
						}
					});

				}
			});
		}
	}

	/**
	 * A response with an error key only shows its message in a one-button dialog. A JSONException
	 * is swallowed, so a malformed reply leaves the rows, nextPage and the adapter as they were.
	 */
	private void buildContent(String content, String key) {
		try {
			JSONObject json = new JSONObject(content);
			if (!json.has("error")) {
				JSONArray jsonArray = json.getJSONArray(key);
				// A later page (one with a previous page) is added to the rows shown; a first page or
				// a search result replaces them.
				if (KFSDKEntityBuilder.safeInt(json, "previous_page") == -100)
					listItem.clear();
				if (jsonArray != null)
					listItem.addAll(ModelManager.getInstance().getHelpCenterItemList(jsonArray.toString()));
				// The next scroll to the bottom sends this value; a reply with no next page leaves
				// whatever safeInt returns, and -100 or 1 stops further loading.
				nextPage = KFSDKEntityBuilder.safeInt(json, "next_page");
				adapter.notifyDataSetChanged();
			} else {
				showDialogWithOneBtn("温馨提示", json.getString("message"), "确定", null);
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference. When the host supplies the search view, reminderLayout
		// and imgDeleteContent stay null and their branches can never match.
		if (v == imgBack) {
			HelpCenterTypeActivity.this.finish();
		} else if (v == tvConnectUs) {
			Intent intent = new Intent();
			if (uiConfig != null) {
				// A host callback for the top-right button replaces the default, which opens the
				// feedback list screen.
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
			// Swaps the reminder bar for the input area, then focuses the field and shows the
			// keyboard so the user can type at once.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			etSearchContent.requestFocus();
			Utils.showSoftInput(activity, etSearchContent);
		} else if (imgDeleteContent == v) {
			etSearchContent.setText("");
		}
	}

	/**
	 * The key and value of the tapped row are passed as the id and title extras, the same names
	 * this activity reads in sendRequest and initWidgets.
	 */
	private class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			Intent intent = new Intent();
			// Reads through the outer adapter field, since the parameter named adapter hides it,
			// and casts the row back to HelpCenterItem.
			HelpCenterItem item = (HelpCenterItem) HelpCenterTypeActivity.this.adapter.getItem(position);
			intent.putExtra("id", item.getKey());
			intent.putExtra("title", item.getValue());
			if(!isSearch){
				intent.setClass(activity, HelpCenterTypeChildActivity.class);
			}else{
				intent.setClass(activity, HelpCenterTypeDetailsActivity.class);
			}
			startActivity(intent);
		}
	}

}
