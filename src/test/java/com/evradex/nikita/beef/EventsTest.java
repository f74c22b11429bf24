/*
 * Checks the main screen's news feed and its category popup, event details with image and external
 * link, links opened at launch, and the reservation page. launch signs in, opens the login screen
 * with an optional view link, and follows it to the main screen, by which time the application's
 * publication lists are filled. titles and loaded reduce publication lists and web pages to plain
 * values the assertions can compare.
 */
package com.evradex.nikita.beef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

public class EventsTest extends AppTest {

    static List<String> titles(List<Publication> list) {
        List<String> titles = new ArrayList<>();
        for (Publication publication : list) {
            titles.add(publication.title);
        }
        return titles;
    }

    static String loaded(WebViewActivity page) {
        // The page's WebView is the first child of the content view, and Robolectric's shadow
        // reports the last URL it loaded.
        return shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    /** A signed-in launch, opened with this link, up to the main screen. */
    Main2Activity launch(String link) throws Exception {
        signIn("ivan@example.com");
        open(MainActivity.class, link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return open(Main2Activity.class, nextStarted());
    }

    @Test
    public void feedShowsCurrentEventsAndThePopupOpensACategory() throws Exception {
        Main2Activity main = launch(null);
        RecyclerView rv = main.findViewById(R.id.rv);
        // The application's main list holds these four publications in this order, and the feed's
        // adapter shows all four.
        assertEquals("[Что такое BEEF, Вечер стейков, Скидка на бургеры, Мастер-класс по стейкам]", titles(app.getListpubl()).toString());
        assertEquals(4, rv.getAdapter().getItemCount());
        // past events are kept off the main list, and the events list runs from the latest expiry
        assertEquals("[Вечер стейков, Винный ужин]", titles(app.getListpublEvents()).toString());

        main.findViewById(R.id.fab).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the events item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.events));
        CategoryEvents events = open(CategoryEvents.class, nextStarted());
        assertEquals("События", events.getSupportActionBar().getTitle());
        assertEquals(2, ((RecyclerView) events.findViewById(R.id.rv_events)).getAdapter().getItemCount());
    }

    @Test
    public void cardOpensEventDetailsWithItsImageAndLink() throws Exception {
        Main2Activity main = launch(null);
        RecyclerView rv = main.findViewById(R.id.rv);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        DetailsActivity details = open(DetailsActivity.class, nextStarted());
        assertEquals("Вечер стейков", details.getSupportActionBar().getTitle());
        assertEquals("Дегустация стейков сухой выдержки", Screens.text(details, R.id.TextNews));
        // The image is looked up by the computed id 1 + 3000 rather than by a layout id.
        ImageView image = details.findViewById(1 + 3000);
        // Glide puts the server's image in, cropped to the view; the placeholder stays at its own size
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == image.getWidth());

        Screens.click(details, "Подробнее");
        WebViewActivity page = open(WebViewActivity.class, nextStarted());
        // The details button opens the event's link in the app's own web page.
        assertEquals("https://concert.ua/ru/venue/sample-venue", loaded(page));
    }

    @Test
    public void eventLinkOpensTheEvent() throws Exception {
        launch("https://restaurant.example/events/4");
        DetailsUpdatedActivity details = open(DetailsUpdatedActivity.class, nextStarted());
        assertEquals("Мастер-класс по стейкам", details.getSupportActionBar().getTitle());
        assertEquals("Шеф научит жарить стейк", Screens.text(details, R.id.TextNews));
        // Opening the event from the link leaves the application's loading dialog closed.
        assertFalse(app.getDialog().isShowing());
    }

    @Test
    public void discountLinkOpensTheDiscountAndAnUnknownEventStaysOnTheMainScreen() throws Exception {
        launch("https://restaurant.example/discount");
        assertEquals(NoNfcActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The main screen takes the path from the "uri" extra. Event 99 does not exist, so once
        // the dialog closes nothing has been started.
        open(Main2Activity.class, new Intent().putExtra("uri", "/events/99"));
        waitFor(() -> !app.getDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A path without an event id also starts nothing.
        open(Main2Activity.class, new Intent().putExtra("uri", "/events"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reservationOpensTheReservationsPage() throws Exception {
        Main2Activity main = launch(null);
        Screens.click(main, "Забронировать стол");
        WebViewActivity page = open(WebViewActivity.class, nextStarted());
        // The reservations page is loaded over plain http, with the #reservations anchor.
        assertEquals("http://restaurant.example/#reservations", loaded(page));
    }
}
