package com.altatro.dict.util;

/**
 * The button chosen in a two-button dialog.
 */
public interface DialogCallback {
    void onConfirm(int which);

    void onCancel();
}
