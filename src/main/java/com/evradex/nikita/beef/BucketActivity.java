/*
 * Cart screen with two tabs, cart and bill, backed by a ViewPager whose pages come from
 * PagerAdapter. Creating the screen starts TaskInTable and copies the application's shared list
 * and adapter into static fields. One button handler starts TaskInTableBeforeCheck once per
 * guarded click. Another shows a payment-in-development toast. A third, when delivery is enabled,
 * turns the application's ordered JSON array into per-title totals, stores them on the application
 * and opens PayLiqpay.
 */
package com.evradex.nikita.beef;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class BucketActivity extends BaseActivity {


    /**
     * Static, so the list and adapter taken from the application in onCreate can be reached
     * through the class without an instance.
     */
    static ArrayList<String> list1;
    static SimpleAdapter adapter1;
    String[] data = {"one", "two", "three", "four", "five"};


    @Override
    public void onResume() {
        super.onResume();
        ((MyApplication) getApplication()).sendPageViewed("Bucket");
    }

    /**
     * Clears both order text views. TaskInTableBeforeCheck starts only while the application's
     * buttonClicked flag is unset, and the flag is set first, so repeated taps start no second
     * task until the flag is cleared.
     */
    public void sendTo1(View v) {
        TextView textUn = (TextView) findViewById(R.id.textOrderedUn);
        textUn.setText("");
        TextView textSad = (TextView) findViewById(R.id.textOrdered);
        textSad.setText("");
        if (!((MyApplication) getApplication()).isButtonClicked()) {
            ((MyApplication) getApplication()).setButtonClicked(true);
            new TaskInTableBeforeCheck(getApplication(), this, this).execute();
        }

    }
    public void sendToPay(View v) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.in_dev_pay), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            new TaskInTable(getApplication(), getApplicationContext()).execute();
            TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.cart2)).setTag("tab1"));
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.bill)).setTag("tab2"));
            list1 = ((MyApplication)getApplication()).getList();
            adapter1 = ((MyApplication)getApplication()).getAdapter();
            final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
            // The page count equals the tab count, two here, so each tab maps to the page at the
            // same position.
            final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            // The tab and the pager are kept in step both ways: swiping a page moves the tab
            // indicator, and the tab listener below moves the pager when a tab is tapped.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action, and every other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_bucket;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.action_history;
    }

    public void sendToUn(View v) {
        // Nothing happens unless the application reports delivery as enabled.
        if (((MyApplication)getApplication()).isDeliveryEnabled()) {
            JSONArray arr = ((MyApplication) getApplication()).getOrdered();
            if (arr.length() == 0)
                Toast.makeText(getApplicationContext(), "Заказ пустой", Toast.LENGTH_LONG).show();
            else {
                // The first pass turns each JSON object into a map of strings. An object that is
                // missing a key shows its exception as a toast and is left out.
                ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

                for (int i = 0; i < arr.length(); i++) {
                    try {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("listview_id", arr.getJSONObject(i).getString("id"));
                        hashMap.put("listview_title", arr.getJSONObject(i).getString("name"));
                        // Appends "0" to the price text, so "12.5" becomes "12.50".
                        hashMap.put("listview_price", arr.getJSONObject(i).getString("price") + "0");
                        hashMap.put("listview_number", arr.getJSONObject(i).getString("amount"));
                        hashMap.put("listview_description", "");

                        arrayList.add(hashMap);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    }


                }
                // Groups ordered items by title: {amount, price, id}
                HashMap<String, String[]> hashMap = new HashMap<>();


                // The second pass merges rows that share a title: amount and price are added as
                // floats, and the id of the latest row is kept. Two "Burger" rows with amounts "1"
                // and "2" and a price of "5.00" each end as {"3.0", "10.0", id}. A title seen only
                // once keeps its original strings.
                for (int i = 0; i < arrayList.size(); i++) {
                    try {
                        if (hashMap.containsKey(arrayList.get(i).get("listview_title"))) {
                            String[] a = hashMap.get(arrayList.get(i).get("listview_title"));
                            String price = Float.toString(Float.parseFloat(a[1]) + Float.parseFloat(arrayList.get(i).get("listview_price")));
                            String amount = Float.toString(Float.parseFloat(a[0]) + Float.parseFloat(arrayList.get(i).get("listview_number")));
                            hashMap.put(arrayList.get(i).get("listview_title"), new String[]{amount, price, arrayList.get(i).get("listview_id")});
                        } else {
                            hashMap.put(arrayList.get(i).get("listview_title"), new String[]{arrayList.get(i).get("listview_number"), arrayList.get(i).get("listview_price"), arrayList.get(i).get("listview_id")});
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                Intent i;
                ((MyApplication) getApplication()).setHashMap(hashMap);
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, R.anim.my_fade_out);
                Bundle bundle = options.toBundle();
                i = new Intent();
                i.setClass(getApplicationContext(), PayLiqpay.class);
                startActivity(i, bundle);
            }
        }
}
}
