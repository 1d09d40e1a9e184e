package com.kf5sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kf5sdk.config.LookFeedBackAdapterUIConfig;
import com.kf5sdk.db.KF5SDKtoHelper;
import com.kf5sdk.model.Requester;
import com.kf5sdk.utils.ResourceIDFinder;

import java.util.List;

/** Stands in for the help-desk SDK's ticket list: title, status and date, in the set sizes and colours. */
public class FeedBackAdapter extends ItemAdapter<Requester> {
    private final LookFeedBackAdapterUIConfig config;

    public FeedBackAdapter(List<Requester> list, Context context, LookFeedBackAdapterUIConfig config,
            KF5SDKtoHelper helper) {
        super(context, list);
        this.config = config;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = row(convertView, parent, ResourceIDFinder.getResLayoutID("kf5_item_look_feed_back"));
        Requester requester = getItem(position);
        TextView title = text(row, ResourceIDFinder.getResIdID("kf5_item_title"), requester.getTitle());
        TextView status = text(row, ResourceIDFinder.getResIdID("kf5_item_status"), requester.getStatus());
        TextView date = text(row, ResourceIDFinder.getResIdID("kf5_item_date"), requester.getCreated_at());
        if (config != null && config.isUseUserFieldUIParams()) {
            title.setTextSize(config.getTvTitleTextSize());
            title.setTextColor(config.getTvTitleTextColor());
            status.setTextSize(config.getTvStatusTextSize());
            status.setTextColor(config.getTvStatusTextColor());
            date.setTextSize(config.getTvDateTextSize());
            date.setTextColor(config.getTvDateTextColor());
        }
        return row;
    }
}
