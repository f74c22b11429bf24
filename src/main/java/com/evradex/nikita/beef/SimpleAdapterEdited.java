package com.evradex.nikita.beef;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose rows' order buttons carry the row's dish id as their view id, which the
 * click handler reads back.
 */
public class SimpleAdapterEdited extends SimpleAdapter {
    private final ArrayList<Integer> ids;

    public SimpleAdapterEdited(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ArrayList<Integer> ids) {
        super(context, data, resource, from, to);
        this.ids = ids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // the button's id changes below, so a reused row keeps the button itself as its tag
        if (row.getTag() == null) {
            row.setTag(row.findViewById(R.id.button_ord));
        }
        ((View) row.getTag()).setId(ids.get(position));
        return row;
    }
}
