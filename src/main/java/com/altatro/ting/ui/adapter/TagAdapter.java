/*
 * Backs an expandable list from two parallel lists: titles gives each group's header, and the
 * array at the same index in groups gives its tags. Group rows use row_tag_group and child rows
 * use row_tag_item. Both are filled through one helper that reuses a recycled TextView.
 */
package com.altatro.ting.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.altatro.ting.R;
import com.altatro.ting.io.model.TingTagModel;

import java.util.List;

/**
 * A group per title, with the tags of the group at the same index as its children. It reads the
 * caller's lists, so a change to them shows after notifyDataSetChanged.
 */
public class TagAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<String> titles;
    /**
     * Must hold at least as many entries as titles, since the child count of group i is read from
     * groups.get(i).
     */
    private final List<TingTagModel[]> groups;

    public TagAdapter(Context context, List<String> titles, List<TingTagModel[]> groups) {
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).length;
    }

    @Override
    public String getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public TingTagModel getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition)[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is just its position, which is why hasStableIds reports false: removing a
        // title shifts every later id.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return text(convertView, R.layout.row_tag_group, parent, getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        return text(convertView, R.layout.row_tag_item, parent, getChild(groupPosition, childPosition).name);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves as unselectable, so the list treats tag rows as display only.
        return false;
    }

    private View text(View convertView, int layout, ViewGroup parent, String text) {
        // The cast needs the layout's root to be a TextView; a recycled view keeps its look and
        // only gets new text.
        TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        row.setText(text);
        return row;
    }
}
