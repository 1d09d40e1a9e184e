package com.kf5sdk.config;

import com.kf5sdk.config.api.HttpRequestLoadingDialogCallBack;
import com.kf5sdk.config.api.TicketChoiceAttachmentCallBack;
import com.kf5sdk.config.api.UserDefinedDialogCallBack;

/**
 * Stands in for the help-desk SDK's look of its screens' top bars. The defaults (TITLEBAR_BG, 0, -1, 22, 20)
 * leave a screen's layout as it is; this app sets the top bar's height, colour and text sizes only.
 */
public class KF5ActivityUiConfig {
    private int topBarHeight;
    private int topBarBackground = ActivityUIConfigParamData.TITLEBAR_BG;
    private int tvTitleTextSize = 22;
    private int tvRightViewTextSize = 20;

    public void setTopBarHeight(int topBarHeight) {
        this.topBarHeight = topBarHeight;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    public void setTopBarBackground(int topBarBackground) {
        this.topBarBackground = topBarBackground;
    }

    public int getTopBarBackground() {
        return topBarBackground;
    }

    public void setTvTitleTextSize(int tvTitleTextSize) {
        this.tvTitleTextSize = tvTitleTextSize;
    }

    public int getTvTitleTextSize() {
        return tvTitleTextSize;
    }

    public void setTvRightViewTextSize(int tvRightViewTextSize) {
        this.tvRightViewTextSize = tvRightViewTextSize;
    }

    public int getTvRightViewTextSize() {
        return tvRightViewTextSize;
    }

    public int getTvTitleTextColor() {
        return -1;
    }

    public int getBackImgSource() {
        return 0;
    }

    public int getTvRightViewTextColorId() {
        return 0;
    }

    public int getTvRightViewBackgroundSoure() {
        return 0;
    }

    public int getThemeId() {
        return 0;
    }

    /** None: the screens show their own loading dialog. */
    public HttpRequestLoadingDialogCallBack getHttpRequestLoadingDialogCallBack() {
        return null;
    }

    /** None: the screens show their own dialogs. */
    public UserDefinedDialogCallBack getUserDefinedDialogCallBack() {
        return null;
    }

    /** None: the reply screen offers camera and gallery itself. */
    public TicketChoiceAttachmentCallBack getTicketChoiceAttachmentCallBack() {
        return null;
    }
}
