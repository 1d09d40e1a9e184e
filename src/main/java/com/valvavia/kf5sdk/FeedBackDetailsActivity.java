/*
 * Shows the reply thread of one ticket, identified by the "id" intent extra, and lets the user
 * post replies with image attachments. onCreate reads the UI config and opens the local database
 * helper. It then calls initWidgets, which binds either the built-in reply bar or a host-supplied
 * one and ends by calling sendRequest to load the first page of comments. A reply with queued
 * images first goes through uploadAttachment, which caches server attachments by name and posts
 * handler message 3 once every file has one; dealContent then sends the reply and appends a local
 * comment. Reply callbacks update the comment's status and the local message record, and the
 * helper is closed in onDestroy.
 */
package com.valvavia.kf5sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kf5sdk.adapter.FeedBackDetailAdapter;
import com.kf5sdk.anim.OutToBottomAnimation;
import com.kf5sdk.config.ActivityUIConfigParamData;
import com.kf5sdk.config.FeedBackDetailsActivityUIConfig;
import com.kf5sdk.config.KF5SDKActivityUIManager;
import com.kf5sdk.config.api.ChoiceAttachmentItemClickCallBack;
import com.kf5sdk.config.api.FeedBackDetailAddUICallBack;
import com.kf5sdk.config.api.FeedBackDetailTicketReplyUserFieldUICallBack;
import com.kf5sdk.db.KF5SDKtoHelper;
import com.kf5sdk.internet.HttpRequestCallBack;
import com.kf5sdk.internet.HttpRequestManager;
import com.kf5sdk.model.Attachment;
import com.kf5sdk.model.Comment;
import com.kf5sdk.model.MessageStatu;
import com.kf5sdk.model.service.EntityBuilder;
import com.kf5sdk.model.service.KFSDKEntityBuilder;
import com.kf5sdk.model.service.ModelManager;
import com.kf5sdk.utils.ByteArrayUtil;
import com.kf5sdk.utils.FileSizeUtil;
import com.kf5sdk.utils.ImageLoaderManager;
import com.kf5sdk.utils.ResourceIDFinder;
import com.kf5sdk.utils.SDKPreference;
import com.kf5sdk.utils.Utils;
import com.kf5sdk.view.ActionSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves all bound views and dispatches by comparing the clicked view's identity
 * against the fields.
 */
public class FeedBackDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	// 标题顶部布局
	private RelativeLayout topLayout;
	private ListView listview;
	/**
	 * Backs the adapter: fetched pages are appended, and dealContent appends each new reply
	 * locally before the server answers.
	 */
	private List<Comment> list;
	private FeedBackDetailAdapter adapter;
	private TextView tvTitle;
	private TextView tvDetail;
	private EditText etContent;
	private TextView tvSubmit;
	private ImageView imgChiceImg;
	private ImageView selectImg;
	private ImageView backToContentImg;
	private LinearLayout imageLayout;
	private LinearLayout imageContainerLayout;
	private ImageView imgBack;

	/**
	 * Set just before the camera is launched; onActivityResult either queues it or deletes it if
	 * the capture was not OK.
	 */
	private File picFile;
	private TextView tvReplace;
	private RelativeLayout sendLayout;
	private RelativeLayout contentLayout;
	/**
	 * Local images queued for the next reply. They are added in onActivityResult, removed by
	 * ImageClickListener, and cleared only by a reply's success callback.
	 */
	private List<File> files = new ArrayList<File>();
	/**
	 * Server attachments collected for the send in progress. Cleared before uploading and again
	 * once dealContent has copied their tokens.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * Uploaded attachments keyed by name, so a later send can reuse a file without uploading it
	 * again; a new upload with the same name replaces the entry.
	 */
	private Map<String, Attachment> tokens = new TreeMap<String, Attachment>();
	// 当前布局名称
	private String layoutName = "kf5_activity_feed_back_details";
	/**
	 * Holds either the inflated built-in reply bar or the view handed over by the host callback.
	 */
	private RelativeLayout layoutBottom;
	private FeedBackDetailsActivityUIConfig feedBackDetailsActivityUIConfig;
	/**
	 * When non-null, the host supplies the reply area and the built-in send and attachment views
	 * are never bound.
	 */
	private FeedBackDetailTicketReplyUserFieldUICallBack feedBackDetailTicketReplyUserFieldUICallBack;
	/**
	 * Must stay open while reply callbacks can still call updateDataByID; onDestroy closes it.
	 */
	private KF5SDKtoHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-positive ID means the layout is absent, so nothing else is initialized and every
		// view field stays null.
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		if (layoutID > 0) {
			setContentView(layoutID);
			// The config must be read before initWidgets, because initWidgets picks its branch
			// from the callback taken out of it.
			feedBackDetailsActivityUIConfig = KF5SDKActivityUIManager
					.getFeedBackDetailsActivityUIConfig();
			if (feedBackDetailsActivityUIConfig != null) {
				feedBackDetailTicketReplyUserFieldUICallBack = feedBackDetailsActivityUIConfig
						.getFeedBackDetailTicketReplyUserFieldUICallBack();
			}
			helper = new KF5SDKtoHelper(activity);
			helper.openDatabase();
			initWidgets();
			setViewInitialData();
		} else {
			Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
		}
	}

	/**
	 * Each setting is applied only when it differs from its default marker (0, 18, 22, 20, -1 or
	 * an ActivityUIConfigParamData constant), so unset options keep the layout's own values. An
	 * exception part way through leaves the later settings unapplied.
	 */
	private void setViewInitialData() {
		try {
			if (feedBackDetailsActivityUIConfig != null) {
				if (feedBackDetailsActivityUIConfig.isTvTitleVisible()) {
					if (!TextUtils.isEmpty(feedBackDetailsActivityUIConfig
							.getTvTitleContent())) {
						tvTitle.setText(feedBackDetailsActivityUIConfig
								.getTvTitleContent());
					}
				} else {
					tvTitle.setVisibility(View.INVISIBLE);
				}
				if (feedBackDetailsActivityUIConfig.isTvAttrVisible()) {
					if (!TextUtils.isEmpty(feedBackDetailsActivityUIConfig
							.getTvAttrContent())) {
						tvDetail.setText(feedBackDetailsActivityUIConfig
								.getTvAttrContent());
					}
				} else {
					tvDetail.setVisibility(View.INVISIBLE);
				}
				// A positive value is treated as a color resource ID and loaded as a
				// ColorStateList, so pressed and normal states can differ.
				if (feedBackDetailsActivityUIConfig.getTvSubmitTextColor() > 0) {
					if (getResources().getColorStateList(
							feedBackDetailsActivityUIConfig
									.getTvSubmitTextColor()) != null) {
						tvSubmit.setTextColor(getResources().getColorStateList(
								feedBackDetailsActivityUIConfig
										.getTvSubmitTextColor()));
					}
				}
				if (!TextUtils.isEmpty(feedBackDetailsActivityUIConfig
						.getTvSendText())) {
					tvSubmit.setText(feedBackDetailsActivityUIConfig
							.getTvSendText());
				}
				if (feedBackDetailsActivityUIConfig.getTvSendBackgroundSource() != 0) {
					tvSubmit.setBackgroundResource(feedBackDetailsActivityUIConfig
							.getTvSendBackgroundSource());
				}
				if (!TextUtils.isEmpty(feedBackDetailsActivityUIConfig
						.getEtContentHint())) {
					etContent.setHint(feedBackDetailsActivityUIConfig
							.getEtContentHint());
				}
				// The default constant means "not configured", so the EditText keeps its layout
				// color.
				if (feedBackDetailsActivityUIConfig.getEtContentTextColor() != ActivityUIConfigParamData.ET_CONTENT_TEXT_COLOR) {
					etContent.setTextColor(feedBackDetailsActivityUIConfig
							.getEtContentTextColor());
				}
				if (feedBackDetailsActivityUIConfig.getEtTextSize() != 18) {
					etContent.setTextSize(feedBackDetailsActivityUIConfig
							.getEtTextSize());
				}
				if (feedBackDetailsActivityUIConfig.getEtHintTextColor() != ActivityUIConfigParamData.ET_HINT_TEXT_COLOR) {
					etContent.setHintTextColor(feedBackDetailsActivityUIConfig
							.getEtHintTextColor());
				}
				if (feedBackDetailsActivityUIConfig.getEtBackgroundSource() != 0) {
					etContent
							.setBackgroundResource(feedBackDetailsActivityUIConfig
									.getEtBackgroundSource());
				}
				if (feedBackDetailsActivityUIConfig
						.getShowImageLayoutImageSource() != 0) {
					imgChiceImg
							.setImageResource(feedBackDetailsActivityUIConfig
									.getShowImageLayoutImageSource());
				}
				if (feedBackDetailsActivityUIConfig
						.getShowChoiceImageDialogImageSource() != 0) {
					selectImg
							.setImageResource(feedBackDetailsActivityUIConfig
									.getShowChoiceImageDialogImageSource());
				}
				if (feedBackDetailsActivityUIConfig
						.getBackContentLayoutImageSource() != 0) {
					backToContentImg
							.setImageResource(feedBackDetailsActivityUIConfig
									.getBackContentLayoutImageSource());
				}
			}
			// Shared top-bar settings, applied after the screen-specific ones.
			if (kf5ActivityUiConfig != null) {
				if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
					topLayout.setBackgroundColor(kf5ActivityUiConfig
							.getTopBarBackground());
				}
				int topBarHeight = kf5ActivityUiConfig.getTopBarHeight();
				if (topBarHeight > 0) {
					// The new params carry only width and height, so any layout rules from XML on
					// topLayout are dropped when a height is set.
					topLayout
							.setLayoutParams(new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, topBarHeight));
				}
				if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
					tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
				}
				if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
					tvTitle.setTextColor(kf5ActivityUiConfig
							.getTvTitleTextColor());
				}
				if (kf5ActivityUiConfig.getTvRightViewTextColorId() > 0) {
					if (getResources().getColorStateList(
							kf5ActivityUiConfig.getTvRightViewTextColorId()) != null) {
						tvDetail.setTextColor(getResources().getColorStateList(
								kf5ActivityUiConfig
										.getTvRightViewTextColorId()));
					}
				}
				if (kf5ActivityUiConfig.getTvRightViewTextSize() != 20) {
					tvDetail.setTextSize(kf5ActivityUiConfig
							.getTvRightViewTextSize());
				}
				if (kf5ActivityUiConfig.getBackImgSource() != 0) {
					imgBack.setImageResource(kf5ActivityUiConfig
							.getBackImgSource());
				}
				if (kf5ActivityUiConfig.getTvRightViewBackgroundSoure() != 0) {
					tvDetail.setBackgroundResource(kf5ActivityUiConfig
							.getTvRightViewBackgroundSoure());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 此函数描述的是：初始化当前布局控件
	 * 
	 */
	private void initWidgets() {
		// Views are looked up by resource name. A missing ID shows a toast and returns, which
		// leaves every later view unbound and skips the first page request at the end.
		int relativeLayoutId = ResourceIDFinder
				.getResIdID("kf5_bottom_layout");
		if (relativeLayoutId == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_bottom_layout",
					"RelativeLayout");
			return;
		}
		
		layoutBottom = (RelativeLayout) findViewById(relativeLayoutId);
		if(feedBackDetailTicketReplyUserFieldUICallBack!=null){
			//若用户自定义布局则不显示系统自带的底部控件，需要在自定义布局中加入编辑框控件
			layoutBottom.removeAllViews();
			// The host adds its view through onAddUserFieldView. The other two callbacks here only
			// show toasts.
			feedBackDetailTicketReplyUserFieldUICallBack.onSetUserFieldView(activity, new FeedBackDetailAddUICallBack() {
				
				@Override
				public void onStartActivityForResult(int requestCode) {
					Toast.makeText(activity, "去寻找图片", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSendTicketRepley() {
					Toast.makeText(activity, "这里需要回复内容", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onAddUserFieldView(View view,EditText etContent) {
					layoutBottom.addView(view);
					// From here on, onClick and dealContent read reply text from the host's
					// EditText.
					FeedBackDetailsActivity.this.etContent=etContent;
				}
			});
		}else{
			// The built-in bar is attached before its child IDs are looked up, since findViewById
			// searches the activity's whole view tree.
			View bottomView = getLayoutInflater().inflate(
					ResourceIDFinder.getResLayoutID("kf5_order_detail_bottom_layout"), null,
					false);
			layoutBottom.addView(bottomView);
			int etContetId = ResourceIDFinder.getResIdID("kf5_activity_feed_back_content");
			if (etContetId == 0) {
				Utils.showIDToast(activity, layoutName,
						"kf5_activity_feed_back_content", "EditText");
				return;
			}
			etContent = (EditText) findViewById(etContetId);
			// The first touch on an unfocused field makes it focusable in touch mode. Returning
			// false lets the normal touch handling (cursor, keyboard) continue.
			etContent.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (etContent.hasFocus()) {
					} else {
						etContent.setFocusableInTouchMode(true);
					}
					return false;
				}
			});
			int sendLayoutId = ResourceIDFinder.getResIdID("kf5_send_layout");
			if (sendLayoutId == 0) {
				Utils.showIDToast(activity, layoutName, "kf5_send_layout",
						"RelativeLayout");
				return;
			}
			// Hidden when the ticket is found to be closed.
			sendLayout = (RelativeLayout) findViewById(sendLayoutId);
			int imgChoiceImgId = ResourceIDFinder
					.getResIdID("kf5_activity_feed_back_choice_img");
			if (imgChoiceImgId == 0) {
				Utils.showIDToast(activity, layoutName,
						"kf5_activity_feed_back_choice_img", "ImageView");
				return;
			}
			imgChiceImg = (ImageView) findViewById(imgChoiceImgId);
			imgChiceImg.setOnClickListener(this);
			
			int tvSubmitId = ResourceIDFinder
					.getResIdID("kf5_activity_feed_back_submit");
			if (tvSubmitId == 0) {
				Utils.showIDToast(activity, layoutName,
						"kf5_activity_feed_back_submit", "TextView");
				return;
			}
			tvSubmit = (TextView) findViewById(tvSubmitId);
			tvSubmit.setOnClickListener(this);
			int imageContainerLayoutId = ResourceIDFinder
					.getResIdID("kf5_image_container_layout");
			if (imageContainerLayoutId == 0) {
				Utils.showIDToast(activity, layoutName,
						"kf5_image_container_layout", "LinearLayout");
				return;
			}
			// Holds one thumbnail per queued file; each thumbnail's click listener removes it.
			imageContainerLayout = (LinearLayout) findViewById(imageContainerLayoutId);
			imageContainerLayout.setOnClickListener(this);
			int imageLayoutId = ResourceIDFinder
					.getResIdID("kf5_image_layout");
			if (imageLayoutId == 0) {
				Utils.showIDToast(activity, layoutName, "kf5_image_layout",
						"LinearLayout");
				return;
			}
			imageLayout = (LinearLayout) findViewById(imageLayoutId);
			imageLayout.setOnClickListener(this);
			int selectImgId = ResourceIDFinder
					.getResIdID("kf5_activity_feed_back_select_img");
			if (selectImgId == 0) {
				Utils.showIDToast(activity, layoutName,
						"kf5_activity_feed_back_select_img", "ImageView");
				return;
			}
			selectImg = (ImageView) findViewById(selectImgId);
			selectImg.setOnClickListener(this);
			int backToContentImgId = ResourceIDFinder
					.getResIdID("kf5_activity_feed_back_back_img");
			if (backToContentImgId == 0) {
				Utils.showIDToast(activity, layoutName,
						"kf5_activity_feed_back_back_img", "ImageView");
				return;
			}
			backToContentImg = (ImageView) findViewById(backToContentImgId);
			backToContentImg.setOnClickListener(this);
			int contentLayoutId = ResourceIDFinder
					.getResIdID("kf5_send_content_layout");
			if (contentLayoutId == 0) {
				Utils.showIDToast(activity, layoutName,
						"kf5_send_content_layout", "RelativeLayout");
				return;
			}
			// contentLayout and imageLayout are the two panels swapped by the attachment
			// animations in onClick.
			contentLayout = (RelativeLayout) findViewById(contentLayoutId);
			int tvReplaceId = ResourceIDFinder.getResIdID("kf5_activity_feed_back_replace_tv");
			if (tvReplaceId == 0) {
				Utils.showIDToast(activity, layoutName,
						"kf5_activity_feed_back_replace_tv", "TextView");
				return;
			}
			// Shown instead of sendLayout once the ticket is found to be closed.
			tvReplace =  (TextView) findViewById(tvReplaceId);
		}
		int imgBackId = ResourceIDFinder.getResIdID("kf5_return_img");
		if (imgBackId == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_return_img",
					"ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(imgBackId);
		imgBack.setOnClickListener(this);
		int listviewId = ResourceIDFinder
				.getResIdID("kf5_activity_feed_back_details_listview");
		if (listviewId == 0) {
			Utils.showIDToast(activity, layoutName,
					"kf5_activity_feed_back_details_listview", "ListView");
			return;
		}

		listview = (ListView) findViewById(listviewId);
		// Image loading pauses only while the list is flinging and resumes on any other state.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					ImageLoaderManager.getInstance().pauseDisplayImage();
				} else {
					ImageLoaderManager.getInstance().resumeDisplayImage();
				}
				// The keyboard is hidden on every scroll-state change, not only when scrolling
				// starts.
				Utils.hideSoftInput(activity, etContent);
				// Loads the next page once scrolling stops at the end. For example, first=90 and
				// visible=10 give lastItem 100, which matches a list of 100 comments. Paging stays
				// off while next_page is 1 or -100.
				if (lastItem == list.size() && scrollState == SCROLL_STATE_IDLE
						&& next_page != -100 && next_page != 1) {
					// Loads the next page at the server's next_page number; the result is appended
					// to the list.
					sendRequest();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// lastItem is one past the last visible position, and it is compared against
				// list.size() when the scroll state changes.
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
		// Only comments whose status is FAILED offer a resend. The listener returns true for every
		// item, so the long press is always consumed.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Comment comment = (Comment) adapter.getItem(position);
				if (comment.getMessageStatu() == MessageStatu.FAILED) {
					showDialogWithTwoBtn("温馨提示", "是否重新发送?", "取消", "重发",
							new OnDialogBtnClickCallBack() {

								@Override
								public void onRightBtnClick() {
									// A resend rebuilds its params from the stored comment's
									// content and attachment tokens, not from the input field.
									Map<String, String> params = new ArrayMap<String, String>();
									params.put("content", comment.getContent());
									List<Attachment> attachments = comment
											.getList();
									if (attachments.size() > 0) {
										JSONArray jsonArray = new JSONArray();
										for (int i = 0, length = attachments
												.size(); i < length; i++) {
											try {
												jsonArray.put(i, attachments
														.get(i).getToken());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										params.put("uploads",
												jsonArray.toString());
									}
									// The ticket is always taken from the "id" extra this screen
									// was opened with.
									params.put("ticket_id", getIntent()
											.getStringExtra("id"));
									HttpRequestManager.getInstance(activity)
											.sendReplyTicketRequest(activity,
													params,
													new HttpRequestCallBack() {

														@Override
														public void onSuccess(
																final String result) {
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	// Like a fresh send, a resend clears the queued
																	// files and thumbnails on success.
																	files.clear();
																	imageContainerLayout
																			.removeAllViews();
																	// Success is decided by whether the raw response
																	// text contains "error" anywhere, before any JSON
																	// parsing.
																	if (!result
																			.contains("error")) {
																		comment.setMessageStatu(MessageStatu.SUCCESS);
																	} else {
																		comment.setMessageStatu(MessageStatu.FAILED);
																	}
																	adapter.notifyDataSetChanged();
																	try {
																		JSONObject object = new JSONObject(
																				result);
																		// When the response includes the request's id and
																		// updated_at, the local message with that id gets
																		// the new time and is marked unread.
																		if (object
																				.has("request")) {
																			JSONObject requestObject = object
																					.getJSONObject("request");
																			if (requestObject != null) {
																				if (requestObject
																						.has("id")
																						&& requestObject
																								.has("updated_at")) {
																					int id = requestObject
																							.getInt("id");
																					String updateTime = requestObject
																							.getString("updated_at");
																					com.kf5sdk.model.Message message = new com.kf5sdk.model.Message();
																					message.setId(String
																							.valueOf(id));
																					message.setUpdateTime(updateTime);
																					message.setRead(false);
																					helper.updateDataByID(message);
																				}
																			}
																		}
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															});
														}

														@Override
														public void onFailure(
																String reason) {
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	comment.setMessageStatu(MessageStatu.FAILED);
																	adapter.notifyDataSetChanged();
																}
															});
														}
													});
									// Set right after the request is sent. The callbacks replace it
									// with SUCCESS or FAILED.
									comment.setMessageStatu(MessageStatu.SENDING);
									// Redraws the list so the SENDING status shows at once.
									adapter.notifyDataSetChanged();
								}

								@Override
								public void onLeftBtnClick() {

								}
							});
				}
				return true;
			}
		});
		// The list and adapter exist only when every earlier lookup succeeded; an early return
		// leaves them null.
		list = new ArrayList<Comment>();
		adapter = new FeedBackDetailAdapter(activity, list);
		listview.setAdapter(adapter);
		int tvDetailId = ResourceIDFinder.getResIdID("kf5_message_detail");
		if (tvDetailId == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_message_detail",
					"TextView");
			return;
		}
		tvDetail = (TextView) findViewById(tvDetailId);
		if (tvDetail != null) {
			// Tapping the detail text opens the ticket attribute screen.
			tvDetail.setOnClickListener(this);
		}
		int topLayoutId = ResourceIDFinder
				.getResIdID("kf5_feed_back_detail_top_layout");
		if (topLayoutId == 0) {
			Utils.showIDToast(activity, layoutName,
					"kf5_feed_back_detail_top_layout", "RelativeLayout");
			return;
		}
		topLayout = (RelativeLayout) findViewById(topLayoutId);
		int tvTitleId = ResourceIDFinder
				.getResIdID("kf5_feed_back_detail_title");
		if (tvTitleId == 0) {
			Utils.showIDToast(activity, layoutName,
					"kf5_feed_back_detail_title", "TextView");
			return;
		}
		tvTitle = (TextView) findViewById(tvTitleId);
		// The first page is requested only after every view above has been bound.
		sendRequest();
	}

	/**
	 * next_page starts at 1 and is replaced from each response, while count and previous_page are
	 * stored the same way. For example, if the first response gives next_page 2, reaching the end
	 * of the list loads page 2.
	 */
	private int next_page = 1, count, previous_page;
	/**
	 * Updated on every scroll callback and read when scrolling stops.
	 */
	private int lastItem = 0;

	/**
	 * Requests page next_page of the ticket's comments, 100 per page, behind a loading dialog.
	 * Both callbacks switch to the UI thread before they touch views.
	 */
	private void sendRequest() {
		showDialog("正在加载...");
		HttpRequestManager.getInstance(activity)
				.sendGetTicketReplyDetailRequest(
						activity,
						getIntent().getStringExtra("id"),
						next_page,
						100,
						new HttpRequestCallBack() {

							@Override
							public void onSuccess(final String result) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										closeDialog();
										try {
											JSONObject object = new JSONObject(
													result);
											// An "error" key marks a failed request, and its
											// "message" is shown in a dialog; the list and paging
											// fields stay unchanged.
											if (!object.has("error")) {
												JSONArray commentsObject = object
														.getJSONArray("comments");
												if (commentsObject != null) {
													// Appending keeps earlier pages in place, so the
													// adapter shows the whole thread loaded so far.
													list.addAll(ModelManager
															.getInstance()
															.getCommentList(
																	commentsObject));
													// The ticket status comes from the response's
													// "request" object.
													String requester_status = ModelManager
															.getInstance()
															.buildRequester(
																	KFSDKEntityBuilder
																			.safeObject(
																					object,
																					"request")
																			.toString())
															.getStatus();
													// A request whose status is "已关闭" hides the send bar
													// and shows the replacement text, so no further
													// replies can be typed. A host's own reply bar has
													// neither.
													if (TextUtils.equals(
															requester_status,
															"已关闭") && sendLayout != null) {
														tvReplace
																.setVisibility(View.VISIBLE);
														sendLayout
																.setVisibility(View.GONE);
													}
													adapter.notifyDataSetChanged();
												}
												// The paging fields are updated only on a response
												// without an error.
												next_page = KFSDKEntityBuilder
														.safeInt(object,
																"next_page");
												count = KFSDKEntityBuilder
														.safeInt(object,
																"count");
												previous_page = KFSDKEntityBuilder
														.safeInt(object,
																"previous_page");
											} else {
												String message = KFSDKEntityBuilder
														.safeGet(object,
																"message");
												showDialogWithOneBtn("温馨提示",
														message, "确定", null);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}

							@Override
							public void onFailure(String reason) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// A failed request only closes the dialog. next_page is
										// unchanged, so a later scroll to the end asks for the
										// same page again.
										closeDialog();
									}
								});

							}
						});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is null when the layout was missing, since onCreate then never creates it.
		if(helper!=null){
			helper.close();
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		} else if (v == tvSubmit) {
			// Empty or whitespace-only text is rejected before the network check.
			if (TextUtils.equals(etContent.getText().toString(), null)
					|| TextUtils.equals(etContent.getText().toString().trim(),
							"")) {
				Utils.showMessageToast(activity, "请输入内容...");
				return;
			}
			if (!Utils.isNetworkUable(activity)) {
				// Message 0 shows the no-network toast and also re-attaches the picker's click
				// listener.
				handler.sendEmptyMessage(0);
				return;
			}
			if (files.size() > 0) {
				// Cleared so that attachments left over from an earlier send do not count toward
				// this one.
				attachments.clear();
				uploadAttachment();
				// The picker stays disabled until the handler receives its next message, because
				// the handler re-attaches the listener.
				imgChiceImg.setOnClickListener(null);
			} else {
				// Without queued files the reply is sent straight away.
				dealContent();
			}
		} else if (v == imgChiceImg) {
			Utils.hideSoftInput(activity, etContent);
			// Hides the text panel and shows the image panel. The animation is attached to the
			// picker button.
			OutToBottomAnimation animation = new OutToBottomAnimation(
					activity, contentLayout, imageLayout);
			imgChiceImg.setAnimation(animation);
		} else if (v == selectImg) {
			// The picker opens only while fewer than six files are queued, and an album pick is
			// limited to the remaining slots: with 4 queued, at most 2 more.
			if (files.size() < 6) {
				//第三方选择图片
				if(kf5ActivityUiConfig!=null&&kf5ActivityUiConfig.getTicketChoiceAttachmentCallBack()!=null){
					// A host-supplied chooser replaces the built-in action sheet; its two
					// callbacks do the same as the sheet's two items.
					kf5ActivityUiConfig.getTicketChoiceAttachmentCallBack().onChoiceAttachment(activity, new ChoiceAttachmentItemClickCallBack() {
						
						@Override
						public void choicePicturFromFile() {
							Utils.choiceImage(activity, 6 - files.size());
						}
						
						@Override
						public void capturePictureFromCamera() {
							// The capture goes to a randomly named file at the root of external
							// storage. picFile keeps the path so the result can be queued, or
							// deleted on cancel.
							picFile = new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/"
									+ UUID.randomUUID()
									+ ".jpg");
							Utils.capturePicture(activity, picFile);
						}
					});
				}else{
					new ActionSheetDialog(activity).builder()
					.setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									picFile = new File(Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ "/"
											+ UUID.randomUUID()
											+ ".jpg");
									Utils.capturePicture(activity, picFile);
								}
							}).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Utils.choiceImage(activity, 6 - files.size());
								}
							}).show();	
				}
			} else {
				Utils.showMessageToast(activity, "文件数不能超过6个");
			}
		} else if (v == backToContentImg) {
			// Reverse of the picker animation: shows the text panel again.
			OutToBottomAnimation animation = new OutToBottomAnimation(
					activity, imageLayout, contentLayout);
			imgChiceImg.setAnimation(animation);
		} else if (v == tvDetail) {
			Intent intent = new Intent();
			// The ticket ID is passed on under the key "ticket_id".
			intent.setClass(activity, com.altatro.ting.ui.CustomKFOrderAttributeActivity.class);
			intent.putExtra("ticket_id", getIntent().getStringExtra("id"));
			startActivity(intent);
		}
	}

	private View getItemImageView(String pathString) {
		View itemView = LayoutInflater.from(activity).inflate(
				ResourceIDFinder.getResLayoutID("kf5_item_imageview"), null,
				false);
		ImageView imageView = (ImageView) itemView
				.findViewById(ResourceIDFinder.getResIdID("kf5_imageview"));
		ImageLoader.getInstance().displayImage("file://" + pathString,
				imageView);
		imageView.setOnClickListener(new ImageClickListener(itemView,
				pathString));
		return itemView;
	}

	/**
	 * Holds the thumbnail's root view and file path, so confirming a delete removes both the view
	 * and the queued file.
	 */
	private class ImageClickListener implements View.OnClickListener {

		private View view;
		private String path;

		public ImageClickListener(View view, String path) {
			this.view = view;
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			showDialogWithTwoBtn("温馨提示", "是否删除当前文件?", "取消", "删除",
					new OnDialogBtnClickCallBack() {

						@Override
						public void onRightBtnClick() {
							imageContainerLayout.removeView(view);
							// File.equals compares path names, so only a queued File whose path
							// equals this one is removed.
							files.remove(new File(path));
						}

						@Override
						public void onLeftBtnClick() {

						}
					});
		}

	}

	/**
	 * Created during activity construction, so messages are handled on the main thread. Upload
	 * callbacks use it to reach the UI.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			// Every message re-enables the picker button, which was disabled when an upload
			// started.
			imgChiceImg.setOnClickListener(FeedBackDetailsActivity.this);
			switch (msg.what) {
			case 0:
				Utils.showMessageToast(activity, "网络未连接，请检查网络");
				break;
			case 3:
				// Sent once every queued file has an attachment; the reply is then posted with
				// their tokens.
				dealContent();
				break;
			case 2:
				Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("kf5_upload_success")));
				break;
			case 5:
				JSONObject data = null;
				try {
					// msg.obj is the raw upload response, and its "message" field is shown.
					data = new JSONObject((String) msg.obj);
					showDialogWithOneBtn("温馨提示", data.getString("message"),
							"确定", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 
	 * 此函数描述的是：上传文件
	 * 
	 */
	private void uploadAttachment() {
		// Files that already have a cached token are reused without a request. Every other file is
		// uploaded on its own, and the replies can come back in any order: the reply is posted once
		// every file has its attachment.
		for (int i = 0; i < files.size(); i++) {
			// A cache hit is found by the local file name and counts toward completion without a
			// request.
			if (tokens.containsKey(files.get(i).getName())) {
				attachments.add(tokens.get(files.get(i).getName()));
				// Covers the case where all remaining files are cached. For example, with 2 files
				// both cached, the second hit brings attachments to 2 and triggers the send.
				if (attachments.size() == files.size()) {
					handler.sendEmptyMessage(3);
					continue;
				}
				continue;
			}
			HttpRequestManager.getInstance(activity).uploadAttachment(activity,
					files.get(i), new HttpRequestCallBack() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject object = new JSONObject(result);
								// An "error" value of 0 means success. Each returned attachment is
								// collected and cached under its own name.
								if (EntityBuilder.safeInt(object, "error") == 0) {
									JSONArray datas = object
											.getJSONArray("datas");
									if (datas != null) {
										for (int i = 0; i < datas.length(); i++) {
											Attachment attachment = KFSDKEntityBuilder
													.buildAttachment(datas
															.getJSONObject(i));
											attachments.add(attachment);
											if(tokens.containsKey(attachment.getName())){
												tokens.remove(attachment.getName());
											}
											// Later lookups use the local file name, so reuse
											// works only when this name matches it.
											tokens.put(attachment.getName(),
													attachment);
										}
										// Checked after the whole response is added. For example,
										// with 3 files of which 2 are cached, this upload's 1
										// attachment brings the count to 3 and the send starts.
										if (attachments.size() == files.size()) {
											handler.sendEmptyMessage(3);
										}
									}
								} else {
									// This Message is android.os.Message; the model class of the
									// same name is always written out in full here.
									Message message = new Message();
									message.what = 5;
									message.obj = result;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void onFailure(String reason) {
							// A failed upload shows the no-network toast and re-enables the
							// picker; the reply is not sent.
							handler.sendEmptyMessage(0);
						}
					});
		}
	}

	/**
	 * 
	 * 此函数描述的是：回复问题内容逻辑
	 * 
	 */
	private void dealContent() {
		// Sends the reply, then appends a local SENDING comment at once so it appears before the
		// server answers. The callbacks later set that same comment to SUCCESS or FAILED.
		try {
			String messageContent = etContent.getText().toString();
			Map<String, String> params = new ArrayMap<String, String>();
			params.put("content", messageContent);
			if (attachments.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0, length = attachments.size(); i < length; i++) {
					try {
						jsonArray.put(i, attachments.get(i).getToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				params.put("uploads", jsonArray.toString());
				// Cleared once the tokens are copied into params, so the next send starts from an
				// empty list.
				attachments.clear();
			}
			params.put("ticket_id", getIntent().getStringExtra("id"));
			// Created before the request so both callbacks can update this exact comment.
			final Comment comment = new Comment();
			HttpRequestManager.getInstance(activity).sendReplyTicketRequest(
					activity, params, new HttpRequestCallBack() {

						@Override
						public void onSuccess(final String result) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The result is applied to this reply's comment, appended below.
									imageContainerLayout.removeAllViews();
									files.clear();
									// As with a resend, the outcome is judged by the raw text
									// containing "error".
									if (!result.contains("error")) {
										comment.setMessageStatu(MessageStatu.SUCCESS);
									} else {
										comment.setMessageStatu(MessageStatu.FAILED);
									}
									adapter.notifyDataSetChanged();
									try {
										JSONObject object = new JSONObject(
												result);
										// When the response has id and updated_at, the local
										// message with that id is given the new time and marked
										// unread.
										if (object.has("request")) {
											JSONObject requestObject = object
													.getJSONObject("request");
											if (requestObject != null) {
												if (requestObject.has("id")
														&& requestObject
																.has("updated_at")) {
													int id = requestObject
															.getInt("id");
													String updateTime = requestObject
															.getString("updated_at");
													com.kf5sdk.model.Message message = new com.kf5sdk.model.Message();
													message.setId(String
															.valueOf(id));
													message.setUpdateTime(updateTime);
													message.setRead(false);
													helper.updateDataByID(message);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}

						@Override
						public void onFailure(String reason) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Network failure marks the comment FAILED, which makes it
									// eligible for a resend by long press.
									comment.setMessageStatu(MessageStatu.FAILED);
									adapter.notifyDataSetChanged();
								}
							});
						}
					});
			// The text is read again here; the field is cleared only after the comment is added.
			comment.setContent(etContent.getText().toString());
			comment.setCreated_at(Utils.getAllTimeSecond(System
					.currentTimeMillis()));
			comment.setMessageStatu(MessageStatu.SENDING);
			comment.setAuthor_name(SDKPreference.getUserInfo(activity).name);
			// The files are still queued at this point, so the comment lists them by local path,
			// with tokens taken from the cache when one exists.
			List<Attachment> temp = new ArrayList<Attachment>();
			for (int i = 0; i < files.size(); i++) {
				Attachment attachment = new Attachment();
				attachment.setContent_url(files.get(i).getAbsolutePath());
				attachment.setName(files.get(i).getName());
				if (tokens.containsKey(files.get(i).getName())) {
					attachment.setToken(tokens.get(files.get(i).getName())
							.getToken());
				}
				temp.add(attachment);
			}
			comment.setList(temp);
			list.add(comment);
			// Scrolls to the new comment at the end.
			listview.setSelection(list.size() - 1);
			etContent.setText("");
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are processed. A cancelled or failed camera capture instead deletes the
		// file it was meant to write.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// This branch reads a list of local paths from the "select_result" extra.
			case 100:
				if (data != null) {
					try {
						List<String> datas = data
								.getStringArrayListExtra("select_result");
						if (datas != null) {
							for (int i = 0; i < datas.size(); i++) {
								String pathString = datas.get(i);
								if (!TextUtils.isEmpty(pathString)) {
									File file;
									// 小于 2 MB 的文件直接使用，否则取压缩后的文件
									if (FileSizeUtil
											.getFileOrFilesSize(pathString, 1) < 2097152) {
										file = new File(pathString);
									} else {
										file = ByteArrayUtil.needFile(pathString);
									}
									// Paths that produce no file, or a file that does not exist,
									// are skipped quietly.
									if (file != null && file.exists()) {
										files.add(file);
										imageContainerLayout
												.addView(getItemImageView(file
														.getAbsolutePath()));
									}
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 200:
				try {
					// This branch handles the camera capture written to picFile.
					if (picFile != null) {
						File file;
						if (FileSizeUtil
								.getFileOrFilesSize(picFile.getAbsolutePath(), 1) < 2097152) {
							file = picFile;
						} else {
							file = ByteArrayUtil.needFile(picFile
									.getAbsolutePath());
						}
						if (file != null && file.exists()) {
							files.add(file);
							imageContainerLayout
									.addView(getItemImageView(file
											.getAbsolutePath()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		} else {
			// The file made for a capture that did not return OK is removed.
			if (requestCode == 200) {
				if (picFile != null) {
					picFile.delete();
				}
			}
		}
	}

}
