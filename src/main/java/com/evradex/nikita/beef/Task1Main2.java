/*
 * Downloads the image for one item by id and spreads it to the screen, the in-memory list and the
 * local database. doInBackground posts {"id": urls[0]} to the events-create endpoint and returns
 * the reply JSON or an exception's text. onPostExecute decodes the base64 im64 field of data, sets
 * it on the item's ImageView if present, and on the matching Publication in MyApplication. It then
 * refreshes the adapter from getAdapter2 and writes the bytes into mytable1. Any failure shows a
 * short toast with the exception.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class Task1Main2 extends AsyncTask<String, Void, String> {
    private Exception exception;
    Context context;
    RVAdapter adapter;
    Activity activity;
    private Application app;
    DBHelper dbHelper;
    Task1Main2(Application app, Context context, DBHelper dbHelper, Activity activity) {
        this.activity = activity;
        this.dbHelper = dbHelper;
        this.app = app;
        this.context = context;
        // The adapter is read from MyApplication once, here, and reused in onPostExecute.
        adapter = ((MyApplication) this.app).getAdapter2();
    }

    protected String doInBackground(String... urls) {
        String ans = "";

        try {

            String site = ((MyApplication)app).getIp() + "/info/events-create/";
            URL url = new URL(site);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            JSONObject jsonObject = new JSONObject();
            // Exactly one argument is read; execute() with none throws here, and the task ends in
            // the toast of onPostExecute.
            jsonObject.put("id",urls[0]);
            conn.setDoOutput(true);
            System.out.println(jsonObject.toString());
            StringBuilder stringBuilder = new StringBuilder();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream());
            outputStreamWriter.write(jsonObject.toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();

            // Any status other than 200 leaves the body empty, so the parse below throws and the
            // exception text is returned.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String temp;
                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp + "\n");
                }
                bufferedReader.close();
                System.out.println("" + stringBuilder.toString());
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
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // Exception text from doInBackground is not JSON and goes straight to the toast.
            JSONObject jsonObject = new JSONObject(s);//response
            ((MyApplication) app).setJsonObject(jsonObject);

            byte[] imageAsBytes = Base64.decode(jsonObject.getJSONObject("data").getString("im64").getBytes(), Base64.DEFAULT);
            ContentValues values = new ContentValues();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            values.put("im64", imageAsBytes);
            // The item id from the reply is bound as the argument of this LIKE match, picking the
            // row or rows that receive the bytes.
            String selection = "id LIKE ?";
            String[] selectionArgs = {jsonObject.getJSONObject("data").getString("id")};
            // Image views carry ids of item id + 4000, so id "12" maps to view 4012. An absent view
            // (scrolled off) is skipped; the publication and the table still get the image.
            ImageView imageView = ((ImageView) activity.findViewById(Integer.parseInt(jsonObject.getJSONObject("data").getString("id"))+ 4000));
            Bitmap img = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            if (imageView != null)
                imageView.setImageBitmap(img);
            // Only the first Publication with that id gets the bitmap; the loop stops there.
            for(Publication publication : ((MyApplication) app).getListpubl()){
                if(publication.id == Integer.parseInt(jsonObject.getJSONObject("data").getString("id"))){
                    publication.image = img;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // Runs last, so an earlier failure in this block, such as a non-numeric id, skips the
            // table write as well.
            int count = db.update(
                    "mytable1",
                    values,
                    selection,
                    selectionArgs);
        }
        catch (Exception e){
            Toast.makeText(context, "String retrived:" + e,
                            Toast.LENGTH_SHORT).show();
        }



    }
}
