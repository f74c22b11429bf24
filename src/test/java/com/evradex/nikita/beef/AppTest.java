package com.evradex.nikita.beef;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import host.AppHost;

/** Test base: the app pointed at a fresh backend stand-in, and ways to wait for its background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Backend backend;
    MyApplication app;

    @Before
    public void startBackend() throws Exception {
        DBHelper.dbHelper = null;
        backend = new Backend(new File("stubs/server"));
        app = (MyApplication) RuntimeEnvironment.getApplication();
        prefs().edit().putString("ip", backend.url()).commit();
    }

    @After
    public void stopBackend() throws Exception {
        // the screens' background work ends in this test, not in the next one's setup
        for (int i = 0; i < 3; i++) {
            CountDownLatch drained = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            drained.await(15, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        backend.stop();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(MyApplication.MY_PREFS_NAME, 0);
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next screen the app starts. */
    Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen the intent names, as the system would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return AppHost.launch(screen, intent);
    }

    /** Calls the backend as the app does: JSON in, JSON out, the token as the Authenth header. */
    JSONObject call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        conn.setRequestMethod(method);
        if (token != null) {
            conn.setRequestProperty("Authenth", token);
        }
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** A signed-in user whose launch has synced the menu into SQLite. */
    String signInWithMenu(String email) throws Exception {
        String token = signIn(email);
        open(MainActivity.class, new Intent());
        nextStarted();
        return token;
    }

    /** A user registered through the form's endpoint and signed in on this device. */
    String signIn(String email) throws Exception {
        String token = call("POST", "/users/create-info/", null, new JSONObject().put("name", "Иван").put("surname", "Петров")
                .put("phone_number", "+380501112233").put("email", email).toString()).getString("access_token");
        prefs().edit().putString("name", token).putBoolean("auth", true).commit();
        return token;
    }
}
