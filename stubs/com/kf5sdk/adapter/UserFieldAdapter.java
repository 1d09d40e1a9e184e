package com.kf5sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kf5sdk.config.KF5SDKActivityUIManager;
import com.kf5sdk.config.OrderAttributeAdapterUIConfig;
import com.kf5sdk.model.UserField;

import java.util.List;

/** Stands in for the help-desk SDK's ticket attribute list: field name over value, in the set colours. */
public class UserFieldAdapter extends ItemAdapter<UserField> {

    public UserFieldAdapter(List<UserField> list, Context context) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = row(convertView, parent, android.R.layout.simple_list_item_2);
        UserField field = getItem(position);
        TextView label = text(row, android.R.id.text1, field.getName());
        TextView value = text(row, android.R.id.text2, field.getValue());
        OrderAttributeAdapterUIConfig config = KF5SDKActivityUIManager.getOrderAttributeAdapterUIConfig();
        if (config != null) {
            label.setTextColor(config.getTvLabelTextColor());
            value.setTextColor(config.getTvValueTextColor());
        }
        return row;
    }
}
