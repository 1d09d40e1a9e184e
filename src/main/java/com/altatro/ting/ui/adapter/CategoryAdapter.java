/*
 * Binds an array of categories to list rows, one TextView per category holding its name, with the
 * category's own id as the row id.
 */
package com.altatro.ting.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altatro.ting.R;
import com.altatro.ting.io.model.TingCategoryModel;

/**
 * A row per category, showing its name.
 */
public class CategoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The caller's array is kept as given, so its length fixes the row count.
     */
    private final TingCategoryModel[] categories;

    public CategoryAdapter(Context context, TingCategoryModel[] categories) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public TingCategoryModel getItem(int position) {
        return categories[position];
    }

    @Override
    public long getItemId(int position) {
        return categories[position].id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced; the cast needs row_tag_item's
        // root to be a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.row_tag_item, parent, false));
        row.setText(categories[position].name);
        return row;
    }
}
