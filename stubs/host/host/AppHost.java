// Stand-in for the Android device the app runs on: Robolectric hosts it on the JVM. This launcher
// starts the backend stand-in, sets the app's "ip" preference to it, launches MainActivity and
// follows every screen the app starts, printing each screen's texts and saving a screenshot under
// target/screens/. -Dtaps="Text 1,Hint=value,Text 2" taps the views showing those texts and types
// into the fields with those hints, one after another, as a user would.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evradex.nikita.beef.MainActivity;
import com.evradex.nikita.beef.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

    @Test
    public void run() throws Exception {
        Backend backend = new Backend(new File("stubs/server"));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(MyApplication.MY_PREFS_NAME, 0).edit().putString("ip", backend.url()).commit();
        String tapList = System.getProperty("taps", "");
        List<String> taps = new ArrayList<>(tapList.isEmpty() ? new ArrayList<String>() : Arrays.asList(tapList.split(",")));
        new File("target/screens").mkdirs();
        Activity screen = launch(MainActivity.class, new Intent());
        for (int shown = 1; shown <= 30; ) {
            settle(app);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                show(screen, shown++);
                if (taps.isEmpty()) {
                    break;
                }
                while (taps.size() > 1 && taps.get(0).contains("=")) {
                    tap(screen, taps.remove(0).trim());
                }
                tap(screen, taps.remove(0).trim());
            } else if (next.getComponent() == null) {
                System.out.println("-- the app hands " + next + " to another app");
                break;
            } else {
                screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
        }
        backend.stop();
    }

    /** Starts a screen as the system does: one that finishes in onCreate is not resumed. */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        if (controller.get().isFinishing()) {
            return controller.destroy().get();
        }
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Runs the main looper until the app's background work has answered, or 4 s have passed. */
    private static void settle(Application app) throws InterruptedException {
        // Unlike a device, time moves only while this loop runs: each round advances the main
        // looper by 50 ms. The wait ends once a screen is started or after 80 rounds, and work due
        // later than that stays pending.
        for (int i = 0; i < 80 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity screen, int shown) throws Exception {
        View root = screen.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + shown + ": " + screen.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        if (dialog != null && dialog.isShowing()) {
            texts.append("  [dialog]\n");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.print(texts);
        // Only the activity's window is drawn. A dialog that is showing is listed in the texts
        // above but does not appear in the picture, unlike on the device's screen.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens", String.format("%02d-%s.png", shown, screen.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  -> " + file.getPath());
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(view.isClickable() ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void tap(Activity screen, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        if (text.contains("=")) {
            System.out.println("-- type " + text);
            type(root, text.substring(0, text.indexOf('=')), text.substring(text.indexOf('=') + 1));
            return;
        }
        System.out.println("-- tap \"" + text + "\"");
        ArrayList<View> found = new ArrayList<>();
        // Unlike a finger pressing a point on the screen, views are found by their text, ignoring
        // case and matching any part of it, and are clicked directly. A view scrolled out of sight
        // can therefore still be tapped.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                if (target.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                    return;
                }
                target = (View) target.getParent();
            }
            if (target.performClick()) {
                return;
            }
        }
        System.out.println("-- nothing shows \"" + text + "\"");
    }

    private static void type(View view, String hint, String value) {
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
            ((EditText) view).setText(value);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                type(((ViewGroup) view).getChildAt(i), hint, value);
            }
        }
    }
}
