/*
 * Builds the basket screen: a list of ordered items read from the application's ordered JSON
 * array, a plain total and a discounted total, the discount percentage, and a delivery button that
 * is shown only when delivery is enabled. onCreateView turns each ordered entry into a list row
 * and adds amount times price to both totals. It then merges rows that share a name into a
 * name-keyed map and writes that map, a plain and a percent-encoded order text, the totals and the
 * adapter back into MyApplication. Tapping a row opens a confirmation dialog; on yes, the entry is
 * removed, the totals and order texts are recomputed and republished, and the count badge on the
 * item view at index 3 of the bottom navigation is redrawn. UpdateTextView rebuilds the list from
 * the same ordered array grouped by its meal field and removes rows without a dialog; it reads the
 * Root field, so it must run after onCreateView.
 */
package com.evradex.nikita.beef;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class TabFragment1 extends Fragment {

    /**
     * Only forwards to the superclass; it adds no behaviour of its own.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    /**
     * Inflated layout, set by onCreateView and read by UpdateTextView; until onCreateView has run
     * it is null and UpdateTextView would fail on it.
     */
    private View Root;
    public static final String TAG = "Fragment1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        Root = inflater.inflate(R.layout.tab_fragment_1, container, false);

        // A TaskInTable is built from the application and this view's context and started with
        // execute() on every inflation; nothing below reads its result.
        new TaskInTable(getActivity().getApplication(), Root.getContext()).execute();

        final ListView listView = (ListView) Root.findViewById(R.id.listview);
        // Rows, sums and dialog text all come from this array, and the click handler below removes
        // entries from it and hands it back through setOrdered.
        final JSONArray jsarray = ((MyApplication) getActivity().getApplication()).getOrdered();
        final List<HashMap<String, String>> aList = new ArrayList<>();
        // Nothing is added to this list in onCreateView, so setList further down receives an empty
        // list.
        final ArrayList<String> itemNames = new ArrayList<String>();
        final Button button = (Button) Root.findViewById(R.id.sendToUn);

        // The button text is set only when it is shown; when delivery is off it is GONE and takes
        // no space in the layout.
        if (((MyApplication) getActivity().getApplication()).isDeliveryEnabled())
        {
            button.setText(getActivity().getApplicationContext().getResources().getString(R.string.delivery));
            button.setVisibility(View.VISIBLE);
        }
        else
        {
            button.setVisibility(View.GONE);
        }


        // localsum collects amount times price for every entry; localsumD does the same but scales
        // entries flagged isDiscount by (1 - discount). For example, amount 2 and price 100 with
        // isDiscount 1 and a discount of 0.1 add 200 to localsum and 180 to localsumD.
        double localsum = 0, localsumD = 0;

        // Each entry needs id, name, price, amount and isDiscount. If any of them is missing or
        // unparsable, the catch shows the exception as a toast, that entry gets no row, and the
        // loop goes on with the next entry.
        for (int i = 0; i < jsarray.length(); i++) {
            try {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("listview_id", jsarray.getJSONObject(i).getString("id"));
                m.put("listview_title", jsarray.getJSONObject(i).getString("name"));

                // The price is shown with two decimals, so "12.5" becomes "12.50" and "30" becomes
                // "30.00". The merge loop below parses this text back as a float.
                m.put("listview_price", String.format(Locale.US, "%.2f", Double.parseDouble(jsarray.getJSONObject(i).getString("price"))));
                // The amount stays text here; the merge loop below parses it as a float.
                m.put("listview_number", jsarray.getJSONObject(i).getString("amount"));
                if (jsarray.getJSONObject(i).getInt("isDiscount") == 1) {
                    localsumD += Double.parseDouble(jsarray.getJSONObject(i).getString("amount")) * Double.parseDouble(jsarray.getJSONObject(i).getString("price")) * (1 - ((MyApplication) getActivity().getApplication()).getDiscount());
                } else {
                    localsumD += Double.parseDouble(jsarray.getJSONObject(i).getString("amount")) * Double.parseDouble(jsarray.getJSONObject(i).getString("price"));
                }
                localsum += Double.parseDouble(jsarray.getJSONObject(i).getString("amount")) * Double.parseDouble((jsarray.getJSONObject(i).getString("price")));

                m.put("listview_description", "");
                aList.add(m);
            } catch (Exception e) {
                // A toast is shown for each failing entry, so several bad entries produce several
                // toasts.
                Toast.makeText(getActivity().getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            }

        }
        // Keyed by item name; each value is {amount, price, id} as text, built from the rows in
        // aList rather than from the JSON.
        final HashMap<String, String[]> hashMap = new HashMap<String, String[]>();

        for (int i = 0; i < aList.size(); i++) {
            try {
                // On a repeated name, the amounts are added and the formatted per-row prices are
                // added, both as floats, and the id of the later row replaces the earlier one. For
                // example, rows "Soup" with amount "1" and price "40.00" and "Soup" with amount
                // "2" and price "40.00" give {"3.0", "80.0", second id}.
                if (hashMap.containsKey(aList.get(i).get("listview_title"))) {
                    String price = hashMap.get(aList.get(i).get("listview_title"))[1];
                    String amount = hashMap.get(aList.get(i).get("listview_title"))[0];


                    String sum1 = Float.toString(Float.parseFloat(price) + Float.parseFloat(aList.get(i).get("listview_price")));
                    String amount1 = Float.toString(Float.parseFloat(amount) + Float.parseFloat(aList.get(i).get("listview_number")));
                    hashMap.put(aList.get(i).get("listview_title"), new String[]{amount1, sum1, aList.get(i).get("listview_id")});
                } else {
                    hashMap.put(aList.get(i).get("listview_title"), new String[]{aList.get(i).get("listview_number"), aList.get(i).get("listview_price"), aList.get(i).get("listview_id")});
                }

            } catch (Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            }

        }
        ((MyApplication) getActivity().getApplication()).setHashMap(hashMap);


        // orderTxt separates lines with "\n"; orderTxtEncoded uses "%0D%0A", which is a
        // percent-encoded carriage return and line feed. Lines follow HashMap iteration order, not
        // list order.
        String orderTxt = "", orderTxtEncoded = "";
        for (final String string : hashMap.keySet()) {
            String price = hashMap.get(string)[1];
            String amount = hashMap.get(string)[0];
            // With the merged map above, a line reads "Soup x3.0 : 80.0 UAH".
            orderTxt += string + " x" + amount + " : " + price + " UAH" + "\n";
            orderTxtEncoded += string + " x" + amount + " : " + price + " UAH" + "%0D%0A";
        }

        // The order text carries the plain total, not the discounted one. String.format without a
        // Locale uses the device's default locale, so the decimal separator can differ from the
        // Locale.US price text.
        orderTxt += "\n" + getResources().getString(R.string.total) + " " + String.format("%.2f UAH", localsum);
        orderTxtEncoded += "%0D%0A" + getResources().getString(R.string.total) + String.format("%.2f UAH", localsum);
        ((MyApplication) getActivity().getApplication()).setOrderTxt(orderTxt);
        ((MyApplication) getActivity().getApplication()).setOrderTxtEncoded(orderTxtEncoded);


        // Only the title, price and number keys are bound to views in list_item2; listview_id and
        // listview_description stay in the map but are not displayed.
        String[] from = {"listview_title", "listview_price", "listview_number"};
        final SimpleAdapter adapter = new SimpleAdapter(getActivity(), aList, R.layout.list_item2, from, new int[]{R.id.listview_item_title2, R.id.listview_item_price2, R.id.listview_item_number2});
        listView.setAdapter(adapter);
        // The listeners below use this local copy, so they keep working on the view from this
        // inflation even if a later onCreateView replaces Root.
        final View RootView = Root;

        ((TextView) RootView.findViewById(R.id.total_wod)).setText(getResources().getString(R.string.total) + String.format("%.2f UAH", localsum));
        ((TextView) RootView.findViewById(R.id.total_wid)).setText(getResources().getString(R.string.totalD) + String.format("%.2f UAH", localsumD));
        ((MyApplication) getActivity().getApplication()).setLocalSumDis(localsumD);
        ((MyApplication) getActivity().getApplication()).setLocal(localsum);
        ((MyApplication) getActivity().getApplication()).setList(itemNames);
        ((MyApplication) getActivity().getApplication()).setAdapter(adapter);

        // Removal happens in three steps: a confirmation dialog, a 500 ms fade of the tapped row,
        // and then the list and total updates in the animation's end action.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The title and the question text are literal Russian strings; the question asks
                // whether to remove the given amount and name from the basket.
                builder.setTitle("Подтверждение");
                String s = "Вы хотите убрать из корзины ";
                try {
                    // The dialog text reads jsarray at the row position, so it names the right
                    // item only while jsarray and aList stay aligned.
                    s += jsarray.getJSONObject(position).getString("amount") + " " + jsarray.getJSONObject(position).getString("name") + "?";
                    s += "\n\n";
                    // Lunch entries also list the names from their meals array. If isLunch or
                    // meals is missing, the JSONException is printed and the dialog shows the text
                    // built up to that point.
                    if ((jsarray.getJSONObject(position).getString("isLunch").equals("true"))) {
                        s += "В ланч входят: \n";
                        final JSONArray meals = jsarray.getJSONObject(position).getJSONArray("meals");

                        for (int i = 0; i < meals.length(); i++) {
                            s += ("- " + meals.getJSONObject(i).getString("name") + "\n");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                builder.setMessage(s);
                // The positive button starts the fade; the data changes only in the end action,
                // after the animation finishes.
                builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        view.animate().setDuration(500).alpha(0).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // This call reads the entry at position, so it has to run before
                                // jsarray.remove below. Its failure is only printed, and the
                                // removal goes ahead anyway.
                                try {
                                    ((MyApplication) getActivity().getApplication()).sendDishDeleted(jsarray.getJSONObject(position), 0, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The removal uses the same position in jsarray and aList. The
                                // two stay aligned only while every row built in the first loop
                                // succeeded and both lists are always removed together at one
                                // index.
                                jsarray.remove(position);
                                aList.remove(position);
                                // Tells the ListView that aList has shrunk so the removed row
                                // disappears.
                                adapter.notifyDataSetChanged();
                                // ListView recycles row views, so without restoring the alpha the
                                // row drawn next into this view would stay invisible.
                                view.setAlpha(1);
                                ((MyApplication) getActivity().getApplication()).setOrdered(jsarray);

                                // The totals are recomputed from the array held by the application
                                // after setOrdered, not from the local copy.
                                final JSONArray jsarray1 = ((MyApplication) getActivity().getApplication()).getOrdered();

                                // localsum applies the discount per item, the same way localsumD
                                // does above, and it is stored as the discounted sum; local is the plain total.
                                double localsum = 0, local = 0;

                                // An entry that fails to parse adds nothing to either sum, and no
                                // toast is shown here.
                                for (int i = 0; i < jsarray1.length(); i++) {
                                    try {
                                        if (jsarray1.getJSONObject(i).getInt("isDiscount") == 1) {
                                            localsum += Double.parseDouble(jsarray1.getJSONObject(i).getString("amount")) * Double.parseDouble(jsarray1.getJSONObject(i).getString("price")) * (1 - ((MyApplication) getActivity().getApplication()).getDiscount());
                                        } else {
                                            localsum += Double.parseDouble(jsarray1.getJSONObject(i).getString("amount")) * Double.parseDouble(jsarray1.getJSONObject(i).getString("price"));
                                        }
                                        local += Double.parseDouble(jsarray1.getJSONObject(i).getString("amount")) * Double.parseDouble(jsarray1.getJSONObject(i).getString("price"));
                                    } catch (Exception e) {

                                    }

                                }
                                ((MyApplication) getActivity().getApplication()).setLocalSumDis(localsum);
                                ((MyApplication) getActivity().getApplication()).setLocal(local);

                                // Holds the plain-total label that is updated at the end of this
                                // action.
                                TextView textView = RootView.findViewById(R.id.total_wod);
                                // Values in this rebuilt map have only {amount, price}, with no
                                // id, and the map is not passed to setHashMap, so the shared map
                                // keeps what onCreateView stored.
                                final HashMap<String, String[]> hashMap = new HashMap<String, String[]>();

                                for (int i = 0; i < aList.size(); i++) {
                                    try {
                                        if (hashMap.containsKey(aList.get(i).get("listview_title"))) {
                                            String price = hashMap.get(aList.get(i).get("listview_title"))[1];
                                            String amount = hashMap.get(aList.get(i).get("listview_title"))[0];

                                            String sum = Float.toString(Float.parseFloat(price) + Float.parseFloat(aList.get(i).get("listview_price")));
                                            String amount1 = Float.toString(Float.parseFloat(amount) + Float.parseFloat(aList.get(i).get("listview_number")));
                                            hashMap.put(aList.get(i).get("listview_title"), new String[]{amount1, sum});
                                        } else {
                                            hashMap.put(aList.get(i).get("listview_title"), new String[]{aList.get(i).get("listview_number"), aList.get(i).get("listview_price")});
                                        }

                                    } catch (Exception e) {
                                        Toast.makeText(getActivity().getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                                    }

                                }

                                // Rebuilds both order texts the same way as onCreateView but ends
                                // them with the plain total local.
                                String orderTxt = "", orderTxtEncoded = "";
                                for (final String string : hashMap.keySet()) {
                                    String price = hashMap.get(string)[1];
                                    String amount = hashMap.get(string)[0];
                                    orderTxt += string + " x" + amount + " : " + price + " UAH" + "\n";
                                    orderTxtEncoded += string + " x" + amount + " : " + price + " UAH" + "%0D%0A";
                                }

                                orderTxt += "\n" + getResources().getString(R.string.total) + " " + String.format("%.2f UAH", local);
                                orderTxtEncoded += "%0D%0A" + getResources().getString(R.string.total) + String.format("%.2f UAH", local);
                                ((MyApplication) getActivity().getApplication()).setOrderTxt(orderTxt);
                                ((MyApplication) getActivity().getApplication()).setOrderTxtEncoded(orderTxtEncoded);

                                // The plain-total label shows local formatted to two decimals.
                                textView.setText(getResources().getString(R.string.total) + String.format("%.2f UAH", local));

                                ((TextView) RootView.findViewById(R.id.total_wid)).setText(getResources().getString(R.string.totalD) + String.format("%.2f", localsum));

                                // The bottom navigation's first child is taken as the menu view,
                                // and its child at index 3 as the item that carries the badge. The
                                // badge, when present, is the item view's child at index 2.
                                BottomNavigationMenuView menuView = (BottomNavigationMenuView) ((MyApplication) getActivity().getApplication()).getBnv().getChildAt(0);
                                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(3);
                                // The badge shows the number of entries left in the ordered array:
                                // 3 entries show "3", while 12 entries show "9+". With no entries
                                // left, any existing badge is removed.
                                if (((MyApplication) getContext().getApplicationContext()).getOrdered().length() > 0) {
                                    // With no badge yet, a new one is inflated and added.
                                    if (itemView.getChildAt(2) == null) {
                                        View view = LayoutInflater.from(getContext().getApplicationContext())
                                                .inflate(R.layout.badge_layout, menuView, false);

                                        itemView.addView(view);
                                        TextView nbOfNotif = view.findViewById(R.id.notifications_badge);

                                        if (((MyApplication) getContext().getApplicationContext()).getOrdered().length() < 10) {
                                            nbOfNotif.setText(Integer.toString(((MyApplication) getContext().getApplicationContext()).getOrdered().length()));
                                        } else {
                                            nbOfNotif.setText("9+");
                                        }
                                    } else {
                                        // An existing badge is removed and replaced by a freshly
                                        // inflated one instead of having its text updated.
                                        itemView.removeViewAt(2);
                                        View view = LayoutInflater.from(getContext().getApplicationContext())
                                                .inflate(R.layout.badge_layout, menuView, false);
                                        TextView nbOfNotif = view.findViewById(R.id.notifications_badge);

                                        itemView.addView(view);
                                        if (((MyApplication) getContext().getApplicationContext()).getOrdered().length() < 10) {
                                            nbOfNotif.setText(Integer.toString(((MyApplication) getContext().getApplicationContext()).getOrdered().length()));
                                        } else {
                                            nbOfNotif.setText("9+");
                                        }
                                    }
                                } else {
                                    // Removes the badge only if one exists, so an empty basket
                                    // without a badge needs no change.
                                    if (itemView.getChildAt(2) != null) {
                                        itemView.removeViewAt(2);
                                    }
                                }
                            }
                        });
                    }
                });
                // The negative button only closes the dialog, and the list stays unchanged.
                builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                // Back or an outside tap cancels the dialog, and the empty cancel listener leaves
                // the list unchanged.
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                builder.show();
            }
        });

        // The discount is held as a fraction and shown as a whole percentage; the int cast
        // truncates, so 0.25 becomes 25.0 and then 25.
        final TextView tv_sum = (TextView) RootView.findViewById(R.id.textView_disc);
        double d_sum = ((MyApplication) getActivity().getApplication()).getDiscount();
        d_sum *= 100;
        int i_sum = (int) d_sum;

        tv_sum.setText(getResources().getString(R.string.discount) + i_sum);

        return RootView;
    }

    /**
     * Rebuilds the list from the ordered array using a different set of keys: meal, quantity,
     * total and subcategory for grouping, and amount, price and isDiscount for the sums. It reads
     * Root, so it can run only after onCreateView.
     */
    public void UpdateTextView() {


        new TaskInTable(getActivity().getApplication(), Root.getContext()).execute();

        final ListView listView = (ListView) Root.findViewById(R.id.listview);
        final JSONArray jsarray = ((MyApplication) getActivity().getApplication()).getOrdered();
        final List<HashMap<String, String>> aList = new ArrayList<>();
        // Lines are appended to the list returned by getListMeals; this method does not clear it
        // first.
        final ArrayList<String> itemNames = ((MyApplication) getActivity().getApplication()).getListMeals();
        final HashMap<String, String[]> hashMap = new HashMap<String, String[]>();
        // In this method localsum is the discounted total and local the plain one, the reverse of
        // how onCreateView names its two sums.
        double localsum = 0, local = 0;

        for (int i = 0; i < jsarray.length(); i++) {
            try {
                // The first entry of a meal stores {quantity, total, subcategory}; each later
                // entry of the same meal adds 1 to the stored count and keeps the first entry's
                // total and subcategory. For example, three "Steak" entries whose first has
                // quantity "1" end as {"3", first total, first subcategory}.
                if (hashMap.containsKey(jsarray.getJSONObject(i).getString("meal"))) {
                    String price = hashMap.get(jsarray.getJSONObject(i).getString("meal"))[1];
                    String amount = hashMap.get(jsarray.getJSONObject(i).getString("meal"))[0];
                    String id = hashMap.get(jsarray.getJSONObject(i).getString("meal"))[2];
                    String amount1 = Integer.toString(Integer.parseInt(amount) + 1);
                    hashMap.put(jsarray.getJSONObject(i).getString("meal"), new String[]{amount1, price, id});
                } else {
                    hashMap.put(jsarray.getJSONObject(i).getString("meal"), new String[]{jsarray.getJSONObject(i).getString("quantity"), jsarray.getJSONObject(i).getString("total"), jsarray.getJSONObject(i).getString("subcategory")});
                }
                // Failing entries show a toast, as in onCreateView. If the failure comes after the
                // grouping step, the entry is already counted in the map but adds nothing to the
                // sums.
                if (jsarray.getJSONObject(i).getInt("isDiscount") == 1) {
                    localsum += Double.parseDouble(jsarray.getJSONObject(i).getString("amount")) * Double.parseDouble(jsarray.getJSONObject(i).getString("price")) * (1 - ((MyApplication) getActivity().getApplication()).getDiscount());
                } else {
                    localsum += Double.parseDouble(jsarray.getJSONObject(i).getString("amount")) * Double.parseDouble(jsarray.getJSONObject(i).getString("price"));
                }
                local += Double.parseDouble(jsarray.getJSONObject(i).getString("amount")) * Double.parseDouble(jsarray.getJSONObject(i).getString("price"));

            } catch (Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            }

        }

        ((MyApplication) getActivity().getApplication()).setLocalSumDis(localsum);

        // Each meal becomes one row, in HashMap iteration order.
        for (final String string : hashMap.keySet()) {
            HashMap<String, String> m = new HashMap<String, String>();

            // The row price is the stored total times the count, computed as a float.
            float sum = Float.parseFloat(hashMap.get(string)[1]) * Float.parseFloat(hashMap.get(string)[0]);
            m.put("listview_title", string);

            // Appending "0" to the float text gives two decimals for values such as 12.5 ("12.50")
            // or 30.0 ("30.00").
            m.put("listview_price", sum + "0");
            m.put("listview_number", hashMap.get(string)[0]);
            m.put("listview_description", "");

            // The icon is chosen by the subcategory text, and "default" and any unknown
            // subcategory both get the Android icon. The listview_item_image key is not among the
            // adapter's bound keys, so it is not displayed.
            if (hashMap.get(string)[2].equals("default"))
                m.put("listview_item_image", Integer.toString(R.drawable.ic_android_black_24dp));
            else if (hashMap.get(string)[2].equals("Cocktails") || hashMap.get(string)[2].equals("Alcohol"))
                m.put("listview_item_image", Integer.toString(R.drawable.icons8_cocktail_filled_35));
            else if (hashMap.get(string)[2].equals("Стартеры"))
                m.put("listview_item_image", Integer.toString(R.drawable.icons8_hamburger_35));
            else if (hashMap.get(string)[2].equals("Мясо"))
                m.put("listview_item_image", Integer.toString(R.drawable.icons8_beef_filled_35));
            else if (hashMap.get(string)[2].equals("Салаты"))
                m.put("listview_item_image", Integer.toString(R.drawable.icons8_salad_filled_35));
            else
                m.put("listview_item_image", Integer.toString(R.drawable.ic_android_black_24dp));


            // Each row is also added to itemNames as "count name<tab> sum"; for example, count
            // "2", meal "Steak" and sum 300.0 give "2 Steak\t 300.0".
            aList.add(m);
            itemNames.add(hashMap.get(string)[0] + " " + string + "\t " + sum);


        }

        String[] from = {"listview_title", "listview_price", "listview_number"};

        final SimpleAdapter adapter = new SimpleAdapter(getActivity(), aList, R.layout.list_item2, from, new int[]{R.id.listview_item_title2, R.id.listview_item_price2, R.id.listview_item_number2});
        // The new adapter replaces the list's previous one and is also stored in the application.
        listView.setAdapter(adapter);
        ((MyApplication) getActivity().getApplication()).setAdapter(adapter);
        // This label is final because it is set with the plain total at the end of the method.
        final TextView textView = (TextView) Root.findViewById(R.id.total_wod);

        // Unlike onCreateView, a tap here removes the row without a confirmation dialog, after the
        // same 500 ms fade.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                view.animate().setDuration(500).alpha(0).withEndAction(new Runnable() {
                    @Override
                    public void run() {

                        // Rows are grouped by meal in hash order, so the row's meal, not its
                        // position, names the entries it stands for.
                        String meal = aList.get(position).get("listview_title");
                        // Walking backwards means each remove only shifts entries that have
                        // already been checked, so every entry of the meal is removed in a single
                        // pass.
                        for (int i = jsarray.length() - 1; i >= 0; i--) {
                            if (meal.equals(jsarray.optJSONObject(i).optString("meal")))
                                jsarray.remove(i);
                        }
                        // Removes the single grouped row that stood for all those entries, keeping
                        // the adapter's data in step with jsarray.
                        aList.remove(position);
                        adapter.notifyDataSetChanged();
                        // Restores the alpha of the faded view, since ListView reuses it for
                        // another row.
                        view.setAlpha(1);
                        ((MyApplication) getActivity().getApplication()).setOrdered(jsarray);

                        final JSONArray jsarray1 = ((MyApplication) getActivity().getApplication()).getOrdered();

                        // Here localsum is the plain total and localsumD the discounted one,
                        // matching the names in onCreateView.
                        double localsum = 0, localsumD = 0;

                        for (int i = 0; i < jsarray1.length(); i++) {
                            try {
                                if (jsarray1.getJSONObject(i).getInt("isDiscount") == 1) {
                                    localsumD += Double.parseDouble(jsarray1.getJSONObject(i).getString("amount")) * Double.parseDouble(jsarray1.getJSONObject(i).getString("price")) * (1 - ((MyApplication) getActivity().getApplication()).getDiscount());
                                } else {
                                    localsumD += Double.parseDouble(jsarray1.getJSONObject(i).getString("amount")) * Double.parseDouble(jsarray1.getJSONObject(i).getString("price"));
                                }
                                localsum += Double.parseDouble(jsarray1.getJSONObject(i).getString("amount")) * Double.parseDouble(jsarray1.getJSONObject(i).getString("price"));

                            } catch (Exception e) {

                            }

                        }
                        ((MyApplication) getActivity().getApplication()).setLocal(localsum);
                        ((MyApplication) getActivity().getApplication()).setLocalSumDis(localsumD);

                        // Unlike the label in the enclosing method, this one is looked up again
                        // each time the action runs.
                        TextView textView = Root.findViewById(R.id.total_wod);
                        // The plain total is appended without formatting, so 150.0 shows as
                        // "150.0".
                        textView.setText(getResources().getString(R.string.total) + (localsum));

                        ((TextView) Root.findViewById(R.id.total_wid)).setText(getResources().getString(R.string.totalD) + String.format("%.2f", localsumD));

                        // Redraws the badge the same way as the click handler in onCreateView: the
                        // count of remaining entries, "9+" from 10 upward, and no badge when the
                        // basket is empty.
                        BottomNavigationMenuView menuView = (BottomNavigationMenuView) ((MyApplication) getActivity().getApplication()).getBnv().getChildAt(0);
                        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(3);
                        if (((MyApplication) getContext().getApplicationContext()).getOrdered().length() > 0) {
                            if (itemView.getChildAt(2) == null) {
                                View view = LayoutInflater.from(getContext().getApplicationContext())
                                        .inflate(R.layout.badge_layout, menuView, false);

                                itemView.addView(view);
                                TextView nbOfNotif = view.findViewById(R.id.notifications_badge);

                                if (((MyApplication) getContext().getApplicationContext()).getOrdered().length() < 10) {
                                    nbOfNotif.setText(Integer.toString(((MyApplication) getContext().getApplicationContext()).getOrdered().length()));
                                } else {
                                    nbOfNotif.setText("9+");
                                }
                            } else {
                                itemView.removeViewAt(2);
                                View view = LayoutInflater.from(getContext().getApplicationContext())
                                        .inflate(R.layout.badge_layout, menuView, false);
                                TextView nbOfNotif = view.findViewById(R.id.notifications_badge);

                                itemView.addView(view);
                                if (((MyApplication) getContext().getApplicationContext()).getOrdered().length() < 10) {
                                    nbOfNotif.setText(Integer.toString(((MyApplication) getContext().getApplicationContext()).getOrdered().length()));
                                } else {
                                    nbOfNotif.setText("9+");
                                }
                            }
                        } else if (itemView.getChildAt(2) != null) {
                            itemView.removeViewAt(2);
                        }

                    }
                });

            }
        });

        // Shows the discount as a truncated whole percentage, the same way onCreateView does.
        final TextView tv_sum = (TextView) Root.findViewById(R.id.textView_disc);
        double d_sum = ((MyApplication) getActivity().getApplication()).getDiscount();
        d_sum *= 100;
        int i_sum = (int) d_sum;

        tv_sum.setText(getResources().getString(R.string.discount) + i_sum);

        ((MyApplication) getActivity().getApplication()).setLocal(local);
        textView.setText(getResources().getString(R.string.total) + String.format("%.2f", ((MyApplication) getActivity().getApplication()).getLocal()));
        ((TextView) Root.findViewById(R.id.total_wid)).setText(getResources().getString(R.string.totalD) + String.format("%.2f", ((MyApplication) getActivity().getApplication()).getLocalSumDis()));

    }

}
