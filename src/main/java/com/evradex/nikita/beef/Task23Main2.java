/*
 * Downloads the meals menu in the background, then on the main thread stores feature flags in the
 * MyApplication object and SharedPreferences and rebuilds four local SQLite tables from the
 * response. doInBackground returns the response re-serialized as JSON text, or the exception's
 * text if anything fails. onPostExecute parses that text again: if the data array or the flags are
 * missing, it stores false for every flag and stops. Otherwise it empties mytable2, categories,
 * subcategories and subsubcategories and refills them from the matching JSON arrays. It then
 * starts TaskCategoriesPreload with the same application, context, helper and activity.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

class Task23Main2 extends AsyncTask<String, Void, String> {
    private Exception exception;
    /**
     * The activity and context are held weakly so the task does not keep them alive; onPostExecute
     * calls context.get() without a null check, so the context must still be reachable when the
     * task finishes.
     */
    WeakReference<Activity> activity;
    private Application app;
    WeakReference<Context> context;
    DBHelper dbHelper;
    /**
     * app is taken from activ, so activ must be non-null and its Application must be a
     * MyApplication, because every later use casts it.
     */
    Task23Main2(Application app_, Context context_, DBHelper dbhelper, Activity activ){

        activity = new WeakReference<>(activ);
        dbHelper = dbhelper;
        app = activ.getApplication();
        context = new WeakReference<>(context_);



    }
    /**
     * The address is built from the server base held by MyApplication plus the meals path.
     */
    protected String doInBackground(String... urls) {
        JSONObject jsonObject = null;
        String responseString = "";
        // Load the menu data
        try
        {
            String addr = ((MyApplication) app).getIp()+"/info/meals-create/" +
                    "";
            URL url = new URL(addr);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("GET");

            StringBuilder sb = new StringBuilder();
            // getResponseCode sends the request; for any code other than 200, sb stays empty, so
            // new JSONObject("") throws below and the result becomes the exception text.
            int responseCode=conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                while ((line=br.readLine()) != null) {
                    sb.append(line+"\n");
                }
                br.close();
                //output
                System.out.println(""+sb.toString());
            }
            else {
                System.out.println(conn.getResponseMessage());
            }



            jsonObject = new JSONObject(sb.toString());


            // Re-serializing means the result is either a JSON object string or an exception
            // string such as "org.json.JSONException: ..."; onPostExecute tells them apart only by
            // whether parsing succeeds.
            responseString = jsonObject.toString();

        }
        catch(Exception ex)
        {
            responseString=""+ex;
        }



        return responseString;
    }

    protected void onPostExecute(String result){
        super.onPostExecute(result);
        JSONArray jsonArray;

        // A missing "data" array or flag, or an unparseable result, jumps to the catch; a missing
        // "meals_enabled" can leave lunch already set on the application, but the catch overwrites
        // every flag with false.
        try {
            JSONObject jsonObject2 = new JSONObject(result);
            jsonArray = jsonObject2.getJSONArray("data");
            ((MyApplication) app).setJSONarray(jsonArray);
            ((MyApplication) app).setLunchEnabled(jsonObject2.getBoolean("lunch_enabled"));
            ((MyApplication) app).setDeliveryEnabled(true);
            ((MyApplication) app).setMenuEnabled(jsonObject2.getBoolean("meals_enabled"));
            // Delivery is always stored as true when parsing succeeds; the other two flags come
            // from the response.
            SharedPreferences.Editor editor = context.get().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
            editor.putBoolean("lunch_enabled", jsonObject2.getBoolean("lunch_enabled") );
            editor.putBoolean("meals_enabled", jsonObject2.getBoolean("meals_enabled"));
            editor.putBoolean("delivery_enabled", true);
            editor.commit();
        } catch (Exception e) {
            // commit writes synchronously, so the reads just below see the false values, and the
            // application flags end up false too.
            SharedPreferences.Editor editor = context.get().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
            editor.putBoolean("lunch_enabled", false);
            editor.putBoolean("delivery_enabled", false);
            editor.putBoolean("meals_enabled", false);
            editor.commit();
            SharedPreferences settings = context.get().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            ((MyApplication) app).setDeliveryEnabled(settings.getBoolean("delivery_enabled", false));
            ((MyApplication) app).setLunchEnabled(settings.getBoolean("lunch_enabled", false));
            ((MyApplication) app).setMenuEnabled(settings.getBoolean("meals_enabled", false));

            e.printStackTrace();
            Log.d("Error11", e.toString());
            Log.d("Error11", result);

            // Returning here also skips the TaskCategoriesPreload launch, because that call sits
            // in the finally of the later try.
            return;
        }
        // Reads back the array just stored on the application object.
        jsonArray = ((MyApplication) app).getJSONarray();

        SQLiteDatabase myDB;
        ContentValues contentValues = new ContentValues();

        // getWritableDatabase is outside the try, so if it throws, neither the rebuild nor the
        // finally runs.
        myDB = dbHelper.getWritableDatabase();

        String query = "SELECT count(*) FROM mytable2";
        Cursor c;


        try {
            c = myDB.rawQuery(query, null);
            c.moveToFirst();


            int amount = c.getInt(0);
            c.close();
            // Both branches throw, and a missing table makes rawQuery throw as well, so control
            // always reaches the catch that clears and reloads the tables; the count never changes
            // the outcome.
            if (amount > 0) {

                /**
                 * Database checking
                 * */

                query = "select * from mytable2";
                // The cursor is opened and closed without being read.
                c = myDB.rawQuery(query, null);
                c.close();


                throw new Exception("download new db");

            } else {


                throw new Exception("download new db");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // All deletes share one try, so if one fails, the deletes after it are skipped while
            // the inserts below still run.
            try {
                myDB.execSQL("delete from mytable2");
                myDB.execSQL("delete from categories");
                myDB.execSQL("delete from subcategories");
                myDB.execSQL("delete from subsubcategories");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            /**
            *Database insert
            * */

            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" );

            // Each item has its own try, so an item with a missing key is skipped and logged while
            // the rest are still inserted.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    contentValues = new ContentValues();


                    contentValues.put("id", jsonObject.getString("id"));
                    contentValues.put("name", jsonObject.getString("name"));
                    contentValues.put("description", jsonObject.getString("desc"));
                    contentValues.put("price", jsonObject.getString("price"));
                    contentValues.put("category", jsonObject.getString("category"));
                    contentValues.put("subcategory", jsonObject.getString("subcategory"));
                    contentValues.put("subsubcategory", jsonObject.getString("subsubcategory"));
                    contentValues.put("weight", jsonObject.getString("weight"));
                    contentValues.put("updated_at", jsonObject.getString("updated_at"));
                    contentValues.put("url", jsonObject.getString("url"));
                    ((MyApplication) app).getIdsInUse().add(jsonObject.getString("id"));
                    // Booleans are stored as 1 or 0 integers.
                    contentValues.put("isLunch", jsonObject.getBoolean("isLunch") ? 1 : 0);
                    contentValues.put("isDiscount", jsonObject.getBoolean("isDiscount") ? 1 : 0);

                    myDB.insert("mytable2", null, contentValues);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }

            try {
                // result is parsed again because jsonArray now holds the menu items.
                JSONObject jsonObject = new JSONObject(result);
                jsonArray = jsonObject.getJSONArray("categories");


                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                        contentValues = new ContentValues();
                        // The id is stored as a string in id_from, while the flag checks below
                        // compare it as an int.
                        contentValues.put("id_from", jsonObject3.getString("id"));
                        contentValues.put("name", jsonObject3.getString("name"));
                        contentValues.put("priority", jsonObject3.getInt("priority"));

                        boolean is_wine = false;

                        // Linear scan of the is_wine list by id; for example, category id 5
                        // against is_wine [{"id":3},{"id":5}] matches at j=1, giving is_wine 1. If
                        // the is_wine array is missing, getJSONArray throws and this category is
                        // skipped and logged.
                        for (int j = 0; j < jsonObject.getJSONArray("is_wine").length(); j++) {
                            if (jsonObject3.getInt("id") == jsonObject.getJSONArray("is_wine").getJSONObject(j).getInt("id")) {
                                is_wine = true;
                                break;
                            }
                        }

                        contentValues.put("is_wine", is_wine ? 1 : 0);

                        boolean is_bar = false;

                        // The same membership test against is_bar; a category can be flagged as
                        // both wine and bar.
                        for (int j = 0; j < jsonObject.getJSONArray("is_bar").length(); j++) {
                            if (jsonObject3.getInt("id") == jsonObject.getJSONArray("is_bar").getJSONObject(j).getInt("id")) {
                                is_bar = true;
                                break;
                            }
                        }

                        contentValues.put("is_bar", is_bar ? 1 : 0);

                        myDB.insert("categories", null, contentValues);
                    } catch (Exception error) {
                        Log.d("Error11", error.toString());
                    }
                }
            } catch (Exception e1) {
                // Reached if the result cannot be parsed or has no categories array; no category
                // rows are inserted then.
                System.out.println("CATEGORIES IN TROUBLE");
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Subcategories carry only id, name and priority; a missing array is ignored
                // silently by the empty catch below.
                jsonArray = jsonObject.getJSONArray("subcategories");


                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                        contentValues = new ContentValues();
                        contentValues.put("id_from", jsonObject3.getString("id"));
                        contentValues.put("name", jsonObject3.getString("name"));
                        contentValues.put("priority", jsonObject3.getInt("priority"));
                        myDB.insert("subcategories", null, contentValues);
                    } catch (Exception error) {
                        Log.d("Error11", error.toString());
                    }
                }
            } catch (Exception e1) {

            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Same layout as subcategories, loaded into the subsubcategories table.
                jsonArray = jsonObject.getJSONArray("subsubcategories");


                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                        contentValues = new ContentValues();
                        contentValues.put("id_from", jsonObject3.getString("id"));
                        contentValues.put("name", jsonObject3.getString("name"));
                        contentValues.put("priority", jsonObject3.getInt("priority"));
                        myDB.insert("subsubcategories", null, contentValues);
                    } catch (Exception error) {
                        Log.d("Error11", error.toString());
                    }
                }
            } catch (Exception e1) {


            }
            Log.d("add", "task23main2");
        } finally {
            // Runs after the rebuild even if parts of it failed, chaining the next task; the weak
            // references may yield null here and are passed on as is.
            new TaskCategoriesPreload(app, context.get(), dbHelper, activity.get()).execute();
        }
    }
}
