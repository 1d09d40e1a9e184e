/*
 * Base activity for the help-center screens that prepares the SDK before any subclass builds its
 * own layout. onCreate sets the shared top-bar look in uiConfig and registers it with the SDK's UI
 * manager. It then sends this user's details to the SDK through initKf5 and sets up the global
 * image loader. Subclasses reuse the progress dialog, toast and one- or two-button dialog helpers,
 * which all draw on the activity field, so they work only after super.onCreate has run. The
 * initializing flag and userInfo hold the state of the SDK login between initKf5 and its
 * callbacks.
 */
package com.altatro.ting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.altatro.ting.R;
import com.altatro.ting.util.CheckInUtils;
import com.kf5sdk.api.CallBack;
import com.kf5sdk.config.KF5ActivityUiConfig;
import com.kf5sdk.config.KF5SDKActivityUIManager;
import com.kf5sdk.init.KF5SDKConfig;
import com.kf5sdk.init.UserInfo;
import com.kf5sdk.view.ChatDialog;
import com.kf5sdk.view.ChatProgressDialogView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.utils.e;
import com.xiaomi.mipush.sdk.d;

/**
 * 帮助中心的基类
 */
public class CustomKFBaseActivity extends BaseActivity {

    /**
     * Context for the dialogs and toasts below. It is assigned in onCreate, so the helpers must
     * not be called before super.onCreate.
     */
    protected Activity activity;

    protected static final String KF5_UI_CONFIG_KEY = "KFkf5ActivityUiConfig5";

    /**
     * Created lazily by showProgress and then reused, so repeated calls share one dialog.
     */
    private ChatProgressDialogView progressDialog;

    /**
     * Built in onCreate and registered with the SDK. Subclasses read it back, for example to style
     * their own top bar.
     */
    protected KF5ActivityUiConfig uiConfig;

    /**
     * True from the start of an initKf5 request until either callback clears it. Calls made in
     * between are ignored, and their Runnable never runs.
     */
    private boolean initializing;

    /**
     * Stays null until the SDK reports success, then holds the info that was sent, so after a
     * failed init it is still null.
     */
    protected UserInfo userInfo;

    @Override
    protected void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);

        // 帮助中心的Activity界面配置
        uiConfig = new KF5ActivityUiConfig();

        // 设置topBar的高度
        uiConfig.setTopBarHeight(getResources().getDimensionPixelSize(
                R.dimen.tab_height));

        // 设置titleBar的背景颜色
        uiConfig.setTopBarBackground(getResources().getColor(R.color.app_color));
        // 设置主标题的字体大小
        uiConfig.setTvTitleTextSize(16);
        // 设置右按钮的字体大小
        uiConfig.setTvRightViewTextSize(16);

        // Registered before initKf5 and before any subclass calls setContentView, so the SDK
        // settings are in place first.
        KF5SDKActivityUIManager.setKf5ActivityUiConfig(uiConfig);
        activity = CustomKFBaseActivity.this;
        // Passing null means nothing extra runs after success, while a failure still shows the
        // toast.
        initKf5(null);

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(
                ImageLoaderConfiguration.createDefault(getApplicationContext()));

    }

    /**
     * Builds a UserInfo from the stored user name, the email saved in default preferences (empty
     * if unset), the app id resource and a device token, then hands it to the SDK. Both callbacks
     * post their UI work with runOnUiThread, so the Runnable and the toast run on the UI thread
     * whichever thread the SDK calls back on.
     */
    protected void initKf5(final Runnable callback) {
        if (!initializing) {
            initializing = true;
            final UserInfo info = new UserInfo();
            // Names longer than 100 characters are cut to their first 100.
            String userName = CheckInUtils.getUserName();
            // 设置用户姓名，长度不能超过100，所以需要截取
            info.name = userName.length() > 100 ? userName.substring(0, 100) : userName;

            // 设置SDK名称
            info.sdkName = "ANDROID";

            info.helpAddress = "helpdesk.example";

            // 设置个人的邮箱地址
            info.email = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("key_suggestion_email", "");

            // App id comes from a string resource, so it changes per build and not per user.
            info.appId = getString(R.string.kf5_appid);
            // 设置个人的设备号，设备标识加上appkey
            info.deviceToken = d.j(getApplicationContext()) + "@"
                    + getString(R.string.app_key);

            KF5SDKConfig.INSTANCE.init(this, info,
                    new CallBack() {
                        @Override
                        public void onSuccess(String userid) {
                            // userInfo is assigned only on success, after which any waiting
                            // callback is run.
                            userInfo = info;
                            // Cleared on both outcomes so that a later initKf5 call can try again.
                            initializing = false;
                            if (callback != null) {
                                runOnUiThread(callback);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            e.c("KFHELPER", "init failed");
                            initializing = false;
                            // Failure is reported only by a short toast; the caller's Runnable is
                            // not run.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.suggest_kf5_login_error, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 显示Progress界面
     *
     * @param message
     */
    protected void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ChatProgressDialogView(activity);
        }
        // If the dialog is already showing, the new message is dropped and the old text stays.
        if (!progressDialog.isShowing()) {
            progressDialog.setText(message);
            progressDialog.show();
        }
    }

    /**
     * 隐藏Progress 界面
     */
    protected void hideProgress() {
        // Does nothing when showProgress was never called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示小的Toast框
     *
     * @param toast
     */
    protected void showToast(String toast) {
        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示单个按钮的对话框
     *
     * @param title        标题
     * @param message      消息内容
     * @param leftBtnText  按钮的文本
     * @param callback     监听回调
     */
    protected void showSingleButtonDialog(String title, String message, String leftBtnText, final DialogCallback callback) {
        // The single button is the left one, and it reports onCancel, not onConfirm.
        new ChatDialog(activity)
                .setTitle(title)
                .setMessage(message)
                .setLeftButton(leftBtnText, new ChatDialog.onClickListener() {
                    @Override
                    public void onClick(ChatDialog dialog) {
                        // The dialog closes before the callback runs. A null callback only closes
                        // it.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                }).show();
    }

    /**
     * 显示包含两个按钮的对话框
     *
     * @param title        标题
     * @param message      消息内容
     * @param leftBtnText  左边按钮文本
     * @param rightBtnText 右边按钮文本
     * @param callback     监听回调
     */
    protected void showDoubleButtonDialog(String title, String message, String leftBtnText, String rightBtnText, final DialogCallback callback) {
        // The left button maps to onCancel and the right button to onConfirm. Both close the
        // dialog first.
        new ChatDialog(activity)
                .setTitle(title)
                .setMessage(message)
                .setLeftButton(leftBtnText, new ChatDialog.onClickListener() {
                    @Override
                    public void onClick(ChatDialog dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .setRightButton(rightBtnText, new ChatDialog.onClickListener() {
                    @Override
                    public void onClick(ChatDialog dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                }).show();
    }

    /**
     * 对话框按钮点击回调
     */
    public interface DialogCallback {
        /**
         * Called only by the right button of showDoubleButtonDialog.
         */
        void onConfirm();

        /**
         * Called by the left button of both dialog helpers.
         */
        void onCancel();
    }

}
