/*
 * Shows the signed-in user's profile and handles logout. onCreate fills the views at once from the
 * "MyPrefsFile" preferences and from values on MyApplication. It then starts TaskGetVisits,
 * TaskGetName and CheckAccessToken1, each of which calls the server at getIp() with the stored
 * "name" preference in an "Authenth" header. Each handler parses the reply as JSON, copies fields
 * into MyApplication and preferences, and refreshes views, so later opens show the newer values
 * before any reply arrives. The tasks reach the screen through a WeakReference, and their replies
 * can land in any order.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PersonalInfo extends BaseActivity {

    /**
     * This screen's own client, built in onCreate and tied to its lifecycle.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication)getApplication()).sendPageViewed("Personal information");
        // The three requests run in the background while the views below are filled from cached
        // values, and their handlers overwrite some of these views when replies arrive.
        TaskGetVisits taskGetVisits = new TaskGetVisits(this.getApplicationContext(), this);
        taskGetVisits.execute();
        TaskGetName taskGetName = new TaskGetName(this.getApplicationContext(), this);
        taskGetName.execute();
        SharedPreferences sPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String birthday = sPref.getString("birthday", "None");
        String phone = sPref.getString("phone", "None");
        String email = sPref.getString("email", "None");
        TextView textEmail = (TextView)findViewById(R.id.textEmail);
        // An address containing "@test.com" hides the whole email row, though its text is still
        // set; TaskGetName later changes the text but not this visibility.
        if (email.contains("@test.com"))
            findViewById(R.id.email_view).setVisibility(View.GONE);
        else
            findViewById(R.id.email_view).setVisibility(View.VISIBLE);
        textEmail.setText(email);
        TextView textPhone = (TextView)findViewById(R.id.textPhone);
        textPhone.setText(phone);
        TextView textBirthday = (TextView)findViewById(R.id.textBirthday);
        textBirthday.setText(birthday);
        TextView nameSurName = (TextView)findViewById(R.id.textViewNameSurname);
        // Name and surname come from MyApplication as they stand now; TaskGetName stores new ones
        // there but does not update this view.
        nameSurName.setText(((MyApplication)getApplication()).getName1() + " " + ((MyApplication)getApplication()).getSurname());
        View button = (Button)findViewById(R.id.login_button1);

        TextView visits1 = (TextView)findViewById(R.id.Visits);
        // Visits and total show what an earlier TaskGetVisits left on MyApplication until the one
        // started above replies.
        visits1.setText(((MyApplication)getApplication()).getVisits());
        TextView discount1 = (TextView)findViewById(R.id.textViewDiscount);
        float discount2 = sPref.getFloat("discount", 0);
        // The stored fraction is shown in percent, as the refresh shows it: 0.15 shows as "15.0".
        discount1.setText(Double.toString(Math.round(discount2 * 100)));
        TextView totalt = (TextView)findViewById(R.id.TotalT);
        totalt.setText(((MyApplication)getApplication()).getTotalT());
        button.setVisibility(View.VISIBLE);
        // The client is used by the Google sign-out in the logout handler below and connected in
        // onStart.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                }).addApi(Auth.GOOGLE_SIGN_IN_API).build();
        // Logout signs out of Facebook only when a Facebook token exists. The Google sign-out
        // result is ignored. The stored name, id and auth flag are then reset, and MainActivity starts in a
        // new task that clears the back stack, so Back cannot return here.
        View.OnClickListener oclBtLog = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccessToken.getCurrentAccessToken() != null)
                    LoginManager.getInstance().logOut();
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {

                            }
                        });
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(getApplicationContext(), MainActivity.class);
                // Resetting "name" to "None" also changes the Authenth value every later request
                // sends. apply updates the in-memory preferences at once and the disk later, so
                // MainActivity already reads the cleared values.
                SharedPreferences sPref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                SharedPreferences.Editor ed = sPref.edit();
                ed.putString("name", "None");
                ed.putString("id", "");
                ed.putBoolean("auth", false);
                ed.apply();
                startActivity(intent);
            }
        };
        button.setOnClickListener(oclBtLog);

        String urig = sPref.getString("urig", "None");
        CheckAccessToken1 checkAccessToken = new CheckAccessToken1(this.getApplicationContext(), this);
        checkAccessToken.execute();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on each start, so the sign-out call in the logout handler has a client that has
        // begun connecting.
        googleApiClient.connect();

    }

    /**
     * Posts an empty JSON object to /users/check/ and takes only the discount from the reply,
     * storing it on MyApplication and as the "discount" float preference. TaskGetVisits stores the
     * discount too, so whichever reply is handled last decides the value.
     */
    static class CheckAccessToken1 extends AsyncTask<String, Void, String> {

        private Exception exception;
        WeakReference<Activity> activity;

        CheckAccessToken1(Context context, Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The weak reference is dereferenced on the worker thread; if the screen has
                // already been collected, this throws and the catch returns the error text
                // instead.
                String token = ((MyApplication)activity.get().getApplication()).getIp() + "/users/check/";
                URL url = new URL(token);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                SharedPreferences sPref = activity.get().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                String name = sPref.getString("name", "No name defined");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Authenth", name);
                urlConnection.setRequestMethod("POST");
                JSONObject postDataParams = new JSONObject();
                urlConnection.setDoOutput(true);
                System.out.println(postDataParams.toString());
                StringBuilder result = new StringBuilder();
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(postDataParams.toString());
                writer.flush();
                writer.close();
                String line;

                // On a non-200 reply, result stays empty, so new JSONObject("") throws and the
                // catch returns the exception's text. onPostExecute then fails to parse that and
                // changes nothing.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    reader.close();
                    System.out.println("" + result.toString());
                } else {
                    System.out.println(urlConnection.getResponseMessage());
                }
                // Parsing and re-serialising means only a body holding a single JSON object is
                // passed on as JSON.
                JSONObject jsn = new JSONObject(result.toString());
                return jsn.toString();
            } catch (Exception e) {
                return "" + e;
            }
        }
        @Override
        protected void onPostExecute(String jsn) {
            super.onPostExecute(jsn);
            try {
                // A parse failure, a missing "discount" key or a non-numeric value skips the whole
                // update silently and leaves the stored discount as it was.
                JSONObject ja = new JSONObject(jsn);
                SharedPreferences sPref = activity.get().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                ((MyApplication) activity.get().getApplication()).setDiscount(Double.parseDouble(ja.getString("discount")));
                SharedPreferences.Editor ed = sPref.edit();
                // The preference holds a float, so the double discount is narrowed on the way in.
                ed.putFloat("discount", ((MyApplication) activity.get().getApplication()).getDiscount().floatValue());
                ed.apply();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Downloads the large profile picture for MyApplication's getId() from the Graph API and shows
     * it in imageViewFB. Any failure leaves the bitmap null, and setImageBitmap(null) clears the
     * image instead of keeping an old one.
     */
    static class TaskFBPicture extends AsyncTask<String, Void, Bitmap> {

        private Exception exception;
        WeakReference<Activity> activity;

        TaskFBPicture(Context context, Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap=null;
            try {
                URL url=new URL("https://graph.facebook.com/"+ ((MyApplication)activity.get().getApplication()).getId()+"/picture?type=large");
                bitmap = BitmapFactory.decodeStream(url.openConnection()
                        .getInputStream());
            }
            catch(Exception e){
                // picture could not be loaded

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bp) {
            super.onPostExecute(bp);
            if (activity!=null)
                ((ImageView) activity.get().findViewById(R.id.imageViewFB)).setImageBitmap(bp);
        }
    }
    int getContentViewId() {
        return R.layout.activity_personalinfo;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.action_personalinfo;
    }

    /**
     * Fetches the profile from /users/edit_info/ with GET and no body. On success, name, surname
     * and email go to MyApplication, while email, phone and birthday go to their views and to
     * preferences, so the next onCreate starts with them. Name and surname are written neither to
     * preferences nor to the name view here.
     */
    static class TaskGetName extends AsyncTask<String, Void, String> {

        private Exception exception;
        WeakReference<Activity> activity;

        TaskGetName(Context context, Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String token = ((MyApplication)activity.get().getApplication()).getIp() + "/users/edit_info/";
                URL url = new URL(token);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                SharedPreferences sPref = activity.get().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                String name = sPref.getString("name", "No name defined");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Authenth", name);
                urlConnection.setRequestMethod("GET");
                StringBuilder result = new StringBuilder();
                String line;

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    reader.close();
                    System.out.println("" + result.toString());
                } else {
                    System.out.println(urlConnection.getResponseMessage());
                }
                // Errors from the connection, a non-200 reply or the parse all come back as the
                // exception's text, so onPostExecute tells success from failure only by trying to
                // parse again.
                JSONObject jsn = new JSONObject(result.toString());
                return jsn.toString();
            } catch (Exception e) {
                return "" + e;
            }
        }
        @Override
        protected void onPostExecute(String jsn) {
            super.onPostExecute(jsn);
            try {
                // Steps run in order until one fails. For example, a reply without "phone" has
                // already set the MyApplication fields and the email view when it throws, and the
                // preference writes below are then skipped.
                JSONObject ja = new JSONObject(jsn);
                Application application = activity.get().getApplication();
                ((MyApplication)application).setName(ja.getString("name"));
                ((MyApplication)application).setSurname(ja.getString("surname"));
                ((MyApplication)application).setEmail(ja.getString("email"));
                ((TextView) activity.get().findViewById(R.id.textEmail)).setText(ja.getString("email"));
                ((TextView) activity.get().findViewById(R.id.textPhone)).setText(ja.getString("phone"));
                ((TextView) activity.get().findViewById(R.id.textBirthday)).setText(ja.getString("birthday"));
                SharedPreferences sPref = activity.get().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                SharedPreferences.Editor ed =  sPref.edit();
                ed.putString("birthday", ja.getString("birthday"));
                ed.putString("phone", ja.getString("phone"));
                ed.putString("email", ja.getString("email"));
                ed.apply();
            } catch (Exception e) {

            }
        }
    }



    /**
     * Posts to /users/money/ and takes visits, discount, meal count and total from the reply,
     * along with several other fields, all stored on MyApplication. Only the discount also goes to
     * preferences, and only the visits, discount and total views are updated.
     */
    static class TaskGetVisits extends AsyncTask<String, Void, String> {

        private Exception exception;
        WeakReference<Activity> activity;

        TaskGetVisits(Context context, Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String token = ((MyApplication)activity.get().getApplication()).getIp() + "/users/money/";
                URL url = new URL(token);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                SharedPreferences sPref = activity.get().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                String name = sPref.getString("name", "No name defined");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Authenth", name);
                // Nothing is written to an output stream, so this POST carries no body.
                urlConnection.setRequestMethod("POST");
                StringBuilder result = new StringBuilder();
                String line;

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    reader.close();
                    System.out.println("" + result.toString());
                } else {
                    System.out.println(urlConnection.getResponseMessage());
                }
                JSONObject jsn = new JSONObject(result.toString());
                return jsn.toString();
            } catch (Exception e) {
                return "" + e;
            }
        }
        @Override
        protected void onPostExecute(String jsn) {
            super.onPostExecute(jsn);
            try {
                JSONObject ja = new JSONObject(jsn);
                Application application = activity.get().getApplication();
                // The log line reads "email_l" first, so a reply without it stops the handler
                // before any value is stored.
                System.out.println("EMMMMMMMMMEEEE2 + " + ja.getString("email_l"));
                ((MyApplication)application).setVisits(ja.getString("visits"));
                ((MyApplication)application).setName_l(ja.getString("name_l"));
                ((MyApplication)application).setEmail_l(ja.getString("email_l"));
                ((MyApplication)application).setAddr_l(ja.getString("addr_l"));
                ((MyApplication) application).setMin(ja.getDouble("min"));
                ((MyApplication)application).setPhone_l(ja.getString("phone_l"));
                SharedPreferences sPref = application.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
                SharedPreferences.Editor ed =  sPref.edit();
                ((MyApplication) application).setDiscount(Double.parseDouble(ja.getString("discount")));
                // The discount arrives as text, is parsed to a double on MyApplication, then
                // narrowed to a float for the preference that onCreate reads next time.
                ed.putFloat("discount", ((MyApplication) application).getDiscount().floatValue());
                ed.apply();
                ((MyApplication) application).setNumMeals(ja.getString("meals"));
                ((MyApplication) application).setTotalT(ja.getString("total"));
                ((MyApplication) application).getNumMeals();
                ((TextView) activity.get().findViewById(R.id.Visits)).setText(((MyApplication)application).getVisits());
                ((TextView) activity.get().findViewById(R.id.textViewDiscount)).setText(Double.toString(Math.round(((MyApplication) application).getDiscount() * 100)));
                ((TextView) activity.get().findViewById(R.id.TotalT)).setText(((MyApplication) application).getTotalT());
            } catch (Exception e) {
                // Unlike the other handlers, failures here are printed; views and values not yet
                // reached keep their earlier state.
                e.printStackTrace();

            }
        }
    }
    /**
     * Public with a single View parameter, the form Android needs for a layout onClick handler. It
     * opens EditActivity without finishing this screen.
     */
    public void EditCall(View v){
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), EditActivity.class);
        startActivity(intent);
    }
    /**
     * Starts TaskHistoryTime only while MyApplication's history flag is clear, and sets the flag
     * first, so further taps do nothing while it stays set.
     */
    public void HistoryCall(View v){
        if (!(((MyApplication)getApplication()).isHistoryCalled()))
        {((MyApplication)getApplication()).setHistoryCalled(true);
        new TaskHistoryTime(getApplication(), getApplicationContext(), this).execute();}
    }
    /**
     * Sends the page view on every resume, so returning from EditActivity counts again.
     */
    @Override
    public void onResume(){
        super.onResume();
        ((MyApplication)getApplication()).sendPageViewed("Personal information");
    }
}
