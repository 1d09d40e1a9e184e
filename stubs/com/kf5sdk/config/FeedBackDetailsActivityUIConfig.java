package com.kf5sdk.config;

import com.kf5sdk.config.api.FeedBackDetailTicketReplyUserFieldUICallBack;

/**
 * Stands in for the help-desk SDK's settings of the reply screen (this app sets none): each value is the
 * mark the screen reads as "keep the layout's own".
 */
public class FeedBackDetailsActivityUIConfig {

    public FeedBackDetailTicketReplyUserFieldUICallBack getFeedBackDetailTicketReplyUserFieldUICallBack() {
        return null;
    }

    public boolean isTvTitleVisible() {
        return true;
    }

    public String getTvTitleContent() {
        return null;
    }

    public boolean isTvAttrVisible() {
        return true;
    }

    public String getTvAttrContent() {
        return null;
    }

    public int getTvSubmitTextColor() {
        return 0;
    }

    public String getTvSendText() {
        return null;
    }

    public int getTvSendBackgroundSource() {
        return 0;
    }

    public String getEtContentHint() {
        return null;
    }

    public int getEtContentTextColor() {
        return ActivityUIConfigParamData.ET_CONTENT_TEXT_COLOR;
    }

    public int getEtTextSize() {
        return 18;
    }

    public int getEtHintTextColor() {
        return ActivityUIConfigParamData.ET_HINT_TEXT_COLOR;
    }

    public int getEtBackgroundSource() {
        return 0;
    }

    public int getShowImageLayoutImageSource() {
        return 0;
    }

    public int getShowChoiceImageDialogImageSource() {
        return 0;
    }

    public int getBackContentLayoutImageSource() {
        return 0;
    }
}
