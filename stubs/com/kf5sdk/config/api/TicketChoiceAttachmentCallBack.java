package com.kf5sdk.config.api;

import android.app.Activity;

/** Stands in for the help-desk SDK's hook for a host-drawn attachment chooser. */
public interface TicketChoiceAttachmentCallBack {
    void onChoiceAttachment(Activity activity, ChoiceAttachmentItemClickCallBack callBack);
}
