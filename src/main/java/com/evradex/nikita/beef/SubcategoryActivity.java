/*
 * Builds a menu screen from the local SQLite tables, based on the subcategory name stored in
 * MyApplication. One of three paths is taken. If the name matches a lunch row, the screen shows
 * one horizontal list per lunch subcategory, plus a summary and an accept button that adds the
 * whole set to the order. If it matches a subcategory of the fixed wine category, the screen
 * forwards to WinesCategories or Wines. Otherwise it lists that subcategory's non-lunch items as
 * cards, each with an order button. Card views are found again through IDs made from the row id
 * plus fixed offsets (2000 button, 3000 name, 4000 image, 5000 price, 6000 spinner), and the
 * spinner and button listeners depend on these IDs.
 */
package com.evradex.nikita.beef;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that works out its content from the chosen name and the database, then builds it by hand
 * in onCreate.
 */
public class SubcategoryActivity extends BaseActivity {
    /**
     * Holds one adapter per lunch section, in the order the sections were added. Each adapter's
     * focused item is one course of the chosen set lunch. The list is also handed to MyApplication
     * through setListOfAdapters.
     */
    ArrayList<RecyclerViewAdapter> listOfAdapters;


    /**
     * Does all querying and view building in one pass: first it classifies the chosen name, then
     * it builds the matching path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Becomes true only when some lunch row's name equals the chosen name; lunch takes
        // priority over the wine and plain-list paths below.
        boolean lunch = false;
        // The name picked on an earlier screen. It is compared with lunch names, wine
        // subcategories and item subcategories.
        String cat = ((MyApplication)getApplication()).getSubcategoryChosen();
        DBHelper mydbHelper = DBHelper.getInstance(getApplicationContext());
        // This single handle is used for every query in onCreate and is also captured by the
        // spinner listener.
        SQLiteDatabase db = mydbHelper.getWritableDatabase();
        // Scans the whole lunch table; the filtering by name happens in Java.
        Cursor c = db.rawQuery("select * from lunch", null);
        ArrayList<String> subcats_lunch = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                // Subcategories are gathered from the chosen lunch row only, and split on "/", so
                // "Soups/Salads" yields two sections.
                String text1 = c.getString(c.getColumnIndex("name")); // подсчет всех подкатегорий бизнес ланчей и проверка выбрана ли подкатегория для ланчей
                // The split runs for every row, but its parts are kept only for the matching row.
                // If no row matches, subcats_lunch stays empty.
                String setsubs = c.getString(c.getColumnIndex("subcategory"));
                String[] arrOfcatLs = setsubs.split("/");
                // If several lunch rows have the chosen name, their subcategories are all appended
                // in row order, and duplicates are kept.
                if (text1.equals(cat)) {
                    lunch = true;
                    for (int i = 0; i < arrOfcatLs.length; i++) {
                        System.out.println("cat_l: " + arrOfcatLs[i]);
                        subcats_lunch.add(arrOfcatLs[i]);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        // Looks only at rows of one fixed category value, to decide whether the chosen name is a
        // wine subcategory.
        Cursor cc = db.rawQuery("select * from mytable2  where category = \"ВИННАЯ КАРТА С 20.11.19\"", null);
        // sub is set when any row's subcategory equals the chosen name. subsub is set when such a
        // row's subsubcategory holds the text "null"; this is a string comparison, not a SQL NULL
        // check.
        boolean sub = false;// проверка на определение пути назад
        boolean subsub = false;
        if (cc.moveToFirst()) {
            do {
                String text1 = cc.getString(cc.getColumnIndex("subcategory"));
                if (text1.equals(cat)) {
                    String txt2 = cc.getString(cc.getColumnIndex("subsubcategory"));
                    System.out.println(txt2);
                    // Any one matching row with the text "null" is enough to send the user to
                    // Wines instead of WinesCategories.
                    if (txt2.equals("null")) {
                        subsub = true;
                    }
                    sub = true;
                }
            } while (cc.moveToNext());
        }
        cc.close();
        // The lunch branch builds a header and a horizontal list for each subcategory, then a
        // summary of the current picks.
        if (lunch) {

            listOfAdapters = new ArrayList<>();
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_subcatrgory);
            // Clears the container so that only the generated sections are shown.
            linearLayout.removeAllViews();

            for (int j = 0; j < subcats_lunch.size(); j++) {
                System.out.println("subcategory: " + subcats_lunch.get(j));
                // Finds the smallest lunch price in this subcategory and passes it to the adapter.
                // For prices 150, 120 and 180 it yields "120".
                String getMinPrice = "select MIN(price) as price from mytable2 WHERE isLunch = 1 AND subcategory = ?";
                Cursor curs = db.rawQuery(getMinPrice, new String[]{subcats_lunch.get(j)});
                // An aggregate with no GROUP BY always returns one row, so moveToFirst succeeds.
                // When nothing matches, price_string is null.
                curs.moveToFirst();
                String price_string = curs.getString(curs.getColumnIndex("price"));
                curs.close();
                // Loads the item rows for this section. A section is added only when this cursor
                // has at least one row.
                Cursor c_page = db.rawQuery("select * from mytable2 WHERE isLunch = 1 AND subcategory = ?", new String[]{subcats_lunch.get(j)});
                // A horizontal manager, so each section scrolls sideways inside the vertical
                // container.
                LinearLayoutManager lLayout = new LinearLayoutManager(SubcategoryActivity.this, LinearLayoutManager.HORIZONTAL, false); //1.
                ArrayList<HashMap<String, Object>> myList = new ArrayList<>(); // 2
                if (c_page.moveToFirst()) {
                    // The list and header are created only when rows exist, so an empty
                    // subcategory adds nothing to the screen.
                    RecyclerView listView = new RecyclerView(getApplicationContext()); //3
                    listView.setLayoutManager(lLayout); //4. set LayoutManager
                    TextView catTV = new TextView(getApplicationContext());
                    catTV.setText(subcats_lunch.get(j));
                    do {
                        HashMap<String, Object> hm = new HashMap<>();
                        String name = c_page.getString(c_page.getColumnIndex("name"));
                        // The row id goes into the map under "id", which the accept handler later
                        // turns into a string. It also seeds the id + 4000 value passed to
                        // Task1New.
                        int id = c_page.getInt(c_page.getColumnIndex("id"));

                        System.out.println(name);
                        String description = c_page.getString(c_page.getColumnIndex("description"));
                        String price = c_page.getString(c_page.getColumnIndex("price"));
                        String weight = c_page.getString(c_page.getColumnIndex("weight"));
                        Bitmap im = null;
                        try {
                            // The image is stored as raw bytes in im64. If reading or decoding it
                            // throws, the map keeps a null image and a Task1New is run with this
                            // row's id.
                            byte[] decodedString = c_page.getBlob(c_page.getColumnIndex("im64"));
                            Bitmap im1 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            im = im1;
                        } catch (Exception e) {
                            Task1New t = new Task1New(getApplication(), getApplicationContext(), mydbHelper, SubcategoryActivity.this, null, id + 4000);
                            t.execute(c_page.getString(c_page.getColumnIndex("id")));
                        }

                        hm.put("name", name);
                        hm.put("description", description);
                        hm.put("price", price);
                        hm.put("weight", weight);
                        // The value may be null when the stored bytes could not be used; the
                        // adapter receives it as it is.
                        hm.put("im64", im);
                        hm.put("id", id);
                        myList.add(hm);
                    } while (c_page.moveToNext());
                    // The adapter receives this section's rows and the smallest price found above.
                    RecyclerViewAdapter adapter = new RecyclerViewAdapter(SubcategoryActivity.this, null, null, getApplication(), SubcategoryActivity.this, myList, price_string, mydbHelper, 0);
                    catTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    catTV.setTextColor(Color.WHITE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels: 35 above and 17 below each section header.
                    params.setMargins(0, 35, 0, 17);
                    catTV.setLayoutParams(params);
                    linearLayout.addView(catTV);
                    listView.setAdapter(adapter); // 5. set adapter

                    // Turning off nested scrolling leaves vertical scrolling to the outer
                    // container.
                    listView.setNestedScrollingEnabled(false);
                    linearLayout.addView(listView);
                    // The title is set once per section, to the same chosen name each time.
                    Toolbar menuToolbar = findViewById(R.id.toolbarMenu);
                    menuToolbar.setTitle(cat);
                    // The position in listOfAdapters matches the section order on screen. Every
                    // later loop walks this order.
                    listOfAdapters.add(adapter);

            }
                c_page.close();
            }



                // The summary is built once, after all sections exist, from each adapter's focused
                // item at that moment.
                Button LunchButton = (Button) findViewById(R.id.LunchButton);
                TextView LunchSummTV = (TextView) findViewById(R.id.LunchSummTV);
                String title = getResources().getString(R.string.LunchSummary);
                ArrayList<String> forListView = new ArrayList<>();
                // Collects one name per section, taken from the focused item's "name" key.
                for (RecyclerViewAdapter ob : listOfAdapters) {
                    HashMap<String, Object> thisFocus = new HashMap<>();
                    thisFocus = ob.getFocusedItem();
                    String name = (String) thisFocus.get("name");
                    forListView.add(name);
                }

                ListView lvLunch = (ListView) findViewById(R.id.lvLunch);
                // Shows the collected names as plain text rows in the lvLunch list.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, forListView);
                lvLunch.setAdapter(arrayAdapter);

                LunchSummTV.setText(title);
                LunchSummTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                LunchSummTV.setTextColor(Color.WHITE);

                TextView LunchTotalTV = (TextView) findViewById(R.id.LunchSumTV);

                // Sums the focused prices as doubles. For example, 120 + 90.5 gives 210.5, and
                // Double.toString prints a whole sum as "210.0". A price that isn't numeric makes
                // parseDouble throw here.
                double total = 0;
                String totalLunch = getResources().getString(R.string.totalLunch) + " ";
                for (RecyclerViewAdapter ob : listOfAdapters) {
                    HashMap<String, Object> thisFocus = new HashMap<>();
                    thisFocus = ob.getFocusedItem();
                    String price = (String) thisFocus.get("price");
                    total += Double.parseDouble(price);
                }
                LunchTotalTV.setText(totalLunch + Double.toString(total));
                LunchTotalTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                LunchTotalTV.setTextColor(Color.WHITE);

                // Accepting adds the whole chosen lunch as a single order entry, so the cart count
                // grows by one, not by the number of courses.
                LunchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the focused items of every section into a LunchMenu.
                        LunchMenu lunchMenu = new LunchMenu();
                        JSONObject order = new JSONObject();
                        JSONArray arr = new JSONArray();
                        System.out.println("sizeAdapters " + listOfAdapters.size());
                        double LunchPrice = 0;
                        // The focused items are read again at click time, so the entry reflects
                        // any picks changed after the summary was built.
                        for (RecyclerViewAdapter ob : listOfAdapters) {
                            HashMap<String, Object> thisFocus = new HashMap<>();
                            lunchMenu.getList().add(ob.getFocusedItem());
                            JSONObject item = new JSONObject();
                            thisFocus = ob.getFocusedItem();
                            try {
                                item.put("name", (String) thisFocus.get("name"));
                                item.put("price", (String) thisFocus.get("price"));
                                // The map stores the id as an Integer, so it is converted here;
                                // every value in the JSON item is a string.
                                item.put("id", Integer.toString((Integer) thisFocus.get("id")));
                                item.put("amount", "1");
                                // The price is added only after all puts succeed. If a put throws,
                                // the item is still appended, possibly part-filled, but its price
                                // is left out of LunchPrice.
                                LunchPrice += Double.parseDouble((String) thisFocus.get("price"));
                                System.out.println("LunchPrice 1 " + thisFocus.get("id"));
                                System.out.println("LunchPrice 2 " + Double.parseDouble((String) thisFocus.get("price")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            arr.put(item);
                        }

                        try {
                            // The entry holds the item array, the lunch name as its name, an
                            // amount of "1", the summed price and isLunch "true".
                            order.put("data", arr);
                            order.put("name", cat);
                            order.put("amount", "1");
                            System.out.println("LunchPrice " + LunchPrice);
                            order.put("price", Double.toString(LunchPrice));
                            order.put("isLunch", "true");

                            // Appends to the order array kept in MyApplication and stores it back.
                            // The item-card button uses the same array, so both paths feed one
                            // cart.
                            JSONArray arrToAdd = ((MyApplication) getApplication()).getOrdered();
                            arrToAdd.put(order);
                            ((MyApplication) getApplication()).setOrdered(arrToAdd);

                        } catch (Exception e) {
                        }

                        // счетчик заказов на значке корзины
                        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
                        // The cart is the fourth bottom navigation item (index 3). The badge is
                        // kept as the item view's third child (index 2).
                        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(3);
                        // The badge counts order entries. Counts 1 to 9 are shown as numbers, and
                        // 10 or more are shown as "9+".
                        if (((MyApplication) getApplication()).getOrdered().length() > 0) {
                            // With no badge yet, a new one is inflated and added; otherwise the
                            // old one is removed first, so only one badge is ever attached.
                            if (itemView.getChildAt(2) == null) {
                                View badge = LayoutInflater.from(getApplicationContext())
                                        .inflate(R.layout.badge_layout, menuView, false);
                                itemView.addView(badge);
                                TextView tv = (TextView) badge.findViewById(R.id.notifications_badge);
                                if (((MyApplication) getApplication()).getOrdered().length() < 10)
                                    tv.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));
                                else tv.setText("9+");
                            } else {
                                // Removing index 2 before adding keeps the badge at the same child
                                // position for the next update.
                                itemView.removeViewAt(2);
                                View badge = LayoutInflater.from(getApplicationContext())
                                        .inflate(R.layout.badge_layout, menuView, false);
                                TextView tv = (TextView) badge.findViewById(R.id.notifications_badge);
                                itemView.addView(badge);
                                if (((MyApplication) getApplication()).getOrdered().length() < 10)
                                    tv.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));

                                else tv.setText("9+");

                            }
                        }
                    }


                });

                ((MyApplication) getApplication()).setListOfAdapters(listOfAdapters);
                // Styles the accept button as white with black text and the accept label.
                LunchButton.setBackgroundColor(Color.parseColor("#ffffff"));
                LunchButton.setText(getResources().getString(R.string.accept));
                LunchButton.setTextColor(Color.parseColor("#000000"));


        } else if (sub) {
            // Without a "null" subsubcategory this opens WinesCategories; with one it opens Wines.
            // Both use the same fade animation, and this activity is not finished here.
            if (!subsub) {
                Intent startIntent = new Intent();
                startIntent.setClass(getApplicationContext(), WinesCategories.class);
                startActivity(startIntent, ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, R.anim.my_fade_out).toBundle());
            } else {
                Intent startIntent = new Intent();
                startIntent.setClass(getApplicationContext(), Wines.class);
                startActivity(startIntent, ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, R.anim.my_fade_out).toBundle());
            }
        }
        else {

            // In the plain-list path, every non-lunch item whose subcategory equals the chosen
            // name gets its own card.
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_subcatrgory);
            linearLayout.removeAllViews();
            Toolbar menuToolbar = findViewById(R.id.toolbarMenu);
            menuToolbar.setTitle(cat);
            // Holds the names already drawn with a weight spinner, so later rows for the same
            // product are skipped. Names with a single weight are not added and are never skipped.
            ArrayList<String> arrayList11 = new ArrayList<>();

            // Scans all non-lunch rows and filters them by subcategory in Java.
            String selectQuery = "select * from mytable2 WHERE isLunch = 0";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // If the query returns no rows, the first getString throws, and the outer catch ends
            // the listing.
            cursor.moveToFirst();
            try
            {
                // The cursor advances at the bottom of the loop; a skipped row advances and
                // continues. If a skipped row is the last one, the next getString runs past the
                // end and throws, which ends the loop through the catch.
                while (true) {
                    if(!arrayList11.contains(cursor.getString(cursor.getColumnIndex("name")))) {
                        String category = cursor.getString(cursor.getColumnIndex("subcategory"));
                        // Only rows in the chosen subcategory produce a card. Other rows fall
                        // through to the moveToNext at the bottom.
                        if (category.equals(cat)) {

                            RelativeLayout rl = new RelativeLayout(this);
                            ImageView im = new ImageView(getApplicationContext());
                            TextView nl = new TextView(getApplicationContext());
                            TextView dl = new TextView(getApplicationContext());
                            TextView pl = new TextView(getApplicationContext());
                            try {
                                byte[] decodedString = cursor.getBlob(cursor.getColumnIndex("im64"));
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                im.setImageBitmap(decodedByte);
                                // The image view id is the row id + 4000 whether or not decoding
                                // worked; row 17 gets 4017.
                                im.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))) + 4000);
                            }
                            catch (Exception e){
                                getApplication();
                                getApplicationContext();
                                im.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))) + 4000);
                            }


                            String weight = cursor.getString(cursor.getColumnIndex("weight"));


                            // The name view id is the row id + 3000 and the price view id is the
                            // row id + 5000; row 17 gets 3017 and 5017. The listeners find these
                            // views again by the same offsets.
                            nl.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))) + 3000);
                            pl.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))) + 5000);

                            //////////////  Spinner
                            Spinner spinner1 = new Spinner(this);
                            String productname = cursor.getString(cursor.getColumnIndex("name"));

                            ArrayList<String> weights = new ArrayList<String>();
                            int check = 0;
                            // A second full scan gathers every row with the same product name,
                            // whatever its subcategory, to count its weight variants.
                            Cursor ccursor = db.rawQuery("select * from mytable2 WHERE isLunch = 0", null);
                            ccursor.moveToFirst();
                            do{

                                if (cursor.getString(cursor.getColumnIndex("name")).equals( ccursor.getString(ccursor.getColumnIndex("name")))) {
                                    String text1 = ccursor.getString(ccursor.getColumnIndex("weight")); //5) подсчет всех весов одного продукта
                                    // Weights are stored as numeric text such as "750.0". Below
                                    // 500 gets the first serving label, 500 to 999 the second, and
                                    // 1000 or more the third.
                                    double weigh = Double.parseDouble(text1);

                                    String qual = "";

                                    if (weigh < 500 )
                                        qual = "Для одного: ";

                                    if (weigh >= 500 && weigh < 1000)
                                        qual = "Для двоих: ";

                                    if (weigh >= 1000 )
                                        qual = "Для троих: ";
                                    // Splitting on a literal dot keeps the whole-number part:
                                    // "750.0" gives "750", and the label ends with "750 g".
                                    String[] splittedText1 = text1.split("\\.");
                                    weights.add(qual + splittedText1[0] + " g");
                                    check++;

                                }
                            }while (ccursor.moveToNext());

                            TextView weightTV = new TextView(getApplicationContext()); //вес

                            // A spinner is shown only when the product has more than one weight
                            // row; otherwise the card shows this row's weight as plain text.
                            if(check>1) {
                                arrayList11.add(cursor.getString(cursor.getColumnIndex("name")));

                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, weights);
                                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner1.setAdapter(spinnerArrayAdapter);
                                spinner1.setSelection(0);
                                spinner1.setBackgroundColor(Color.parseColor("#b1b65e"));
                                // The spinner id is the row id + 6000, and the listener reverses
                                // this to reach the card's other views.
                                spinner1.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))) + 6000);
                                // The spinner size is fixed at 440 by 85 pixels.
                                spinner1.setLayoutParams(new LinearLayout.LayoutParams(440, 85));

                                spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Gets back the id of the row the card currently shows.
                                        // Each selection renumbers the views, so the result always
                                        // matches the variant on screen.
                                        int id_of_spinner = parent.getId() - 6000;

                                        String getItemName = "";
                                        // Finds the name view by the current id + 3000. Its text
                                        // is the product name used to find the variant rows.
                                        TextView getName = (TextView) findViewById(id_of_spinner + 3000);
                                        try {
                                            getItemName = getName.getText().toString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Each label has two space-separated words before the
                                        // number, so index 2 is the weight. Adding ".0" matches
                                        // the stored text: "750" becomes "750.0".
                                        String getWeight = parent.getItemAtPosition(position).toString();

                                        String[] w = getWeight.split(" ");
                                        String fw = w[2] + ".0";

                                        // Scans the whole table for a row with the same name and
                                        // exactly this weight text.
                                        Cursor cursor21 = db.rawQuery("select * from mytable2", null);

                                        Button myButton = findViewById(id_of_spinner + 2000);

                                        TextView priceTextView = findViewById(id_of_spinner + 5000);

                                        // price weight
                                        cursor21.moveToFirst();
                                        do {
                                            String type = cursor21.getString(cursor21.getColumnIndex("name"));
                                            if (type.equals(getItemName)) {
                                                String weightType = cursor21.getString(cursor21.getColumnIndex("weight"));
                                                if(weightType.equals(fw)) {
                                                    String newId = cursor21.getString(cursor21.getColumnIndex("id"));
                                                    String getPrice = cursor21.getString(cursor21.getColumnIndex("price"));
                                                    // Writes the price in the same format the card uses,
                                                    // with a "0" appended to the stored text.
                                                    priceTextView.setText("Цена: " + getPrice + "0");
                                                    // Renumbers the button, spinner, price and name
                                                    // views to the matched row's id, so the order button
                                                    // and the next selection use that variant. If
                                                    // several rows match, the last one wins.
                                                    myButton.setId(Integer.parseInt(newId) + 2000);
                                                    parent.setId(Integer.parseInt(newId) + 6000);
                                                    priceTextView.setId(Integer.parseInt(newId) + 5000);
                                                    getName.setId(Integer.parseInt(newId) + 3000);

                                                }
                                            }

                                        } while (cursor21.moveToNext());
                                        // The cursor is closed after each selection; the outer db
                                        // handle stays open.
                                        cursor21.close();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                            }
                            else{

                                // A single weight is shown as gray text, then as the whole-number
                                // part: "450.0" becomes "450 g".
                                weightTV.setTextColor(Color.parseColor("#7e7e7e"));
                                weightTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                String[] splittedText1 = weight.split("\\.");
                                weightTV.setText(splittedText1[0] + " g");

                            }
                            ccursor.close();


                            nl.setText(cursor.getString(cursor.getColumnIndex("name")));
                            // With a stored price of "250.0", the label ends in "250.00". The
                            // order button later takes the text after the colon, " 250.00", with
                            // its leading space.
                            pl.setText("Цена: " + cursor.getString(cursor.getColumnIndex("price")) + "0");
                            dl.setText(cursor.getString(cursor.getColumnIndex("description")));

                            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Converts the fixed image size of 350 by 275 dp to pixels for this
                            // display.
                            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics());
                            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 275, getResources().getDisplayMetrics());
                            LinearLayout.LayoutParams rlpImage = new LinearLayout.LayoutParams(width, height);
                            LinearLayout.LayoutParams rlp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            LinearLayout ll = (LinearLayout) findViewById(R.id.activity_personal);

                            dl.setTextColor(Color.parseColor("#7e7e7e"));
                            pl.setTextColor(Color.parseColor("#7e7e7e"));
                            nl.setTextColor(Color.parseColor("#151515"));
                            nl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                            dl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            dl.setTextColor(Color.WHITE);
                            pl.setTextColor(Color.WHITE);
                            nl.setTextColor(Color.parseColor("#b6b15e"));

                            pl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            LinearLayout linearLayout1 = new LinearLayout(this);

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT
                            );
                            linearLayout1.setLayoutParams(layoutParams);
                            linearLayout1.setOrientation(LinearLayout.VERTICAL);


                            // Puts the order button at the right edge of the card's relative row,
                            // with 20 pixels below it.
                            RelativeLayout.LayoutParams rlp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            rlp5.setMargins(0, 0, 0, 20);
                            rlp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                            Button myButton = new Button(getApplicationContext());
                            myButton.setText("Заказать");
                            myButton.setTextColor(Color.parseColor("#FFFFFF"));
                            myButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_bg));
                            // The button id is the row id + 2000. The spinner listener may change
                            // it to another variant's id.
                            myButton.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))) + 2000);
                            myButton.setTextColor(Color.BLACK);
                            myButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) { //добавление в OBJ и в navigation view ордер с аргументами
                                    try {
                                        LinearLayout ll = (LinearLayout) findViewById(R.id.activity_subcatrgory);
                                        // Gets back the row id of the variant currently shown. For
                                        // button 2017 this gives row 17, and its views 3017 and
                                        // 5017.
                                        int ids = v.getId() - 2000;

                                        TextView getName = (TextView) findViewById(ids+3000);
                                        TextView getPrice = (TextView) findViewById(ids+5000);

                                        String name = getName.getText().toString();
                                        // Takes the text after the colon in the price label, so
                                        // the stored order price keeps its leading space.
                                        String price = getPrice.getText().toString().split(":")[1];
                                        Toast.makeText(getApplicationContext(), "Подтверждено", Toast.LENGTH_LONG).show();

                                        JSONObject order = new JSONObject();
                                        // Opens a separate readable handle inside the listener for
                                        // the category and subcategory lookups by id.
                                        SQLiteDatabase db = mydbHelper.getReadableDatabase();
                                        String selectQuery1 = "SELECT category FROM mytable2 where id=?";
                                        Cursor cursor = db.rawQuery(selectQuery1, new String[]{Integer.toString(ids)});
                                        order.put("name", name);
                                        order.put("amount", "1");

                                        cursor.moveToFirst();
                                        // If no row has this id, getString throws, and the empty
                                        // catch drops the order before it is added to the array.
                                        order.put("category", cursor.getString(0));
                                        cursor.close();
                                        order.put("price", price);
                                        order.put("isLunch", "false");
                                        order.put("id", Integer.toString(ids));
                                        String getCat = "SELECT subcategory FROM mytable2 where id=?";
                                        Cursor cursor1 = db.rawQuery(getCat, new String[]{Integer.toString(ids)});
                                        cursor1.moveToFirst();
                                        order.put("subcategory", cursor1.getString(cursor1.getColumnIndex("subcategory")));
                                        cursor1.close();
                                        // A non-lunch entry carries name, amount "1", category,
                                        // price, isLunch "false", id and subcategory, and is
                                        // appended to the same shared array as lunch entries.
                                        JSONArray arr = ((MyApplication) getApplication()).getOrdered();
                                        arr.put(order);
                                        ((MyApplication) getApplication()).setOrdered(arr);
                                        // счетчик заказов на значке корзины
                                        navigationView.getMenu();
                                        // Updates the cart badge the same way as the lunch accept
                                        // button: one badge at child index 2, showing "9+" from 10
                                        // entries up.
                                        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(3);
                                        if(((MyApplication) getApplication()).getOrdered().length()>0) {
                                            if (itemView.getChildAt(2) == null) {
                                                View badge = LayoutInflater.from(getApplicationContext())
                                                        .inflate(R.layout.badge_layout, menuView, false);
                                                itemView.addView(badge);
                                                TextView tv = (TextView) badge.findViewById(R.id.notifications_badge);
                                                if (((MyApplication) getApplication()).getOrdered().length() < 10)
                                                    tv.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));
                                                else tv.setText("9+");
                                            } else {
                                                itemView.removeViewAt(2);
                                                View badge = LayoutInflater.from(getApplicationContext())
                                                        .inflate(R.layout.badge_layout, menuView, false);
                                                TextView tv = (TextView) badge.findViewById(R.id.notifications_badge);
                                                itemView.addView(badge);
                                                if (((MyApplication) getApplication()).getOrdered().length() < 10)
                                                    tv.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));

                                                else tv.setText("9+");

                                            }
                                        }
                                        cursor1.close();

                                    }
                                    catch (Exception e){
                                    }
                                }
                            });

                            // Adds the image, name and description straight to the main container.
                            // The relative row added below holds the weight, the price and the
                            // button.
                            linearLayout.addView(im,rlpImage);
                            linearLayout.addView(nl,rlp3);
                            linearLayout.addView(dl,rlp3);
                            rl.addView(linearLayout1);
                            // Exactly one of the spinner or the weight text is added, depending on
                            // how many weight variants exist.
                            if(check>1)
                                linearLayout1.addView(spinner1);

                            else
                                linearLayout1.addView(weightTV);

                            linearLayout1.addView(pl,rlp3);
                            rl.addView(myButton,rlp5);
                            // The card's row is added last, so each card appears as image, name,
                            // description and then the price row.
                            linearLayout.addView(rl,rlp);
                        }
                    }
                    else{
                        cursor.moveToNext();
                        continue;
                    }
                    // Advances after a drawn card. Running out of rows is the normal way the loop
                    // ends.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            catch (Exception e){
                // Any exception stops the whole listing, so rows after the failing one are not
                // shown.
                e.printStackTrace();
            }
            cursor.close();
        }
    }

    /**
     * Back always opens PersonalActivity as a new task with the old one cleared, rather than
     * returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PersonalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    /**
     * Gives the layout resource for this screen.
     */
    @Override
    int getContentViewId() {
        return R.layout.activity_subcategory;
    }

    /**
     * Returns 0 instead of a menu item resource id.
     */
    @Override
    int getNavigationMenuItemId() {
        return 0;
    }
}
