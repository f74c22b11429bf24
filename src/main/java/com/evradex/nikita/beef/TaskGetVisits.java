/*
 * Fetches the user's account data from the server's /users/money/ endpoint on a background thread
 * and copies it into the shared MyApplication state. doInBackground sends a POST with the stored
 * "name" preference as the Authenth header, then returns the response body re-serialized as JSON,
 * or the exception text if anything fails. onPostExecute parses that string on the main thread,
 * sets visits, contact fields, min, discount, meal count and total on the application object, and
 * also writes the discount to the "MyPrefsFile" preferences.
 */
package com.evradex.nikita.beef;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

//Запрос информации по пользователю
class TaskGetVisits extends AsyncTask<String, Void, String> {
    private Exception exception;
    private Application app;
    /**
     * Held weakly so the task does not keep the caller alive; if it has been collected,
     * context.get() returns null, the header line throws, and the catch turns that into the
     * error-text result.
     */
    WeakReference<Context> context;
    TaskGetVisits(Application application, Context context){
        app = application;
        this.context = new WeakReference<Context>(context);
    }

    protected String doInBackground(String... urls) {
        String result;
        try{
            String request_url = ((MyApplication) app).getIp() + "/users/money/";
            URL url = new URL(request_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The header value is whatever was saved under "name", or "No name defined" when
            // nothing was saved.
            conn.setRequestProperty("Authenth", context.get().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("name", "No name defined"));
            conn.setRequestMethod("POST");
            StringBuilder sb = new StringBuilder();
            // On any status other than 200 the builder stays empty, so the JSONObject parse below
            // throws and the result becomes the exception text.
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
            // Parsing and re-serializing checks that the body is a single JSON object; the result
            // is its compact form, without the appended newlines.
            JSONObject json = new JSONObject(sb.toString());
            result = json.toString();
        }catch (Exception e){
            // The result is the exception's toString, which is not JSON, so onPostExecute fails to
            // parse it and changes no field.
            result = "" + e;
        }
        return result;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try{
            // Setters run in order, so if a later key is missing, getString throws, the remaining
            // setters are skipped, and the earlier values stay applied.
            JSONObject object = new JSONObject(result);
            ((MyApplication) app).setVisits(object.getString("visits"));
            System.out.println("EMMMMMMMMMEEEE + " + object.getString("email_l"));
            ((MyApplication) app).setVisits(object.getString("visits"));
            ((MyApplication) app).setName_l(object.getString("name_l"));
            ((MyApplication) app).setEmail_l(object.getString("email_l"));
            ((MyApplication) app).setAddr_l(object.getString("addr_l"));
            ((MyApplication) app).setMin(object.getDouble("min"));
            ((MyApplication) app).setPhone_l(object.getString("phone_l"));
            // The discount arrives as a string, is parsed to a double, stored on the application,
            // and persisted as a float.
            final SharedPreferences settings = ((MyApplication) app).getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = settings.edit();
            ((MyApplication) app).setDiscount(Double.parseDouble(object.getString("discount")));
            editor.putFloat("discount", ((MyApplication) app).getDiscount().floatValue());
            editor.apply();
            ((MyApplication) app).setNumMeals(object.getString("meals"));
            ((MyApplication) app).setTotalT(object.getString("total"));

        }catch (Exception e){

        }
    }
}
