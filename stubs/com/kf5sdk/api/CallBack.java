package com.kf5sdk.api;

/** Stands in for the help-desk SDK's sign-in callback. */
public interface CallBack {
    void onSuccess(String userid);

    void onFailure(String msg);
}
