/*
 * Builds the menu screen from the local SQLite database. Each category row becomes a group holding
 * its distinct non-lunch subcategories, and each of those is looked up in the subcategories table.
 * The groups are gathered in lists held on MyApplication. Children are ordered by sort and groups
 * by sortObject, and an optional lunch group is appended last. The result feeds an
 * ExpandableListView, where a child tap stores the chosen subcategory on MyApplication and opens
 * NewActivity. After the adapter is built, the shared lists are replaced with empty ones, and
 * onStart separately keeps an order-count badge on the bottom navigation.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PersonalActivity extends BaseActivity{

    DBHelper dbHelper;
    /**
     * Orders groups by their "priority" string. Entries above zero come first in ascending order,
     * then every entry at zero or below in the order it arrived. Example: priorities "3", "0",
     * "1", "-2" give "1", "3", "0", "-2". A missing or non-numeric priority makes Integer.parseInt
     * throw, so every map passed here needs a numeric priority.
     */
    private ArrayList<Map<String, Object>> sortObject(ArrayList<Map<String, Object>> groupData){
        ArrayList<Map<String, Object>> listTemp1 = new ArrayList<>();
        ArrayList<Map<String, Object>> listTemp2 = new ArrayList<>();
        ArrayList<Map<String, Object>> listTemp3 = new ArrayList<>();
        int count = groupData.size();

        for (int j = 0; j < count; j++) {
            if (Integer.parseInt((String) groupData.get(j).get("priority")) > 0)
                listTemp3.add(groupData.get(j));
            else
                listTemp1.add(groupData.get(j));
        }
        // Collections.sort is stable, so groups with equal priority keep their incoming order.
        Collections.sort(listTemp3, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                return Integer.valueOf(Integer.parseInt((String) o1.get("priority"))).compareTo(Integer.parseInt((String) o2.get("priority")));
            }
        });
        listTemp2.addAll(listTemp3);
        listTemp2.addAll(listTemp1);
        return listTemp2;
    }
    /**
     * Returns a new list with every child map in ascending numeric priority and leaves the
     * argument untouched. Unlike sortObject, zero and negative priorities are sorted in with the
     * rest: "5", "-1", "2" give "-1", "2", "5". Each map needs a numeric "priority" value or
     * parseInt throws.
     */
    private ArrayList<Map<String, String>> sort(ArrayList<Map<String, String>> childList){
        ArrayList<Map<String, String>> listTemp1 = new ArrayList<>();
        ArrayList<Map<String, String>> listTemp2 = new ArrayList<>();
        ArrayList<Map<String, String>> listTemp3 = new ArrayList<>();
        int count = childList.size();
        for (int j = 0; j < count; j++)
            listTemp3.add(childList.get(j));
        Collections.sort(listTemp3, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                return Integer.valueOf(Integer.parseInt(o1.get("priority"))).compareTo(Integer.parseInt(o2.get("priority")));
            }
        });
        listTemp2.addAll(listTemp3);
        listTemp2.addAll(listTemp1);
        return listTemp2;
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_personal;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.action_menu;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Show the number of ordered items as a badge on the fourth navigation item
        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) navigationView.getChildAt(0);
        // Index 3 is the fourth navigation item; inside that item view, a child at index 2 is
        // taken to be the badge added below.
        View v = bottomNavigationMenuView.getChildAt(3);
        BottomNavigationItemView itemView = (BottomNavigationItemView) v;
        if (((MyApplication)getApplication()).getOrdered().length() > 0) {
            // With no badge yet, one is inflated and attached. The count shows as a number up to 9
            // and as "9+" from 10 on, so 4 gives "4" and 12 gives "9+".
            if (itemView.getChildAt(2) == null) {
                View badge = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.badge_layout, bottomNavigationMenuView, false);
                itemView.addView(badge);
                TextView notificationBadge = (TextView) badge.findViewById(R.id.notifications_badge);
                if (((MyApplication)getApplication()).getOrdered().length() < 10)
                    notificationBadge.setText(Integer.toString(((MyApplication)getApplication()).getOrdered().length()));
                else
                    notificationBadge.setText("9+");
            } else {
                // An existing badge is dropped and a fresh one inflated, so the shown count
                // matches the current order rather than the count from the previous start.
                itemView.removeViewAt(2);
                View badge = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.badge_layout, bottomNavigationMenuView, false);
                TextView notificationBadge = (TextView) badge.findViewById(R.id.notifications_badge);
                itemView.addView(badge);
                if (((MyApplication)getApplication()).getOrdered().length() < 10)
                    notificationBadge.setText(Integer.toString(((MyApplication)getApplication()).getOrdered().length()));
                else
                    notificationBadge.setText("9+");
            }
        } else if (itemView.getChildAt(2) != null) {
            // an emptied order leaves no badge behind
            itemView.removeViewAt(2);
        }
    }
    /**
     * Reports the page view on every resume, including returns from NewActivity.
     */
    @Override
    public void onResume(){
        super.onResume();
        ((MyApplication)getApplication()).sendPageViewed("Menu");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout=findViewById(R.id.activity_personal);
        // Clears the layout's inflated children so the list built below is its only content.
        layout.removeAllViews();
        dbHelper = DBHelper.getInstance(this.getApplicationContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from categories", null);
        Toolbar toolbar = findViewById(R.id.toolbarMenu);
        toolbar.setTitle("Меню");
        // Categories are walked from the last row back to the first, so groups enter groupData in
        // reverse table order, and sortObject keeps that reversed order for groups with priority
        // zero or below.
        if (cursor.moveToLast()) {
            // Groups are appended to the list already held on MyApplication, which is emptied
            // again at the end of this method.
            ArrayList<Map<String, Object>> groupData = ((MyApplication) getApplication()).getGroupData();
            do {
                Cursor cursor2;
                System.out.println("GGGGGGGGGGGGGGGG" + cursor.getString(cursor.getColumnIndex("name")));
                // Distinct subcategory ids for this category, grouped by subcategory and excluding
                // lunch rows; only column 0 is read later. A category with no such rows gets no
                // group at all.
                cursor2 = db.query(true, "mytable2", new String[]{"subcategory", "sub_priority"}, "category LIKE ? AND isLunch = 0",
                        new String[]{(cursor.getString(cursor.getColumnIndex("id_from")))}, "subcategory", null, null, null);
                if (cursor2.moveToFirst()) {
                    System.out.println("cursor2 = ");
                    Map<String, Object> m;
                    ArrayList<ArrayList<Map<String, String>>> childData = ((MyApplication) getApplication()).getChildData();

                    ArrayList<Map<String, String>> childDataItem = new ArrayList<Map<String, String>>();
                    do {
                        // Each subcategory id is resolved to its row in subcategories; if none
                        // matches, reading the empty cursor throws inside the try, that child is
                        // skipped and the loop goes on.
                        Cursor cursor3 = db.rawQuery("select * from subcategories" + " where id_from = ?", new String[]{String.valueOf(cursor2.getString(0))});
                        try {
                            cursor3.moveToFirst();
                            Map<String, String> curChildMap = new HashMap<String, String>();
                            curChildMap.put("id_from", cursor3.getString(cursor3.getColumnIndex("id_from")));
                            curChildMap.put("phoneName", cursor3.getString(cursor3.getColumnIndex("name")));
                            curChildMap.put("listview_item_image", Integer.toString(R.drawable.ic_android_black_24dp));
                            curChildMap.put("priority", cursor3.getString(cursor3.getColumnIndex("priority")));
                            childDataItem.add(curChildMap);
                            cursor3.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor2.moveToNext());
                    // Children are sorted before the group map takes the list, so the stored list
                    // is already in order.
                    childDataItem = sort(childDataItem);
                    cursor2.close();
                    try {
                        // The group map carries its own child list, because groupData is reordered
                        // by sortObject later while childData keeps insertion order.
                        m = new HashMap<String, Object>();
                        m.put("groupName", cursor.getString(cursor.getColumnIndex("name")));
                        m.put("priority", cursor.getString(cursor.getColumnIndex("priority")));
                        m.put("childData", childDataItem);
                        groupData.add(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    childData.add(childDataItem);
                    ((MyApplication) getApplication()).setChildData(childData);
                } else {
                    cursor2.close();
                }
            }
            while (cursor.moveToPrevious());
            // Sorting runs once after all categories are read, then the sorted list replaces the
            // one on MyApplication.
            groupData = sortObject(groupData);
            ((MyApplication) getApplication()).setGroupData(groupData);
        }
        cursor.close();
        Cursor cursor5 = db.rawQuery("select * from lunch", null);
        // The lunch group is added only when lunch is enabled and the lunch table has rows; it has
        // no priority key and is appended after sorting, so it always ends last.
        if (((MyApplication) getApplication()).isLunchEnabled())
            if (cursor5.moveToFirst()) {
                HashMap<String, Object> m;
                m = new HashMap<String, Object>();
                m.put("groupName", "Бизнес ланч");
                ArrayList<Map<String, String>> childDataItem = new ArrayList<Map<String, String>>();
                do {
                    String name = cursor5.getString(cursor5.getColumnIndex("name"));
                    String subcategory = cursor5.getString(cursor5.getColumnIndex("subcategory"));
                    Map<String, String> curChildMap = new HashMap<String, String>();
                    curChildMap.put("phoneName", name);
                    // An empty id_from marks a lunch child, and the click handler then falls back
                    // to the dish name.
                    curChildMap.put("id_from", "");
                    curChildMap.put("listview_item_image", Integer.toString(R.drawable.ic_android_black_24dp));
                    childDataItem.add(curChildMap);
                } while (cursor5.moveToNext());
                m.put("childData", childDataItem);
                ((MyApplication) getApplication()).getGroupData().add(m);
                ((MyApplication) getApplication()).getChildData().add(childDataItem);
            }
        cursor5.close();
        final Activity activity = this;
        ExpandableListView expandableList = new ExpandableListView(this);
        ExpandableListAdapter adapter = new ExpandableListAdapter(this, ((MyApplication) getApplication()).getGroupData());
        expandableList.setId(20000);
        expandableList.setAdapter(adapter);
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Non-lunch children pass their id_from as the chosen subcategory, while lunch
                // children pass their name.
                HashMap<String, Object> yourData = (HashMap<String, Object>) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                String str = (String) yourData.get("id_from");
                if (str.equals(""))
                    str = (String) yourData.get("phoneName");
                System.out.println("FFF" + str);
                ((MyApplication) getApplication()).setSubcategoryChosen(str);
                ((MyApplication) getApplication()).setSubsubcategory("None");
                Intent newI = new Intent();
                newI.setClass(activity, NewActivity.class);
                startActivity(newI);
                return false;
            }
        });
        expandableList.setGroupIndicator(getResources().getDrawable(R.drawable.indicator));
        // Once the view is attached, the shared lists are replaced with new empty ones; the
        // adapter was already handed the filled group list above.
        layout.addView(expandableList);
        ((MyApplication) getApplication()).setChildData(new ArrayList<ArrayList<Map<String, String>>>());
        ((MyApplication) getApplication()).setGroupData(new ArrayList<Map<String, Object>>());
    }
}
