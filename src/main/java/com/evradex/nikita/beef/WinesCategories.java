/*
 * Lists the sub-subcategories that have items in the subcategory chosen in MyApplication, and
 * opens the item list for the one tapped. The collapsing toolbar title comes from the
 * subcategories row whose id_from equals the chosen value. The distinct sub-subcategory ids found
 * in mytable2 for that subcategory are each turned into a name through the subsubcategories table.
 * A tap stores that name as the sub-subcategory and sets the subcategory to "None" before starting
 * Wines, so Wines then filters by the sub-subcategory.
 */
package com.evradex.nikita.beef;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.rhexgomez.typer.roboto.TyperRoboto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WinesCategories extends BaseActivity {

    @Override
    int getNavigationMenuItemId() {
        return R.id.action_menu;
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_wine_category;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = (ListView) findViewById(R.id.listview);

        CollapsingToolbarLayout TitleCollapse = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        Toolbar toolbarMenu = (Toolbar) findViewById(R.id.toolbarMenu);
        DBHelper DBHelp = DBHelper.getInstance(this.getApplicationContext());
        SQLiteDatabase DB = DBHelp.getWritableDatabase();


        TitleCollapse.setCollapsedTitleTypeface(TyperRoboto.ROBOTO_REGULAR());
        TitleCollapse.setExpandedTitleTypeface(TyperRoboto.ROBOTO_REGULAR());

        setSupportActionBar(toolbarMenu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        System.out.println(((MyApplication) getApplication()).getSubcategoryChosen());
        // The chosen subcategory value is used as an id_from key. A matching row has to exist,
        // because moveToFirst is not checked before the name is read for the title.
        Cursor cursor = DB.rawQuery(
                "select * from subcategories  where id_from = " +
                        ((MyApplication) getApplication()).getSubcategoryChosen(), null);

        cursor.moveToFirst();
        getSupportActionBar().setTitle(cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();

        ((MyApplication) getApplication()).getSubcategoryChosen();

        // When MyApplication reports the bar as chosen, the header image is swapped for the bar
        // drawable.
        if(((MyApplication)getApplication()).isBarChosen())
            ((ImageView) findViewById(R.id.home_image)).setImageResource(R.drawable.bar);

        TitleCollapse.setCollapsedTitleTextColor(Color.WHITE);
        List<Map<String, Object>> entries = new ArrayList<>();


        // Distinct values give one list entry per sub-subcategory, however many items share it.
        Cursor cursor0 = DB.rawQuery(
                "select distinct subsubcategory from mytable2  where subcategory = ?",
                new String[]{((MyApplication) getApplication()).getSubcategoryChosen()});

        // The adapter and the click listener are only installed when the subcategory has at least
        // one item. Otherwise the list stays empty and has no listener.
        if (cursor0.moveToFirst()) {

            do {
                try {
                    System.out.println(cursor0.getString(cursor0.getColumnIndex("subsubcategory")));
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Each sub-subcategory id is resolved to its display name. If the lookup or
                    // read fails, the stack trace is printed and that entry is left out.
                    Cursor subCursor = DB.rawQuery(
                            "select * from subsubcategories where id_from = " +
                                    cursor0.getString(cursor0.getColumnIndex("subsubcategory")), null);
                    subCursor.moveToFirst();
                    map.put("listview_title", subCursor.getString(subCursor.getColumnIndex("name")));
                    subCursor.close();

                    entries.add(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor0.moveToNext());

            String[] from = {"listview_title"};

            int[] to = {R.id.listview_item_title};

            SimpleAdapter adapter = new SimpleAdapter(this, entries, R.layout.listitemsubsub,
                    from, to);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {

                    // The clicked item is the map built above, so its listview_title is the
                    // sub-subcategory's name. Wines looks that name up again.
                    HashMap<String, String> map =
                            (HashMap<String, String>) parent.getItemAtPosition(position);
                    ((MyApplication) getApplication()).setSubsubcategory(map.get("listview_title"));

                    ((MyApplication) getApplication()).setSubcategoryChosen("None");

                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), Wines.class);
                    // The new screen fades in while this one fades out, matching the fade Wines
                    // uses on its way back.
                    Bundle bndlanimation =
                            ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(),
                                    android.R.anim.fade_in, R.anim.my_fade_out).toBundle();
                    startActivity(intent, bndlanimation);
                }

            });
        }
        cursor0.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MyApplication)getApplication()).sendPageViewed("Main page");
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.my_fade_out);
    }


    /**
     * Up navigation closes the screen with finish(), without the fade override that onBackPressed
     * applies.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;

    }
}
