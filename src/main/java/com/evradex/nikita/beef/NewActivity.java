/*
 * Shows the menu for the subcategory id stored in MyApplication and lets the user add dishes or a
 * set lunch to the shared order. onCreate turns the id into a name, looks for a lunch row with
 * that name, and scans the wine and bar categories in mytable2 for the id. It then takes one of
 * three paths. A wine or bar subcategory opens Wines or WinesCategories. A plain one fills a
 * vertical card list. A lunch builds one horizontal list per course, with a summary and an accept
 * button that appends a lunch JSON object to MyApplication's ordered array. onResume repeats the
 * lookup and finishes whenever isWine is set. onClickMeals and the accept button both redraw the
 * count badge on the fourth bottom navigation item.
 */
package com.evradex.nikita.beef;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

    /**
     * Fields below carry results of the database lookup from onCreate/onResume into the view
     * building and into the accept button's click handler.
     */
    public class NewActivity extends BaseActivity
    {
        /**
         * One adapter per lunch course that had at least one lunch dish, in course order, so it
         * can be shorter than the list of course ids; read by the summary, by the accept click and
         * handed to MyApplication.
         */
        ArrayList<RecyclerViewAdapter> listOfAdapters;
        /**
         * Set to true when the chosen subcategory id appears in mytable2 under a category flagged
         * is_wine or is_bar; nothing in this class sets it back to false, and onResume finishes
         * the activity while it is true.
         */
        boolean isWine = false;
        /**
         * True when a matching wine/bar row stores the text "null" in subsubcategory; onCreate
         * then opens Wines directly instead of WinesCategories.
         */
        boolean zeroCategories = false;
        /**
         * dishId of the last lunch row whose name matched; sent as the lunch's dishId when the
         * accept button is pressed.
         */
        int dishIdOfSubCat = 0;
        /**
         * Base price of the lunch from the last matching lunch row; course prices are added on top
         * of it for the total and for the ordered entry.
         */
        float priceOfSubCat = 0;
        @Override
        protected void onResume() {
            // Repeats the subcategory and wine/bar lookup from onCreate so that isWine is known on
            // every resume.
            super.onResume();
            ((MyApplication)this.getApplication()).movePriorityToAll();
            Cursor c;
            // The chosen value is a subcategory id held as a string; it is used as the id in the
            // wine/bar scans and as the fallback display name.
            String subcw = ((MyApplication)this.getApplication()).getSubcategoryChosen();

            System.out.println ("subcw +" + subcw);
            // Database access goes through the DBHelper singleton built on the application
            // context.
            DBHelper db = DBHelper.getInstance(getApplicationContext());
            SQLiteDatabase sdb = db.getWritableDatabase();
            String subcwName = subcw;
            // If no subcategory row has this id, moveToFirst returns false, getString throws, and
            // the catch below leaves subcwName equal to the id.
            try {
                c = sdb.rawQuery("select * from subcategories where id_from = ?", new String[]{String.valueOf(subcw)});
                c.moveToFirst();
                subcwName = c.getString(c.getColumnIndex("name"));
                c.close();
            }
            catch (Exception e)
            {
                // no such subcategory: the chosen value is used as the name
            }
            // Lunch rows are matched by the resolved name, not by the id.
            c = sdb.rawQuery("select * from lunch where name = ?", new String[]{String.valueOf(subcwName)});
            ArrayList<String> subcategoras = new ArrayList<>();
            ((MyApplication) getApplication()).setActivityWeakReference(new WeakReference<>(this));
            ((MyApplication) getApplication()).setCurrentActivity(this);
            if (c.moveToFirst())
            {
                do {
                    // A row's subcategory column holds lunch course ids separated by "/"; for
                    // example "3/5/7" splits into "3", "5" and "7".
                    if (c.getString(c.getColumnIndex("name")).equals(subcwName)) {

                        String str = c.getString(c.getColumnIndex("subcategory"));
                        String [] splitted = str.split("/");

                        for (int i = 0; i < splitted.length; i++) {
                            System.out.println("cat_l: " + splitted[i]);
                           subcategoras.add(splitted[i]);
                        }
                        // If several lunch rows share the name, the dish id and price of the last
                        // one win.
                        dishIdOfSubCat = c.getInt(c.getColumnIndex("dishId"));
                        priceOfSubCat = c.getFloat(c.getColumnIndex("price"));
                    }
                } while (c.moveToNext());
            }
            c.close();
            // Any exception in either scan skips the rest of both scans and only prints a message,
            // leaving isWine and zeroCategories as already set.
            try {
                Cursor cursor = sdb.rawQuery("select * from categories  where is_wine = 1 ", null);
                if (cursor.moveToFirst()) do {
                    // The category id is placed straight into the SQL text, so it is compared as
                    // an unquoted value.
                    Cursor cursor4 = sdb.rawQuery("select * from mytable2  where category = " + cursor.getString(cursor.getColumnIndex("id_from")) + " ", null);
                    if (cursor4.moveToFirst()) {
                        do {
                            // Compared against the id, not the resolved name.
                            if (cursor4.getString(cursor4.getColumnIndex("subcategory")).equals(subcw)) {
                                isWine = true;
                                ((MyApplication) this.getApplication()).setBarChosen(false);
                                String checkSub = cursor4.getString(cursor4.getColumnIndex("subsubcategory"));
                                // Only the literal text "null" counts; a real SQL NULL makes
                                // getString return null, and calling equals on it throws, which
                                // ends both scans through the outer catch.
                                if (checkSub.equals("null"))
                                    zeroCategories = true;
                            }
                        }
                        while (cursor4.moveToNext());
                    }
                    cursor4.close();
                } while (cursor.moveToNext());
                cursor.close();
                // The bar scan runs after the wine scan, so a subcategory found in both leaves
                // setBarChosen(true) as the last call.
                Cursor cursorB = sdb.rawQuery("select * from categories  where is_bar = 1 ", null);
                if (cursorB.moveToFirst()) do {
                    Cursor cursor4 = sdb.rawQuery("select * from mytable2  where category = " + cursorB.getString(cursorB.getColumnIndex("id_from")) + " ", null);
                    if (cursor4.moveToFirst()) {
                        do {

                            if (cursor4.getString(cursor4.getColumnIndex("subcategory")).equals(subcw)) {
                                isWine = true;
                                ((MyApplication) this.getApplication()).setBarChosen(true);
                                String checkSub = cursor4.getString(cursor4.getColumnIndex("subsubcategory"));
                                if (checkSub.equals("null"))
                                    zeroCategories = true;
                            }
                        }
                        while (cursor4.moveToNext());
                    }
                    cursor4.close();
                }
                while (cursorB.moveToNext());
                cursorB.close();
            } catch (Exception e) {
                System.out.println("No wines");
            }
            // Because onResume also runs right after onCreate, a wine or bar subcategory finishes
            // this activity just after onCreate has started the wine screen.
            if (isWine)
                finish();
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The lookup here is the same as in onResume, plus a flag recording whether a lunch
            // row matched, which selects the layout path below.
            super.onCreate(savedInstanceState);



                // 0 means no lunch row matched the name; 1 means at least one did and the lunch
                // layout is built.
                int lvLunchVisibility = 0;
                Cursor c;
                ((MyApplication)this.getApplication()).movePriorityToAll();
                String subcw = ((MyApplication)this.getApplication()).getSubcategoryChosen();
                System.out.println ("subcw +" + subcw);
                DBHelper db = DBHelper.getInstance(getApplicationContext());
                SQLiteDatabase sdb = db.getWritableDatabase();
                String subcwName = subcw;
                try {
                    c = sdb.rawQuery("select * from subcategories where id_from = ?", new String[]{String.valueOf(subcw)});
                    c.moveToFirst();
                    subcwName = c.getString(c.getColumnIndex("name"));
                    c.close();
                }
                catch (Exception e)
                {
                    // no such subcategory: the chosen value is used as the name
                }
            // Lunch rows are matched by the resolved name; the matching row supplies course ids,
            // dish id and base price.
            c = sdb.rawQuery("select * from lunch where name = ?", new String[]{String.valueOf(subcwName)});
            ArrayList<String> subcategoras = new ArrayList<>();
            ((MyApplication) getApplication()).setActivityWeakReference(new WeakReference<>(this));
            ((MyApplication) getApplication()).setCurrentActivity(this);
            if (c.moveToFirst())
            {
                do {
                    if (c.getString(c.getColumnIndex("name")).equals(subcwName)) {
                        // Set only when the row's name really equals the name, even though the
                        // query already filters on it.
                        lvLunchVisibility = 1;
                        String str = c.getString(c.getColumnIndex("subcategory"));
                        String [] splitted = str.split("/");
                        for (int i = 0; i < splitted.length; i++) {
                            System.out.println("cat_l: " + splitted[i]);
                            subcategoras.add(splitted[i]);
                        }
                        dishIdOfSubCat = c.getInt(c.getColumnIndex("dishId"));
                        priceOfSubCat = c.getFloat(c.getColumnIndex("price"));
                    }
                } while (c.moveToNext());
            }
            c.close();
            try {
                Cursor cursor = sdb.rawQuery("select * from categories  where is_wine = 1 ", null);
                if (cursor.moveToFirst()) do {
                    // Same wine scan as in onResume: each is_wine category's mytable2 rows are
                    // checked for the chosen subcategory id.
                    Cursor cursor4 = sdb.rawQuery("select * from mytable2  where category = " + cursor.getString(cursor.getColumnIndex("id_from")) + " ", null);
                    if (cursor4.moveToFirst()) {
                        do {
                                if (cursor4.getString(cursor4.getColumnIndex("subcategory")).equals(subcw)) {
                                    isWine = true;
                                    ((MyApplication) this.getApplication()).setBarChosen(false);
                                    String checkSub = cursor4.getString(cursor4.getColumnIndex("subsubcategory"));
                                    if (checkSub.equals("null"))
                                        zeroCategories = true;
                               }
                        }
                        while (cursor4.moveToNext());
                    }
                    cursor4.close();
                } while (cursor.moveToNext());
                cursor.close();
                Cursor cursorB = sdb.rawQuery("select * from categories  where is_bar = 1 ", null);
                if (cursorB.moveToFirst()) do {
                    // Same bar scan as in onResume; running after the wine scan, it decides the
                    // final setBarChosen value when both match.
                    Cursor cursor4 = sdb.rawQuery("select * from mytable2  where category = " + cursorB.getString(cursorB.getColumnIndex("id_from")) + " ", null);
                    if (cursor4.moveToFirst()) {
                        do {

                                if (cursor4.getString(cursor4.getColumnIndex("subcategory")).equals(subcw)) {
                                    isWine = true;
                                    ((MyApplication) this.getApplication()).setBarChosen(true);
                                    String checkSub = cursor4.getString(cursor4.getColumnIndex("subsubcategory"));
                                    if (checkSub.equals("null"))
                                        zeroCategories = true;
                              }
                        }
                        while (cursor4.moveToNext());
                    }
                    cursor4.close();
                }
                    while (cursorB.moveToNext());
                cursorB.close();
            } catch (Exception e) {
                System.out.println("No wines");
            }
                System.out.println("KKKKKKKK +" + zeroCategories);
                // Without a lunch the lunch summary views are hidden, then the wine/bar result
                // picks the next screen or the plain dish list.
                if (lvLunchVisibility == 0) {
                    findViewById(R.id.LunchTitleTV).setVisibility(View.GONE);
                    findViewById(R.id.LunchSumTV).setVisibility(View.GONE);
                    findViewById(R.id.LunchSummTV).setVisibility(View.GONE);
                    findViewById(R.id.LunchButton).setVisibility(View.GONE);
                    // Both wine screens open with a fade-in and the app's own fade-out animation;
                    // this activity then finishes in onResume because isWine is true.
                    if (isWine && zeroCategories) {
                        Intent i = new Intent();
                        i.setClass(getApplicationContext(), Wines.class);
                        Bundle bndlanimation =
                                ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, R.anim.my_fade_out).toBundle();
                        startActivity(i, bndlanimation);
                    } else if (isWine && !zeroCategories) {
                        Intent i = new Intent();
                        i.setClass(getApplicationContext(), WinesCategories.class);
                        Bundle bndlanimation =
                                ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, R.anim.my_fade_out).toBundle();
                        startActivity(i, bndlanimation);
                    } else {
                        System.out.println("fFF");
                        // One list of portion labels per distinct dish name, kept in the same
                        // order as arraylist and ids.
                        final ArrayList<ArrayList<String>> arrayAdapter = new ArrayList<>();
                        ((LinearLayout) findViewById(R.id.activity_subcatrgory)).removeAllViews();
                         ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();
                         Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMenu);
                         toolbar.setTitle(subcwName);
                         setSupportActionBar(toolbar);
                        getSupportActionBar().setTitle(subcwName);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        HashMap<String, Object> item;
                        // Non-lunch dishes of the chosen subcategory, with the id bound as a
                        // parameter.
                        Cursor cursor = sdb.rawQuery("select * from mytable2 WHERE isLunch = 0 and subcategory = ?", new String[]{String.valueOf(subcw)});

                        ArrayList<String> names = new ArrayList<>();
                       ArrayList <Integer> ids = new ArrayList<>();
                        // If the query is empty, the first getString inside the try throws, a
                        // "render" toast shows, and the adapter gets empty lists.
                        cursor.moveToFirst();
                        try {
                            do {
                                item = new HashMap<String, Object>();
                                String name = cursor.getString(cursor.getColumnIndex("name"));
                                // each dish name is listed once
                                if (names.contains(name))
                                    continue;
                                // The continue above still evaluates cursor.moveToNext(), so a
                                // repeated name is skipped and the loop moves on rather than
                                // stopping.
                                item.put("title", name);

                                item.put("price", cursor.getString(cursor.getColumnIndex("price")));
                                item.put("weight", cursor.getString(cursor.getColumnIndex("weight")));
                                item.put("desc", cursor.getString(cursor.getColumnIndex("description")));
                                String imageUrl = cursor.getString(cursor.getColumnIndex("url"));
                                item.put("url", imageUrl);
                                // ids, arraylist and arrayAdapter grow together, so index i in
                                // each refers to the same dish.
                                ids.add(cursor.getInt(cursor.getColumnIndex("id")));
                                names.add(name);
                                arraylist.add(item);
                                System.out.println(name);
                                ArrayList<String> arrl = new ArrayList<>();
                                arrayAdapter.add(arrl);
                                // Every non-lunch row with this name, from any subcategory, adds
                                // one portion label to this dish.
                                Cursor cursortmp = sdb.rawQuery("select * from mytable2 WHERE isLunch = 0 and  name = ?", new String[]{String.valueOf(name)});
                                cursortmp.moveToFirst();
                                do {
                                    String weight = cursortmp.getString(cursortmp.getColumnIndex("weight"));
                                    // A weight that isn't numeric throws here; the outer catch
                                    // then stops the list at the dishes already added.
                                    double weightD = Double.parseDouble(weight);
                                    HashMap<String, String> mp = new HashMap<>();
                                    String nameResult = "";
                                    // Weight bands choose the portion label: below 500 the first,
                                    // 500 up to 1000 the second, 1000 and above the third; for
                                    // example 750.0 gets the second.
                                    if (weightD < 500)
                                        nameResult = "Для одного: ";
                                    if (weightD >= 500 && weightD < 1000)
                                        nameResult = "Для двоих: ";
                                    if (weightD >= 1000)
                                        nameResult = "Для троих: ";
                                    // Keeps the part before the first dot, so "750.0" becomes
                                    // "750" and the label ends in "750 g".
                                    String resultFinal = weight.split("\\.")[0];
                                    nameResult += resultFinal + " g";

                                    arrl.add(nameResult);
                                } while (cursortmp.moveToNext());

                                cursortmp.close();
                            } while (cursor.moveToNext());
                        } catch (Exception e) {
                            // Any failure while reading rows is reported as a short toast with the
                            // exception text.
                            Toast.makeText(getApplicationContext(), "render " + e, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        cursor.close();
                        RecyclerView rv = (RecyclerView)findViewById(R.id.rv);

                     // Map keys "title", "price" and "desc" go to the card's title, price and
                     // description views.
                     String[] from = new String[] { "title", "price", "desc" };
                      int[] to = new int[] { R.id.cardTitle, R.id.price, R.id.desc };
                      LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());

                     // RVAdapter2 receives the card data, the database helper, the card layout,
                     // the key-to-view mapping, the dish ids and the per-dish portion labels.
                     RVAdapter2 adapter2 = new RVAdapter2(this, arraylist, db, R.layout.meal_card, from, to, ids, arrayAdapter);
                         rv.setLayoutManager(llm);

                         rv.setAdapter(adapter2);
                        System.out.println("!!!");
                    }
                } else {
                    // Lunch path: the summary views are shown and one titled horizontal list is
                    // added per course id.
                    System.out.println("GGGGGGGGGGGGGGG");
                    findViewById(R.id.LunchTitleTV).setVisibility(View.VISIBLE);
                    findViewById(R.id.LunchSumTV).setVisibility(View.VISIBLE);
                    findViewById(R.id.LunchSummTV).setVisibility(View.VISIBLE);
                    findViewById(R.id.LunchButton).setVisibility(View.VISIBLE);
                    listOfAdapters = new ArrayList<>();

                    // The container is emptied first so each course header and list is added only
                    // once per onCreate.
                    LinearLayout ll = findViewById(R.id.activity_subcatrgory);
                    ll.removeAllViews();
                    for (int i = 0; i < subcategoras.size(); i++)
                    {
                        System.out.println("subcategory: " + subcategoras.get(i));

                        // Prints every categories_lunch row; moveToFirst is unchecked, so an empty
                        // table makes the first getString throw.
                        Cursor cur = sdb.rawQuery("select * from categories_lunch", null);
                        cur.moveToFirst();

                        do {

                            System.out.println(cur.getString(cur.getColumnIndex("id_from")) + " : " + cur.getString(cur.getColumnIndex("name")));
                        }
                        while (cur.moveToNext());
                        cur.close();

                        // Looks up the course by id; the id from the split string is placed
                        // directly into the SQL text.
                        cur = sdb.rawQuery("select * from categories_lunch WHERE id_from = " + subcategoras.get(i), null);
                        cur.moveToFirst();

                        // subcategory is the course id as read back from categories_lunch; it
                        // selects the lunch dishes of this course.
                        String subcategory=cur.getString(cur.getColumnIndex("id_from"));
                        String lunchCategoryName = cur.getString(cur.getColumnIndex("name"));
                        cur.close();
                        Cursor cursor = sdb.rawQuery("select * from mytable2 WHERE isLunch = 1 AND category = " + subcategory, null);
                        // Starts at 1000, so a course whose dishes all cost 1000 or more reports
                        // 1000.0; for prices 250.0 and 180.5 the result is 180.5, passed on as
                        // "180.5".
                        double cheapestPrice = 1000;
                        if (cursor.moveToFirst()) do {
                            double newPrice = cursor.getDouble(cursor.getColumnIndex("price"));
                            if (newPrice < cheapestPrice) {
                                cheapestPrice = newPrice;
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                        String cheapPrice = Double.toString(cheapestPrice);
                        // The same rows are read again to build the list data for this course.
                        Cursor cursor2 = sdb.rawQuery("select * from mytable2 WHERE isLunch = 1 AND category = " + subcategory, null);
                            LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
                            ArrayList<HashMap<String, Object>> mealsToDisplay = new ArrayList<>();

                            // A course with no lunch dishes gets no header, no list and no
                            // adapter.
                            if (cursor2.moveToFirst()) {
                                RecyclerView lv = new RecyclerView(getApplicationContext());
                                lv.setLayoutManager(llm);

                                TextView name = new TextView(getApplicationContext());
                                name.setText(lunchCategoryName);
                                // Only the top padding is scaled by screen density; with density
                                // 2.0 it is 16 pixels while the other sides stay 8 pixels.
                                name.setPadding(8,(int)(8 * getResources().getDisplayMetrics().density),8,8);
                                do {
                                    // Each map carries name, description, price and weight as
                                    // strings, the row id as an Integer, and the dish's
                                    // subcategory under the key "category".
                                    HashMap<String, Object> hashMap = new HashMap<>();
                                    String n = cursor2.getString(cursor2.getColumnIndex("name"));
                                    int id = cursor2.getInt(cursor2.getColumnIndex("id"));
                                    System.out.println(n);
                                    String description = cursor2.getString(cursor2.getColumnIndex("description"));
                                    String price = cursor2.getString(cursor2.getColumnIndex("price"));
                                    String weight = cursor2.getString(cursor2.getColumnIndex("weight"));
                                    String category = cursor2.getString(cursor2.getColumnIndex("subcategory"));
                                    String url = cursor2.getString(cursor2.getColumnIndex("url"));
                                    hashMap.put("name", n);
                                    hashMap.put("description", description);
                                    hashMap.put("price", price);
                                    hashMap.put("weight", weight);
                                    hashMap.put("url", url);
                                    hashMap.put("id", id);
                                    hashMap.put("category", category);
                                    mealsToDisplay.add(hashMap);
                                    System.out.println(hashMap);
                                } while (cursor2.moveToNext());
                                // The adapter gets this course's dishes, its cheapest price as
                                // text, the database helper and the lunch base price.
                                RecyclerViewAdapter rvAdapter = new RecyclerViewAdapter(this, null, null, getApplication(), this, mealsToDisplay, cheapPrice, db, priceOfSubCat);

                                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                                name.setTextColor(Color.WHITE);
                                LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Margins are raw pixels: 35 above and 17 below each course
                                // header.
                                ll1.setMargins(0, 35, 0, 17);
                                name.setLayoutParams(ll1);
                                ll.addView(name);
                                lv.setAdapter(rvAdapter);
                                lv.setNestedScrollingEnabled(false);
                                ll.addView(lv);
                                // The toolbar is set again for every added course; if no course is
                                // added, this path never sets the toolbar title.
                                setSupportActionBar((Toolbar) findViewById(R.id.toolbarMenu));
                                getSupportActionBar().setTitle(subcwName);
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                // Adapters are stored in course order, which the summary and the
                                // accept click both follow.
                                listOfAdapters.add(rvAdapter);
                            }

                            cursor2.close();
                   }
                    Button button = (Button)findViewById(R.id.LunchButton);
                    TextView tv = (TextView)findViewById(R.id.LunchSummTV);
                    String textToDisplay = getResources().getString(R.string.LunchSummary);
                    // One line per course, holding the name from each adapter's focused item,
                    // shown in the lvLunch list.
                    ArrayList<String> itemsToDisplay = new ArrayList<>();
                    for (RecyclerViewAdapter rv : listOfAdapters)
                    {
                        HashMap<String, Object> map = new HashMap<>();
                        map = rv.getFocusedItem();
                        itemsToDisplay.add((String)map.get("name"));
                    }
                    NonScrollListView lv = (NonScrollListView)findViewById(R.id.lvLunch);
                    lv.setAdapter(new ArrayAdapter<String>(this,R.layout.custom_layout, itemsToDisplay));
                    tv.setText(textToDisplay);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv.setTextColor(Color.WHITE);
                    // The total starts from the lunch base price and adds each course's focused
                    // price; for a base of 100.0 with "150" and "80.5" it shows the label followed
                    // by " 330.5".
                    double sumTotal = priceOfSubCat;
                    String sumText = getResources().getString(R.string.totalLunch) + " ";

                    for (RecyclerViewAdapter rv : listOfAdapters) {

                        HashMap<String, Object> map = new HashMap<>();
                        map = rv.getFocusedItem();
                        // Prices are stored as strings in the maps and parsed here; there is no
                        // catch around this parse.
                        double tmpPrice = Double.parseDouble((String) map.get("price"));
                        sumTotal += tmpPrice;
                    }
                    sumText += Double.toString(sumTotal);
                    TextView tvSum = (TextView)findViewById(R.id.LunchSumTV);
                    tvSum.setText(sumText);
                    tvSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tvSum.setTextColor(Color.WHITE);

                    // The click handler reads each adapter's focused item at click time, not the
                    // values summarised above.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LunchMenu lm = new LunchMenu();
                            // Same sum as the summary total: the base price plus every course's
                            // focused price.
                            double LunchPrice = priceOfSubCat;
                            JSONObject j = new JSONObject();
                            JSONArray ray = new JSONArray();
                            System.out.println("sizeAdapters " + listOfAdapters.size());
                            for (RecyclerViewAdapter rv : listOfAdapters)
                            {
                                HashMap<String, Object> map = new HashMap<>();
                                map = rv.getFocusedItem();
                                lm.getList().add(map);

                                JSONObject tmp = new JSONObject();
                                try {
                                    String name = (String)map.get("name");
                                    String priceExact = (String)map.get("price");
                                    String category = (String)map.get("category");
                                    // The id was stored as an Integer, so this cast unboxes it.
                                    int id = (int)map.get("id");
                                    tmp.put("name", name);
                                    tmp.put("price", priceExact);
                                    tmp.put("category", category);
                                    tmp.put("isDiscount", 0);
                                    tmp.put("isLunch", 1);
                                    tmp.put("id", Integer.toString(id));
                                    tmp.put("amount", "1");
                                    // Added only after every field of this course was read, so a
                                    // failing course adds nothing to the lunch price.
                                    LunchPrice += Double.parseDouble((String)map.get("price"));
                                    System.out.println("LunchPrice 1 " + map.get("id"));
                                    System.out.println("LunchPrice 2 " + Double.parseDouble((String)map.get("price")));
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                                // Placed outside the try, so a course whose fields failed is still
                                // appended, possibly with only some keys set.
                                ray.put(tmp);
                            }

                            try {
                                j.put("meals", ray);
                                // The lunch entry is named by the subcategory id, not the resolved
                                // name.
                                j.put("name", subcw);
                                j.put("amount", "1");
                                System.out.println("LunchPrice " + LunchPrice);
                                j.put("price", Double.toString(LunchPrice));

                                j.put("isLunch", "true");
                                j.put("dishId", dishIdOfSubCat);
                                j.put("isDiscount", 0);
                                // The order array is fetched, appended to, reported through
                                // sendLunchAdded and stored back; any exception in this block is
                                // swallowed, and the badge below is still redrawn from the current
                                // array.
                                JSONArray ordered = ((MyApplication)getApplication()).getOrdered();
                                ordered.put(j);
                                ((MyApplication) getApplication()).sendLunchAdded(j, 0);
                                ((MyApplication)getApplication()).setOrdered(ordered);
                            }
                             catch(Exception e) {

                             }
                            // Child 0 of the bottom navigation is its menu view, and item index 3
                            // is the fourth item, which carries the order count badge.
                            BottomNavigationMenuView btNav = (BottomNavigationMenuView) navigationView.getChildAt(0);
                            BottomNavigationItemView otherView = (BottomNavigationItemView) btNav.getChildAt(3);
                            if (((MyApplication)getApplication()).getOrdered().length() > 0)
                            {
                                // Once a badge is added it is the item's third child, so a null
                                // third child means no badge yet.
                                if (otherView.getChildAt(2) == null)
                                {
                                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.badge_layout, btNav, false);

                                    otherView.addView(v);
                                    TextView tv = v.findViewById(R.id.notifications_badge);
                                    // Counts below 10 show as the number; 10 or more show "9+", so
                                    // 12 orders display "9+".
                                    if (((MyApplication)getApplication()).getOrdered().length() < 10)
                                        tv.setText(Integer.toString(((MyApplication)getApplication()).getOrdered().length()));
                                    else
                                        tv.setText("9+");
                                }
                                else
                                {
                                    // The old badge is removed and a fresh one inflated, so the
                                    // item never has more than one badge view.
                                    otherView.removeViewAt(2);
                                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.badge_layout, btNav, false);
                                    TextView tv = (TextView)v.findViewById(R.id.notifications_badge);

                                    otherView.addView(v);
                                    if (((MyApplication)getApplication()).getOrdered().length() < 10)
                                        tv.setText(Integer.toString(((MyApplication)getApplication()).getOrdered().length()));
                                    else
                                        tv.setText("9+");
                                }

                            }
                        }
                    });
                    ((MyApplication)getApplication()).setListOfAdapters(listOfAdapters);
                    // The label is set after the listener; the listener itself does not depend on
                    // it.
                    button.setText(getResources().getString(R.string.accept));
                }
            }
        /**
         * Adds the single dish behind the tapped view to the order; the view's id is used as the
         * mytable2 row id.
         */
        public void onClickMeals(View view)
        {
            int id = view.getId();

            DBHelper db = DBHelper.getInstance(getApplicationContext());
            Cursor c;
            JSONObject js = new JSONObject();
            try {
                // Read-only access is enough here, since the order lives in MyApplication, not in
                // the database.
                SQLiteDatabase sdb = db.getReadableDatabase();
                c = sdb.rawQuery("SELECT * FROM mytable2 where id=?", new String[]{String.valueOf(id)});
                // If no row has this id, getString throws; the empty catch means nothing is added,
                // but the badge below is still redrawn.
                c.moveToFirst();
                js.put("name", c.getString(c.getColumnIndex("name")));
                js.put("amount", "1");
                js.put("category", c.getString(c.getColumnIndex("category")));
                js.put("price", c.getString(c.getColumnIndex("price")));
                // Plain dishes carry isLunch "false" and take isDiscount and subcategory from
                // their row, unlike the lunch entry built by the accept button.
                js.put("isLunch", "false");
                js.put("isDiscount", c.getInt(c.getColumnIndex("isDiscount")));
                js.put("id", Integer.toString(id));
                js.put("subcategory", c.getString(c.getColumnIndex("subcategory")));
                // Appended to the shared array, reported through sendDishAdded, then stored back,
                // the same order of calls the lunch path uses.
                JSONArray ray = ((MyApplication)getApplication()).getOrdered();
                ray.put(js);
                ((MyApplication) getApplication()).sendDishAdded(js, 0, null);
                ((MyApplication) getApplication()).setOrdered(ray);
                c.close();
            } catch (Exception e) {

            }
            // Same badge update as the lunch accept button: the fourth navigation item shows the
            // order count, or "9+" from 10 up.
            BottomNavigationMenuView btNav = (BottomNavigationMenuView) navigationView.getChildAt(0);
            BottomNavigationItemView otherView = (BottomNavigationItemView) btNav.getChildAt(3);
            if (((MyApplication)getApplication()).getOrdered().length() > 0) {
                if (otherView.getChildAt(2) == null) {
                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.badge_layout, btNav, false);

                    otherView.addView(v);
                    TextView tv = v.findViewById(R.id.notifications_badge);
                    if (((MyApplication)getApplication()).getOrdered().length() < 10)
                        tv.setText(Integer.toString(((MyApplication)getApplication()).getOrdered().length()));
                    else
                        tv.setText("9+");
                } else {
                    otherView.removeViewAt(2);
                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.badge_layout, btNav, false);
                    TextView tv = (TextView) v.findViewById(R.id.notifications_badge);

                    otherView.addView(v);
                    if (((MyApplication)getApplication()).getOrdered().length() < 10)
                        tv.setText(Integer.toString(((MyApplication)getApplication()).getOrdered().length()));
                    else
                        tv.setText("9+");
                }
            }
        }
        @Override
        public boolean onSupportNavigateUp(){
            // Up navigation just closes this screen, returning to whatever activity is below it.
            finish();
            return true;
        }
        @Override
        int getContentViewId() {
            // The views onCreate finds by id (toolbarMenu, rv, lvLunch, the Lunch views and
            // activity_subcatrgory) are expected to come from this layout.
            return R.layout.activity_subcategory;
        }


        @Override
        int getNavigationMenuItemId() {
            // Tells BaseActivity which bottom navigation item belongs to this screen.
            return R.id.action_menu;
        }
    }
