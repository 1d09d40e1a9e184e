package com.kf5sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the help-desk SDK's sheet of choices, on a list AlertDialog. */
public class ActionSheetDialog {
    private final AlertDialog.Builder builder;
    private final List<CharSequence> items = new ArrayList<CharSequence>();
    private final List<OnSheetItemClickListener> listeners = new ArrayList<OnSheetItemClickListener>();
    private boolean canceledOnTouchOutside = true;

    public ActionSheetDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public ActionSheetDialog builder() {
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        SpannableString item = new SpannableString(text);
        item.setSpan(new ForegroundColorSpan(color.color), 0, text.length(), 0);
        items.add(item);
        listeners.add(listener);
        return this;
    }

    /** A tap on a choice calls its listener with the choice's place in the sheet. */
    public void show() {
        AlertDialog dialog = builder.setItems(items.toArray(new CharSequence[items.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listeners.get(which).onClick(which);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public enum SheetItemColor {
        Blue(0xFF037BFF);

        final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
