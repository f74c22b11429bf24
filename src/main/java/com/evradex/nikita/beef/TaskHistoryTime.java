/*
 * Requests the list of history times from /info/get-history-time/, stores them in MyApplication,
 * and then opens HistoryActivity. doInBackground POSTs an empty JSON object with the Authenth
 * header taken from the stored "name" preference and returns the response re-serialized as JSON,
 * or the exception text. onPostExecute reads the "data" array, collects each element's "time"
 * string into an array passed to setTime, and starts HistoryActivity with a fade transition. After
 * the try block it always calls setHistoryCalled(false), whether the request or the parse
 * succeeded or not.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityOptionsCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

//запрос списка дат истории
class TaskHistoryTime extends AsyncTask<JSONObject, Void, String> {
    private Exception exception;
    private Application app;
    private WeakReference<Activity> activity;


    WeakReference<Context> context;
    /**
     * The application argument is not stored; app comes from the activity, so the activity must be
     * non-null when the task is constructed.
     */
    TaskHistoryTime(Application application, Context context, Activity activity1){
        this.context = new WeakReference<Context>(context);
        this.activity = new WeakReference<Activity>(activity1);
        app = this.activity.get().getApplication();

    }

    protected String doInBackground(JSONObject... params) {
        String result;
        try {
            String request_url = ((MyApplication) app).getIp() + "/info/get-history-time/";
            URL url = new URL(request_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authenth", context.get().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("name", "No name defined"));
            conn.setRequestMethod("POST");

            // No fields are added, so the body written below is just "{}".
            JSONObject body = new JSONObject();


            // Output must be enabled before getOutputStream is called, or that call throws.
            conn.setDoOutput(true);
            System.out.println(body.toString());
            StringBuilder sb = new StringBuilder();

            // The body is written and the stream closed before getResponseCode, which is the call
            // that actually sends the request and waits for the reply.
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(body.toString());
            osw.flush();
            osw.close();
            // A status other than 200 leaves the builder empty, so the parse below throws and the
            // result becomes the exception text.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                System.out.println("" + sb.toString());
            } else {
                System.out.println(conn.getResponseMessage());
            }
            JSONObject json = new JSONObject(sb.toString());
            result = json.toString();

        }catch (Exception e){
            result = "" + e;
        }
        return result;
    }
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d("resulti", result);
        try{
            // An error-text result fails here, which skips setTime and navigation; the catch only
            // logs it.
            JSONObject response = new JSONObject(result);
            JSONArray data = response.getJSONArray("data");
            // The array matches the response in size and order; for example, a "data" array of
            // three objects gives three time strings at indices 0 to 2.
            String [] times = new String[data.length()];
            for(int i = 0; i < data.length(); i++){
                times[i] = data.getJSONObject(i).getString("time");
                Log.d("datai", times[i]);
            }
            ((MyApplication) app).setTime(times);
            Intent myIntent = new Intent();
            myIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            myIntent.setClass(context.get(), HistoryActivity.class);


            // Uses fade_in for the entering screen and my_fade_out for the leaving one; if the
            // activity has been collected, get() is null and the resulting exception is logged by
            // the catch.
            Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(this.activity.get(),
                    android.R.anim.fade_in, R.anim.my_fade_out).toBundle();
            this.activity.get().startActivity(myIntent, bundle);





        }catch(Exception e){
            Log.d("resulte", e.toString());
        }
        ((MyApplication) app).setHistoryCalled(false);
    }
}
