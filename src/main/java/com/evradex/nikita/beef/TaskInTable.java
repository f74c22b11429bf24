/*
 * Asks the server's /users/in_table/ endpoint whether the user is currently in the restaurant and
 * stores the answer in MyApplication through setInTable. The request is a POST with no body and
 * carries the Authenth header from the stored "name" preference. If the request fails or the
 * response lacks a boolean "in_table", the exception is swallowed and the previously stored value
 * stays in place.
 */
package com.evradex.nikita.beef;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

//Запрос на определение, в ресторане ли пользователь
class TaskInTable extends AsyncTask<String, Void, String> {
    private Exception exception;
    private Application app;
    WeakReference<Context> context;

    TaskInTable(Application application, Context context){
        app = application;
        this.context = new WeakReference<Context>(context);
    }

    protected String doInBackground(String... urls) {
        String result;
        try{
            String request_url = ((MyApplication)app).getIp() + "/users/in_table/";
            URL url = new URL(request_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The header value is the saved "name" preference, or "No name defined" when none is
            // saved.
            conn.setRequestProperty("Authenth", context.get().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("name", "No name defined"));
            conn.setRequestMethod("POST");

            StringBuilder sb = new StringBuilder();
            // On any status other than 200 the builder stays empty, the parse below throws, and
            // the result becomes exception text.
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
            // The exception text is not JSON, so onPostExecute's parse fails and in_table is left
            // unchanged.
            result = "" + e;
        }
        return result;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try{
            JSONObject response = new JSONObject(result);
            ((MyApplication) app).setInTable(response.getBoolean("in_table"));

        }catch (Exception e){

        }

    }
}
