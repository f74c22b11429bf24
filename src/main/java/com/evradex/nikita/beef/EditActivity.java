/*
 * Edits the user's profile in a five-field form. onCreate fills the form from MyApplication and
 * the shared preferences. save packs the fields into JSON and hands it to TaskEdit, which POSTs it
 * through post. On a "positive" reply, TaskEdit copies name, surname and email into MyApplication
 * and email, phone and birthday into the preferences, then reopens PersonalInfo. The static post
 * helper is also used by HistoryActivity.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Edits the profile: the form starts with what the app knows, and saving sends it to the server,
 * keeps it and goes back to the profile.
 */
public class EditActivity extends AppCompatActivity {
    /**
     * FIELDS and KEYS are parallel arrays, so index i pairs a view with its JSON key. Their order
     * matters because TaskEdit stores the keys from index 2 on, which are email, phone and
     * birthday, in the preferences.
     */
    static final int[] FIELDS = {R.id.eName, R.id.eSurName, R.id.eEmail, R.id.ePhone, R.id.eBirthday};
    static final String[] KEYS = {"name", "surname", "email", "phone", "birthday"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        MyApplication app = (MyApplication) getApplication();
        SharedPreferences sPref = getSharedPreferences(MyApplication.MY_PREFS_NAME, MODE_PRIVATE);
        // Name and surname always come from MyApplication. Email prefers the stored preference and
        // falls back to MyApplication's value. Phone and birthday default to empty.
        String[] values = {app.getName1(), app.getSurname(), sPref.getString("email", app.getEmail()),
                sPref.getString("phone", ""), sPref.getString("birthday", "")};
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    /**
     * Every field is sent as text, even when empty. If put fails, the trace is printed and the
     * partly filled profile is still sent.
     */
    public void save(View v) {
        JSONObject profile = new JSONObject();
        try {
            for (int i = 0; i < FIELDS.length; i++) {
                profile.put(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new TaskEdit(this).execute(profile);
    }

    /**
     * POSTs the body to the server's path with the stored token as the Authenth header, and gives
     * back the reply as JSON text, or the error's text.
     */
    static String post(Context context, String path, String body) {
        try {
            // The address is MyApplication.getIp() followed by the path, for example the IP prefix
            // plus "/users/edit_info/".
            URL url = new URL(((MyApplication) context.getApplicationContext()).getIp() + path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The token is the "name" preference, and "No name defined" is sent if it is not
            // stored.
            conn.setRequestProperty("Authenth", context.getSharedPreferences(MyApplication.MY_PREFS_NAME, MODE_PRIVATE).getString("name", "No name defined"));
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(body);
            writer.close();
            StringBuilder sb = new StringBuilder();
            // Only a 200 reply's body is read. Any other code leaves the builder empty, so the
            // parse below throws and the catch returns the exception's text.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
            }
            // Parsing and re-serialising means a normal return is always JSON object text. A body
            // that is not a JSON object also ends in the catch.
            return new JSONObject(sb.toString()).toString();
        } catch (Exception e) {
            return "" + e;
        }
    }

    /**
     * POSTs the profile to /users/edit_info/.
     */
    static class TaskEdit extends AsyncTask<JSONObject, Void, String> {
        WeakReference<Activity> activity;
        JSONObject profile;

        TaskEdit(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // The profile is kept in a field because onPostExecute needs the sent values.
            profile = params[0];
            return post(activity.get(), "/users/edit_info/", profile.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            // The activity is read through the WeakReference, so the task does not hold the screen
            // alive while the request runs.
            Activity act = activity.get();
            try {
                // Any reply without "resp" equal to "positive", or that is not JSON, reaches the
                // catch, which toasts the raw result.
                if (!new JSONObject(result).getString("resp").equals("positive")) {
                    throw new Exception(result);
                }
                MyApplication app = (MyApplication) act.getApplication();
                app.setName(profile.getString("name"));
                app.setSurname(profile.getString("surname"));
                app.setEmail(profile.getString("email"));
                SharedPreferences.Editor ed = act.getSharedPreferences(MyApplication.MY_PREFS_NAME, MODE_PRIVATE).edit();
                // Starting at 2 stores email, phone and birthday. Name and surname go only to
                // MyApplication above.
                for (int i = 2; i < KEYS.length; i++) {
                    ed.putString(KEYS[i], profile.getString(KEYS[i]));
                }
                ed.apply();
                // the profile screen is opened anew, so it shows what was just saved
                Intent intent = new Intent(act, PersonalInfo.class);
                // CLEAR_TOP removes screens stacked above an existing PersonalInfo, and finishing
                // this one leaves the refreshed profile on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                act.startActivity(intent);
                act.finish();
            } catch (Exception e) {
                Toast.makeText(act, result, Toast.LENGTH_LONG).show();
            }
        }
    }
}
