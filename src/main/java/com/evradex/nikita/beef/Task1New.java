/*
 * Fetches item images one name per task from work lists shared in MyApplication, starting a new
 * task after each reply. doInBackground sets the running flag, takes the next name not yet done,
 * first from the priority list and then from the plain list, posts it to the meals-create endpoint
 * and marks it done when the reply parses as JSON. onPostExecute starts the next task at once,
 * then stores the decoded image in mytable2, sets it on up to two ImageViews and removes the item
 * id from the plain list. The chain stops at the first result that does not parse, and the flag is
 * then cleared.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.json.JSONObject;

class Task1New extends AsyncTask<String, Void, String> {
    private Exception exception;
    WeakReference<Activity> activity;
    WeakReference<ImageView> imv;
    private Application app;
    int idd;
    DBHelper dbHelper;
    /**
     * Only app, dbHelper, imv and idd are kept; the activity comes from MyApplication's current
     * activity and the context argument is ignored, which lets chained tasks pass null.
     */
    Task1New(Application app, Context context, DBHelper dbHelper, Activity activity, ImageView imv, int idd) {
        this.dbHelper = dbHelper;
        this.app = app;
        this.activity = new WeakReference<>(((MyApplication) this.app).getCurrentActivity());
        // imv may be null; its weak reference then returns null and only the view found by id is
        // updated.
        this.imv = new WeakReference<>(imv);
        this.idd = idd;
    }

    protected String doInBackground(String... urls) {
        String ans = "";
        ((MyApplication) app).setTaskRunning(true);
        try {
            String key = null;
            // Pops the head of the priority list until a name not in the done set turns up,
            // removing every remaining copy of each done name. For example, with [a, b, a] and a
            // done, a is popped, the last a removed, and b is picked.
            while (((MyApplication) app).getIdsInUsePriority().size() > 0){
                key = ((MyApplication) app).getIdsInUsePriority().get(0);
                ((MyApplication) app).getIdsInUsePriority().remove(0);
                if(!((MyApplication) app).getIdsInUseDone().contains(key)){
                    break;
                }
                else {
                    ((MyApplication) app).getIdsInUsePriority().removeAll(Collections.singleton(key));
                    if(((MyApplication) app).getIdsInUsePriority().size() > 0){
                        continue;
                    }
                    else{
                        key = null;
                        break;
                    }
                }
            }
            // The plain list is tried only when the priority list yielded no pending name.
            if (key == null) {
                while (((MyApplication) app).getIdsInUse().size() > 0){
                    key = ((MyApplication) app).getIdsInUse().get(0);
                    ((MyApplication) app).getIdsInUse().remove(0);
                    if(!((MyApplication) app).getIdsInUseDone().contains(key)){
                        break;
                    }
                    else{
                        ((MyApplication) app).getIdsInUse().removeAll(Collections.singleton(key));
                        if(((MyApplication) app).getIdsInUse().size() > 0){
                            key = null;
                            continue;
                        }
                        else{
                            key = null;
                            break;
                        }
                    }
                }
            }
            // key is null only when neither list holds a name not yet done; the empty result then
            // fails to parse in onPostExecute, so no task is chained and the running flag is
            // cleared.
            if ((key == null)) {
                Log.d("task status Task1New", "terminated");
                return "";
            }
            String site = ((MyApplication) app).getIp() + "/info/meals-create/";
            URL url = new URL(site);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            JSONObject jsonObject = new JSONObject();
            // The body carries only the name; the reply's data.id is what later picks the table
            // row and the views.
            jsonObject.put("name", key);
            conn.setDoOutput(true);
            System.out.println(jsonObject.toString());
            StringBuilder stringBuilder = new StringBuilder();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(conn.getOutputStream());
            outputStreamWriter.write(jsonObject.toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String temp;
                while ((temp = bufferedReader.readLine()) != null) {
                    stringBuilder.append(temp + "\n");
                }
                bufferedReader.close();
                System.out.println("" + stringBuilder.toString());
            } else {
                System.out.println(conn.getResponseMessage());
            }
            String jsonString = stringBuilder.toString(); //holds the url's response
            JSONObject j = new JSONObject(jsonString);
            ((MyApplication) app).getIdsInUseDone().add(key);
            return j.toString();

        } catch (Exception e) {
            e.printStackTrace();
            ans += e;
        }

        return ans;
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.d("String retrived:", s);
        // Becomes true only once a reply has parsed and the next task has started; it decides
        // below whether the flag may be cleared.
        boolean chained = false;
        try {
            JSONObject jsonObject = new JSONObject(s);//response
            // The next task starts before this reply is handled, so a failure in the image steps
            // below does not stop the chain.
            new Task1New(app, null, dbHelper, activity.get(), null, 0).execute();
            chained = true;
            ((MyApplication) app).setJsonObject(jsonObject);
            byte[] imageAsBytes = Base64.decode(jsonObject.getJSONObject("data").getString("im64").getBytes(), Base64.DEFAULT);
            ContentValues values = new ContentValues();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            values.put("im64", imageAsBytes);
            String selection = "id LIKE ?";
            String[] selectionArgs = {jsonObject.getJSONObject("data").getString("id")};

            // The bytes go into the mytable2 row matched by data.id before any view is touched.
            int count = db.update(
                    "mytable2",
                    values,
                    selection,
                    selectionArgs);
            Bitmap img = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            // View ids are the item id plus 4000, so id 12 maps to view 4012; the view is looked
            // up in MyApplication's weakly held activity and skipped when absent.
            ImageView imageView = ((MyApplication) app).getActivityWeakReference().get().findViewById(Integer.parseInt(jsonObject.getJSONObject("data").getString("id"))+ 4000);
            if((imageView) != null) {
                imageView.setImageBitmap(img);
            }
            if((imv.get()) != null) {
                imv.get().setImageBitmap(img);
            }
            ((MyApplication) app).getIdsInUse().remove(jsonObject.getJSONObject("data").getString("id"));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // While either queue still holds names the flag stays set, because the task started above
        // will carry on; when no next task was started, nothing carries on.
        if(!chained || (((MyApplication) app).getIdsInUsePriority().size() < 1) && (((MyApplication) app).getIdsInUse().size()) < 1){
            ((MyApplication) app).setTaskRunning(false);
        }


    }
}
