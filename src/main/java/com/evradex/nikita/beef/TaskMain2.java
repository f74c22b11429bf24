/*
 * Builds the in-memory publication list from locally stored rows, then launches follow-up tasks,
 * all from doInBackground. Each row of mytable1 becomes a Publication appended to the
 * application's shared list. Each row also gets a card view whose id is the row id, and clicking
 * that view stores the id in the application before opening DetailsActivity with a fade. After the
 * table is read, Task23Main2 is started only when a connection is reported; the group and child
 * lists are then reset and Task2Main2 is started.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

import com.facebook.AccessToken;

import java.util.ArrayList;

class TaskMain2 extends AsyncTask<String, Void, String> {
    private Exception exception;
    Activity activity;
    private Application app;
    Context context;
    DBHelper dbHelper;
    TaskMain2(Application app,Context context,DBHelper dbHelper,Activity activity) {
        this.activity=activity;
        this.dbHelper=dbHelper;
        this.app=app;
        this.context = context;

    }

    protected String doInBackground(String... urls) {
        TaskGetName task3 = new TaskGetName(app, context);
        task3.execute();
        // Replaces the helper passed to the constructor with the one from DBHelper.getInstance,
        // and this helper is the one handed to the later tasks.
        this.dbHelper = DBHelper.getInstance(context);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from mytable1", null);
        if (c.moveToFirst()) {
            do {
                int pid = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("description"));
                String category = c.getString(c.getColumnIndex("category"));
                byte hhh[] = c.getBlob(c.getColumnIndex("im64"));
                // A row with no im64 blob has no picture yet.
                Bitmap decoded = hhh == null ? null : BitmapFactory.decodeByteArray(hhh, 0, hhh.length);
                LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View myview = vi.inflate(R.layout.card, null);
                Publication publ = new Publication();
                // The view id carries the row id to the click handler: a row with id 12 makes
                // v.getId() return 12, which is passed to setIdnews.
                myview.setId(pid);
                publ.id = pid;
                publ.title = name;
                publ.description = desc;
                ((MyApplication) app).getListpubl().add(publ);

                myview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MyApplication) app).setIdnews(v.getId());
                        Intent intent = new Intent();
                        intent.setClass(context, DetailsActivity.class);

                        Bundle animBundle = ActivityOptionsCompat.makeCustomAnimation(
                                context, android.R.anim.fade_in, android.R.anim.fade_out
                        ).toBundle();
                        context.startActivity(intent, animBundle);
                    }
                });
            } while (c.moveToNext());
        }
        c.close();


        // When no connection is reported, Task23Main2 is not started, and only the local rows and
        // Task2Main2 are used.
        if(checkConnection.isInternetIsConnected(context))
        {
            Task23Main2 task = new Task23Main2(app, context, dbHelper, activity);
            task.execute();
        }

        ((MyApplication) app).setGroupData(new ArrayList<>());
        ((MyApplication) app).setChildData(new ArrayList<>());
        // Lists left from an earlier run are dropped before Task2Main2 starts.
        Task2Main2 task2 = new Task2Main2(app, context, dbHelper, activity);
        task2.execute();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // No onPostExecute is defined, so this null result is not used.
        return null;
    }
}
