/*
 * Downloads one event's base64 image and places the decoded bitmap on a Publication and on any
 * matching views. doInBackground POSTs the id given as the first execute argument and returns the
 * response object or an exception's text. onPostExecute decodes data.im64 and assigns the bitmap
 * to the given Publication, or else to list entry id. It then sets the bitmap on the passed
 * ImageView and on the current activity's view with id data.id + 3000, and increments the
 * application's downloaded counter. Any failure on that path is printed, and the counter is left
 * unchanged.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

class TaskPublImage extends AsyncTask<String, Void, String> {
    private Exception exception;
    int id;
    WeakReference<ImageView> imv;
    WeakReference<Activity> activity;
    WeakReference<List<Publication> > ls;
    private Application app;
    Publication publ;
    /**
     * The context argument is not used; the activity is taken from the application's current
     * activity when the task is created.
     */
    TaskPublImage(Application app, Context context,ImageView imv, List<Publication> ls, int id, Publication publ){
        this.app=app;
        activity=new WeakReference<Activity>(((MyApplication)this.app).getCurrentActivity());

        this.imv=new WeakReference<ImageView>(imv);
        this.ls=new WeakReference<List<Publication> >(ls);
        this.id=id;
        this.publ = publ;
    }

    protected String doInBackground(String... urls) {
        String url;
        try {
            url=((MyApplication)app).getIp()+"/info/events-create/";
            HttpURLConnection conn=(HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            JSONObject json = new JSONObject();
            // urls[0] must be passed. Without it, the exception text is returned and onPostExecute
            // fails to parse it.
            json.put("id",urls[0]);
            conn.setDoOutput(true);
            System.out.println(json.toString());
            StringBuilder builder = new StringBuilder();
            OutputStreamWriter out=new OutputStreamWriter(conn.getOutputStream());

            out.write(json.toString());
            out.flush();
            out.close();

            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // read from the server the answer to json
                BufferedReader istream = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String input = null;
                while ((input = istream.readLine()) != null) {
                    builder.append(input + "\n");
                }
                istream.close();
                System.out.println("" + builder.toString());
            }
            else
            {
                System.out.println(conn.getResponseMessage());
            }
            // A non-200 reply leaves the builder empty, so this parse throws and the exception
            // text is returned.
            JSONObject mysResult=new JSONObject(builder.toString());
            return mysResult.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "" + e;
        }
    }




    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        Log.d("String retrived:",response);
        try{
            JSONObject mysResult=new JSONObject(response);
            ((MyApplication)app).setJsonObject(mysResult);
            String img64=mysResult.getJSONObject("data").getString("im64");
            byte[] decodedString = Base64.decode(img64, Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not an image, and that null is then
            // assigned and set on the views.
            Bitmap decoded = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            // With publ null, id is used as an index into the list. If the list has been collected
            // or id is out of range, the exception skips the view updates and the counter.
            if(publ != null) {
                publ.image = decoded;
            }
            else
                ls.get().get(id).image=decoded;
            // The activity captured in the constructor is replaced by the application's current
            // weak reference, so the view lookup targets the activity shown when the reply
            // arrives.
            this.activity = ((MyApplication)this.app).getActivityWeakReference();
            // If the activity itself is gone, get() returns null and only its view lookup is skipped.
            if(activity!=null)
            {
                // Event views are looked up by id offset by 3000: data.id 12 finds view 3012.
                ImageView img = activity.get() == null ? null : (ImageView) activity.get().findViewById(mysResult.getJSONObject("data").getInt("id") + 3000);
                if (imv != null) {
                    if(imv.get()!=null)
                    {
                        imv.get().setImageBitmap(decoded);
                    }
                }
                if (img != null) {
                    img.setImageBitmap(decoded);
                }
            }


            ((MyApplication)app).setDownloaded(((MyApplication)app).getDownloaded()+1);
        }catch(Exception ex){
            ex.printStackTrace();
        }


    }
}
