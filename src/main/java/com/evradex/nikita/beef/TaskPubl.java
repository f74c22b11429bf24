/*
 * Asks the server for one event's details without its image and hands them to a Callback.
 * doInBackground POSTs a JSON body holding the id given as the first execute argument. It returns
 * either the response object as text or an exception's text. onPostExecute stores the parsed
 * response on the application, builds a Publication from its data object and calls action, or
 * calls failed when anything is missing or unparsable.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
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

class TaskPubl extends AsyncTask<String, Void, String> {
    private Exception exception;
    int id;
    WeakReference<ImageView> imv;
    WeakReference<Activity> activity;
    WeakReference<List<Publication> > ls;
    private Application app;
    Callback<Publication> callback;
    TaskPubl(Application app,Activity activity, Callback<Publication> callback){
        this.app=app;
        this.activity=new WeakReference<Activity>(activity);
        this.callback = callback;
    }

    protected String doInBackground(String... urls) {
        String url;
        try {
            url=((MyApplication)app).getIp()+"/info/events-create-woimage/";
            HttpURLConnection conn=(HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            JSONObject json = new JSONObject();
            // urls[0] is required. Executing with no argument throws here, the exception text is
            // returned, and onPostExecute ends in failed().
            json.put("id",urls[0]);
            conn.setDoOutput(true);
            System.out.println(json.toString());
            StringBuilder builder = new StringBuilder();
            // The body must be written and closed before getResponseCode, which reads the reply.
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
            // A non-200 reply leaves the builder empty, so this parse throws and the caller gets
            // the exception text.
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
        Publication publ = new Publication();
        try{
            Log.d("String retrived:",response);
            JSONObject mysResult=new JSONObject(response);
            ((MyApplication)app).setJsonObject(mysResult);

            // The whole response is already stored on the application at this point, even if data
            // turns out to be missing and failed() is called. data.id may arrive as a string or a
            // number, since getString renders either, but it must hold an integer: "15" gives 15.
            int pid = Integer.parseInt(mysResult.getJSONObject("data").getString("id"));
            String name = mysResult.getJSONObject("data").getString("name");
            String desc = mysResult.getJSONObject("data").getString("desc");
            publ.id = pid;
            publ.title = name;
            publ.setUrl(mysResult.getJSONObject("data").getString("url"));
            publ.description = desc;

            callback.action(publ);
        }catch(Exception ex){
            ex.printStackTrace();
            // Also reached when response is exception text, because that text is not valid JSON.
            callback.failed();
        }


    }
}
