package com.kf5sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kf5sdk.api.onScrollChange;
import com.kf5sdk.api.onScrollState;

/**
 * Stands in for the help-desk SDK's pull-to-refresh list: a header row at position 0 that shows while the
 * list is pulled down from its top, a refresh callback when it is let go far enough, and its scroll callbacks.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private final TextView headerText;
    private final int pullDistance;
    private OnRefreshListener refreshListener;
    private onScrollChange scrollChange;
    private onScrollState scrollState;
    private float downY = -1;
    private boolean refreshing;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
        headerText.setVisibility(View.GONE);
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
        super.setOnScrollListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 && !refreshing ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && event.getY() - downY > pullDistance / 3) {
                    headerText.setText(event.getY() - downY > pullDistance ? "松开刷新" : "下拉刷新");
                    headerText.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downY >= 0 && event.getY() - downY > pullDistance && refreshListener != null) {
                    refreshing = true;
                    headerText.setText("正在刷新...");
                    refreshListener.onRefresh();
                } else if (!refreshing) {
                    headerText.setVisibility(View.GONE);
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnScrollChange(onScrollChange listener) {
        scrollChange = listener;
    }

    public void setOnScrollState(onScrollState listener) {
        scrollState = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollChange != null) {
            scrollChange.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (scrollState != null) {
            scrollState.onScrollStateChanged(view, state);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
