/*
 * Checks the menu screens against a menu synced into SQLite: categories with their subcategories,
 * dishes with weight choices and the cart badge, the wine and bar routes, rows that cannot be
 * read, and lunch sets. Navigation is driven by application state set before a screen opens.
 * subcategoryChosen and subsubcategory decide whether NewActivity shows dishes or finishes and
 * starts a wine or bar list. Several tests edit SQLite tables directly to reach cases the server's
 * data does not contain.
 */
package com.evradex.nikita.beef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuTest extends AppTest {

    @Test
    public void menuListsCategoriesWithTheirSubcategories() throws Exception {
        signInWithMenu("ivan@example.com");
        PersonalActivity menu = open(PersonalActivity.class, new Intent());
        // The expandable list has no layout id and is looked up by the id 20000.
        ExpandableListView list = menu.findViewById(20000);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(4, groups.getGroupCount());
        assertEquals("Кухня", ((Map<?, ?>) groups.getGroup(0)).get("groupName"));
        assertEquals("Бар", ((Map<?, ?>) groups.getGroup(3)).get("groupName"));
        assertEquals("Мясо", ((Map<?, ?>) groups.getChild(0, 0)).get("phoneName"));
        assertEquals("Салаты", ((Map<?, ?>) groups.getChild(0, 1)).get("phoneName"));

        list.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header and position 1 is its first
        // child, Мясо, so subcategory 11 is chosen.
        list.performItemClick(null, 1, 0);
        assertEquals(NewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("11", app.getSubcategoryChosen());
    }

    @Test
    public void dishWeightChoiceSwapsIdAndPriceAndOrderingCountsOnTheBadge() throws Exception {
        signInWithMenu("ivan@example.com");
        app.setSubcategoryChosen("11");
        NewActivity dishes = open(NewActivity.class, new Intent());
        RecyclerView rv = dishes.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        View ribeye = rv.getChildAt(0);
        // Each dish's weight spinner has the id dish id + 6000, here 6101.
        Spinner weights = ribeye.findViewById(101 + 6000);
        assertEquals("Для одного: 300 g", weights.getItemAtPosition(0));
        assertEquals("Для двоих: 600 g", weights.getItemAtPosition(1));
        assertEquals("Для троих: 1000 g", weights.getItemAtPosition(2));
        weights.setSelection(2);
        // Picking the third weight swaps the order button's id from 101 to 103 after the selection
        // is handled, so the test waits until the new id can be found.
        waitFor(() -> ribeye.findViewById(103) != null);
        assertEquals("1350.00 UAH", Screens.text(ribeye.findViewById(R.id.price)));
        ribeye.findViewById(103).performClick();

        JSONArray ordered = app.getOrdered();
        assertEquals(1, ordered.length());
        assertEquals("103", ordered.getJSONObject(0).getString("id"));
        // The price is kept as the string of a double: 1350 is stored as "1350.0" but shown as
        // 1350.00 UAH.
        assertEquals("1350.0", ordered.getJSONObject(0).getString("price"));
        assertEquals("1", Screens.text(dishes, R.id.notifications_badge));
        for (int i = 0; i < 9; i++) {
            ribeye.findViewById(103).performClick();
        }
        // One click plus nine more makes ten items, and the badge shows that count as 9+.
        assertEquals("9+", Screens.text(dishes, R.id.notifications_badge));

        rv.scrollToPosition(1);
        // The second dish's row is bound only after scrolling, so the test waits for its view
        // holder.
        waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        assertEquals("350 g", Screens.text(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.weight)));
    }

    @Test
    public void wineGoesThroughItsSubsubcategoriesAndBarStraightToItsList() throws Exception {
        signInWithMenu("ivan@example.com");
        app.setSubcategoryChosen("31");
        // "None" means no subsubcategory is chosen. With subcategory 31, the dish screen finishes
        // at once and starts the list of wine countries.
        app.setSubsubcategory("None");
        NewActivity wine = open(NewActivity.class, new Intent());
        assertTrue(wine.isFinishing());
        WinesCategories countries = open(WinesCategories.class, nextStarted());
        ListView list = countries.findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        Wines italy = open(Wines.class, nextStarted());
        ListView wines = italy.findViewById(R.id.listview_wines);
        assertEquals(1, wines.getCount());
        assertEquals("Кьянти", ((Map<?, ?>) wines.getItemAtPosition(0)).get("title"));
        // The row is built straight from the adapter, and its order button carries the wine's id,
        // 301.
        wines.getAdapter().getView(0, null, wines).findViewById(301).performClick();
        assertEquals("301", app.getOrdered().getJSONObject(0).getString("id"));

        app.setSubcategoryChosen("41");
        app.setSubsubcategory("None");
        open(NewActivity.class, new Intent());
        Wines bar = open(Wines.class, nextStarted());
        assertEquals("Негрони", ((Map<?, ?>) ((ListView) bar.findViewById(R.id.listview_wines)).getItemAtPosition(0)).get("title"));
        // with no wine category at all, the bar still goes to its list
        DBHelper.getInstance(app).getWritableDatabase().execSQL("update categories set is_wine = 0");
        open(NewActivity.class, new Intent());
        assertEquals(Wines.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Opens the wine or bar list the app state names and orders its only row by the button with this id. */
    void orderOnlyRow(int id) throws Exception {
        // Which list opens depends on application state, so the screen is opened with an empty
        // intent.
        ListView list = open(Wines.class, new Intent()).findViewById(R.id.listview_wines);
        assertEquals(1, list.getCount());
        list.getAdapter().getView(0, null, list).findViewById(id).performClick();
        assertEquals(Integer.toString(id), app.getOrdered().getJSONObject(app.getOrdered().length() - 1).getString("id"));
    }

    @Test
    public void unreadableWineOrBarRowIsLeftOutAndTheRestOrderThemselves() throws Exception {
        signInWithMenu("ivan@example.com");
        SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
        // Rows 301 and 401 get weight '0' so they cannot be read. Rows 303 and 402 are added so
        // each list is left with exactly one readable row.
        db.execSQL("update mytable2 set weight = '0' where id in (301, 401)");
        db.execSQL("insert into mytable2 (id, name, price, weight, category, subcategory, subsubcategory, isLunch) values "
                + "(303, 'Бароло', '1100.0', '750.0', 3, 31, 311, 0), (402, 'Апероль', '150.0', '200.0', 4, 41, 'null', 0)");
        // The Italian wine list is reached through the subsubcategory alone, with the subcategory
        // set to "None".
        app.setSubsubcategory("Италия");
        app.setSubcategoryChosen("None");
        orderOnlyRow(303);
        app.setSubsubcategory("None");
        app.setSubcategoryChosen("41");
        orderOnlyRow(402);
    }

    static String lunchSets(SQLiteDatabase db) {
        List<String> sets = new ArrayList<>();
        try (Cursor c = db.rawQuery("select name, subcategory from lunch", null)) {
            while (c.moveToNext()) {
                sets.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return sets.toString();
    }

    void syncLunch(NewActivity screen) {
        // The lunch task is run by hand with the application, the database helper and the screen,
        // and the test polls until its status is FINISHED.
        TaskLunch task = new TaskLunch(app, app, DBHelper.getInstance(app), screen);
        task.execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void lunchSetsFollowTheServerAndALunchOpensItsComposer() throws Exception {
        signInWithMenu("ivan@example.com");
        SQLiteDatabase db = DBHelper.getInstance(app).getWritableDatabase();
        app.setSubcategoryChosen("11");
        NewActivity screen = open(NewActivity.class, new Intent());
        syncLunch(screen);
        // Each entry is the set's name followed by its subcategory column.
        assertEquals("[Бизнес-ланч 7/]", lunchSets(db));
        // a failed fetch keeps what is stored
        prefs().edit().putString("ip", backend.url() + "/gone").commit();
        syncLunch(screen);
        assertEquals("[Бизнес-ланч 7/]", lunchSets(db));

        // a subcategory named as a lunch opens the composer, also when a section has no dishes
        db.execSQL("insert into subcategories (id_from, name) values (99, 'Бизнес-ланч')");
        app.setSubcategoryChosen("99");
        // Subcategory 99 is named like a lunch set, so the dish screen shows the lunch composer's
        // title.
        assertEquals(View.VISIBLE, open(NewActivity.class, new Intent()).findViewById(R.id.LunchTitleTV).getVisibility());
        db.execSQL("delete from mytable2 where isLunch = 1");
        assertEquals(View.VISIBLE, open(NewActivity.class, new Intent()).findViewById(R.id.LunchTitleTV).getVisibility());
    }
}
