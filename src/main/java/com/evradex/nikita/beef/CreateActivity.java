/*
 * Collects name, surname, phone and email from a form and posts them as JSON to the server's
 * create-info endpoint on a background thread. CreateInfo reads the fields and hands a four-string
 * array to TaskCreate. Its doInBackground returns either the response body or an exception's text,
 * and its onPostExecute parses that string. A positive reply stores the access token, id, phone
 * and discount in the "MyPrefsFile" preferences and in MyApplication, then starts Task23Main2. Any
 * failure while handling the reply clears the auth flag and restarts MainActivity in a fresh task.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CreateActivity extends AppCompatActivity {
    /**
     * Whitespace-only input counts as empty: for "  " the trimmed length is 0, so this returns
     * true.
     */
    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
            return false;
        else
            return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        EditText edt = (EditText) findViewById(R.id.ePhone);
        // Formats digits as a phone number while typing, so the text later read from ePhone is the
        // formatted form.
        edt.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    public void CreateInfo(View v) {
        String name = "";
        // Blank fields stay "" rather than null, while non-blank text is taken untrimmed.
        if (!isEmpty((EditText) findViewById(R.id.eName))) {
            name = ((EditText) findViewById(R.id.eName)).getText().toString();
        }
        String surname = "";
        if (!isEmpty((EditText) findViewById(R.id.eSurName))) {
            surname = ((EditText) findViewById(R.id.eSurName)).getText().toString();
        }
        String password = "";
        if (!isEmpty((EditText) findViewById(R.id.ePhone))) {
            password = ((EditText) findViewById(R.id.ePhone)).getText().toString();
        }
        String username = "";
        if (!isEmpty((EditText) findViewById(R.id.eEmail))) {
            username = ((EditText) findViewById(R.id.eEmail)).getText().toString();
        }
        // The array order name, surname, phone, email is the index order that doInBackground reads
        // as data[0] through data[3].
        new TaskCreate(this).execute(new String[]{name, surname, password, username});
    }

    /**
     * Sends the entered profile info to the server.
     */
    static class TaskCreate extends AsyncTask<String, Void, String> {

        private Exception exception;
        /**
         * The activity is held weakly so the task does not keep it alive; the application outlives
         * it, so it is held directly and used where no activity is needed.
         */
        WeakReference<Activity> context;
        private final Application app;

        /**
         * Instantiates a new Task create.
         *
         * @param activity the activity
         */
        TaskCreate(Activity activity) {
            this.context = new WeakReference<Activity>(activity);
            this.app = activity.getApplication();
        }

        protected String doInBackground(String... data) {
            String jsonResponse = "";
            try {
                URL url = new URL(((MyApplication) app).getIp() + "/users/create-info/");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // The access token stored under "name" by successful replies is sent as the
                // Authenth header; without one, the literal default string is sent.
                String name_auth = app.getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getString("name", "No name defined");//"No name defined" is the default value.
                urlConnection.setRequestProperty("Authenth", name_auth);
                urlConnection.setRequestMethod("POST");
                JSONObject req = new JSONObject();
                // Empty fields leave their key out of the JSON entirely.
                if (!data[0].equals("")) {
                    req.put("name", data[0]);
                }
                if (!data[1].equals("")) {
                    req.put("surname", data[1]);
                }
                if (!data[2].equals("")) {
                    req.put("phone_number", data[2]);
                }
                if (!data[3].equals("")) {
                    req.put("email", data[3]);
                }
                // Unlike the keys above, password and username are always present, carrying the
                // phone and email values even when they are empty strings.
                req.put("password", data[2]);
                req.put("username", data[3]);
                urlConnection.setDoOutput(true);
                StringBuilder sb = new StringBuilder();
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(req.toString());
                writer.flush();
                writer.close();

                int HttpResult = urlConnection.getResponseCode();
                // Only a 200 response fills sb. For any other code sb stays empty, new
                // JSONObject("") below throws, and the catch returns the exception text instead of
                // JSON.
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));

                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();
                    System.out.println("" + sb.toString());
                } else {
                    System.out.println(urlConnection.getResponseMessage());
                }
                // Parsing and re-serialising requires the body to be one JSON object; an array or
                // plain text fails here and goes to the catch.
                JSONObject reader = new JSONObject(sb.toString());
                jsonResponse = reader.toString();
            } catch (Exception e) {
                // jsonResponse is still "" here, so the result is just the exception's toString,
                // which onPostExecute then fails to parse.
                jsonResponse += e;
            }
            return jsonResponse;
        }

        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            try {
                JSONObject obj = new JSONObject(jsonResponse);
                // A reply without "resp" throws into the catch; any value other than "positive"
                // falls through and nothing happens.
                if (obj.getString("resp").equals("positive")) {
                    ((MyApplication) context.get().getApplication()).setSomeVariable(obj.getString("access_token"));
                    Intent intent = new Intent();
                    // Get shared preferences object
                    SharedPreferences.Editor editor = context.get().getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                    // The token is stored under "name", the key read back for the Authenth header
                    // at the start of doInBackground.
                    editor.putString("name", obj.getString("access_token"));
                    editor.putString("id", obj.getString("id"));
                    editor.putString("phone", obj.getString("phone"));
                    ((MyApplication) context.get().getApplication()).setDiscount(Double.parseDouble(obj.getString("discount")));
                    editor.putFloat("discount", Float.parseFloat(obj.getString("discount")));
                    editor.apply();
                    // context.get() returns null once the activity is gone; the resulting
                    // exception lands in the catch below and logs the user out.
                    new Task23Main2(context.get().getApplication(), context.get(), DBHelper.getInstance(context.get()), context.get()).execute();
                }
            } catch (Exception er) {
                er.printStackTrace();
                // Get shared preferences object
                SharedPreferences.Editor editor = app.getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                // commit writes synchronously, so the auth flag is false before MainActivity
                // starts.
                editor.putBoolean("auth", false);
                editor.commit();
                Intent intent = new Intent();
                // The application context has no task of its own, so NEW_TASK is needed to start
                // an activity from it; CLEAR_TASK drops the existing back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(app, MainActivity.class);
                app.startActivity(intent);
            }
        }
    }

}
