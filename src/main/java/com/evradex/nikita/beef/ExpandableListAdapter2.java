/*
 * Shows a day's checks as an expandable list. Each History is a group showing its time and its
 * total in UAH, and its meal strings are the children. Children cannot be selected, so the list is
 * read-only below the group level.
 */
package com.evradex.nikita.beef;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A day's checks: a group per check with its time and total, its meals as children.
 */
public class ExpandableListAdapter2 extends BaseExpandableListAdapter {
    /**
     * The context is kept to read the localised "total" label in getGroupView.
     */
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<History> checks;

    public ExpandableListAdapter2(Context context, ArrayList<History> checks) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.checks = checks;
    }

    @Override
    public int getGroupCount() {
        return checks.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A check with no meals has zero children and expands to nothing.
        return checks.get(groupPosition).meals.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return checks.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return checks.get(groupPosition).meals.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        History check = checks.get(groupPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(check.time);
        ((TextView) view.findViewById(android.R.id.text2)).setText(context.getString(R.string.total) + check.total + " UAH");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText((String) getChild(groupPosition, childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves meal rows as display only, with no click handling.
        return false;
    }
}
