/*
 * Sends the whole shared order to the server on a background thread and applies the server's
 * verdict on the UI thread. doInBackground posts {"data": order} as JSON to getIp() plus
 * "/users/order-meal-jsarray/". It returns either the response re-serialized as a JSON object or
 * the text of whatever exception occurred. onPostExecute reads the "resp" field. For "positive" it
 * empties the cart, stores the discounted and undiscounted totals, writes them to the screen and
 * redraws the cart badge. For "not_correct" it shows a dialog naming the rejected items.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class request1 extends AsyncTask<String, Void, String> {
    /**
     * Name of the shared-preferences file holding the value sent as the Authenth header.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";

    /**
     * The application is held strongly, while the context and activity below are weak references
     * that may be cleared before onPostExecute runs.
     */
    private Application app;
    WeakReference<Context> context;
    WeakReference<Activity> activity;
    private Exception exception;

    request1(Application application, Context con, Activity act) {
        super();
        app = application;
        context = new WeakReference<Context>(con);
        activity = new WeakReference<Activity>(act);
    }

    /**
     * The result string starts empty, so on any exception it becomes just the exception's text.
     * onPostExecute then fails to parse that text as JSON and only prints the stack trace.
     */
    protected String doInBackground(String... params) {
        String stringURl = "";
        try {


            //POST


            String base_conn = ((MyApplication) app).getIp() + "/users/order-meal-jsarray/";

            URL url = new URL(base_conn);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);

            // Uses the stored "name" preference, or "No name defined" when none is saved.
            connection.setRequestProperty("Authenth", app.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                    .getString("name", "No name defined"));

            connection.setRequestProperty("Content-Type", "application/json");
            JSONArray res = new JSONArray();
            res = ((MyApplication) (app)).getOrdered();
            connection.setRequestMethod("POST");

            JSONObject params1 = new JSONObject();

            params1.put("data", res);
            ((MyApplication) app).sendDishArrayApproved(res);

            connection.setDoOutput(true);
            System.out.println(params1.toString());

            StringBuilder sb = new StringBuilder();
            int responseCode=0;
           // Writing the body sends the request. getResponseCode is read only after the writer is
           // flushed and closed.
           OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(params1.toString());


            writer.flush();
            writer.close();
            responseCode = connection.getResponseCode();
            // Only a 200 response has its body read. For any other status sb stays empty, the
            // JSONObject below throws, and the method returns the exception text.
            if(responseCode == HttpURLConnection.HTTP_OK){ //Status 200
                String line;
                BufferedReader br=new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                System.out.println(""+sb.toString());

            }else{ // Status not 200
                System.out.println(connection.getResponseMessage());
            }



            // Parsing and re-serializing makes sure only a body that is a single JSON object is
            // passed on. A non-object body ends up as exception text instead.
            JSONObject ErrorJson = new JSONObject(sb.toString());
            stringURl = ErrorJson.toString();
        } catch (Exception e) {
            stringURl += e;

        }
        return stringURl;
    }

        protected void onPostExecute(String result1) {
            super.onPostExecute(result1);

            try {


                // A result that is not JSON, or that lacks "resp", throws JSONException; it is
                // printed and nothing else changes.
                JSONObject myJson = new JSONObject(result1);

                if (myJson.getString("resp").equals("positive")) {

                    try {
                        // The list and adapter kept in MyApplication are emptied and refreshed. If
                        // this fails, for example because neither was set, the error is printed
                        // and the rest still runs.
                        ArrayList<String> list = ((MyApplication) app).getList();
                        SimpleAdapter adapter = ((MyApplication) app).getAdapter();
                        list.clear();
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONArray ordered = ((MyApplication) app).getOrdered();
                    ((MyApplication) app).clearOrdered();

                    // sum is the total after discounts and local is the total before them. For
                    // amount "2", price "50", isDiscount 1 and a discount of 0.1, b = 2 × 50 × 0.9
                    // = 90 goes into sum and 100 into local. An entry whose fields fail to parse
                    // is left out of both totals.
                    double sum = 0;
                    double local = 0;
                    for (int i = 0; i < ordered.length(); i++) {
                        double b;
                        try {
                            if (ordered.getJSONObject(i).getInt("isDiscount") == 1) {
                                b = Double.parseDouble(ordered.getJSONObject(i).getString("amount")) *
                                        Double.parseDouble(ordered.getJSONObject(i).getString("price")) *
                                        (1 - ((MyApplication) app).getDiscount());
                            } else
                                b = Double.parseDouble(ordered.getJSONObject(i).getString("amount")) *
                                        Double.parseDouble(ordered.getJSONObject(i).getString("price"));
                            sum += b;
                            local += Double.parseDouble(ordered.getJSONObject(i).getString("amount")) *
                                    Double.parseDouble(ordered.getJSONObject(i).getString("price"));

                        } catch (Exception e) {

                        }
                    }
                    ((MyApplication) app).setLocalSumDis(sum);
                    ((MyApplication) app).setLocal(local);
                    // The order is taken and the cart cleared; a screen that is gone has nothing
                    // left to update.
                    if (activity.get() == null)
                        return;
                    TextView t = (TextView) (activity.get().findViewById(R.id.total_wod));
                    // The totals are printed with two decimals in the default locale, so 100 shows
                    // as "100.00".
                    t.setText(app.getResources().getString(R.string.total) + String.format("%.2f", (local)));
                    t = (TextView) (activity.get().findViewById(R.id.total_wid));
                    t.setText(activity.get().getResources().getString(R.string.totalD) +
                            String.format("%.2f", (sum)));
                    ((MyApplication) app).setOrderedSum(0.0);
                    // Requires the activity to be a FragmentActivity whose first fragment is a
                    // TabFragment1; any other arrangement throws a cast error here.
                    TabFragment1 frag = (TabFragment1) ((FragmentActivity) activity.get()).getSupportFragmentManager().getFragments().get(0);
                    frag.UpdateTextView();
                    // The badge is redrawn on the bottom navigation stored in MyApplication, using
                    // the same count rule as Wines. In addition, it removes the badge at index 2
                    // when the order is now empty.
                    BottomNavigationMenuView bottomNavigationMenuView =
                            (BottomNavigationMenuView) ((MyApplication) app).getBnv().getChildAt(0);

                    View v = bottomNavigationMenuView.getChildAt(3);

                    BottomNavigationItemView itemView = (BottomNavigationItemView) v;

                    if (((MyApplication) app).getOrdered().length()>0) {
                        if(itemView.getChildAt(2)==null) {
                            View badge = LayoutInflater.from(app)
                                    .inflate(R.layout.badge_layout, bottomNavigationMenuView, false);

                            itemView.addView(badge);
                            TextView notificationCount = (TextView) badge.findViewById(R.id.notifications_badge);
                            if (((MyApplication) app).getOrdered().length() < 10)
                                notificationCount.setText(Integer.toString(((MyApplication) app).getOrdered().length()));
                            else
                                notificationCount.setText("9" + "+");
                        } else {
                            itemView.removeViewAt(2);


                            View badge = LayoutInflater.from(app)
                                    .inflate(R.layout.badge_layout, bottomNavigationMenuView, false);

                            TextView notificationCount = (TextView) badge.findViewById(R.id.notifications_badge);
                            itemView.addView(badge);
                            if (((MyApplication) app).getOrdered().length() < 10)
                                notificationCount.setText(Integer.toString(((MyApplication) app).getOrdered().length()));
                            else
                                notificationCount.setText("9" + "+");

                        }
                    } else {
                        if(itemView.getChildAt(2)!=null) {
                            itemView.removeViewAt(2);
                        }
                    }
                } else {
                    // The rejected items are named only while the screen is there to show them.
                    if (myJson.getString("resp").equals("not_correct") && activity.get() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
                        JSONArray jsonArray = myJson.getJSONArray("items");
                        String Delitable = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Delitable += "\n- " + jsonArray.getJSONObject(i).getString("name");
                        }
                        // The strings come from the weakly held context, which is not null-checked
                        // like the activity is.
                        builder.setTitle(context.get().getResources().getString(R.string.not_correct_title));
                        builder.setMessage(context.get().getResources().getString(R.string.not_correct) + Delitable);
                        builder.setCancelable(true);
                        builder.setPositiveButton(context.get().getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
}
