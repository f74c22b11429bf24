/*
 * Decodes an image byte array into a Bitmap on a background thread, then on the main thread puts
 * it into the ImageView whose id is derived from idd, in the activity that was current when the
 * task was created.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class TaskDecodeImage extends AsyncTask<String, Void, String> {

    private Application app;
    DBHelper dbHelper;
    byte[] decodedString;
    WeakReference<Activity> activity;
    Bitmap decodedByte = null;
    WeakReference<ImageView> imv;
    int idd;

    private Exception exception;

    TaskDecodeImage(Application app, Context contextt, int idd, byte[] image ){
        this.app = app;
        activity = new WeakReference<>(((MyApplication) this.app).getCurrentActivity());
        this.decodedString = image;
        this.idd = idd;
    }

    @Override
    protected String doInBackground(String... urls) {

        // decodeByteArray returns null for bytes it cannot decode, and that null is then set on
        // the view, clearing it.
        decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        return "";
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        Activity act = activity.get();
        if (act == null) {
            return;
        }

        // image views are registered with ids offset by 4000
        ImageView imageView = act.findViewById(idd + 4000);

        if (imageView != null) {

            imageView.setImageBitmap(decodedByte);
        }
    }
}
