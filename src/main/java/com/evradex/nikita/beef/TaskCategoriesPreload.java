/*
 * Downloads the event list from the server on a background thread, then on the main thread turns
 * it into Publication lists stored in the application object and opens Main2Activity.
 * doInBackground returns either the server's JSON re-serialized or the exception text, and
 * onPostExecute tells them apart only by whether that string parses as a JSON object. The parsed
 * "data" array is stored in MyApplication and read back from it, so both phases share that object
 * as state. Each item is sorted into events, sales or masters by its category, and the combined
 * list starts with a fixed introductory entry.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;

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

/**
 * Acync task получения данных с сервера
 */
class TaskCategoriesPreload extends AsyncTask<String, Void, String> {

    private Application app;

    private LayoutInflater inflater;
    private Exception exception;
    DBHelper dbHelper;
    WeakReference<Activity> activity;
    WeakReference<Context> context;

    /**
     * The activity and context are held through weak references so the running task does not keep
     * them alive; each use must re-read them with get(), which may return null once they are
     * collected.
     */
    TaskCategoriesPreload(Application myapp, Context context, DBHelper dbHelper, Activity activity) {

        this.activity = new WeakReference<>(activity);
        this.dbHelper = dbHelper;

        this.app = myapp;
        this.context = new WeakReference<>(context);
        inflater= (LayoutInflater)myapp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected String doInBackground(String... params) {
        String response_str;
        try {

            // The base address comes from MyApplication, so app must be that subclass or this cast
            // throws, which lands in the catch below and yields the exception text.
            String urlStr = ((MyApplication)app).getIp()  + "/info/new-events-create/";

            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("GET");

            String result = "";

            // On any status other than 200 the result stays empty, so the JSONObject constructor
            // below throws and the returned string becomes the exception text instead of JSON.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                bufferedReader.close();
                System.out.println("" + stringBuilder.toString());

                // Lines are rejoined with a newline each, which JSON parsing ignores as
                // whitespace.
                result = stringBuilder.toString();
            } else {
                System.out.println(conn.getResponseMessage());
            }
            JSONObject response = new JSONObject(result);
            response_str = response.toString();

        } catch(Exception e) {

            // The exception's string form is returned in place of JSON; onPostExecute detects this
            // only because it fails to parse.
            response_str = e+"";

        }
        return response_str;

    }

    @Override
    protected void onPostExecute(String response) {
        // Runs on the main thread with whatever doInBackground returned.
        super.onPostExecute(response);


        try {
            // Parsing the response again distinguishes real data from error text; a response
            // without a "data" array also fails here.
            JSONObject objResponse = new JSONObject(response);  // получ ответ
            System.out.println(response);
            ((MyApplication)app).setJSONarray(objResponse.getJSONArray("data"));


        }catch (Exception e){

            try {
                Log.d("Error11",e.toString());
                Log.d("Error11",response);
                // Returning here skips the list building and the navigation, so the app stays on
                // the current screen after a failed download.
                return;
            } catch (Exception ex) {
            }
        }

        try {

            // The array is read back from the application object where it was stored just above.
            JSONArray jsonArray = ((MyApplication)app).getJSONarray();

            ((MyApplication)app).setListpubl(new ArrayList<>());

            ArrayList<Publication> publications = new ArrayList<>();
            ArrayList<Publication> publ_events = new ArrayList<>();
            ArrayList<Publication> publ_sales = new ArrayList<>();
            ArrayList<Publication> publ_masters = new ArrayList<>();

            LinearLayoutManager layoutManager = new LinearLayoutManager(context.get());
            
            // The introductory publication always goes first in the main list, with id 0 and a
            // local drawable as both bitmap and resource id.
            Publication makePublication = new Publication();
            makePublication.description = " BEEF meat & wine – Мясной, Мужской, Международный ресторан.\n" +
                    "\n" +
                    "Открыт в 2010 году, ресторан дважды удостоился премии «Лучший мясной ресторан Украины» (премия «Соль» 2014 и 2016)\n" +
                    "\n" +
                    "Архитектор ресторана — Иван Петренко, профессор архитектуры Колумбийского университета (Нью-Йорк). Просторный, лаконичный, честный — так о дизайне BEEF отзываются его гости.\n" +
                    "\n" +
                    "Основной продукт ресторана — мясо.\n" +
                    "\n" +
                    "Американские мраморные стейки органической фермы Creekstone Farms в BEEF готовят на четырехметровом открытом гриле Parrilla и в дровяной печи.\n" +
                    "\n" +
                    "Ежедневно ресторан открывается в 9:00 и работает до последнего гостя.\n" +
                    "\n" +
                    "В меню:\n" +
                    "\n" +
                    "    завтраки с безлимитным кофе по будням с 9:00 до 12:00 и с 9:00 до 16:00 по выходным;\n" +
                    "    бизнес-ланчи с хорошим выбором блюд с 12:00 до 16:00;\n" +
                    "    ужины в камерной атмосфере и для больших компаний.\n" +
                    "\n" +
                    "Для особенного знакомства с рестораном выберите Chef’s table — ужин, который готовит для вас лично шеф-повар на кухне ресторана.\n" +
                    "\n" +
                    "Регулярно BEEF проводит мастер-классы: по стейкам, коктейлям и детские кулинарные мастер-классы.\n" +
                    "\n" +
                    "В теплое время года особенно здорово расположиться на террасе BEEF, наблюдать за жизнью центрального города.\n" +
                    "\n" +
                    "Для банкетов или переговоров BEEF может предложить отдельный зал до 50 человек на втором этаже ресторана, предоставить плазменную панель для презентаций.\n" +
                    "\n" +
                    "Детская комната работает в ресторане постоянно, а по выходным отдыха маленьких гостей сопровождают аниматоры.\n";
            makePublication.title = "Что такое BEEF";

            Bitmap icon = BitmapFactory.decodeResource(app.getResources(),
                    R.drawable.home);
            makePublication.image = icon;

            makePublication.id = 0;
            makePublication.idImage = R.drawable.home;

            publications.add(makePublication);

            // If the activity has been collected, the lists are not rebuilt, and the value stored
            // above is the empty list.
            if(activity.get()==null){
                return;
            }

            // events expiring before tomorrow are not shown on the main list
            Calendar calendar = Calendar.getInstance();
            // Tomorrow at the current time of day is the cut-off; an event whose expiry, parsed as
            // midnight, is earlier than that goes only to the events list.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Date date = calendar.getTime();

            Publication publ;

            for (int i = 0; i < jsonArray.length(); i++) {

                // Pulling items from the array
                try {
                    JSONObject oneObject = jsonArray.getJSONObject(i);

                    // The id arrives as a string; a non-numeric value throws and the catch below
                    // skips just this item.
                    int id = Integer.parseInt(oneObject.getString("id"));
                    String name = oneObject.getString("name");
                    String desc = oneObject.getString("desc");
                    String category = oneObject.getString("category");
                    String time_expired = oneObject.getString("time_expired");

                    // Expiry dates must be day.month.year with dots; a date in any other form
                    // throws ParseException and the item is dropped.
                    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    publ = new Publication();

                    publ.setUrl(oneObject.getString("url"));
                    publ.id = id;
                    Date d = format.parse(time_expired);
                    publ.date_expired = d;
                    publ.title = name;
                    publ.description = desc;
                    publ.image = null;

                    // Masters and sales skip the expiry check, so they are kept whatever their
                    // date.
                    if(category.equals("master")){

                        publ_masters.add(publ);
                        continue;
                    }

                    if(category.equals("sale")){

                        publ_sales.add(publ);
                        continue;
                    }
                    // Every event is added to the events list, but only those not before the
                    // cut-off also join the main list, in server order after the intro entry.
                    if(date.after(publ.date_expired)){

                        publ_events.add(publ);
                    }else{
                        publ_events.add(publ);
                        publications.add(publ);

                    }


                } catch (Exception e) {

                    e.printStackTrace();

                }


            }

            // Main list order is therefore intro, current events, sales, then masters.
            publications.addAll(publ_sales);
            publications.addAll(publ_masters);

            // Events are sorted newest expiry first: o2 is compared to o1, so the later date gets
            // the lower index.
            Collections.sort(publ_events, new Comparator<Publication>() {
                @Override
                public int compare(Publication o1, Publication o2) {
                    // A null expiry date would throw here; parse either returns a date or throws,
                    // so items reaching this list have one.
                    return (o2.getDate_expired().compareTo(o1.getDate_expired()));
                }
            });



            ((MyApplication)app).setListpubl(publications);
            ((MyApplication)app).setListpublEvents(publ_events);
            ((MyApplication)app).setListpublSale(publ_sales);
            ((MyApplication)app).setListpublMaster(publ_masters);


        } catch (Exception e) {

        }

        // NEW_TASK together with CLEAR_TASK starts Main2Activity in a fresh task, removing the
        // activities already in it.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Only the path of the stored URI is passed on, under the key "uri".
        if(((MyApplication)app).getUri()!=null) {

            Bundle b = new Bundle();
            b.putString("uri", ((MyApplication)app).getUri().getPath());
            intent.putExtras(b);
        }

        intent.setClass(activity.get(), Main2Activity.class);

        // The dialog kept in the application object is dismissed before navigating, and only when
        // it exists and is showing.
        Dialog dialog = ((MyApplication)app).getDialog();
        if(dialog!=null) {
            if (dialog.isShowing()) {
            dialog.dismiss();
            }
        }

        // This runs even if the list building above threw, since that catch swallows the error, so
        // navigation goes ahead with whatever lists were set.
        activity.get().startActivity(intent);
    }

}
