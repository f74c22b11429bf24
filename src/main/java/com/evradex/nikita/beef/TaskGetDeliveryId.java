/*
 * Asks the server for a delivery id and hands the outcome to a Callback. doInBackground POSTs to
 * /users/delivery-id/ with the stored user name as an Authenth header. onPostExecute reads the
 * JSON reply and calls failed with the server's msg or an exception message, or action with the
 * delivery_id.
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

class TaskGetDeliveryId extends AsyncTask<String, Void, String> {
    private Application app;
    WeakReference<Context> context;
    Callback<String> callback;

    private Exception exception;

    TaskGetDeliveryId(Application app, Context contextt, Callback<String> callback) {
        this.app = app;
        context = new WeakReference<>(contextt);
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            String path = ((MyApplication) app).getIp() + "/users/delivery-id/";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The header value is the name saved under MyPrefsFile, or the literal default when
            // none is saved; if the context has been collected, get() returns null and the
            // resulting exception's text is returned instead of JSON.
            conn.setRequestProperty("Authenth", context.get().getSharedPreferences(
                    "MyPrefsFile", Context.MODE_PRIVATE).getString("name", "No name defined"));
            conn.setRequestMethod("POST");
            StringBuilder jsonString = new StringBuilder();
            // A non-200 reply leaves the body empty, so the parse below throws and its text
            // becomes the result.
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
        JSONObject jobj;
        try
        {
            jobj = new JSONObject(result);

            // Any resp other than positive ends here with the server's msg; a missing resp or msg
            // throws instead and is reported from the catch with the exception's message.
            if (!jobj.getString("resp").equals("positive"))
            {
                callback.failed(jobj.getString("msg"));
                return;
            }
        }
        catch (Exception e) {
            callback.failed(e.getMessage());
            return;
        }

        // A missing delivery_id, or an exception thrown by action, is reported through failed.
        try
        {
            callback.action(jobj.getString("delivery_id"));
        }
        catch (Exception e) {
            callback.failed(e.getMessage());
        }
    }
}
