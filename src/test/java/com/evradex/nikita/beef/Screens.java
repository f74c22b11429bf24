/*
 * Walks a screen's view tree to gather its visible text, reads or sets a TextView's text by id,
 * and taps the first clickable view showing a given text. click fails the test when no match
 * accepts the tap.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/** Test helper: what a screen shows, and taps on it as a user would. */
class Screens {
    static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void collect(View view, StringBuilder sb) {
        // A hidden view is skipped together with all of its children, so the result lists only
        // visible text, one line per TextView.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        // The view must be a TextView, or this cast throws.
        return ((TextView) view).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the button showing this text. */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // performClick returns false when the view has no click listener, so the loop moves on
            // to the next match.
            if (view.isClickable() && view.performClick()) return;
        }
        throw new AssertionError("nothing to tap shows " + text);
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }
}
