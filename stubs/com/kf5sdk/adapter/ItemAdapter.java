package com.kf5sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** Part of the help-desk SDK stand-in: what its list adapters share. */
abstract class ItemAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final List<T> list;

    ItemAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected View row(View convertView, ViewGroup parent, int layout) {
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
    }

    protected static TextView text(View row, int id, CharSequence text) {
        TextView view = (TextView) row.findViewById(id);
        view.setText(text);
        return view;
    }
}
