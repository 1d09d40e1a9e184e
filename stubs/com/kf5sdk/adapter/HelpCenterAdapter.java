package com.kf5sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kf5sdk.config.HelpCenterActivityUIConfig;
import com.kf5sdk.model.HelpCenterItem;

import java.util.List;

/** Stands in for the help-desk SDK's help-centre list: one title a row. */
public class HelpCenterAdapter extends ItemAdapter<HelpCenterItem> {

    public HelpCenterAdapter(List<HelpCenterItem> list, Context context, HelpCenterActivityUIConfig config) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = row(convertView, parent, android.R.layout.simple_list_item_1);
        text(row, android.R.id.text1, getItem(position).getValue());
        return row;
    }
}
