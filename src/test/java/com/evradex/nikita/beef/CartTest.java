/*
 * Checks the cart screen: totals with and without discount, the item badge, removing a dish
 * through a confirmation dialog, and how a whole-number price is formatted. The order helper fills
 * the cart through the dish screen's click handler instead of through its layout.
 */
package com.evradex.nikita.beef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;


import com.clevertap.android.sdk.CleverTapAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;


public class CartTest extends AppTest {

    /** Puts dishes of the synced menu into the cart, as their order buttons (id = dish id) do. */
    static void order(NewActivity screen, int... ids) {
        for (int id : ids) {
            View button = new View(screen);
            button.setId(id);
            // The handler is given a bare view whose id is the dish id, and that view acts as the
            // dish's order button.
            screen.onClickMeals(button);
        }
    }

    @Test
    public void cartShowsTotalsAndRemovingAnItemUpdatesThemAndTheBadge() throws Exception {
        signInWithMenu("ivan@example.com");
        app.setDiscount(0.05);
        app.setSubcategoryChosen("11");
        order(open(NewActivity.class, new Intent()), 101, 104);
        BucketActivity cart = open(BucketActivity.class, new Intent());
        assertEquals("Итого: 670.00 UAH", Screens.text(cart, R.id.total_wod));
        // Only the 450 dish is discounted here: 670 minus 5% of 450 (22.50) gives 647.50, and the
        // 220 burger keeps its price.
        assertEquals("Итого со скидкой: 647.50 UAH", Screens.text(cart, R.id.total_wid));
        assertEquals("2", Screens.text(cart, R.id.notifications_badge));

        ListView items = cart.findViewById(R.id.listview);
        items.performItemClick(items.getChildAt(1), 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Бургер"));
        // Confirming removes the dish in the background, so the test waits for the cart and then
        // the totals to change.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getOrdered().length() == 1);
        waitFor(() -> Screens.text(cart, R.id.total_wod).equals("Итого: 450.00 UAH"));
        assertEquals("Итого со скидкой: 427.50", Screens.text(cart, R.id.total_wid));
        assertEquals(450.0, app.getLocal(), 0.001);
        assertEquals("1", Screens.text(cart, R.id.notifications_badge));
        assertEquals("Dish Deleted", CleverTapAPI.getDefaultInstance(app).eventNames.get(CleverTapAPI.getDefaultInstance(app).eventNames.size() - 1));
    }

    @Test
    public void wholeNumberPriceIsShownAndSentAsItIs() throws Exception {
        // A price stored as "30", with no decimal part, still shows as 30.00 both in the list and
        // at the start of the order text.
        app.getOrdered().put(new JSONObject().put("id", "601").put("name", "Хлеб").put("amount", "1")
                .put("price", "30").put("isDiscount", 0).put("isLunch", "false"));
        BucketActivity cart = open(BucketActivity.class, new Intent());
        assertEquals("30.00", ((Map<?, ?>) ((ListView) cart.findViewById(R.id.listview)).getItemAtPosition(0)).get("listview_price"));
        assertTrue(app.getOrderTxt(), app.getOrderTxt().startsWith("Хлеб x1 : 30.00 UAH"));
    }
}
