/*
 * Drives ordering to the table, the bill screen, NFC table check-in, the waiter call and the
 * discount QR screen through the app's real screens, then checks the outcome against the server's
 * own answers read through call(...). Most tests seat the user by sending PUT /info/put_user/ with
 * table "2" before ordering. cartWith fills the cart on the menu screen and opens the cart screen.
 * The app answers from background work, so every check waits with waitFor. dialogTitled picks out
 * a dialog by its title.
 */
package com.evradex.nikita.beef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

public class TableTest extends AppTest {

    /**
     * Subcategory "11" is chosen before NewActivity opens, then CartTest.order adds the given dish
     * ids on that screen. The cart screen is opened only afterwards, so it starts with those
     * dishes already ordered.
     */
    BucketActivity cartWith(int... dishes) throws Exception {
        app.setSubcategoryChosen("11");
        CartTest.order(open(NewActivity.class, new Intent()), dishes);
        return open(BucketActivity.class, new Intent());
    }

    /**
     * Waits until the latest alert dialog exists and its title matches. An older dialog with
     * another title is passed over until a new one appears. The match uses contentEquals because
     * the shadow returns the title as a CharSequence.
     */
    AlertDialog dialogTitled(String title) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void orderToTheTableWhenSeatedSendsItAndClearsTheCart() throws Exception {
        // The returned token authenticates the direct server calls made later in this test.
        String token = signInWithMenu("ivan@example.com");
        // Seats the user on the server. Without this, ordering asks for an NFC check-in instead,
        // as notSeatedOffersNfcCheckInAndEmptyCartIsNotSent shows.
        call("PUT", "/info/put_user/", token, "{\"table\":\"2\"}");
        BucketActivity cart = cartWith(101, 104);
        Screens.click(cart, "Заказать к столу");
        dialogTitled("Подтверждение заказа").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The cart empties only once the order has gone through, so this wait is what lets the
        // bill be checked.
        waitFor(() -> app.getOrdered().length() == 0);
        JSONObject bill = call("POST", "/users/get-ordered-meals-to-pay/", token, "");
        assertEquals(2, bill.getJSONArray("data").length());
        // 670 is dish 101 at 450 plus dish 104 at 220. The later tests bear out both prices: two
        // of dish 101 give 900, and dish 104 alone gives 220.
        assertEquals(670.0, bill.getDouble("total"), 0.001);
        assertFalse(app.isButtonClicked());
        // One "Dish Approved By User" event is pushed per dish, so two dishes give two events.
        assertEquals(2, Collections.frequency(CleverTapAPI.getDefaultInstance(app).eventNames, "Dish Approved By User"));
    }

    @Test
    public void orderAnsweredAfterItsScreenIsGoneIsTakenWithoutCrashing() throws Exception {
        String token = signInWithMenu("ivan@example.com");
        call("PUT", "/info/put_user/", token, "{\"table\":\"2\"}");
        BucketActivity cart = cartWith(104);
        // The task gets the cart screen twice. Clearing order.activity before execute stands for
        // that screen having gone away before the answer came, and the task must still finish and
        // update the app.
        request1 order = new request1(app, cart, cart);
        order.activity.clear();
        order.execute();
        waitFor(() -> order.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(0, app.getOrdered().length());
        // After the order, getLocal holds 220, the same sum that dish 104 alone puts on the bill.
        assertEquals(220.0, app.getLocal(), 0.001);

        // Dish id 999 is not on the menu, so the server refuses the whole order. With no screen
        // left to show that, the entry must stay in the cart.
        app.getOrdered().put(new JSONObject().put("id", "999").put("name", "Старое блюдо").put("amount", "1"));
        request1 rejected = new request1(app, cart, cart);
        rejected.activity.clear();
        rejected.execute();
        waitFor(() -> rejected.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, app.getOrdered().length());
    }

    @Test
    public void notSeatedOffersNfcCheckInAndEmptyCartIsNotSent() throws Exception {
        signInWithMenu("ivan@example.com");
        BucketActivity cart = cartWith(101);
        Screens.click(cart, "Заказать к столу");
        dialogTitled("Вы не за столом").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(RFIDActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(app.isFromBucket());

        app.clearOrdered();
        Screens.click(cart, "Заказать к столу");
        waitFor(() -> "Корзина пуста".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dishTheServerNoLongerHasIsNamedAndTheCartKept() throws Exception {
        String token = signInWithMenu("ivan@example.com");
        call("PUT", "/info/put_user/", token, "{\"table\":\"2\"}");
        // The stale dish carries the same fields as a cart entry, so its unknown id is the only
        // thing that gets the order refused.
        app.getOrdered().put(new JSONObject().put("id", "999").put("name", "Старое блюдо").put("amount", "1")
                .put("price", "100.0").put("isDiscount", 0).put("isLunch", "false"));
        BucketActivity cart = cartWith(101);
        Screens.click(cart, "Заказать к столу");
        dialogTitled("Подтверждение заказа").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog rejected = dialogTitled("Заказ не принят");
        // The refusal dialog lists each refused dish by name after a newline and "- ", so the
        // stale dish comes last.
        assertTrue(shadowOf(rejected).getMessage().toString().endsWith("\n- Старое блюдо"));
        // Both entries stay in the cart, the stale 999 and the newly added 101.
        assertEquals(2, app.getOrdered().length());
        // Nothing reaches the bill: one unknown entry makes the server take none of the order.
        assertEquals(0, call("POST", "/users/get-ordered-meals-to-pay/", token, "").getJSONArray("data").length());
    }

    @Test
    public void billShowsWhatWasOrderedAndPullToRefreshReloadsIt() throws Exception {
        // Plain signIn is enough here, because this test orders straight on the server instead of
        // through the menu.
        String token = signIn("ivan@example.com");
        // With a 5% discount, 900 × (1 − 0.05) = 855, the figure checked below.
        app.setDiscount(0.05);
        call("PUT", "/info/put_user/", token, "{\"table\":\"2\"}");
        // Two of dish 101 at 450 each make the 900 total.
        call("POST", "/users/order-meal-jsarray/", token, "{\"data\":[{\"id\":\"101\",\"amount\":\"2\"}]}");
        BucketActivity cart = open(BucketActivity.class, new Intent());
        ((ViewPager) cart.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> Screens.text(cart, R.id.textCh).equals("Итого: 900.00"));
        assertEquals("Итого со скидкой: 855.00", Screens.text(cart, R.id.textChD));

        // Adding one dish 401 moves the total from 900 to 1060, so that dish costs 160.
        call("POST", "/users/order-meal-jsarray/", token, "{\"data\":[{\"id\":\"401\",\"amount\":\"1\"}]}");
        SwipeRefreshLayout refresh = cart.findViewById(R.id.refresh);
        // The pull listener is private, so it is read by reflection and called as a pull would
        // call it. setRefreshing alone does not call the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> Screens.text(cart, R.id.textCh).equals("Итого: 1060.00") && !refresh.isRefreshing());
        // a failed refresh shows nothing owed and does not pile up the meals listed before
        prefs().edit().putString("ip", backend.url() + "/gone").commit();
        // Setting the spinner on first means that waiting for it to stop shows the failed refresh
        // has ended.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("Итого: 0.00", Screens.text(cart, R.id.textCh));
        // The meal list is left empty rather than keeping the meals from the earlier load.
        assertEquals(0, app.getListMeals().size());
    }

    @Test
    public void nfcTagSeatsTheUserWhoCanThenCallTheWaiter() throws Exception {
        String token = signIn("ivan@example.com");
        // The NFC feature is reported present so that RFIDActivity takes its NFC path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Bundle extras = new Bundle();
        // The tag's NDEF message holds the text record "3", the table that the waiter toast names
        // at the end.
        extras.putParcelable("ndefmsg", new NdefMessage(NdefRecord.createTextRecord("ru", "3")));
        Tag tag = Tag.createMockTag(new byte[]{1}, new int[]{6}, new Bundle[]{extras}, 0L);
        // This intent is built as the system's NDEF discovery intent for a text/plain tag.
        Intent scan = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain").putExtra(NfcAdapter.EXTRA_TAG, tag);

        // an empty tag is passed over; a table request that fails seats nobody
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception from the app's threads is kept in crash[0]. It is checked to be
        // null once the default handler is restored.
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // A tag whose extras hold no NDEF message opens RFIDActivity with nothing to read, and
        // that must not crash.
        Tag empty = Tag.createMockTag(new byte[]{1}, new int[]{6}, new Bundle[]{new Bundle()}, 0L);
        RFIDActivity rfid = open(RFIDActivity.class, new Intent(scan).putExtra(NfcAdapter.EXTRA_TAG, empty));
        prefs().edit().putString("ip", backend.url() + "/gone").commit();
        // The table query is run by hand for table "3" while "ip" points nowhere, and the user
        // must stay unseated.
        RFIDActivity.TablesQueries failed = new RFIDActivity.TablesQueries(rfid);
        failed.execute("3", token);
        waitFor(() -> failed.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(app.getInTable());
        // The real server address is put back before the proper scan.
        prefs().edit().putString("ip", backend.url()).commit();

        // Opening with the "3" tag seats the user, which the wait on getInTable shows.
        rfid = open(RFIDActivity.class, scan);
        waitFor(() -> app.getInTable());
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(null, crash[0]);
        // The server agrees that the user is at a table.
        assertTrue(call("POST", "/users/in_table/", token, "").getBoolean("in_table"));
        Screens.click(rfid, "Позвать официанта");
        // The toast shows the server's waiter reply, which names table 3 from the tag.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Официант идёт к столу 3"));
    }

    @Test
    public void waiterCallWhenNotSeatedShowsItsDialog() throws Exception {
        signIn("ivan@example.com");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Opened with no tag and with the user not seated, the waiter call asks for confirmation
        // in a dialog.
        RFIDActivity rfid = open(RFIDActivity.class, new Intent());
        Screens.click(rfid, "Позвать официанта");
        assertTrue(dialogTitled("Are you sure?").isShowing());
    }

    @Test
    public void discountScreenShowsTheDiscountAndItsQrCode() throws Exception {
        signIn("ivan@example.com");
        prefs().edit().putString("id", "7").commit();
        app.setDiscount(0.05);
        PersonalInfo profile = open(PersonalInfo.class, new Intent());
        // The action_nfc button on the profile starts the discount screen, which is then opened
        // from the started intent.
        profile.findViewById(R.id.action_nfc).performClick();
        NoNfcActivity discount = open(NoNfcActivity.class, nextStarted());

        // The discount 0.05 is shown as 5%.
        assertEquals("Ваша скидка: 5%", Screens.text(discount, R.id.discount));
        Bitmap qr = ((BitmapDrawable) ((ImageView) discount.findViewById(R.id.img_result_qr)).getDrawable()).getBitmap();
        // The bitmap's pixels are handed to ZXing's QRCodeReader. A readable code whose text
        // starts with the expected prefix passes; the rest of the text is not checked.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(text, text.startsWith("appId=2;value=\""));
    }
}
