/*
 * Fetches the publication feed from the server, sorts its items into the lists MyApplication
 * keeps, and shows one of them in the rv_events RecyclerView. doInBackground runs the GET off the
 * main thread and returns either the response JSON text or the text of an exception.
 * onPostExecute, on the main thread, stores the response's data array in MyApplication and turns
 * each entry into a Publication. It files each Publication by category and expiry, then installs
 * an adapter picked by the application's selected menu item.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class TaskCategoryEvents extends AsyncTask<String, Void, String> {

    private Application app;
    DBHelper dbHelper;
    /**
     * Weak references let the activity and context be collected if they end before the task
     * finishes.
     */
    WeakReference<Activity> activity;
    WeakReference<Context> context;
    private LayoutInflater inflater;

    private Exception exception;

    TaskCategoryEvents(Application app, Context contextt, DBHelper dbHelper, Activity activity) {
        this.activity = new WeakReference<>(activity);
        this.dbHelper = dbHelper;
        this.app = app;
        context = new WeakReference<>(contextt);
        inflater = (LayoutInflater) contextt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // The path is appended straight to the base from MyApplication.getIp(); the request
            // has no body and no auth header.
            String path = ((MyApplication) app).getIp() + "/info/new-events-create/";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("GET");
            StringBuilder jsonString = new StringBuilder();
            // On any status other than 200 the builder stays empty, so the JSONObject parse below
            // throws and the method returns the exception's text rather than JSON.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new
                        InputStreamReader(conn.getInputStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line + "\n");
                }
                reader.close();
                System.out.println("" + jsonString.toString());
            } else {
                System.out.println(conn.getResponseMessage());
            }
            // Parsing and re-serialising only succeeds for a single JSON object; an array or
            // non-JSON body falls into the catch.
            JSONObject json = new JSONObject(jsonString.toString());
            return json.toString();
        } catch (Exception e) {
            return "" + e;
        }
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        try
        {
            // A result that is exception text or lacks a data array lands in the catch,
            // setJSONarray is skipped, and the code below goes on with whatever getJSONarray
            // returns.
            JSONObject jobj = new JSONObject(result);
            System.out.println(result);
            ((MyApplication) app).setJSONarray(jobj.getJSONArray("data"));
        }
        catch (Exception e) {
            Log.d("Error11", e.toString());
            Log.d("Error11", result);
        }

        JSONArray array = ((MyApplication) app).getJSONarray();

        ((MyApplication) app).setListpubl(new ArrayList<Publication>());
        // array_publ is the main list: the intro card first, then uncategorised items not near
        // expiry, then sale items, then master items appended after the loop.
        ArrayList<Publication> array_publ = new ArrayList<>();
        ArrayList<Publication> array_publ_events = new ArrayList<>();
        ArrayList<Publication> array_publ_master = new ArrayList<>();
        ArrayList<Publication> array_publ_sale = new ArrayList<>();

        RecyclerView rv;

        LinearLayoutManager llm = new LinearLayoutManager(context.get());


        // The intro card is built locally with id 0 and a bundled drawable, so the main list holds
        // it even when the feed yields no items.
        Publication empty = new Publication();
        empty.setDescription(" BEEF meat & wine – Мясной, Мужской, Международный ресторан.\n\n" +
                "Открыт в 2010 году, ресторан дважды удостоился премии «Лучший мясной ресторан Украины» (премия «Соль» 2014 и 2016)\n\n" +
                "Архитектор ресторана — Иван Петренко, профессор архитектуры Колумбийского университета (Нью-Йорк). Просторный, лаконичный, честный — так о дизайне BEEF отзываются его гости.\n\n" +
                "Основной продукт ресторана — мясо.\n\n" +
                "Американские мраморные стейки органической фермы Creekstone Farms в BEEF готовят на четырехметровом открытом гриле Parrilla и в дровяной печи.\n\n" +
                "Ежедневно ресторан открывается в 9:00 и работает до последнего гостя.\n\n" +
                "В меню:\n\n" +
                "    завтраки с безлимитным кофе по будням с 9:00 до 12:00 и с 9:00 до 16:00 по выходным;\n" +
                "    бизнес-ланчи с хорошим выбором блюд с 12:00 до 16:00;\n" +
                "    ужины в камерной атмосфере и для больших компаний.\n\n" +
                "Для особенного знакомства с рестораном выберите Chef’s table — ужин, который готовит для вас лично шеф-повар на кухне ресторана.\n\n" +
                "Регулярно BEEF проводит мастер-классы: по стейкам, коктейлям и детские кулинарные мастер-классы.\n\n" +
                "В теплое время года особенно здорово расположиться на террасе BEEF, наблюдать за жизнью центрального города.\n\n" +
                "Для банкетов или переговоров BEEF может предложить отдельный зал до 50 человек на втором этаже ресторана, предоставить плазменную панель для презентаций.\n\n" +
                "Детская комната работает в ресторане постоянно, а по выходным отдых маленьких гостей сопровождают аниматоры.\n");

        empty.setTitle("Что такое BEEF");
        empty.setImage(BitmapFactory.decodeResource(app.getResources(),
                R.drawable.home));
        empty.setId(0);

        array_publ.add(empty);

        // With the activity gone, no list is rebuilt and the application's main list stays as the
        // empty list set just above.
        Activity act = activity.get();

        if (act != null)
        {
            RecyclerView rve = null;

            rve = act.findViewById(R.id.rv_events);
            rve.setLayoutManager(llm);
            rve.setHasFixedSize(true);
            rve.stopScroll();
            rve.stopNestedScroll();

            Calendar c = Calendar.getInstance();

            // events expiring before this time (one day ahead) go to the events list
            c.add(Calendar.DAY_OF_YEAR, 1);
            // d is now plus one day, taken once so every item is compared against the same cutoff.
            Date d = c.getTime();

            for (int i = 0; i < array.length(); i++) {
                try {
                    // An entry missing a field, with a non-numeric id or with a date not in
                    // dd.MM.yyyy form throws here or below and is dropped by the empty catch
                    // without stopping the loop.
                    JSONObject c2 = array.getJSONObject(i);

                    int id = Integer.parseInt(c2.getString("id"));
                    String name = c2.getString("name");
                    String desc = c2.getString("desc");
                    String category = c2.getString("category");
                    String time_expired_string = c2.getString("time_expired");

                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

                    Date time_expired;

                    time_expired = sdf.parse(time_expired_string);

                    // Items are stored with a null bitmap; nothing in this method fills in their
                    // image.
                    Bitmap decodedByte = null;
                    BitmapFactory.Options bfo = new BitmapFactory.Options();

                    empty = new Publication();
                    empty.setId(id);
                    empty.setDate_expired(time_expired);
                    empty.setTitle(name);
                    empty.setDescription(desc);
                    empty.setCategory(category);
                    empty.setImage(decodedByte);

                    // Category is checked before expiry, so master and sale items never reach the
                    // events list. For others, a date of tomorrow parses to midnight tomorrow,
                    // which d (tomorrow at the current clock time) is after, so the item joins
                    // events; a date two days out goes to the main list.
                    if (category.equals("master"))
                    {
                        array_publ_master.add(empty);
                    }

                    else
                    if (category.equals("sale"))
                    {
                        array_publ_sale.add(empty);
                    }

                    else
                    if (d.after(empty.getDate_expired()))
                    {

                        array_publ_events.add(empty);
                    }
                    else {

                        array_publ.add(empty);
                    }
                } catch (Exception e) {
                }
            }


            // Sale and master items are also appended to the main list, so the same Publication
            // objects sit in two lists.
            array_publ.addAll(array_publ_sale);
            array_publ.addAll(array_publ_master);

            // The arguments are swapped in the comparison, so events end up ordered latest expiry
            // first.
            Collections.sort(array_publ_events, new Comparator<Publication>() {
                @Override
                public int compare(Publication pub1, Publication pub2) {
                    return pub2.getDate_expired().compareTo(pub1.getDate_expired());
                }
            });

            ((MyApplication) app).setListpubl(array_publ);
            ((MyApplication) app).setListpublEvents(array_publ_events);
            ((MyApplication) app).setListpublSale(array_publ_sale);
            ((MyApplication) app).setListpublMaster(array_publ_master);


            if (context != null) {
                rv = (RecyclerView) act.findViewById(R.id.rv_events);


                rv.setLayoutManager(llm);
                rv.setHasFixedSize(true);
                rv.stopScroll();
                rv.stopNestedScroll();


                RVAdapter adapter = null;

                // Only the events and master menu items get an adapter; for any other selection
                // adapter stays null and setAdapter(null) leaves the list without one.
                if (((MyApplication) app).getMenuSelected() == R.id.events)
                    adapter = new RVAdapter(((MyApplication) app).getListpublEvents(), context.get(), app);
                else if (((MyApplication) app).getMenuSelected() == R.id.master)
                    adapter = new RVAdapter(((MyApplication) app).getListpublMaster(), context.get(), app);


                rv.setAdapter(adapter);
            }
        }
    }
}
