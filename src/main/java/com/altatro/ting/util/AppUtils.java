package com.altatro.ting.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.altatro.dict.util.DialogCallback;
import com.altatro.ting.R;
import com.altatro.ting.io.model.TingCategoryModel;
import com.altatro.ting.ui.CategoryActivity;

public class AppUtils {

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /** Whether this is the Play Store build: the build setting "play_store_build", off by default. */
    public static boolean isPlayStoreBuild(Context context) {
        return context.getResources().getBoolean(R.bool.play_store_build);
    }

    public static void showAlertDialog(Context context, String title, String message, String positive,
            String negative, final DialogCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm(which);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    /** Hands the app's download page to the system's browser. */
    public static void openApkDownload(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.apk_download_url))));
    }

    /** The app's version name, or "" when the package manager does not know it. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Weixin pay runs only through the Weixin app: without it installed the method is unsupported. */
    public static boolean isWeixinPayUnsupported(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** The device and system the app runs on, for feedback. */
    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ") ; "
                + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Opens the category's screen, which lists its items. */
    public static void openCategory(Context context, TingCategoryModel category) {
        context.startActivity(new Intent(context, CategoryActivity.class)
                .putExtra("id", String.valueOf(category.id))
                .putExtra("name", category.name));
    }
}
