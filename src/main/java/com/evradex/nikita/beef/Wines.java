/*
 * Shows the menu items stored in mytable2 for whatever category is held in MyApplication, and lets
 * a tap add one item to the shared order. onCreate takes one of two branches: if a sub-subcategory
 * name is stored, items are matched by that sub-subcategory's id; if the stored name is "None",
 * they are matched by the chosen subcategory id. Both branches build the same list of maps plus a
 * parallel list of row ids for SimpleAdapterEdited. onClickWines treats the tapped view's id as a
 * mytable2 id, appends a JSON entry for that row to the shared order array and redraws the count
 * badge on the fourth bottom-navigation item.
 */
package com.evradex.nikita.beef;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Wines extends BaseActivity {

    /**
     * True when the stored sub-subcategory equals "None", which sends onCreate down the
     * subcategory branch; false selects the sub-subcategory branch.
     */
    boolean subsub;

    @Override
    int getNavigationMenuItemId() {
        return R.id.action_menu;
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_wines;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication)getApplication()).movePriorityToAll();
        // Collects the mytable2 id of each listed row, kept index for index with entries, and is
        // passed to the adapter together with them.
        final ArrayList<Integer> infoList = new ArrayList<>();
        DBHelper myDBHelper = DBHelper.getInstance(this.getApplicationContext());
        SQLiteDatabase db = myDBHelper.getWritableDatabase();

        List<Map<String, Object>> entries = new ArrayList<>();


        subsub = ((MyApplication) getApplication()).getSubsubcategory().equals("None");

        if(!subsub) {
            Toolbar toolbarMenu;
            toolbarMenu = (Toolbar) findViewById(R.id.toolbarMenu);
            String title = ((MyApplication) getApplication()).getSubsubcategory();


            toolbarMenu.setTitleTextColor(Color.BLACK);
            setSupportActionBar(toolbarMenu);
            String id;
            // The sub-subcategory row is found by its name. A row with that name has to exist,
            // because the result of moveToFirst is not checked before id_from is read.
            Cursor cursorTemp = db.rawQuery(
                    "select * from subsubcategories where name = ?", new String[]{title});

            cursorTemp.moveToFirst();
            id = cursorTemp.getString(cursorTemp.getColumnIndex("id_from"));


            // The title goes on both the toolbar and the action bar so that the visible toolbar
            // shows the sub-subcategory name.
            toolbarMenu.setTitle(title);
            getSupportActionBar().setTitle(title);
            cursorTemp.close();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The toolbar's up arrow goes through onBackPressed, so it gets the same fade-out as
            // the back button.
            toolbarMenu.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // Items are matched against the id_from value of the sub-subcategory row, not against
            // its name.
            Cursor cursor = db.rawQuery(
                    "select * from mytable2  where subsubcategory = " + id, null);




            if (cursor.moveToFirst()) {
                do {
                    // The empty catch drops a row whose fields fail to read or format, and the
                    // loop continues with the next row.
                    try {

                        HashMap<String, Object> map = new HashMap<String, Object>();

                        map.put("title", cursor.getString(cursor.getColumnIndex("name")));
                        // The price string gets a "0" and the currency appended, so a stored
                        // "12.5" is shown as "12.50 UAH".
                        map.put("price", cursor.getString(cursor.getColumnIndex("price")) + "0 UAH");
                        // The last two characters of the weight are cut before " ml" is added:
                        // "500.0" becomes "500 ml". A weight shorter than two characters throws
                        // here, and the row is skipped.
                        map.put("weight", cursor.getString(cursor.getColumnIndex("weight")).substring(0, cursor.getString(cursor.getColumnIndex("weight")).length() - 2) + " ml");
                        map.put("desc", cursor.getString(cursor.getColumnIndex("description")));

                        // The id goes in together with its entry, so a skipped row leaves
                        // neither and infoList stays aligned with entries.
                        infoList.add(cursor.getInt(cursor.getColumnIndex("id")));
                        entries.add(map);
                    } catch(Exception e){
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            ListView listView = (ListView) findViewById(R.id.listview_wines);

            // Each key in from fills the view at the same index in to: title, price, weight, then
            // description.
            String[] from = {"title", "price", "weight", "desc"};

            int[] to = {R.id.listview_item_title2, R.id.listview_item_price2, R.id.listview_item_number2,
                    R.id.descrip};

            SimpleAdapterEdited adapter = new SimpleAdapterEdited(this, entries, R.layout.listitem_wines,
                    from, to, infoList);
            listView.setAdapter(adapter);
        } else {


            Toolbar toolbarMenu;
            toolbarMenu = (Toolbar) findViewById(R.id.toolbarMenu);
            // In this branch the stored value is an id_from key, not a name. The toolbar title is
            // taken from the matched row's name column instead.
            String title = ((MyApplication) getApplication()).getSubcategoryChosen();


            toolbarMenu.setTitleTextColor(Color.BLACK);
            setSupportActionBar(toolbarMenu);
            String id;

            System.out.println("ssss " + title);

            Cursor cursorTemp = db.rawQuery(
                    "select * from subcategories where id_from = ?", new String[]{title});

            cursorTemp.moveToFirst();
            id = cursorTemp.getString(cursorTemp.getColumnIndex("id_from"));
            String name = cursorTemp.getString(cursorTemp.getColumnIndex("name"));


            toolbarMenu.setTitle(name);
            getSupportActionBar().setTitle(name);
            cursorTemp.close();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbarMenu.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // Unlike the other branch, items are matched on the subcategory column, using the
            // id_from value of the subcategories row.
            Cursor cursor = db.rawQuery(
                    "select * from mytable2  where subcategory = " + id, null);




            if (cursor.moveToFirst()) {
                do {
                    try {

                        HashMap<String, Object> map = new HashMap<String, Object>();

                        map.put("title", cursor.getString(cursor.getColumnIndex("name")));
                        map.put("price", cursor.getString(cursor.getColumnIndex("price")) + "0 UAH");
                        map.put("weight", cursor.getString(cursor.getColumnIndex("weight")).substring(0, cursor.getString(cursor.getColumnIndex("weight")).length() - 2) + " ml");
                        map.put("desc", cursor.getString(cursor.getColumnIndex("description")));

                        infoList.add(cursor.getInt(cursor.getColumnIndex("id")));
                        entries.add(map);
                    } catch(Exception e){
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            ListView listView = (ListView) findViewById(R.id.listview_wines);

            String[] from = {"title", "price", "weight", "desc"};

            int[] to = {R.id.listview_item_title2, R.id.listview_item_price2, R.id.listview_item_number2,
                    R.id.descrip};

            SimpleAdapterEdited adapter = new SimpleAdapterEdited(this, entries, R.layout.listitem_wines,
                    from, to, infoList);
            listView.setAdapter(adapter);

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a fade-out, with no enter animation for the
        // screen underneath.
        overridePendingTransition(0, R.anim.my_fade_out);
    }

    /**
     * Expects the clicked view's id to equal a mytable2 id. The row's name, category, price and
     * subcategory are copied into a new order entry with amount "1", isLunch "false" and
     * isDiscount 0.
     */
    public void onClickWines(View view) {

        int id = view.getId();
        DBHelper myDBHelper = DBHelper.getInstance(this.getApplicationContext());

        JSONObject object = new JSONObject();

        // Any failure, such as no row matching the id, is swallowed. In that case nothing is
        // appended, but the badge below is still redrawn from the current order.
        try {
            SQLiteDatabase db = myDBHelper.getReadableDatabase();

            Cursor cursor = db.rawQuery(
                    "SELECT * FROM mytable2 where id=?",
                    new String[]{Integer.toString(id)});

            cursor.moveToFirst();
            object.put("name", cursor.getString(cursor.getColumnIndex("name")));
            object.put("amount", "1");
            object.put("category", cursor.getString(cursor.getColumnIndex("category")));
            object.put("price", cursor.getString(cursor.getColumnIndex("price")));
            object.put("isLunch", "false");
            object.put("isDiscount", 0);
            object.put("id", Integer.toString(id));
            object.put("subcategory", cursor.getString(cursor.getColumnIndex("subcategory")));

            // The entry is appended to the shared order array, and the array is stored back
            // through setOrdered.
            JSONArray array = ((MyApplication) getApplication()).getOrdered();
            array.put(object);
            ((MyApplication) getApplication()).setOrdered(array);
            cursor.close();
        } catch(Exception e){

        }
        // Child 0 of the bottom navigation is its menu view, and child 3 of that is the fourth
        // item, which carries the badge.
        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) navigationView.getChildAt(0);

        View v = bottomNavigationMenuView.getChildAt(3);

        BottomNavigationItemView itemView = (BottomNavigationItemView) v;


        // A badge is drawn only when the order is not empty. It shows the exact count below 10 and
        // "9+" from 10 upward, so 12 entries display "9+". An empty order leaves the item as it
        // is.
        if (((MyApplication) getApplication()).getOrdered().length()>0) {
            if(itemView.getChildAt(2)==null) {
                View badge = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.badge_layout, bottomNavigationMenuView, false);

                itemView.addView(badge);
                TextView notificationCount = (TextView) badge.findViewById(R.id.notifications_badge);
                if (((MyApplication) getApplication()).getOrdered().length() < 10)
                    notificationCount.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));
                else
                    notificationCount.setText("9" + "+");
            } else {
                // A view already at index 2 is taken to be the old badge; it is removed and a
                // freshly inflated one is added with the new count.
                itemView.removeViewAt(2);


                View badge = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.badge_layout, bottomNavigationMenuView, false);

                TextView notificationCount = (TextView) badge.findViewById(R.id.notifications_badge);
                itemView.addView(badge);
                if (((MyApplication) getApplication()).getOrdered().length() < 10)
                    notificationCount.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));
                else
                    notificationCount.setText("9" + "+");

            }
        }
    }
}
