/*
 * Checks the app's launch. A new user gets the login screen. A signed-in user sees the loading
 * dialog while the menu syncs into SQLite, then reaches the main screen with the link's path
 * passed along.
 */
package com.evradex.nikita.beef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

    @Test
    public void newUserSeesLoginScreen() {
        // Robolectric's setup runs create, start and resume without any signed-in user in the
        // preferences.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String texts = Screens.texts(activity);
        assertTrue(texts, texts.contains("Войти через Google"));
        assertTrue(texts, texts.contains("Регистрация"));
    }

    @Test
    public void signedInUserGetsMenuLoadedAndMainScreenWithLinkKept() throws Exception {
        signIn("ivan@example.com");
        // a cached event whose picture has not come yet
        DBHelper.getInstance(app).getWritableDatabase().execSQL("insert into mytable1 (name) values ('Вечер стейков')");
        MainActivity activity = open(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://restaurant.example/events/1")));
        assertTrue(app.getDialog().isShowing());

        Intent next = nextStarted();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        // Only the path of the view link is passed on; the scheme and host are dropped.
        assertEquals("/events/1", next.getStringExtra("uri"));
        assertTrue(DatabaseUtils.queryNumEntries(DBHelper.getInstance(activity).getReadableDatabase(), "mytable2") > 0);
        assertTrue(!app.getDialog().isShowing());
    }
}
