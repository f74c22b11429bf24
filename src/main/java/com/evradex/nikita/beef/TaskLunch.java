/*
 * Fetches the lunch menu as JSON off the main thread, then mirrors it into the local SQLite tables
 * lunch and categories_lunch on the main thread. doInBackground returns either the response body
 * or the text of an exception, and onPostExecute treats anything that fails to parse as a failed
 * fetch. Stored lunch rows are matched against the server's sets by name plus a subcategory key
 * built from category ids. Unmatched rows are deleted and unmatched sets are inserted. If that
 * incremental pass throws, both tables are wiped and refilled from the response, and a final pass
 * inserts any category whose id_from is not yet stored.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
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

class TaskLunch extends AsyncTask<String, Void, String> {
    private Exception exception;
    WeakReference<Activity> activity;
    private Application app;
    DBHelper dbHelper;
    WeakReference<Context> context;
    /**
     * The app argument is not stored; the application is taken from the activity instead, so
     * activity must be non-null.
     */
    TaskLunch(Application app,Context context,DBHelper dbHelper,Activity activity) {

        this.activity=new WeakReference<Activity>(activity);
        this.dbHelper=dbHelper;
        this.app=activity.getApplication();
        this.context=new WeakReference<Context>(context);

    }

    /**
     * The varargs are not read; the URL is MyApplication.getIp() plus a fixed path. A non-200
     * status leaves the builder empty, so the parse below throws and the exception text is
     * returned in place of JSON.
     */
    protected String doInBackground(String... urls) {
        String url;
        try {
            url=((MyApplication)app).getIp()+"/info/get-lunch-items/";
            HttpURLConnection conn=(HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authenth", "bzMWJlc3NlcjExSWVSdVNhTGlNMSE=z");
            conn.setRequestMethod("GET");
            StringBuilder builder = new StringBuilder();

            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // read from the server the answer to json
                BufferedReader istream = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String input = null;
                while ((input = istream.readLine()) != null) {
                    // readLine drops line terminators, so a newline is added back after each line.
                    builder.append(input + "\n");
                }
                istream.close();
                System.out.println("" + builder.toString());
            }
            else
            {
                System.out.println(conn.getResponseMessage());
            }
            // Parsing and re-serialising means only a complete JSON object is returned as such;
            // anything else ends in the catch and comes back as exception text.
            JSONObject mysResult=new JSONObject(builder.toString());
            return mysResult.toString();
        } catch (Exception e) {
            return "" + e;
        }
    }




    @Override
    protected void onPostExecute(String response) {
        // Runs on the main thread after doInBackground, and every read and write below goes
        // through this one writable database.
        super.onPostExecute(response);
        ContentValues cv=new ContentValues();
        SQLiteDatabase db=dbHelper.getWritableDatabase();

        try{
            // Holds the stored lunch rows for the comparison further down; it is closed in the
            // finally after that loop.
            Cursor cur=db.rawQuery("select * from lunch",null);
            try{
                JSONObject j=new JSONObject(response);
                JSONArray mys=null;
                // A response without a categories array skips this whole pass through the catch at
                // its end, and the sets handling below still runs.
                mys=j.getJSONArray("categories");
                for(int i=0;i<mys.length();i++)
                {
                    JSONObject ms;
                    try{
                        ms=mys.getJSONObject(i);
                    }catch(Exception ex){
                        Log.d("Error11",ex.toString());
                        continue;
                    }
                    try{
                        // Looks up the category by its server id. Control reaches the insert in
                        // the catch, which copies id, name and priority into categories_lunch,
                        // only when this lookup throws.
                        Cursor cur2=db.rawQuery("select * from categories_lunch where id_from=" + ms.getInt("id"),null);
                        cur2.moveToFirst();
                        int id=cur2.getColumnIndex("id");
                    }catch(Exception ex){
                        try{
                            ex.printStackTrace();
                            ContentValues cv2=new ContentValues();
                            cv2.put("id_from",ms.getInt("id"));
                            cv2.put("name",ms.getString("name"));
                            cv2.put("priority",ms.getInt("priority"));
                            db.insert("categories_lunch",null,cv2);
                            System.out.println("FFFFFFFFFFFFFffffffffffffffffffffffffffffffff");
                        }
                        catch(Exception ex2){
                            Log.d("Error11",ex2.toString());
                        }
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }

            // If the response is not JSON or has no sets array, this throws to the outer catch,
            // which then finds no sets either.
            JSONArray mys=new JSONObject(response).getJSONArray("sets");
            try{
                // an empty table or any failure while syncing forces a full reload
                cur.moveToFirst();
                // On an empty cursor moveToFirst returns false and this read throws, which is how
                // that case reaches the catch.
                cur.getString(cur.getColumnIndex("id"));
                do{
                    boolean found=false;
                    String name=cur.getString(cur.getColumnIndex("name"));
                    String subcategory=cur.getString(cur.getColumnIndex("subcategory"));
                    for(int i=0;i<mys.length();i++)
                    {
                        JSONObject ms2=mys.getJSONObject(i);
                        JSONArray ms=ms2.getJSONArray("categories");
                        String cat="";
                        for(int k=0;k<ms.length();k++)
                            cat+=ms.getJSONObject(k).getString("id")+"/";
                        if(name.equals(ms2.getString("name")) && subcategory.equals(cat))
                        {
                            // Removing the matched set leaves in mys only sets with no stored row,
                            // and the insert loop below relies on that. The break stops at the
                            // first match.
                            mys.remove(i);
                            found=true;
                            break;
                        }
                    }
                    // stored sets that the server no longer sends are dropped
                    if(!found)
                        db.delete("lunch","name=? and subcategory=?",new String[]{name, subcategory});
                }while(cur.moveToNext());
            }catch(Exception ex){
                // Any failure in the loop, such as a missing column or a malformed set, becomes
                // this exception, and the outer catch then performs the full reload.
                throw new Exception("download new db");
            }finally{
                cur.close();
            }

            // whatever is left in the list is not stored yet
            for(int i=0;i<mys.length();i++)
            {
                // Each set is inserted on its own; one with a missing field is skipped silently
                // and the rest still go in.
                try{
                    JSONObject ms2=mys.getJSONObject(i);
                    JSONArray ms=ms2.getJSONArray("categories");
                    String cat="";
                    for(int k=0;k<ms.length();k++)
                        cat+=ms.getJSONObject(k).getString("id")+"/";
                    ContentValues cv2=new ContentValues();
                    // lunch_id and price are stored as strings and dishId as an int. subcategory
                    // uses the same slash-joined key as the comparison above, so the next sync can
                    // match these rows.
                    cv2.put("lunch_id", ms2.getString("id"));
                    cv2.put("name", ms2.getString("name"));
                    cv2.put("price", ms2.getString("price"));
                    cv2.put("dishId", ms2.getInt("dishId"));
                    cv2.put("subcategory", cat);
                    db.insert("lunch", null, cv2);
                }catch(Exception ex2){
                }
            }

        }catch(Exception ex){
            // Reached on the download-new-db signal or on any other failure above; the response is
            // parsed again from scratch.
            ex.printStackTrace();

        JSONArray mys = null;
        try {

            JSONObject j = new JSONObject(response);
            mys = j.getJSONArray("sets");
        } catch (Exception ex2) {
            System.out.println(response);
            ex2.printStackTrace();
        }
        // Both tables are emptied only when the response has sets; categories_lunch is refilled
        // by the block after this catch. A failed fetch leaves them as they are.
        if (mys != null) {
            db.execSQL("delete from lunch");
            db.execSQL("delete from categories_lunch");
        }

        if (context != null && mys != null) {
            for (int i = 0; i < mys.length(); i++) {
                try {
                    JSONObject ms2 = mys.getJSONObject(i);
                    JSONArray ms = ms2.getJSONArray("categories");

                    String cat = "";
                    for (int j = 0; j < ms.length(); j++)
                        cat += ms.getJSONObject(j).getString("id") + "/";


                    ContentValues cv2 = new ContentValues();
                    cv2.put("lunch_id", ms2.getString("id"));
                    cv2.put("name", ms2.getString("name"));
                    cv2.put("price", ms2.getString("price"));
                    cv2.put("dishId", ms2.getInt("dishId"));
                    cv2.put("subcategory", cat);
                    // A set that fails here is printed and skipped, and the loop continues with
                    // the next set.
                    db.insert("lunch", null, cv2);
                } catch (Exception ex2) {

                    ex2.printStackTrace();
                }
            }
        }
    }

        try{
            JSONObject j=new JSONObject(response);
            JSONArray mys=null;
            // A missing categories array ends this pass without inserting anything.
            mys=j.getJSONArray("categories");
            for(int i=0;i<mys.length();i++)
            {
                JSONObject ms;
                try{
                    ms=mys.getJSONObject(i);
                }catch(Exception ex){
                    // An entry that is not a JSON object is logged and skipped.
                    Log.d("Error11",ex.toString());
                    continue;
                }
                try{
                    Cursor cur2=db.rawQuery("select * from categories_lunch where id_from=" + ms.getInt("id"),null);
                    cur2.moveToFirst();
                    // With no stored row, moveToFirst leaves the cursor before the first row, so
                    // this getString throws and the catch inserts the category. If a row exists,
                    // the read succeeds and nothing is inserted.
                    String name=cur2.getString(cur2.getColumnIndex("name"));
                }catch(Exception ex){
                    try{
                        ex.printStackTrace();
                        ContentValues cv2=new ContentValues();
                        cv2.put("id_from",ms.getInt("id"));
                        cv2.put("name",ms.getString("name"));
                        cv2.put("priority",ms.getInt("priority"));
                        db.insert("categories_lunch",null,cv2);
                        System.out.println("FFFFFFFFFFFFFffffffffffffffffffffffffffffffff");
                    }
                    catch(Exception ex2){
                        Log.d("Error11",ex2.toString());
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }


    }
}
