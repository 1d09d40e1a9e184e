package com.kf5sdk.internet;

/** Stands in for the help-desk SDK's request callback: the answer as JSON text, or why none came. */
public interface HttpRequestCallBack {
    void onSuccess(String result);

    void onFailure(String reason);
}
