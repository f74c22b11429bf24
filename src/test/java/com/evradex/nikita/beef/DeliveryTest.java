/*
 * Checks delivery checkout. The cart opens the payment screen, which groups repeated dishes into
 * one row. The screen then either submits the order and shows the server's answer, or copies the
 * order text for sending by message. checkout orders dish 101 twice and 104 once, so each test
 * starts from the same three-item cart.
 */
package com.evradex.nikita.beef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class DeliveryTest extends AppTest {

    PayLiqpay checkout() throws Exception {
        app.setSubcategoryChosen("11");
        CartTest.order(open(NewActivity.class, new Intent()), 101, 101, 104);
        BucketActivity cart = open(BucketActivity.class, new Intent());
        Screens.click(cart, "Доставка");
        return open(PayLiqpay.class, nextStarted());
    }

    @Test
    public void deliveryGroupsTheOrderAndPaymentIsAnsweredUnpaid() throws Exception {
        signInWithMenu("ivan@example.com");
        PayLiqpay pay = checkout();
        ListView rows = pay.findViewById(R.id.listview);
        // The three cart items become two rows, and because the row order is not fixed, the ribeye
        // row is picked by its title.
        assertEquals(2, rows.getCount());
        Map<?, ?> ribeye = (Map<?, ?>) (((Map<?, ?>) rows.getItemAtPosition(0)).get("listview_title").equals("Рибай")
                ? rows.getItemAtPosition(0) : rows.getItemAtPosition(1));
        assertEquals("2.0", ribeye.get("listview_number"));
        // The total is 450 × 2 for the ribeye plus 220 for the burger, which gives 1120.
        assertEquals("Итого: 1120.00 UAH", Screens.text(pay, R.id.total_wod));

        Screens.click(pay, "Оплатить доставку");
        waitFor(() -> Screens.text(pay, R.id.pay_status).equals("Оплата не прошла: unpaid"));
    }

    @Test
    public void failedDeliveryRequestShowsTheServersMessage() throws Exception {
        signInWithMenu("ivan@example.com");
        PayLiqpay pay = checkout();
        // With the token set to "None" the server finds no user, and its message becomes the
        // payment status.
        prefs().edit().putString("name", "None").commit();
        Screens.click(pay, "Оплатить доставку");
        waitFor(() -> Screens.text(pay, R.id.pay_status).equals("Пользователь не найден"));
    }

    @Test
    public void orderByMessageCopiesTheOrderAndOpensTheChosenApp() throws Exception {
        signInWithMenu("ivan@example.com");
        PayLiqpay pay = checkout();
        Screens.click(pay, "Заказать сообщением");
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "E-mail");

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The order text is copied to the clipboard and also ends the e-mail body, which arrives
        // wrapped in a chooser intent.
        assertEquals(app.getOrderTxt(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(app.getOrderTxt().contains("Рибай x2.0 : 900.0 UAH"));
        Intent chooser = nextStarted();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getOrderTxt()));
    }
}
