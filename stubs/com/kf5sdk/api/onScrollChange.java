package com.kf5sdk.api;

import android.widget.AbsListView;

/** Stands in for the help-desk SDK's list scroll callback. */
public interface onScrollChange {
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
