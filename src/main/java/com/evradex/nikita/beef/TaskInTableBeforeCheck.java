/*
 * Runs the same /users/in_table/ check as TaskInTable, then uses the answer to decide what happens
 * to the cart. onPostExecute stores the in_table flag and sums amount × price over the ordered
 * items. An empty total shows a toast. Otherwise, a user outside the restaurant is offered
 * RFIDActivity, while a user inside, with internet available, gets a confirmation dialog whose Yes
 * button runs request1. After the try block, setButtonClicked(false) always runs, including when
 * parsing or dialog setup throws.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

//Запрос на определение, в ресторане ли пользователь
class TaskInTableBeforeCheck extends AsyncTask<String, Void, String> {
    private Exception exception;
    private Application app;
    WeakReference<Context> context;
    /**
     * The dialogs below are built on this activity rather than the plain context, since an
     * AlertDialog needs an activity window to show.
     */
    WeakReference<Activity> activityWeakReference;
    TaskInTableBeforeCheck(Application application, Context context, Activity activity){
        app = application;
        this.context = new WeakReference<Context>(context);
        activityWeakReference = new WeakReference<Activity>(activity);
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
            // A status other than 200 leaves the builder empty, so parsing throws and the result
            // is exception text; onPostExecute then fails at its first parse and shows nothing.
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
        try{
            // If this parse or the "in_table" lookup throws, no cart check or dialog happens and
            // control goes straight to the button-flag reset.
            JSONObject response = new JSONObject(result);
            ((MyApplication) app).setInTable(response.getBoolean("in_table"));


            //определяем является ли корзина пустой
            JSONArray ordered = ((MyApplication) app).getOrdered();
            // Example: items with amount "2", price "150" and amount "1", price "99.5" give 399.5;
            // an item with a missing or non-numeric field is skipped by the inner catch and adds
            // nothing.
            double sum = 0;
            for(int ilam = 0; ilam < ordered.length(); ilam++){
                try{
                    sum += (Double.parseDouble((ordered.getJSONObject(ilam)).getString("amount"))*Double.parseDouble((ordered.getJSONObject(ilam)).getString("price")));
                }catch (Exception e){

                }
            }
            // The comparison is exact, so a cart whose entries are all zero-amount or all
            // unparsable counts as empty and takes the order_empty toast branch.
            if(sum!=0) {
                //Если пользователь не в ресторане
                if(!((MyApplication) app).getInTable()){
                    AlertDialog.Builder adb = new AlertDialog.Builder(activityWeakReference.get());
                    adb.setTitle(context.get().getResources().getString(R.string.forget));
                    adb.setMessage(context.get().getResources().getString(R.string.tag));
                    // Because the dialog is cancelable, dismissing it with back or an outside
                    // touch reaches the cancel listener, which shows the same "Отменено" toast as
                    // this button.
                    adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Toast toast = Toast.makeText(context.get(),
                                    "Отменено", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    });
                    adb.setCancelable(true);
                    adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Toast toast = Toast.makeText(context.get(),
                                    "Отменено", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    });
                    // The positive button sets fromBucket to true on the application and then
                    // starts RFIDActivity.
                    adb.setPositiveButton(context.get().getResources().getString(R.string.tag_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            {
                                Intent myIntent = new Intent();
                                myIntent.setClass(context.get(), RFIDActivity.class);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                                ((MyApplication) app).setFromBucket(true);
                                context.get().startActivity(myIntent);

                            }
                        }
                    });
                    adb.show();
                }
                //если находится в ресторане
                else{
                    // The confirmation is shown only when a connection is available; otherwise a
                    // short "No internet" toast appears and no order is sent.
                    if (checkConnection.isInternetIsConnected(context.get())) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(activityWeakReference.get());
                        adb.setTitle(context.get().getResources().getString(R.string.accept_dialog));
                        // The amount shown is getLocalSumDis rather than the sum computed above,
                        // formatted with two decimals in the default locale; for example, 399.5
                        // appears as "399.50", or "399,50" where a comma is the decimal separator.
                        adb.setMessage(context.get().getResources().getString(R.string.new_order) + String.format("%.2f", ((MyApplication) app).getLocalSumDis()));
                        adb.setPositiveButton(context.get().getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Toast toast = Toast.makeText(context.get(),
                                        "Confirmed", Toast.LENGTH_LONG);
                                toast.show();
                                JSONArray ordered = ((MyApplication) app).getOrdered();
                                for (int ilam = 0; ilam < ordered.length(); ilam++) {
                                    try {
                                        double amount = Double.parseDouble((ordered.getJSONObject(ilam)).getString("amount"));
                                        double price = Double.parseDouble((ordered.getJSONObject(ilam)).getString("price"));
                                    } catch (Exception e) {
                                    }
                                }
                                // On Yes, the work passes to a new request1 task, built with the
                                // application, context and activity and executed with no
                                // arguments.
                                new request1(app, context.get(), activityWeakReference.get()).execute();
                            }
                        });
                        adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Toast toast = Toast.makeText(context.get(),
                                        "Отменено", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        });
                        adb.setCancelable(true);
                        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Toast toast = Toast.makeText(context.get(),
                                        "Отменено", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        });
                        AlertDialog alert = adb.create();
                        alert.show();

                    } else {
                        Toast toast = Toast.makeText(context.get(),
                                "No internet", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }else{
                // Reached when the summed cart value is exactly zero.
                Toast toast = Toast.makeText(context.get(),
                        context.get().getResources().getString(R.string.order_empty), Toast.LENGTH_SHORT);
                toast.show();
            }
        }catch (Exception e){
            // Only the stack trace is printed; the button-flag reset after the catch still runs.
            e.printStackTrace();
        }
        ((MyApplication) app).setButtonClicked(false);
    }
}
