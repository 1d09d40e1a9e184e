package com.kf5sdk.config;

import com.kf5sdk.config.api.HelpCenterAddSearchViewCallBack;
import com.kf5sdk.config.api.HelpCenterTopRightBtnCallBack;

/** Stands in for the help-desk SDK's settings of the help-centre screens (this app sets none). */
public class HelpCenterActivityUIConfig {

    public boolean isTvTitleVisible() {
        return true;
    }

    public String getTvTitleText() {
        return null;
    }

    public boolean isTvConnectUsVisible() {
        return true;
    }

    public String getTvConnectUsText() {
        return null;
    }

    public HelpCenterAddSearchViewCallBack getHelpCenterAddSearchViewCallBack() {
        return null;
    }

    public HelpCenterTopRightBtnCallBack getHelpCenterTopRightBtnCallBack() {
        return null;
    }
}
