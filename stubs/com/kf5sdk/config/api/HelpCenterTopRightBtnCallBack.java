package com.kf5sdk.config.api;

import android.app.Activity;

/** Stands in for the help-desk SDK's hook for the help centre's top-right button. */
public interface HelpCenterTopRightBtnCallBack {
    void onTopRightBtnClick(Activity activity);
}
