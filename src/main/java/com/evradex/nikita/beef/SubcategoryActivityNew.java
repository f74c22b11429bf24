/*
 * Shows the dishes of the subcategory held in MyApplication, in one of three modes picked in
 * onCreate from database lookups. If a lunch row matches, it builds one horizontal card strip per
 * part of that row's slash-separated subcategory list, plus a summary and a button that adds the
 * combined lunch to the shared order list. If the subcategory belongs to the wine or bar
 * categories, it forwards to a wine screen. Otherwise it lists the plain dishes as cards with
 * portion headers. Both add paths append JSON to MyApplication's ordered array and redraw the
 * order-count badge on the bottom navigation.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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

// На данной активити выводятся блюда, относящиеся к подкатегории
// если блюдо из предыдущей активити это бизнес-ленч, в это блюде есть подкатегории s/ssub/
// следовательно необходимо выводить все блюда каждой из категорий ssub
public class SubcategoryActivityNew extends BaseActivity {
    /**
     * One adapter per lunch part that returned rows, in part order. The button handler reads their
     * focused items, and the list is also handed to MyApplication.
     */
    ArrayList<RecyclerViewAdapter> listOfAdapters;
    /**
     * Set in onCreate when any wine or bar row has the chosen subcategory. onResume then sends the
     * user back instead of showing this screen.
     */
    boolean isWine=false;
    /**
     * Set when any matching wine or bar row has subsubcategory "default". It is never cleared, so
     * one such row is enough to choose Wines over WinesCategories.
     */
    boolean zeroCategories=false;
    /**
     * dishId of the matching lunch row, sent with the lunch order. If several rows match, the last
     * one read wins.
     */
    int dishIdOfSubCat = 0;
    @Override
    public void onResume() {
        super.onResume();
        // Once onCreate has forwarded to a wine screen, coming back here goes on back through
        // onBackPressed and so through the fade-out transition below.
        if (isWine)
            onBackPressed();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // An enter animation of 0 brings the screen underneath back without animation, while this
        // one fades out with my_fade_out.
        overridePendingTransition(0, R.anim.my_fade_out);
    }
    @Override
    int getContentViewId() {
        return R.layout.activity_subcategory;
    }
    @Override
    int getNavigationMenuItemId() {
        return R.id.action_menu;
    }


    /**
     * Reads everything through one database handle and decides the mode with two flags. count is 1
     * only if a lunch row matched, and isWine comes from the wine/bar scan. The lunch check comes
     * before the wine check, so a lunch match shows the lunch layout even if isWine is also set.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MyApplication) getApplication()).movePriorityToAll();
        // The chosen value serves as an id_from key, as a lunch name to compare against and as a
        // subcategory key in mytable2 queries.
        String subcategoryChosen = ((MyApplication) getApplication()).getSubcategoryChosen();
        System.out.println("subcw +" + subcategoryChosen);
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Maps the chosen value to a name in subcategories. That name then selects rows in the
        // lunch table.
        Cursor check = db.rawQuery("select * from subcategories where id_from = ?",
                new String[]{subcategoryChosen});
        // The first row is read without checking moveToFirst, so this relies on at least one
        // subcategories row with this id_from.
        check.moveToFirst();
        String name = check.getString(check.getColumnIndex("name"));
        check.close();
        Cursor res = db.rawQuery("select * from lunch where name = ?", new String[]{String.valueOf(name)});
        int count = 0;

        ArrayList<String> subcategories =new ArrayList<String>();

        ((MyApplication) getApplication()).setActivityWeakReference(new WeakReference<Activity>(this));
        ((MyApplication) getApplication()).setCurrentActivity(this);
        if (res.moveToFirst()) {
            do {
                // A row counts as a lunch only when its name equals the chosen value itself. This
                // holds only when the subcategories name and the id_from value are the same
                // string.
                if (res.getString(res.getColumnIndex("name")).equals(subcategoryChosen)) {         //этот пункт бизнес-ленч
                    String cat_l = res.getString(res.getColumnIndex("subcategory"));
                    // The subcategory column lists the lunch parts separated by slashes. For
                    // example, "A/B" gives parts "A" and "B", each of which later becomes its own
                    // strip.
                    String[] parts = cat_l.split("/");
                    for(int k = 0; k < parts.length; k++)
                    {
                        System.out.println("cat_l: " + parts[k]);
                        subcategories.add(parts[k]);
                    }
                    dishIdOfSubCat = res.getInt(res.getColumnIndex("dishId"));
                    count = 1;
                }
            } while (res.moveToNext());
        }
        res.close();
        // The category literals are compared exactly as stored. Only rows in these two categories
        // can set the wine flags.
        Cursor cat = db.rawQuery("select * from mytable2  where category = \"Вино\" or category = \"Бар\"", null);
        if (cat.moveToFirst()){
            do{
                if (cat.getString(cat.getColumnIndex("subcategory")).equals(subcategoryChosen)){
                    isWine=true;
                    if (cat.getString(cat.getColumnIndex("subsubcategory")).equals("default")){
                        zeroCategories=true;
                    }
                }
            }while (cat.moveToNext());
        }
        cat.close();
        System.out.println("KKKKKKKK +"+zeroCategories);
        // No lunch row matched, so this is the plain-dish or wine path, and the lunch summary
        // widgets are hidden.
        if (count==0) {             //если это просто блюдо

            // Скрываем ненужные элементы
            findViewById(R.id.LunchTitleTV).setVisibility(View.GONE);
            findViewById(R.id.LunchSumTV).setVisibility(View.GONE);
            findViewById(R.id.LunchSummTV).setVisibility(View.GONE);
            findViewById(R.id.LunchButton).setVisibility(View.GONE);

            // Проверка на старницу вина
            if (isWine){
                // Both wine screens open with a fade. This activity stays in the back stack, and
                // isWine makes onResume leave it on return.
                if (zeroCategories){
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), Wines.class);
                    startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, R.anim.my_fade_out).toBundle());
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), WinesCategories.class);
                    startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, R.anim.my_fade_out).toBundle());
                }
            } else {
                System.out.println("fFF");
                ArrayList<ArrayList<String>> headers = new ArrayList<>();          //массив из названий блюд и их весом
                LinearLayout layout = (LinearLayout) findViewById(R.id.activity_subcatrgory);
                // Clears the container before filling it, so views from the layout file that live
                // in it do not remain.
                layout.removeAllViews();
                ArrayList<HashMap<String, Object>> mapOfDishes = new ArrayList<>();
                ArrayList<Integer> ids = new ArrayList<>();
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMenu);
                toolbar.setTitle(subcategoryChosen);
                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle(subcategoryChosen);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // Only non-lunch rows of this subcategory become cards. Rows that belong to a
                // lunch are excluded by isLunch = 0.
                Cursor cursor = db.rawQuery("select * from mytable2 WHERE isLunch = 0 and subcategory = ?",
                        new String[]{subcategoryChosen});
                // Names already turned into cards. It keeps one card per dish name even when the
                // query returns several rows with that name.
                ArrayList<String> checkForCards = new ArrayList<>();
                // If the query is empty, the getString below throws. The catch then shows the
                // toast and an empty list is passed to the adapter.
                cursor.moveToFirst();
                try {
                    do {
                        String TAG = cursor.getString(cursor.getColumnIndex("name"));

                        // A repeated name is skipped here because its rows are already covered by
                        // the per-name query below, which made one header line per row.
                        if (checkForCards.contains(TAG)) {
                            //если это блюдо уже было на экране
                            if (!cursor.moveToNext())
                                break;
                            // continue in this do-while jumps to the always-true condition.
                            continue;
                        }

                        //параметры опцииональны, например если блюдо, то "картой" будет только само блюдо
                        ArrayList<String> certainDishHeaders = new ArrayList<>();
                        // The keys title, price and desc feed the card views through the from/to
                        // arrays below. weight is stored but not bound there.
                        HashMap<String, Object> mapOfCard = new HashMap<>();
                        mapOfCard.put("title", TAG);
                        mapOfCard.put("price", cursor.getString(cursor.getColumnIndex("price")));
                        mapOfCard.put("weight", cursor.getString(cursor.getColumnIndex("weight")));
                        mapOfCard.put("desc", cursor.getString(cursor.getColumnIndex("description")));
                        // ids, mapOfDishes and headers each grow by exactly one entry per new
                        // name, so index i of all three describes the same dish for RVAdapter2.
                        ids.add(cursor.getInt(cursor.getColumnIndex("id")));
                        checkForCards.add(TAG);
                        mapOfDishes.add(mapOfCard);
                        headers.add(certainDishHeaders);

                        // Reads every non-lunch row with this name, in any subcategory, so each
                        // size variant of the dish gets its own header line.
                        Cursor cursor1 = db.rawQuery("select * from mytable2 WHERE isLunch = 0 and name = ?",
                                new String[]{String.valueOf(TAG)});

                        cursor1.moveToFirst();
                        do {
                            String str1 = cursor1.getString(cursor1.getColumnIndex("weight"));
                            // A weight that is not a number throws here. The card added above
                            // stays, with a partial header list, and the loop ends in the catch.
                            double str = Double.parseDouble(str1);
                            String str3 = "";
                            HashMap<String, Object> mapOfHeader = new HashMap<>();
                            // Portion label by weight. For example, 450 gives "Для одного", 750
                            // gives "Для двоих" and 1200 gives "Для троих". The three ranges cover
                            // every value, so exactly one label applies.
                            if (str < 500) {
                                str3 = "Для одного: ";
                            }
                            if ((str >= 500) && (str < 1000)) {
                                str3 = "Для двоих: ";
                            }
                            if (str >= 1000) {
                                str3 = "Для троих: ";
                            }
                            // Keeps the text before the first dot. For example, "750.0" becomes
                            // "750 g" and "450" stays "450 g", so the header reads "Для двоих: 750
                            // g".
                            String whatsUpBro = str1.split("\\.")[0] + " g";
                            certainDishHeaders.add(str3 + whatsUpBro);

                        } while (cursor1.moveToNext());
                        cursor1.close();
                        // Advancing at the end of each iteration makes the false return of
                        // moveToNext the only normal exit from the endless loop.
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    } while (true);
                }
                catch (Exception e){
                   // Any failure during card building is shown briefly as a toast of "render "
                   // plus the exception text. The cards built up to that point are still
                   // displayed.
                   Toast.makeText(getApplicationContext(), "render " + e, Toast.LENGTH_SHORT).show();
                   e.printStackTrace();
                }

                cursor.close();
                RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
                // Binds the title, price and desc entries of each map to the card views in
                // meal_card, pairing them by position.
                String[] from = {"title", "price", "desc"};
                int[] to = {R.id.cardTitle, R.id.price, R.id.desc};
                LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
                // RVAdapter2 receives the parallel lists and the helper. The headers list gives
                // each card its portion lines.
                RVAdapter2 adapter = new RVAdapter2(this, mapOfDishes, dbHelper, R.layout.meal_card, from, to, ids, headers);
                rv.setLayoutManager(llm);
                rv.setAdapter(adapter);
                System.out.println("!!!");
            }
        }

    else {
            System.out.println("GGGGGGGGGGGGGGG");
            findViewById(R.id.LunchTitleTV).setVisibility(View.VISIBLE);
            findViewById(R.id.LunchSumTV).setVisibility(View.VISIBLE);
            findViewById(R.id.LunchSummTV).setVisibility(View.VISIBLE);
            findViewById(R.id.LunchButton).setVisibility(View.VISIBLE);

            // Rebuilt on every onCreate, so it holds only the strips of this screen.
            listOfAdapters = new ArrayList<>();
            TextView tv = null;
            LinearLayout layout = (LinearLayout) findViewById(R.id.activity_subcatrgory);
            layout.removeAllViews();
            for (int i = 0; i < subcategories.size(); i++) {
                System.out.println("subcategory: " + subcategories.get(i));
                // The first query only finds the cheapest lunch option of this part. The rows are
                // read again below to build the strip.
                Cursor cursor = db.rawQuery("select * from mytable2 WHERE isLunch = 1 AND subcategory = ?", new String[]{subcategories.get(i)});
                cursor.moveToFirst();
                // The minimum starts at 1000, so if every price is 1000 or higher the shown start
                // price stays 1000.0. For example, prices 250, 180 and 320 give 180.0. The
                // do-while reads the first row without checking moveToFirst, so it expects at
                // least one row.
                double minPrice = 1000;                //минимальная стоимость
                do {                            //проходим по каждому полю и находим самое дешевое
                    double priceFromDB = cursor.getDouble(cursor.getColumnIndex("price"));
                    if (priceFromDB < minPrice)
                        minPrice = priceFromDB;
                } while (cursor.moveToNext());
                cursor.close();
                // Double.toString gives, for example, "180.0". The adapter receives this string.
                String startPrice = Double.toString(minPrice);


                Cursor cursor2 = db.rawQuery("select * from mytable2 WHERE isLunch = 1 AND subcategory = ?", new String[]{subcategories.get(i)});
                LinearLayoutManager lm =
                        new LinearLayoutManager(SubcategoryActivityNew.this, LinearLayoutManager.HORIZONTAL, false);
                ArrayList<HashMap<String, Object>> data = new ArrayList<>();
                // A part with no lunch rows adds no title, strip or adapter, so listOfAdapters can
                // be shorter than the parts list.
                if (cursor2.moveToFirst()) {
                    RecyclerView myList = new RecyclerView(getApplicationContext());
                    myList.setLayoutManager(lm);

                    tv = new TextView(getApplicationContext());
                    tv.setText(subcategories.get(i));
                    float d = getResources().getDisplayMetrics().density;
                    // Only the top padding is scaled by density: at density 2.0 it is 16 px, while
                    // the other sides stay 8 raw pixels.
                    int margin = (int) (8 * d);
                    tv.setPadding(8, margin, 8, 8);

                    do {

                        HashMap<String, Object> map;
                        map = new HashMap<String, Object>();
                        String dishName = cursor2.getString(cursor2.getColumnIndex("name"));
                        int index_id_target = cursor2.getInt(cursor2.getColumnIndex("id"));
                        System.out.println(dishName);
                        String desc = cursor2.getString(cursor2.getColumnIndex("description"));
                        String price = cursor2.getString(cursor2.getColumnIndex("price"));
                        String weight = cursor2.getString(cursor2.getColumnIndex("weight"));
                        String subcategory = cursor2.getString(cursor2.getColumnIndex("subcategory"));
                        byte[] im = null;
                        try {
                            // A null blob makes im.length throw, and an empty one throws
                            // explicitly. Both cases land in the catch, which fetches the image
                            // instead of decoding it.
                            im = cursor2.getBlob(cursor2.getColumnIndex("im64"));
                            if (im.length != 0) {
                                new TaskDecodeImage(getApplication(), getApplicationContext(), index_id_target, im).execute();
                            } else throw new RuntimeException();
                        } catch (Exception e) { //если изображения нет в базе, загружаем его
                            ((MyApplication) getApplication()).getIdsInUsePriority().add(cursor2.getString(cursor2.getColumnIndex("id")));
                            // The dish id joins the priority list either way, but a fetch task
                            // starts only if none is running. Its request code is the dish id plus
                            // 4000.
                            if (!(((MyApplication) getApplication()).isTaskRunning()))
                                new Task1New(getApplication(), getApplicationContext(), dbHelper, this, null, index_id_target + 4000).execute(cursor2.getString(cursor2.getColumnIndex("id")));
                        }

                        map.put("name", dishName);
                        map.put("description", desc);
                        map.put("price", price);
                        map.put("weight", weight);
                        // The map never holds image bytes. It holds only a null placeholder under
                        // im64, while the decode or fetch task works from the id.
                        map.put("im64", null);
                        map.put("id", index_id_target);
                        map.put("category", subcategory);
                        data.add(map);
                    } while (cursor2.moveToNext()); // записали все блюда категории LUNCH в data

                    RecyclerViewAdapter lunchAdapter;

                    // Each part gets its own adapter with its rows and its cheapest price as the
                    // start price.
                    lunchAdapter = new RecyclerViewAdapter(this, null, null, getApplication(), SubcategoryActivityNew.this, data, startPrice, dbHelper, 0.0F);

                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    tv.setTextColor(Color.WHITE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixels, not density-scaled, unlike the top padding
                    // above.
                    layoutParams.setMargins(0, 35, 0, 17);

                    tv.setLayoutParams(layoutParams);

                    // The title is added before its strip, so the container alternates title and
                    // strip in part order.
                    layout.addView(tv);
                    myList.setAdapter(lunchAdapter);
                    myList.setNestedScrollingEnabled(false);
                    layout.addView(myList);

                    //Находим Toobar, устанавливаем его как Action Bar
                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMenu);
                    // The toolbar is set up again for every part that has rows. When no part has
                    // rows, it is never set as the action bar here.
                    setSupportActionBar(toolbar);
                    //Подключаем стрелку навигации
                    getSupportActionBar().setTitle(subcategoryChosen);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    // Adapters are added in the same order as their strips, which the summary, the
                    // button and MyApplication then rely on.
                    listOfAdapters.add(lunchAdapter);
                }
                cursor2.close();
            }

            String title = subcategoryChosen;
            Button lunchButton = (Button) findViewById(R.id.LunchButton);
            TextView tv1 = (TextView) findViewById(R.id.LunchSummTV);
            String SummTV = getResources().getString(R.string.LunchSummary);
            ListView lv = (ListView) findViewById(R.id.lvLunch);
            ArrayList<String> total = new ArrayList<>();
            // The summary list shows the focused dish name of each strip, as they are right after
            // the adapters are built.
            for (RecyclerViewAdapter radapter : listOfAdapters) {
                HashMap<String, Object> mapadapter;
                mapadapter = new HashMap<>();
                total.add((String) radapter.getFocusedItem().get("name"));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SubcategoryActivityNew.this,
                    android.R.layout.simple_list_item_1,
                    total);
            lv.setAdapter(adapter);
            tv1.setText(SummTV);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv1.setTextColor(Color.WHITE);
            double price2 = 0;
            String sumAndPrice = getResources().getString(R.string.totalLunch) + " ";

            // The total is the sum of each strip's focused price at this moment. For example,
            // "120" and "80.5" show as the totalLunch text followed by " 200.5".
            for (RecyclerViewAdapter radapter : listOfAdapters) {
                HashMap<String, Object> mapadapter;
                mapadapter = new HashMap<>();
                price2 += Double.parseDouble((String) radapter.getFocusedItem().get("price"));

            }


            sumAndPrice = sumAndPrice + Double.toString(price2);
            TextView tv2 = (TextView) findViewById(R.id.LunchSumTV);
            tv2.setText(sumAndPrice);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv2.setTextColor(Color.WHITE);

            // On each click, the handler collects the currently focused dish of every strip into
            // one lunch order, appends it to the shared ordered array and refreshes the badge.
            lunchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LunchMenu lunch = new LunchMenu();
                    JSONObject object = new JSONObject();

                    JSONArray array = new JSONArray();
                    double price = 0;
                    System.out.println("sizeAdapters " + listOfAdapters.size());
                    for (RecyclerViewAdapter radapter : listOfAdapters) {
                        HashMap<String, Object> mapadapter;
                        mapadapter = new HashMap<>();
                        // Focused items are read at click time, so the order reflects the
                        // selection the user has made in each strip.
                        lunch.getList().add(radapter.getFocusedItem());
                        JSONObject o = new JSONObject();
                        HashMap<String, Object> els = radapter.getFocusedItem();

                        try {
                            //добавляем отдельные блюда
                            o.put("name", (String) els.get("name"));
                            o.put("price", (String) els.get("price"));
                            o.put("category", (String) els.get("category"));
                            o.put("isDiscount", 0);
                            o.put("isLunch", 1);
                            // The id was put into the map as an int, so it comes back as an
                            // Integer and is sent as a string.
                            o.put("id", Integer.toString((Integer) els.get("id")));
                            o.put("amount", "1");
                            // The lunch price is recomputed from the focused prices at click time.
                            // The summary total shown on screen is not used.
                            price = price + Double.parseDouble((String) els.get("price"));
                            System.out.println("LunchPrice 1 "+els.get("id"));
                            System.out.println("LunchPrice 2 "+Double.parseDouble((String) els.get("price")));
                        } catch (Exception e) {e.printStackTrace();}
                        array.put(o);
                    }
                    try {
                        object.put("meals", array);
                        object.put("name", title);
                        object.put("amount", String.valueOf(1));
                        System.out.println("LunchPrice " + price);
                        object.put("price", Double.toString(price));
                        // The whole lunch is marked with the string "true", while each meal inside
                        // carries the number 1 under isLunch.
                        object.put("isLunch", "true");
                        object.put("dishId", dishIdOfSubCat);
                        object.put("isDiscount", 0);

                        // The same array is appended to, reported through sendLunchAdded and
                        // stored back. Any exception here is ignored, so the order may not be
                        // recorded.
                        JSONArray ordered = ((MyApplication) getApplication()).getOrdered();
                        ordered.put(object);
                        ((MyApplication) getApplication()).sendLunchAdded(object, 0);
                        ((MyApplication) getApplication()).setOrdered(ordered);

                    } catch (Exception e) {
                    }

                    //Выясняем сколько заказов уже есть и выводим это число(от 1 до 9)
                    BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
                    // The badge goes on the fourth item of the bottom navigation. A child at index
                    // 2 of that item is taken to be an earlier badge.
                    BottomNavigationItemView view = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(3);

                    if (((MyApplication) getApplication()).getOrdered().length() > 0) {
                        // Without an earlier badge, one is inflated and added. Otherwise the old
                        // one is removed first, so at most one badge stays on the item.
                        if (view.getChildAt(2) == null) {
                            View badge = LayoutInflater.from(getApplicationContext()).inflate(R.layout.badge_layout, bottomNavigationMenuView, false);
                            TextView tv = badge.findViewById(R.id.notifications_badge);
                            view.addView(badge);
                            // Counts from 1 to 9 are shown as digits and anything larger as "9+",
                            // so 12 orders show "9+".
                            if (((MyApplication) getApplication()).getOrdered().length() < 10) {
                                tv.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));
                            } else {
                                tv.setText("9+");
                            }
                        } else {
                            view.removeViewAt(2);
                            View badge = LayoutInflater.from(getApplicationContext()).inflate(R.layout.badge_layout, bottomNavigationMenuView, false);
                            TextView tv = badge.findViewById(R.id.notifications_badge);
                            view.addView(badge);
                            if (((MyApplication) getApplication()).getOrdered().length() < 10) {
                                tv.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));
                            } else {
                                tv.setText("9+");
                            }
                        }

                    }
                }
            });

            ((MyApplication) getApplication()).setListOfAdapters(listOfAdapters);
            // Restyles the button with a white background, black text and the accept label after
            // the lunch views are set up.
            lunchButton.setBackgroundColor(Color.parseColor("#ffffff"));
            lunchButton.setText(getResources().getString(R.string.accept));
            lunchButton.setTextColor(Color.parseColor("#000000"));
        }

    }

    /** Добавление блюда в "мои заказы"
     */
    public void onClickMeals(View v){
        // The clicked view's id is used as the dish id in mytable2, so the button must carry the
        // id of the dish it adds.
        int id = v.getId();
        DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
        JSONObject amountOfTarget = new JSONObject();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Builds one order entry from the dish row. A missing row or column throws into the
            // empty catch, and nothing is added.
            Cursor csro = db.rawQuery("SELECT * FROM mytable2 where id=?", new String[]{Integer.toString(id)});
            csro.moveToFirst();
            amountOfTarget.put("name", csro.getString(csro.getColumnIndex("name")));
            amountOfTarget.put("amount", "1");
            amountOfTarget.put("category", csro.getString(csro.getColumnIndex("category")));
            amountOfTarget.put("price", csro.getString(csro.getColumnIndex("price")));
            // A single dish is marked with the string "false", and its isDiscount and subcategory
            // come straight from the database.
            amountOfTarget.put("isLunch", "false");
            amountOfTarget.put("isDiscount", csro.getInt(csro.getColumnIndex("isDiscount")));
            amountOfTarget.put("id", Integer.toString(id));
            amountOfTarget.put("subcategory", csro.getString(csro.getColumnIndex("subcategory")));

            // As in the lunch handler, the shared array is appended to, reported through
            // sendDishAdded and stored back.
            JSONArray ordered = ((MyApplication) getApplication()).getOrdered();
            ordered.put(amountOfTarget);
            ((MyApplication) getApplication()).sendDishAdded(amountOfTarget, 0, null);
            ((MyApplication) getApplication()).setOrdered(ordered);

            // The cursor is closed only when every step above succeeded.
            csro.close();

        } catch (Exception e) {}

        //Выясняем сколько заказов уже есть и выводим это число(1 до 9)
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
        // Same badge logic as the lunch button. It runs even if adding the dish failed, showing
        // the current count.
        BottomNavigationItemView view = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(3);

        if (((MyApplication) getApplication()).getOrdered().length() > 0) {
            if (view.getChildAt(2) == null) {
                View badge = LayoutInflater.from(getApplicationContext()).inflate(R.layout.badge_layout, bottomNavigationMenuView, false);
                TextView tv = badge.findViewById(R.id.notifications_badge);
                view.addView(badge);
                if (((MyApplication) getApplication()).getOrdered().length() < 10) {
                    tv.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));
                } else {
                    tv.setText("9+");
                }
            } else {
                view.removeViewAt(2);
                View badge = LayoutInflater.from(getApplicationContext()).inflate(R.layout.badge_layout, bottomNavigationMenuView, false);
                TextView tv = badge.findViewById(R.id.notifications_badge);
                view.addView(badge);
                if (((MyApplication) getApplication()).getOrdered().length()  < 10) {
                    tv.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));
                } else {
                    tv.setText("9+");
                }
            }

        }
    }

    /**
     * Нажатие на кнопку "На главную"
     */
    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow simply finishes this activity and reports the event handled.
        // Unlike onBackPressed, it sets no fade-out transition.
        finish();
        return true;
    }


}
