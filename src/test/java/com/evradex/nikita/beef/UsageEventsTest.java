/*
 * Checks what the app pushes to the CleverTap stub, which keeps every event name, its details and
 * the profile so they can be read back: page views with the page before, the profile id, added
 * dishes, and lunch events with their dishes. Events that lack data must not be sent.
 */
package com.evradex.nikita.beef;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.clevertap.android.sdk.CleverTapAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class UsageEventsTest extends AppTest {

    CleverTapAPI analytics() {
        return CleverTapAPI.getDefaultInstance(app);
    }

    /**
     * Builds a lunch dish with every field the send methods read. The test removes "price" from
     * one copy to make it incomplete.
     */
    static JSONObject dish(String name) throws Exception {
        return new JSONObject().put("name", name).put("amount", "1").put("category", "7").put("price", "60.0")
                .put("isLunch", 1).put("id", "501").put("isDiscount", 0);
    }

    @Test
    public void pagesProfileAndDishesArePushed() throws Exception {
        signInWithMenu("ivan@example.com");
        prefs().edit().putString("id", "1").commit();
        open(Main2Activity.class, new Intent());
        // The profile's ID is the stored "id" preference, "1".
        assertEquals("1", analytics().profile.get("ID"));
        assertEquals(false, analytics().profile.get("NFC"));
        // The first page event names Main and "None" as the page before it. The next screen then
        // names Main as its previous page.
        int main = analytics().eventNames.indexOf("Page viewed");
        assertEquals("Main", analytics().eventDetails.get(main).get("Page Name"));
        assertEquals("None", analytics().eventDetails.get(main).get("Previous Page"));

        open(PersonalActivity.class, new Intent());
        int last = analytics().eventNames.size() - 1;
        assertEquals("Menu", analytics().eventDetails.get(last).get("Page Name"));
        assertEquals("Main", analytics().eventDetails.get(last).get("Previous Page"));

        app.setSubcategoryChosen("11");
        CartTest.order(open(NewActivity.class, new Intent()), 101);
        // lastIndexOf picks the newest "Dish Added" event, the one for dish 101 ordered just
        // above.
        last = analytics().eventNames.lastIndexOf("Dish Added");
        assertEquals("Рибай", analytics().eventDetails.get(last).get("Dish Name"));
        assertEquals("101", analytics().eventDetails.get(last).get("Id"));
    }

    @Test
    public void lunchEventsCarryTheirDishesAndIncompleteOnesAreNotSent() throws Exception {
        JSONObject lunch = new JSONObject().put("name", "Бизнес-ланч").put("meals", new JSONArray().put(dish("Суп дня")).put(dish("Котлета")));
        // One lunch event is pushed, then one dish event per meal. Index 2 is therefore the second
        // meal, Котлета, and it carries the lunch's name.
        app.sendDishApproved(lunch, 0, null);
        assertEquals("[Lunch Approved By User, Dish Approved By User, Dish Approved By User]", analytics().eventNames.toString());
        assertEquals("Бизнес-ланч", analytics().eventDetails.get(2).get("Name of lunch"));
        assertEquals("Котлета", analytics().eventDetails.get(2).get("Dish Name"));

        analytics().eventNames.clear();
        // A lunch with no meals and a dish with no price each push nothing.
        app.sendDishDeleted(new JSONObject().put("name", "Пустой").put("meals", new JSONArray()), 0, null);
        JSONObject noPrice = dish("Суп дня");
        noPrice.remove("price");
        app.sendDishAdded(noPrice, 0, null);
        assertEquals(0, analytics().eventNames.size());

        // Lunch Added is still sent for a lunch with no meals.
        app.sendLunchAdded(new JSONObject().put("name", "Пустой").put("meals", new JSONArray()), 0);
        assertEquals("[Lunch Added]", analytics().eventNames.toString());
    }
}
