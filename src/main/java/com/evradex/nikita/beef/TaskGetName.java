/*
 * Loads the signed-in user's profile from /users/edit_info/ and copies name, surname, email and
 * picture URI into MyApplication. The request carries the Authenth header read from MyPrefsFile,
 * as TaskGetDeliveryId does. Any failure, whether network or parse, ends with nothing reported to
 * the caller.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class TaskGetName extends AsyncTask<String, Void, String> {

    private Application app;
    WeakReference<Context> context;
    WeakReference<Activity> act;

    private Exception exception;

    TaskGetName(Application app, Context contextt) {
        this.app = app;
        context = new WeakReference<>(contextt);
        act = new WeakReference<>(null);
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            String path = ((MyApplication) app).getIp() + "/users/edit_info/";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authenth", context.get().getSharedPreferences(
                    "MyPrefsFile", Context.MODE_PRIVATE).getString("name", "No name defined"));
            conn.setRequestMethod("GET");
            StringBuilder jsonString = new StringBuilder();
            // A non-200 reply leaves the body empty, so the parse below throws and onPostExecute
            // receives exception text instead of JSON, which it fails to parse and ignores.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new
                        InputStreamReader(conn.getInputStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line + "\n");
                }
                reader.close();
                System.out.println("" + jsonString.toString());
            } else {
                System.out.println(conn.getResponseMessage());
            }
            JSONObject json = new JSONObject(jsonString.toString());
            return json.toString();
        } catch (Exception e) {
            return "" + e;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONObject json = null;
        try {
            // The setters run in order, so a reply missing, say, email still updates name and
            // surname before the catch; the picture URI is set only when all four keys are present
            // and readable.
            json = new JSONObject(result);

            ((MyApplication)app).setName(json.getString("name"));
            ((MyApplication)app).setSurname(json.getString("surname"));
            ((MyApplication)app).setEmail(json.getString("email"));
            ((MyApplication)app).setPictureUrl(Uri.parse(json.getString("uri")));
        }
        catch (Exception er) {

        }
    }
}
