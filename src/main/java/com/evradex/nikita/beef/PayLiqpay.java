/*
 * Builds a delivery checkout from MyApplication.getHashMap(). Each entry maps a title to an array
 * holding the amount at 0 and the price at 1. onCreate makes a row for each entry and sums the
 * prices into total. pay asks TaskGetDeliveryId for an id and, on success, opens LiqPay checkout
 * for that total in UAH, then shows the outcome in the status view. orderByMessage opens
 * CustomDialogClass instead.
 */
package com.evradex.nikita.beef;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.liqpay.sdk.LiqPay;
import com.liqpay.sdk.LiqPayCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Delivery checkout: the order grouped by title ({amount, price, id} in MyApplication.getHashMap())
 * with its total, paid through LiqPay under a delivery id from the server, or sent by message.
 */
public class PayLiqpay extends AppCompatActivity {
    /**
     * This is the sum of the entries' price strings, set in onCreate and read by pay.
     */
    double total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_liqpay);
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : ((MyApplication) getApplication()).getHashMap().entrySet()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("listview_title", entry.getKey());
            row.put("listview_number", entry.getValue()[0]);
            row.put("listview_price", entry.getValue()[1]);
            rows.add(row);
            // Index 1 is added, not multiplied by the amount, so each price is taken as the line's
            // total. For example, "120.50" and "80" give 200.5.
            total += Double.parseDouble(entry.getValue()[1]);
        }
        String[] from = {"listview_title", "listview_price", "listview_number"};
        ((ListView) findViewById(R.id.listview)).setAdapter(new SimpleAdapter(this, rows, R.layout.list_item2, from,
                new int[]{R.id.listview_item_title2, R.id.listview_item_price2, R.id.listview_item_number2}));
        ((TextView) findViewById(R.id.total_wod)).setText(getString(R.string.total) + String.format("%.2f UAH", total));
    }

    /**
     * The status view is final so the callbacks below can write to it.
     */
    public void pay(View v) {
        final TextView status = (TextView) findViewById(R.id.pay_status);
        new TaskGetDeliveryId(getApplication(), this, new Callback<String>() {
            @Override
            public void action(String deliveryId) {
                HashMap<String, String> params = new HashMap<>();
                params.put("order_id", deliveryId);
                // Double.toString gives the amount unrounded, so 200.5 is sent as "200.5".
                params.put("amount", Double.toString(total));
                params.put("currency", "UAH");
                params.put("description", ((MyApplication) getApplication()).getOrderTxt());
                LiqPay.checkout(PayLiqpay.this, params, new LiqPayCallBack() {
                    @Override
                    public void onResponse(String response) {
                        // Only the exact response "success" counts as paid. Any other response is
                        // shown after the unpaid text.
                        status.setText("success".equals(response) ? getString(R.string.paid) : getString(R.string.unpaid) + response);
                    }
                });
            }

            @Override
            public void failed(String s) {
                status.setText(s);
            }

            @Override
            public void failed() {
                status.setText(R.string.unpaid);
            }
        }).execute();
    }

    public void orderByMessage(View v) {
        new CustomDialogClass(this).show();
    }
}
