/*
 * Hosts a WebView that shows a QQ or Weibo OAuth authorize page, watches the URLs it moves to for
 * a "code=" parameter, and hands that code to a background LoginTask that exchanges it through
 * AccountApi. showLoginPage must run after onViewCreated, because it loads into webView and sets
 * the loginType that the WebViewClient branches on. loggingIn is set as soon as a task starts, so
 * onPageFinished does not launch a second exchange for the same code. The task's result returns on
 * the UI thread to onLoginResult. On success it broadcasts a login event and refreshes VIP status
 * before finishing the activity; on failure it shows a toast and finishes.
 */
package com.altatro.ting.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.common.callback.LoginCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.R;
import com.altatro.ting.api.AccountApi;
import com.altatro.ting.api.ApiClient;
import com.altatro.ting.util.AppUtils;
import com.altatro.ting.util.UrlParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class LoginWebFragment extends SherlockFragment {
    private WebView webView;
    private ProgressBar progressBar;
    private Activity activity;
    /**
     * Set by showLoginPage to SOURCE_QQ or SOURCE_WEIBO; the WebViewClient ignores every URL while
     * it holds any other value, including the initial 0.
     */
    private int loginType;
    private AccountApi loginApi;
    public static final int SOURCE_WEIBO = 1;
    public static final int SOURCE_QQ = 2;
    private ProgressDialog progressDialog;
    /**
     * Only onPageFinished reads this flag; shouldOverrideUrlLoading starts a task whenever it sees
     * a code.
     */
    private boolean loggingIn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created here so it exists before any LoginTask's doInBackground calls loginByQQ or
        // loginByWeibo.
        loginApi = new AccountApi(getSherlockActivity());
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        webView = (WebView) root.findViewById(R.id.web_login_view);
        progressBar = (ProgressBar) root.findViewById(R.id.web_load_bar);
        // Visible while the authorize page loads; onPageFinished hides it on every finished page,
        // not just the first.
        AppUtils.showView(progressBar);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (loginType == SOURCE_QQ) {
                        int codeStart = url
                                .indexOf("code=");
                        if (codeStart != -1) {
                            String code = url.substring(codeStart
                                    + "code="
                                    .length());
                            showProgressDialog();
                            new LoginTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    "qq", code);
                            return true;
                        }
                    }
                    else if (loginType == SOURCE_WEIBO) {
                        int codeStart = url
                                .indexOf("code=");
                        if (codeStart != -1) {
                            String code = url.substring(codeStart
                                    + "code="
                                    .length());
                            // A Weibo code of exactly "21330" starts no login and the page is
                            // loaded normally.
                            if (code.equals("21330"))
                                return false;
                            showProgressDialog();
                            new LoginTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    "weibo", code);
                            return true;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Covers URLs that reach a finished page without passing through
                // shouldOverrideUrlLoading, using the same code extraction as above.
                AppUtils.hideView(progressBar);
                if (!loggingIn) {
                    if (loginType == SOURCE_QQ) {
                        int codeStart = url
                                .indexOf("code=");
                        if (codeStart != -1) {
                            String code = url.substring(codeStart
                                    + "code="
                                    .length());
                            // Here the task starts before the dialog. onPreExecute has already set
                            // loggingIn by the time executeOnExecutor returns, so the order is
                            // harmless.
                            new LoginTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    "qq", code);
                            showProgressDialog();
                        }
                    }
                    else if (loginType == SOURCE_WEIBO) {
                        int codeStart = url
                                .indexOf("code=");
                        if (codeStart != -1) {
                            String code = url.substring(codeStart
                                    + "code="
                                    .length());
                            if (code.equals("21330"))
                                return;
                            new LoginTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    "weibo", code);
                            showProgressDialog();
                        }
                    }
                }
            }
        };

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Codes are caught only for pages loaded after this client is attached, which is why
        // showLoginPage needs the view to exist.
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_web_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Home/up finishes the whole hosting activity rather than popping this fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * An unknown sourceType loads nothing but still stores loginType and rebuilds the menu.
     */
    public void showLoginPage(int sourceType) {
        loginType = sourceType;
        String openUrl = null;

        switch (sourceType) {
            case SOURCE_QQ:
                getSherlockActivity().getSupportActionBar().setTitle(
                        getString(R.string.login_by_qq_button));
                // The key comes from JniApi by language and provider name. In the format string
                // each %% becomes a literal %, so the redirect_uri is already percent-encoded.
                String apikey = JniApi.getApiKey(
                        getString(R.string.LANGUAGE), "qq");
                openUrl = String.format("https://graph.qq.com/oauth2.0/authorize?response_type=code&client_id=%s&redirect_uri=http%%3A%%2F%%2Fwww.dictionary.example&scope=get_user_info", apikey);
                webView.loadUrl(openUrl);
                webView.setVisibility(View.VISIBLE);
                break;
            case SOURCE_WEIBO:
                getSherlockActivity().getSupportActionBar().setTitle(
                        getString(R.string.login_by_weibo_button));
                Map<String, String> urlParams = UrlParams.create();
                urlParams.put(
                        "client_id",
                        JniApi.getApiKey(getString(R.string.LANGUAGE),
                                "sina"));
                urlParams.put("response_type", "code");
                try {
                    // If UTF-8 encoding throws, redirect_uri is simply left out of the map.
                    urlParams.put("redirect_uri", URLEncoder.encode(
                            getString(R.string.open_id_auth_weibo_redirect_uri),
                            "UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlParams.put("display", "mobile");
                urlParams.put("forcelogin", "true");
                // buildAuthUrl ends with "&", so appending scope completes the last pair, e.g.
                // "...authorize?client_id=K&response_type=code&...&scope=follow_app_official_microblog";
                // the other pairs appear in the map's iteration order.
                openUrl =
                        buildAuthUrl("https://open.weibo.cn/2/oauth2/authorize",
                                urlParams);
                openUrl += "scope=follow_app_official_microblog";
                webView.loadUrl(openUrl);
                webView.setVisibility(View.VISIBLE);
                break;
        }
        // Asks the activity to rebuild its options menu after the action bar title change.
        getSherlockActivity().invalidateOptionsMenu();
    }

    /**
     * Takes {provider name, code} and returns whether AccountApi accepted the code.
     */
    private class LoginTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread inside executeOnExecutor, before the background work starts.
            loggingIn = true;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return login(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        /**
         * An unknown provider name or any exception yields false, which onLoginResult treats as a
         * failed login.
         */
        protected Boolean login(String... params) {
            try {
                // Already set on the UI thread by onPreExecute, so a redirect page that finishes
                // before this runs starts no second exchange.
                loggingIn = true;
                String openType = params[0];
                if (openType.equals("weibo")) {
                    String code = params[1];
                    return loginApi.loginByWeibo(code);
                } else if (openType.equals("qq")) {
                    String code = params[1];
                    return loginApi.loginByQQ(code);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void handleResult(Boolean loginRet) {
            onLoginResult(loginRet);
        }
    }

    /**
     * With an empty map the page URL is returned unchanged; otherwise it is "?" plus every pair
     * followed by "&". Values are appended as given, so callers encode them, e.g. {a=1, b=2} gives
     * "u?a=1&b=2&".
     */
    private String buildAuthUrl(String pageUrl, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params.size() > 0) {
            sb.append(pageUrl).append("?");
        }
        else {
            sb.append(pageUrl);
        }
        for (String key : params.keySet()) {
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        return sb.toString();
    }

    /**
     * On success the activity is finished later by refreshVipStatus's callback; on failure it is
     * finished here.
     */
    public void onLoginResult(boolean result) {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();

            if (result) {
                LocalBroadcastManager.getInstance(getSherlockActivity()).sendBroadcast(
                        new Intent("com.altatro.login_success"));
                // Shows the dialog dismissed above again while VIP status loads.
                refreshVipStatus();
            }
            else {
                // getString needs an attached fragment, so a detached fragment finishes without
                // the toast.
                if (!isAdded()) {
                    activity.finish();
                    return;
                }
                Toast.makeText(
                        getSherlockActivity(),
                        getString(R.string.toast_login_network_error),
                        Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
        catch (Exception e) {
            // the fragment may already be detached; nothing left to update
        }
    }

    /**
     * The callback dismisses the dialog, broadcasts the status change whatever the result, and
     * finishes the activity.
     */
    private void refreshVipStatus() {
        try {
            if (progressDialog != null)
                progressDialog.show();
        }
        catch (Exception e) {
        }
        ApiClient.getInstance().fetchVipStatus(new LoginCallback() {
            @Override
            public void onResult(boolean result, String message) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        new Intent("com.altatro.ting.vip_status_changed"));
                activity.finish();
            }
        });
    }

    /**
     * Does nothing when there is no activity or it is finishing, and dismisses any earlier dialog
     * so only one is ever showing.
     */
    public void showProgressDialog() {
        if (getSherlockActivity() == null
                || getSherlockActivity().isFinishing())
            return;

        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getSherlockActivity());
        progressDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog
                .setMessage(getString(R.string.progress_waiting));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the back key cannot dismiss it while the code exchange runs.
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
