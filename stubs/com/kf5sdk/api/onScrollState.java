package com.kf5sdk.api;

import android.widget.AbsListView;

/** Stands in for the help-desk SDK's list scroll-state callback. */
public interface onScrollState {
    void onScrollStateChanged(AbsListView view, int scrollState);
}
