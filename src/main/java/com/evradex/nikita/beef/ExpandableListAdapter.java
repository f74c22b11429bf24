/*
 * Adapts a list of maps to an expandable list. Each group map gives a header text under
 * "groupName" and a list of child maps under "childData". Each child is drawn with its "phoneName"
 * text and an icon whose resource id is stored as a string. Ids are plain positions and stable ids
 * are off, so the list relies on positions alone.
 */
package com.evradex.nikita.beef;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The menu: a group per category ("groupName") whose children are the maps in its "childData",
 * each shown by its "phoneName" with its "listview_item_image" icon.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    /**
     * The adapter keeps the caller's list itself, so changes to it show up after the list is
     * refreshed.
     */
    private final ArrayList<Map<String, Object>> groupData;

    public ExpandableListAdapter(Context context, ArrayList<Map<String, Object>> groupData) {
        this.inflater = LayoutInflater.from(context);
        this.groupData = groupData;
    }

    /**
     * This is an unchecked cast. A group without a "childData" list fails at runtime, either with
     * a cast error or a null.
     */
    private List<?> children(int groupPosition) {
        return (List<?>) groupData.get(groupPosition).get("childData");
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal their positions, so an id changes when groups are reordered.
        // hasStableIds returns false to match.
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
        // A recycled view is reused as it is, and only its text is replaced.
        View view = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText((String) groupData.get(groupPosition).get("groupName"));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(android.R.layout.activity_list_item, parent, false);
        Map<?, ?> child = (Map<?, ?>) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText((String) child.get("phoneName"));
        ((ImageView) view.findViewById(android.R.id.icon)).setImageResource(Integer.parseInt((String) child.get("listview_item_image")));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so that child clicks reach the list's listener.
        return true;
    }
}
