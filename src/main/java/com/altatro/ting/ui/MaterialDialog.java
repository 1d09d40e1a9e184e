/*
 * An AlertDialog.Builder whose setTitle returns this subclass, so a chain that starts with it
 * keeps the Builder type; the other setters still return AlertDialog.Builder.
 */
package com.altatro.ting.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 应用的提示对话框
 */
public class MaterialDialog {

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            super.setTitle(title);
            return this;
        }
    }
}
