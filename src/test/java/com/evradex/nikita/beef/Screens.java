package com.evradex.nikita.beef;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: the texts a screen shows. */
class Screens {
    static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
