/*
 * Lists the dates of the user's visits, taken from MyApplication.getTime(). Tapping a date starts
 * TaskHistory, which POSTs that date through EditActivity.post. It builds one History per check in
 * the reply, stores the list and the date in MyApplication, and then opens ChecksActivity to show
 * them. A failed or malformed reply is shown as a toast.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dates of the user's visits. A date loads that day's checks and opens ChecksActivity.
 */
public class HistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMenu);
        toolbar.setTitle(R.string.history);
        ListView listView = (ListView) findViewById(R.id.listview);
        // The adapter shows the date strings as they are, and the tapped row's item is sent
        // unchanged as the request's date.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ((MyApplication) getApplication()).getTime()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new TaskHistory(HistoryActivity.this).execute((String) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_history;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.action_personalinfo;
    }

    /**
     * POSTs {"time": date} to /info/get-history/; the reply's "data" holds the day's checks, each
     * with its time, total and meals.
     */
    static class TaskHistory extends AsyncTask<String, Void, String> {
        WeakReference<Activity> activity;
        /**
         * The date is kept so onPostExecute can store it with the checks it belongs to.
         */
        String date;

        TaskHistory(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            date = params[0];
            // JSONObject.quote escapes the date, so quotes or backslashes in it still give valid
            // JSON.
            return EditActivity.post(activity.get(), "/info/get-history/", "{\"time\": " + JSONObject.quote(date) + "}");
        }

        @Override
        protected void onPostExecute(String result) {
            Activity act = activity.get();
            try {
                // A missing "data" array, an error string from post, or a missing key in any check
                // throws, so one bad check drops the whole reply.
                JSONArray data = new JSONObject(result).getJSONArray("data");
                ArrayList<History> checks = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject check = data.getJSONObject(i);
                    History history = new History();
                    history.time = check.getString("time");
                    history.total = check.getString("total");
                    JSONArray meals = check.getJSONArray("meals");
                    for (int j = 0; j < meals.length(); j++) {
                        JSONObject meal = meals.getJSONObject(j);
                        // For example, quantity "2", meal "Soup" and total "90" become "2 x Soup :
                        // 90 UAH".
                        history.meals.add(meal.getString("quantity") + " x " + meal.getString("meal") + " : " + meal.getString("total") + " UAH");
                    }
                    checks.add(history);
                }
                ((MyApplication) act.getApplication()).setHistory(checks);
                ((MyApplication) act.getApplication()).setTime2(date);
                act.startActivity(new Intent(act, ChecksActivity.class));
            } catch (Exception e) {
                Toast.makeText(act, result, Toast.LENGTH_LONG).show();
            }
        }
    }
}
