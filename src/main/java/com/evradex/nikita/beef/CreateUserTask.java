/*
 * Posts a user's profile to the server's save_phone endpoint and routes the app according to the
 * reply. doInBackground builds JSON from MyApplication's email and id, a per-install password kept
 * in "MyPrefsFile", five caller-supplied strings and gm/fb flags. It returns the response body or
 * an exception's text. onPostExecute sends the user to GetNumber when the access token is "None".
 * Otherwise it saves the token, discount and id, sets the email on MyApplication, and starts
 * Task23Main2 when status is "positive" or MainActivity when it is not.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The type Create user task.
 */
class CreateUserTask extends AsyncTask<String, Void, String> {

    private Exception exception;
    /**
     * The context is wrapped here, but the Activity reference arrives already wrapped, so the
     * caller creates and owns that WeakReference.
     */
    WeakReference<Context> context;
    private WeakReference<Activity> act;
    private Application app;

    /**
     * Instantiates a new Create user task.
     *
     * @param app     the app
     * @param context the context
     * @param act     the act
     */
    CreateUserTask(Application app, Context context, WeakReference<Activity> act) {
        this.app = app;
        this.context = new WeakReference<Context>(context);
        this.act = act;
    }

    protected String doInBackground(String... data) {
        String jsonResponse = "";
        try {
            URL url = new URL(((MyApplication) app).getIp() + "/users/save_phone/");
            HttpURLConnection u_Connection = (HttpURLConnection) url.openConnection();
            u_Connection.setDoInput(true);
            u_Connection.setRequestProperty("Content-Type", "application/json");
            u_Connection.setRequestMethod("POST");
            JSONObject req = new JSONObject();
            req.put("username", ((MyApplication) app).getEmail());
            ((MyApplication) app).getName1().equals("");
            ((MyApplication) app).getSurname().equals("");
            // A secret of this installation's own, made once and kept, not one shared by every account.
            SharedPreferences prefs = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            // A new UUID is built on every call as the default, but it is used only when no
            // password is stored yet; the write back makes later calls return the same value.
            String password = prefs.getString("password", UUID.randomUUID().toString());
            prefs.edit().putString("password", password).apply();
            req.put("password", password);
            // Callers must pass at least five strings in the order name, surname, email, phone,
            // birthday. Fewer throw ArrayIndexOutOfBoundsException, which the catch turns into the
            // returned text.
            req.put("name", data[0]);
            req.put("surname", data[1]);
            req.put("email", data[2]);
            req.put("phone", data[3]);
            req.put("birthday", data[4]);
            // Exactly one of gm and fb is "true", and both are sent as strings rather than JSON
            // booleans.
            if (((MyApplication) app).isGoogle()) {
                req.put("gm", "true");
                req.put("fb", "false");
            } else {
                req.put("gm", "false");
                req.put("fb", "true");
            }
            req.put("id", ((MyApplication) app).getId());

            u_Connection.setDoOutput(true);
            StringBuilder sb = new StringBuilder();
            OutputStreamWriter writer = new OutputStreamWriter(u_Connection.getOutputStream());
            writer.write(req.toString());
            writer.flush();
            writer.close();
            int HttpResult = u_Connection.getResponseCode();
            // A non-200 code leaves sb empty, so the parse below throws and the exception text is
            // returned instead of JSON.
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(u_Connection.getInputStream()));

                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                System.out.println("" + sb.toString());
            } else {
                System.out.println(u_Connection.getResponseMessage());
            }
            JSONObject reader = new JSONObject(sb.toString());
            jsonResponse = reader.toString();
        } catch (Exception e) {
            jsonResponse += e;
        }
        return jsonResponse;
    }

    protected void onPostExecute(String jsonResponse) {
        super.onPostExecute(jsonResponse);
        Log.v("LoginActivi response", jsonResponse);
        try {
            JSONObject obj = new JSONObject(jsonResponse);
            // A missing access_token throws into the catch; the literal "None" means no token was
            // issued and leads to GetNumber.
            if (obj.getString("access_token").equals("None")) {
                Intent intent = new Intent();
                Log.v("Run", " getNumberactivity");
                // NEW_TASK lets the start succeed even when the stored context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context.get(), GetNumber.class);
                context.get().startActivity(intent);
            } else {
                Intent intent = new Intent();
                SharedPreferences.Editor editor = context.get().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                if (!obj.getString("access_token").equals("None")) {
                    editor.putString("name", obj.getString("access_token"));
                    editor.putFloat("discount", (float) obj.getDouble("discount"));
                    editor.putString("id", obj.getString("id"));
                    // commit is synchronous, so token, discount and id are on disk before later
                    // keys are read. If "email" or "status" is then missing, these saved values
                    // remain.
                    editor.commit();
                }
                editor.putFloat("discount", (float) obj.getDouble("discount"));
                ((MyApplication) app).setDiscount(obj.getDouble("discount"));
                editor.putString("id", obj.getString("id"));
                editor.commit();
                ((MyApplication) app).setEmail(obj.getString("email"));
                // Any status other than exactly "positive" goes to MainActivity.
                if (obj.getString("status").equals("positive")) {
                    Log.v("Run", " main2activity");
                    // If act.get() or context.get() returns null, the call throws into the catch,
                    // which only logs, so no screen is opened.
                    new Task23Main2(act.get().getApplication(), context.get(), DBHelper.getInstance(context.get()), act.get()).execute();
                } else {
                    Log.v("Run", " MainActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context.get(), MainActivity.class);

                    context.get().startActivity(intent);
                }
            }
        } catch (Exception er) {
            // Every failure here is only logged, and the user stays on the current screen.
            Log.v("LoginActivity sponse", er.toString());
        }
    }
}
