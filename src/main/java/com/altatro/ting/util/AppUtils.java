package com.altatro.ting.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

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

    /** Opens the category's screen, which lists its items. */
    public static void openCategory(Context context, TingCategoryModel category) {
        context.startActivity(new Intent(context, CategoryActivity.class)
                .putExtra("id", String.valueOf(category.id))
                .putExtra("name", category.name));
    }
}
