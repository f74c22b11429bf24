/*
 * Shows the current user's ordered meals in a list and keeps the totals on screen current.
 * getMeals posts to the ordered-meals-to-pay endpoint, stores the returned totals and rows in
 * MyApplication, and then, on the main thread, hands the rows to UpdateList of the fragment at
 * index 1 of the activity's fragment manager. UpdateList merges those rows by meal name with the
 * unordered array held in MyApplication, then fills the ListView and the total, discounted total
 * and discount labels. getMealsUn fetches the unordered rows, stores them and then starts
 * getMeals, so the list is built with that fresh array. A fetch runs on creation, each time the
 * tab becomes visible and on pull-to-refresh.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose list is refreshed from outside by getMeals, which only reaches it while it sits
 * at index 1 of the activity's fragment list.
 */
public class TabFragment2 extends Fragment {

    /**
     * Layout inflated in onCreateView; UpdateList finds every view through it, so UpdateList
     * cannot run before onCreateView has set it.
     */
    private View Root ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        Root = inflater.inflate(R.layout.tab_fragment_2, container, false);
        // Initial fetch, passing no refresh layout, so finishing it leaves the spinner alone.
        getMeals getMeals = new getMeals(getActivity(), getActivity(), null);
        getMeals.execute();

        TaskInTable taskInTable = new TaskInTable(getActivity().getApplication(), getActivity().getApplicationContext());
        taskInTable.execute();
        final ListView listview = (ListView) Root.findViewById(R.id.listviewordered);
        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) Root.findViewById(R.id.refresh);
        // Pull-to-refresh passes the layout into getMeals, whose onPostExecute turns the spinner
        // off when the request ends, on success or failure.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mSwipeRefreshLayout.setRefreshing(true);
                        getMeals getMeals = new getMeals(getActivity(), getActivity(), mSwipeRefreshLayout);
                        getMeals.execute();
                    }
                }
        );

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (listview == null || listview.getChildAt(0) == null) {
                    // Don't enable or disable the SwipeRefreshLayout if any children are null
                } else {
                    // Swipe is enabled only while the first row is at position 0 with its top
                    // flush at 0, so pulling down mid-list scrolls instead of refreshing; a first
                    // row scrolled up by 10 px has getTop() of -10 and disables it.
                    mSwipeRefreshLayout.setEnabled(listview.getFirstVisiblePosition() == 0 && listview.getChildAt(0)
                            .getTop() == 0);
                }
            }
        });

        return Root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refetches each time the tab becomes visible; hiding the tab does nothing.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            getMeals getMeals = new getMeals(getActivity(), getActivity(), null);
            getMeals.execute();
        }
    }


    /**
     * Folds jsonArray, the ordered rows, and the application's unordered array into one map keyed
     * by meal name, then builds one list row per name. It also appends one text line per meal to
     * the application's listMeals and shows the totals stored by getMeals.
     */
    public void UpdateList(JSONArray jsonArray) {
        TaskInTable taskInTable = new TaskInTable(getActivity().getApplication(), getActivity().getApplicationContext());
        taskInTable.execute();
        ListView listView = (ListView) Root.findViewById(R.id.listviewordered);
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // This list is appended to in place and stored back; getMeals stores a fresh empty list
        // before each call it makes.
        ArrayList<String> listMeals = ((MyApplication) getActivity().getApplication()).getListMeals();
        // Each value holds quantity at index 0, total at index 1 and subcategory at index 2, all
        // as text; the later loops read by these indexes.
        final HashMap<String, String[]> map = new HashMap<String, String[]>();
        for(int o = 0; o < jsonArray.length(); o++){

            try {
                System.out.println(jsonArray.getJSONObject(o).toString());
                // A repeated name is merged: quantity and total are added as floats and the first
                // row's subcategory is kept. For example, Steak with quantity 2 and total 10, then
                // quantity 1 and total 6.5, becomes {3.0, 16.5, first subcategory}.
                if(map.containsKey(jsonArray.getJSONObject(o).getString("meal"))){
                    String[] strings = map.get(jsonArray.getJSONObject(o).getString("meal"));
                    String total = Float.toString(  Float.parseFloat(strings[1]) + Float.parseFloat(jsonArray.getJSONObject(o).getString("total")));
                    String meal = strings[0];
                    String subcategory = strings[2];
                    meal = Float.toString(  Float.parseFloat(meal) + Float.parseFloat(jsonArray.getJSONObject(o).getString("quantity")));
                    map.put(jsonArray.getJSONObject(o).getString("meal"), new String[]{meal, total, subcategory});
                }
                else{
                    // A first sighting stores the raw texts, so an unmerged quantity shows as
                    // sent, such as 2, while a merged one shows as 3.0.
                    map.put(jsonArray.getJSONObject(o).getString("meal"), new String[]{jsonArray.getJSONObject(o).getString("quantity"), jsonArray.getJSONObject(o).getString("total"), jsonArray.getJSONObject(o).getString("subcategory")});
                }
            }
            catch (Exception ex){
                // A row missing a key or holding a non-numeric value is skipped after a long toast
                // with the exception, and the loop goes on with the next row.
                Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                        ex.toString(),
                        Toast.LENGTH_LONG);
                toast.show();
            }

        }
        // Unordered rows stored by getMealsUn, which stores an empty array when its own fetch
        // fails.
        JSONArray jsonArray1 = ((MyApplication) getActivity().getApplication()).getArrayUnordered();

        // For a name already present, only the quantity grows here and the total stays as stored.
        // Quantities are summed as floats, as above, since a merged one is float text.
        for(int o = 0; o < jsonArray1.length(); o++){

            try {
                if(map.containsKey(jsonArray1.getJSONObject(o).getString("meal"))){
                    String[] strings = map.get(jsonArray1.getJSONObject(o).getString("meal"));
                    String total = strings[1];
                    String meal = strings[0];
                    String subcategory = strings[2];
                    meal = Float.toString(  Float.parseFloat(meal) + Float.parseFloat(jsonArray1.getJSONObject(o).getString("quantity")));
                    map.put(jsonArray1.getJSONObject(o).getString("meal"), new String[]{meal, total, subcategory});
                }
                else{
                    map.put(jsonArray1.getJSONObject(o).getString("meal"), new String[]{jsonArray1.getJSONObject(o).getString("quantity"), jsonArray1.getJSONObject(o).getString("total"), jsonArray1.getJSONObject(o).getString("subcategory")});
                }
            }
            catch (Exception ex){
                Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                        ex.toString(),
                        Toast.LENGTH_LONG);
                toast.show();
            }

        }
        // Rows follow HashMap key order, so they are sorted neither by name nor by server order.
        for(String key: map.keySet()) {
            // Of the five keys put here, the adapter below binds only title, price and number.
            Map<String, String> datum = new HashMap<String, String>(4);
            // Shown with two decimals. For example, 16.5 shows as "16.50".
            Float price = Float.parseFloat(map.get(key)[1]);
            datum.put("listview_title", key);
            datum.put("listview_price", String.format("%.2f", price));
            datum.put("listview_number", map.get(key)[0]);
            datum.put("listview_description", "");

            // Picks an icon resource id by exact subcategory text; default and any text not listed
            // both get the Android icon.
            if(map.get(key)[2].equals("default")) {
                datum.put("listview_item_image", Integer.toString(R.drawable.ic_android_black_24dp));
            }
            else if(map.get(key)[2].equals("Cocktails") || map.get(key)[2].equals("Alcohol") ){
                datum.put("listview_item_image", Integer.toString(R.drawable.icons8_cocktail_filled_35));
            }
            else if(map.get(key)[2].equals("Стартеры")){
                datum.put("listview_item_image", Integer.toString(R.drawable.icons8_hamburger_35));
            }
            else if(map.get(key)[2].equals("Мясо")){
                datum.put("listview_item_image", Integer.toString(R.drawable.icons8_beef_filled_35));
            }
            else if(map.get(key)[2].equals("Салаты")){
                datum.put("listview_item_image", Integer.toString(R.drawable.icons8_salad_filled_35));
            }
            else{
                datum.put("listview_item_image", Integer.toString(R.drawable.ic_android_black_24dp));
            }
            data.add(datum);

            // Line kept in MyApplication: quantity, name, a tab, then the unformatted float price,
            // for example 3.0 Steak and then 16.5.
            listMeals.add(map.get(key)[0] + " " + key + "\t " + price);
        }
        ((MyApplication) getActivity().getApplication()).setListMeals(listMeals);

        TextView t = (TextView) Root.findViewById(R.id.textCh);
        // The totals are read from MyApplication, where getMeals set them from the response before
        // this call; they are not summed from the rows above.
        t.setText(getResources().getString(R.string.total) + String.format("%.2f", ((MyApplication) getActivity().getApplication()).getTotal()));;
        double discont = ((MyApplication) getActivity().getApplication()).getDiscount();
        t = (TextView) Root.findViewById(R.id.textChD);
        t.setText(getResources().getString(R.string.totalD) + String.format("%.2f", ((MyApplication) getActivity().getApplication()).getTotalWithDiscount()));

        String[] from = new String[]{"listview_title", "listview_price", "listview_number"};
        int[] to = new int[]{R.id.listview_item_title2, R.id.listview_item_price2, R.id.listview_item_number2};

        // SimpleAdapter copies each key in from into the view id at the same position in to.
        SimpleAdapter sas = new SimpleAdapter(getActivity(), data, R.layout.list_item2, from, to);

        listView.setAdapter(sas);
        t = (TextView) Root.findViewById(R.id.textView_disc);
        // Discount is a fraction shown as a whole percent and truncated by the int cast; 0.25
        // shows as 25.
        int discontz =  (int) (((MyApplication) getActivity().getApplication()).getDiscount() * 100);
        t.setText(getResources().getString(R.string.discount) + discontz);
    }

    /**
     * Fetches the rows not yet ordered, stores them in MyApplication and then starts getMeals.
     * Context and activity are held through weak references, so the task does not keep the
     * activity from being collected.
     */
    static class getMealsUn extends AsyncTask<String, Void, String> {

        WeakReference<Context> context;
        /**
         * Preferences file whose saved name becomes the Authenth header; getMeals reads the same
         * file.
         */
        public final static String MY_PREFS_NAME = "MyPrefsFile";
        WeakReference<Activity> activity;

        getMealsUn(Context context, Activity act){
            this.context = new WeakReference<>(context);
            this.activity = new WeakReference<Activity>(act);
        }

        @Override
        protected String doInBackground(String... strings) {
            String ans = "";
            try {

                String site = ((MyApplication) activity.get().getApplication()).getIp() + "/users/get-ordered-meals-un/";
                URL url = new URL(site);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                SharedPreferences preferences = activity.get().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
                // The request is a POST with no body; its only data is this header.
                conn.setRequestProperty("Authenth", preferences.getString("name", "No name defined"));
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                StringBuilder stringBuilder = new StringBuilder();

                // On any status other than 200 the builder stays empty, so the JSON parse below
                // throws and the exception text is returned instead.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String temp;
                    while ((temp = bufferedReader.readLine()) != null) {
                        stringBuilder.append(temp +"\n");
                    }
                    bufferedReader.close();
                    System.out.println("" +  stringBuilder.toString());
                } else {
                    System.out.println(conn.getResponseMessage());
                }
                String jsonString = stringBuilder.toString(); //holds the url's response
                // Parsing here turns a non-JSON body into the exception text returned below, which
                // onPostExecute must still handle.
                return new JSONObject(jsonString).toString();

            } catch (Exception e) {
                ans += e;
            }

            return ans;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // Text that is not JSON, such as an exception string from doInBackground, goes to
                // the catch, which empties the unordered array.
                JSONObject jObject = new JSONObject(result);
                JSONArray jsonArray = jObject.getJSONArray("data");

                String[] id = new String[jsonArray.length()];
                String info = "";
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                        id[i] = "Meal: " + jsonObject.getString("meal") +  "\n Quantity: " + jsonObject.getString("quantity") + "\n Total price: " +  jsonObject.getString("total") + "\n";
                        info  = info + id[i];

                    }
                    catch (Exception e) {}
                }
                // getMeals starts before the array is stored, but its onPostExecute is queued on
                // this same main thread and cannot run until this method returns, so UpdateList
                // sees the new array.
                getMeals getMeals = new getMeals((FragmentActivity) activity.get(), activity.get(), null);
                getMeals.execute();

                ((MyApplication) this.context.get().getApplicationContext()).setArrayUnordered(jsonArray);
            }
            catch (Exception e){
                // On failure the unordered rows are emptied and getMeals still runs, so the list
                // then shows the ordered rows alone.
                if(context != null) {
                    ((MyApplication) this.context.get().getApplicationContext()).setArrayUnordered(new JSONArray());
                    getMeals getMeals = new getMeals((FragmentActivity) activity.get(), activity.get(), null);
                    getMeals.execute();
                }
            }
        }
    }

    /**
     * Fetches the rows ordered and awaiting payment, with their totals, and drives the fragment
     * refresh. The refresh layout reference may wrap null and is used only to stop the spinner at
     * the end.
     */
    static class getMeals extends AsyncTask<String, Void, String> {

        WeakReference<FragmentActivity> context;
        public final static String MY_PREFS_NAME = "MyPrefsFile";
        WeakReference<Activity> activity;
        WeakReference<SwipeRefreshLayout> swipeRefreshLayout;
        private Exception exception;

        getMeals(FragmentActivity context, Activity act, SwipeRefreshLayout swipeRefreshLayout){
            this.context = new WeakReference<>(context);
            this.activity = new WeakReference<Activity>(act);
            this.swipeRefreshLayout = new WeakReference<>(swipeRefreshLayout);
        }

        @Override
        protected String doInBackground(String... strings) {
            String ans = "";
            try {

                // Same request as getMealsUn, with the Authenth header and no body; only the
                // endpoint differs.
                String site = ((MyApplication) activity.get().getApplication()).getIp() + "/users/get-ordered-meals-to-pay/";
                URL url = new URL(site);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                SharedPreferences preferences = activity.get().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
                conn.setRequestProperty("Authenth", preferences.getString("name", "No name defined"));
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                StringBuilder stringBuilder = new StringBuilder();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String temp;
                    while ((temp = bufferedReader.readLine()) != null) {
                        stringBuilder.append(temp +"\n");
                    }
                    bufferedReader.close();
                    System.out.println("" +  stringBuilder.toString());
                } else {
                    System.out.println(conn.getResponseMessage());
                }
                String jsonString = stringBuilder.toString(); //holds the url's response
                return new JSONObject(jsonString).toString();

            } catch (Exception e) {
                ans += e;
            }

            return ans;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jObject = new JSONObject(result);
                // The response must hold a data array plus numeric total and total_with_discount
                // at the top level; a missing one sends the task to the catch below.
                JSONArray jsonArray = jObject.getJSONArray("data");
                System.out.println(jsonArray);
                String[] id = new String[jsonArray.length()];
                // info starts with the saved id and gains one block per row; a row missing meal,
                // quantity or total adds nothing.
                String info = "id: " + activity.get().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getString("id", "No name defined") + "\n";
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        id[i] = "Meal: " + jsonObject.getString("meal") + "\n Quantity: " + jsonObject.getString("quantity") + "\n Total price: " + jsonObject.getString("total") + "\n";
                        info = info + id[i];
                        Double.parseDouble(jsonObject.getString("total"));
                    } catch (Exception e) {

                    }
                }
                JSONArray jsonArray1 = ((MyApplication) activity.get().getApplication()).getArrayUnordered();
                // The second fragment of the activity's manager is cast to this class; if it is
                // not one, the cast throws and the catch is taken, whose identical lookup then
                // ends in its inner catch.
                TabFragment2 tb2 = (TabFragment2) context.get().getSupportFragmentManager().getFragments().get(1);

                ((MyApplication) activity.get().getApplication()).setTotal(jObject.getDouble("total"));
                ((MyApplication) activity.get().getApplication()).setTotalWithDiscount(jObject.getDouble("total_with_discount"));
                ((MyApplication) activity.get().getApplication()).setDesc(info);
                ((MyApplication) activity.get().getApplication()).setArrayOrdered(jsonArray);
                ((MyApplication) activity.get().getApplication()).setListMeals(new ArrayList<>());
                // Called only after the application state is set, because UpdateList reads the
                // totals from MyApplication and appends into the listMeals just reset.
                tb2.UpdateList(jsonArray);
            }
            catch (Exception e){
                // On failure the totals drop to 0.0 and the list is rebuilt from the unordered
                // array alone, into a listMeals reset to empty as on success.
                try {
                    // A failing lookup or update here is caught by the inner catch, so the spinner
                    // step below still runs.
                    TabFragment2 tb1 = (TabFragment2) context.get().getSupportFragmentManager().getFragments().get(1);

                    ((MyApplication) activity.get().getApplication()).setTotal(0.0);
                    ((MyApplication) activity.get().getApplication()).setTotalWithDiscount(0.0);
                    ((MyApplication) activity.get().getApplication()).setListMeals(new ArrayList<>());
                    tb1.UpdateList(new JSONArray());
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
            // Runs after both paths, so a pull-to-refresh spinner stops on success and on failure;
            // tasks started without a layout skip it.
            if(swipeRefreshLayout.get() != null) {
                swipeRefreshLayout.get().setRefreshing(false);
            }
        }
    }
}
