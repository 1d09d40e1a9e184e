package com.kf5sdk.config.api;

/** Stands in for the help-desk SDK's dialog button callback. */
public interface DialogBtnClickCallBack {
    void onPositiveBtnClick();

    void onNegativeBtnClick();
}
