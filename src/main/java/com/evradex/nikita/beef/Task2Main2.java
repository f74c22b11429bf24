/*
 * Fetches a JSON feed of publications with a GET request off the UI thread, then on the UI thread
 * sorts the entries into category lists and binds them to one or two RecyclerViews. doInBackground
 * hands onPostExecute either the response body re-serialized as a JSON object or the text of an
 * exception. onPostExecute stores the "data" array on the application object; if that parsing
 * fails, it goes on with whatever array the application already holds. The built lists are also
 * stored on the application, where Task4Main2 later looks up publications by id to attach
 * downloaded images.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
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

class Task2Main2 extends AsyncTask<String, Void, String> {
    DBHelper dbHelper;
    private Exception exception;
    private Application app;
    /**
     * Context and activity are held weakly so the running task does not keep them alive; get() can
     * return null once they are collected.
     */
    WeakReference<Context> context;
    private LayoutInflater inflater;
    WeakReference<Activity> activity;
    Task2Main2(Application app, Context context, DBHelper dbHelper, Activity activity2) {
        activity = new WeakReference<Activity>(activity2);
        this.dbHelper = dbHelper;
        this.app=app;
        this.context= new WeakReference<Context>(context);
        inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected String doInBackground(String... strings) {
        try {

            // The base address comes from the application object and only the path is fixed here.
            URL url = new URL(((MyApplication)app).getIp()+"/info/new-events-create/");
            HttpURLConnection client = (HttpURLConnection) url.openConnection();
            client.setDoInput(true);
            client.setRequestProperty("Content-Type", "application/json");
            StringBuilder sb = new StringBuilder();
            client.setRequestMethod("GET");
            // Only a 200 response fills sb; on any other status sb stays empty, the JSONObject
            // constructor below throws, and the method returns the exception text instead.
            if(client.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                System.out.println("" + sb.toString());
            }else{
                System.out.println(client.getResponseMessage());
            }

            // Parsing and then re-serializing makes sure onPostExecute only receives a body that
            // is a JSON object; any parse error falls through to the catch.
            JSONObject jObject = new JSONObject(sb.toString());

            return jObject.toString();

        } catch (Exception e) {
            // The exception's toString, such as an IOException message, is not valid JSON, so
            // onPostExecute fails to parse it and logs it.
            return ""+e;
        }

    }
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try{
// The response must be an object whose "data" member is an array; otherwise the stored array is
// left as it was.
JSONObject object = new JSONObject(s);
            System.out.println(s);
         ((MyApplication)app).setJSONarray(object.getJSONArray("data"));
        }catch (Exception e){
            // No return on this path, so the lists below are rebuilt from the array the
            // application held before this call.
            try {
                Log.d("Error11",e.toString());
                Log.d("Error11",s);
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
                return;
            }

        }

        JSONArray object;
        ArrayList<Publication> listpubl;
        ArrayList<Publication> listpublSales;
        ArrayList<Publication> listpublEvents;
        ArrayList<Publication> listpublMaster;
        Date tomorrow;
        Calendar c;
        LinearLayoutManager llm;
        Activity act;
        RecyclerView rv;

        try {
           // The application's main list is emptied first, so it stays empty if the activity is
           // gone and the method returns below.
           object = ((MyApplication)app).getJSONarray();
            ((MyApplication)app).setListpubl(new ArrayList<Publication>());
            listpubl = new ArrayList<>();
            listpublSales = new ArrayList<>();
            listpublEvents = new ArrayList<>();
            listpublMaster = new ArrayList<>();
            llm = new LinearLayoutManager(context.get());

            act = activity.get();
            // Without the activity there is no view to bind, so the lists are neither built nor
            // stored.
            if( act ==null){
                return;
            }
            rv = (RecyclerView) act.findViewById(R.id.rv);
            rv.setLayoutManager(llm);
            // A fixed introductory publication with id 0 and the bundled home image always heads
            // the main list.
            Publication publ = new Publication();
            publ.description = " BEEF meat & wine – Мясной, Мужской, Международный ресторан.\n" +
                    "\n" +
                    "Открыт в 2010 году, ресторан дважды удостоился премии «Лучший мясной ресторан Украины» (премия «Соль» 2014 и 2016)\n" +
                    "\n" +
                    "Архитектор ресторана — Марко Ленци, профессор архитектуры Колумбийского университета (Нью-Йорк). Просторный, лаконичный, честный — так о дизайне BEEF отзываются его гости.\n" +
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
                    "Детская комната работает в ресторане постоянно, а по выходным отдых маленьких гостей сопровождают аниматоры.\n";
            publ.title = "Что такое BEEF";
            publ.image = BitmapFactory.decodeResource(context.get().getResources(),R.drawable.home);
            publ.id = 0;
            publ.idImage = R.drawable.home;
            listpubl.add(publ);
            rv.setHasFixedSize(true);
            rv.stopScroll();
            // tomorrow is now plus one day, e.g. 10:00 today gives 10:00 tomorrow. Dates parsed as
            // "dd.MM.yyyy" fall at midnight, so an entry expiring tomorrow falls before it, while
            // one expiring the day after does not.
            c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 1);
            tomorrow = c.getTime();
        }catch (Exception e){

            try{
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }
            return;
        }
           // index is declared outside both loops so that each skip path can advance it. The outer
           // loop runs once and leaves through the break after the inner loop.
           int index=0;
        while(true){

            try{
                JSONObject jsonObject;
                int id;
                String name;
                String desc;
                String categoty;
                String time_expired;
                while (index<object.length()){
                    // A missing field or a non-numeric "id" skips only this entry.
                    try {
                        jsonObject = object.getJSONObject(index);

                id = Integer.parseInt(jsonObject.getString("id"));
                name = jsonObject.getString("name");
                desc = jsonObject.getString("desc");
                categoty = jsonObject.getString("category");

                        time_expired = jsonObject.getString("time_expired");
                    }catch (Exception e){
                        e.printStackTrace();
                        index++;
                        continue;
                    }
                try {

                // A time_expired value that does not match day.month.year throws on parse, and the
                // catch below skips the entry.
                SimpleDateFormat mdformat = new SimpleDateFormat("dd.MM.yyyy");
                BitmapFactory.Options options;
                options = new BitmapFactory.Options();
                    Publication publication = new Publication();

                    publication.id = id;
                    publication.date_expired = mdformat.parse(time_expired);
                    publication.title = name;
                    publication.description = desc;
                    publication.image = null;
                   publication.setUrl(jsonObject.getString("url"));
                            // Master and sale entries are never date-checked and never reach the
                            // events list; every other category falls through to the expiry test.
                            if(categoty.equals("master")){
                                listpublMaster.add(publication);
                                index++;
                                continue;
                            }else if (categoty.equals("sale")){
                                listpublSales.add(publication);
                                index++;
                                continue;
                            }
                        // publications expiring before tomorrow are shown only in the events list
                        if(tomorrow.after(publication.date_expired)){

                            listpublEvents.add(publication);
                            index++;
                            continue;
                        }
                        // Entries not expiring before tomorrow appear in both the main list and
                        // the events list.
                        listpubl.add(publication);
                        listpublEvents.add(publication);
                index++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        index++;
                    }
                }
                break;
            }catch (Exception e){
                e.printStackTrace();
                return;

            }
        }



        try{



            // Final main list order is the intro, then entries not yet expiring in feed order,
            // then sales, then master entries.
            listpubl.addAll(listpublSales);
            listpubl.addAll(listpublMaster);

                // Comparing rhs to lhs sorts by expiry with the latest first, so 05.03.2020 comes
                // before 01.03.2020.
                Collections.sort(listpublEvents, new Comparator<Publication>() {
                    @Override
                    public int compare(Publication lhs, Publication rhs) {
                        return rhs.getDate_expired().compareTo(lhs.getDate_expired());
                    }
                });

            ((MyApplication) app).setListpubl(listpubl);
            ((MyApplication) app).setListpublEvents(listpublEvents);
            ((MyApplication) app).setListpublSale(listpublSales);
            ((MyApplication) app).setListpublMaster(listpublMaster);
            ((MyApplication) app).setFirst(false);

            RVAdapter adapter2;
            adapter2 = new RVAdapter(listpubl, context.get(),app);

            rv.setAdapter(adapter2);

            RecyclerView rv_events;
            // The events view may be absent from the current layout, so it is looked up and
            // checked before use.
            if(context!=null) {
                rv_events = (RecyclerView) act.findViewById(R.id.rv_events);
                // a layout manager can be attached to only one RecyclerView
                llm = new LinearLayoutManager(context.get());
                if(rv_events!=null){
                    rv_events.setLayoutManager(llm);
                    rv_events.setHasFixedSize(true);
                    rv_events.stopScroll();
                    rv_events.stopNestedScroll();
                    RVAdapter adapterEvents=null;
                        // Which list the second view shows depends on the selected menu item. For
                        // any other selection adapterEvents stays null, and the view is left with
                        // no adapter.
                        if(((MyApplication) app).getMenuSelected()==R.id.events){
                            adapterEvents = new RVAdapter(((MyApplication) app).getListpublEvents(), context.get(),app);
                        }
                        else if(((MyApplication) app).getMenuSelected()==R.id.master){
                                adapterEvents = new RVAdapter(((MyApplication) app).getListpublMaster(), context.get(),app);


                        }

                    rv_events.setAdapter(adapterEvents);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
