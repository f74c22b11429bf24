/*
 * Downloads the image for one publication by id. The background step POSTs {"id": id} and returns
 * the JSON response, or the exception's text on failure. The UI step decodes the base64 "im64"
 * field of "data", shows it in the view whose id is 4000 plus the publication id, and attaches it
 * to the matching publication in the application's main list built by Task2Main2. It then saves
 * the raw bytes in the "im64" column of that row in mytable1. Any failure shows a toast with the
 * exception text.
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

class Task4Main2 extends AsyncTask<String, Void, String> {
    DBHelper dbHelper;
    private Exception exception;
    private Application app;
    ImageView imv;
    Context context;
    Activity activity;
    Task4Main2(Application app, Context context, DBHelper dbHelper, Activity activity, ImageView imv) {
        this.activity = activity;
        this.dbHelper = dbHelper;
        this.app=app;
        this.context= context;
        this.imv = imv;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {

            URL url = new URL(((MyApplication)app).getIp()+"/info/events-create/");
            HttpURLConnection client = (HttpURLConnection) url.openConnection();
            client.setDoInput(true);
            client.setRequestProperty("Content-Type", "application/json");
             JSONObject object = new JSONObject();
              // The id must be the first argument; with no arguments the array access throws and
              // the exception text is returned.
              object.put("id",strings[0]);
         // Output must be enabled before getOutputStream is called for the POST body.
         client.setDoOutput(true);
            System.out.println(object.toString());
            StringBuilder sb = new StringBuilder();
            client.setRequestMethod("POST");
          OutputStreamWriter out = new OutputStreamWriter(client.getOutputStream());
             out.write(object.toString());
            out.flush();
            out.close();
            // A non-200 status leaves sb empty, so the parse below throws and the exception text
            // is returned.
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

            JSONObject jObject = new JSONObject(sb.toString());

            return jObject.toString();

        } catch (Exception e) {
            return ""+e;
        }


    }
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try{
            JSONObject jsonObject = new JSONObject(s);

            ((MyApplication)app).setJsonObject(jsonObject);
            byte[] bytt;
            // Invalid base64 throws IllegalArgumentException, which lands in the catch and shows a
            // toast.
            bytt = Base64.decode(jsonObject.getJSONObject("data").getString("im64"), Base64.DEFAULT);

            final String table = "mytable1";
            ContentValues cv = new ContentValues();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cv.put("im64", bytt);
            String[] ids = {jsonObject.getJSONObject("data").getString("id")};
            // image views are identified by the publication id plus 4000
            ImageView im = activity.findViewById(4000+(Integer.parseInt(jsonObject.getJSONObject("data").getString("id"))));

            // decodeByteArray returns null when the bytes are not a decodable image, and the view
            // is then cleared.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytt, 0, bytt.length);
            im.setImageBitmap(bitmap);
            // A linear search that stops at the first publication with this id; if none matches,
            // only the view and database are updated.
            for(Publication pb : ((MyApplication)app).getListpubl()){
                if(pb.id==Integer.parseInt(jsonObject.getJSONObject("data").getString("id"))){

                    pb.image = bitmap;
                    break;
                }
            }

            // LIKE with no wildcards in the id text acts as an equality match; if no row has that
            // id, nothing is changed.
            db.update(table, cv, "id LIKE ?", ids);

        }catch (Exception e){
            Toast.makeText(context , "String retrived:" + e, Toast.LENGTH_SHORT).show();

        }
    }
}
