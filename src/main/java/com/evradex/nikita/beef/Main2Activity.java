/*
 * Main2Activity is the app's home screen. On creation it first acts on a deep-link "uri" extra,
 * then pushes a user profile to CleverTap built from MyApplication getters and stored preferences,
 * shows a one-card intro list, and wires both a floating button and a toolbar action to a category
 * popup. When online it starts background loads and rebinds the list to the publication list held
 * by MyApplication, which onResume reloads if it is null or empty. MyApplication carries the state
 * shared with other screens: the current activity, menu selection, publication and URL to load.
 * The menu field is filled in onCreateOptionsMenu, and hideOption and showOption rely on it.
 */
package com.evradex.nikita.beef;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class Main2Activity extends BaseActivity {
    RecyclerView rv;
    public Menu menu;
    DBHelper dbHelper;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this activity's reference is dropped; the helper itself came from
        // DBHelper.getInstance and is not closed here.
        this.dbHelper = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i1 = getIntent();
        Bundle extras = i1.getExtras();
        if(extras!=null) {
            final String uri = extras.getString("uri", null);
            if (uri != null) {
                // Only a URI with at least two segments picks a screen. A leading slash gives an
                // empty first element, so "/events/42" splits to ["", "events", "42"]: arr[1]
                // names the screen and arr[2] is the id sent to TaskPubl; "/events" alone opens none.
                final String[] arr = uri.split("/");
                if (arr.length > 1) {
                    // the second path segment of the deep link picks the screen to open
                    switch (arr[1]) {
                        case "events":
                            // Guards the arr[2] read below. String.split drops trailing empty
                            // strings, so "/events/" also yields ["", "events"] of length 2 and
                            // breaks out.
                            if (arr.length < 3)
                                break;
                            // The dialog cannot be dismissed by touching outside, so every
                            // Callback path (action and both failed variants) must dismiss it.
                            final ProgressDialog dialog = ((MyApplication) getApplication()).getDialog(this);
                            dialog.setMessage("Loading ...");
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();

                            // The task runs on THREAD_POOL_EXECUTOR rather than the default serial
                            // executor, so it does not queue behind other AsyncTasks started with
                            // execute() later in onCreate. On success the publication is passed to
                            // DetailsUpdatedActivity through MyApplication, not through intent
                            // extras.
                            new TaskPubl(getApplication(), this, new Callback<Publication>() {
                                @Override
                                public void action(Publication publication) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), DetailsUpdatedActivity.class);
                                    ((MyApplication) getApplication()).setPublication(publication);
                                    startActivity(intent);
                                }

                                @Override
                                public void failed() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void failed(String f) {
                                    dialog.dismiss();
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arr[2]);
                            break;
                        // The discount path needs no id segment, so "/discount" alone is enough.
                        // setFromBucket(false) is stored before NoNfcActivity starts, with a
                        // fade-in and custom fade-out.
                        case "discount":
                            Bundle b = ActivityOptionsCompat.makeCustomAnimation(this.getApplicationContext(), android.R.anim.fade_in, R.anim.my_fade_out).toBundle();
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), NoNfcActivity.class);
                            ((MyApplication)getApplication()).setFromBucket(false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent, b);
                            break;
                    }
                }
            }
        }

        // onCreate continues after either deep-link branch, so the home screen is still built
        // underneath the screen being opened.
        final FloatingActionButton floatingButton;

        // The CleverTap instance is kept in MyApplication so other code can reach it without
        // another getDefaultInstance call.
        final CleverTapAPI clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(getApplicationContext());
        ((MyApplication)getApplication()).setClevertapDefaultInstance(clevertapDefaultInstance);
        HashMap<String, Object> profileUpdate = new HashMap<>();

        ((MyApplication) getApplication()).setCurrentActivity(this);

        // Name is built by string concatenation, so a null first name or surname shows up as the
        // text "null" in the profile.
        profileUpdate.put("Name", ((MyApplication)getApplication()).getName1()+" "+ ((MyApplication)getApplication()).getSurname());
        profileUpdate.put("Email", ((MyApplication)getApplication()).getEmail());
        profileUpdate.put("Phone", ((MyApplication)getApplication()).getPhone());

        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        // The id falls back to "0" when the preference was never written.
        String id = settings.getString("id", "0");
        final double discount = ((MyApplication)getApplication()).getDiscount();
        // The discount is held as a fraction and sent as a percentage, for example 0.15 becomes
        // 15.0.
        profileUpdate.put("Discount", discount*100);
        profileUpdate.put("ID", id);
        profileUpdate.put("Date of birth", settings.getString("birthday", "None"));
        // This is true when the device has an NFC adapter, whether or not NFC is switched on.
        profileUpdate.put("NFC", NfcAdapter.getDefaultAdapter(this) != null);

        clevertapDefaultInstance.pushProfile(profileUpdate);

        // Each time the home screen is created, the auth flag in MyPrefsFile is set to true.
        settings.edit().putBoolean("auth", true).apply();

        ((MyApplication) getApplication()).setActivityWeakReference(new WeakReference<>(this));

        this.dbHelper = DBHelper.getInstance(getApplicationContext());
        // A final local copy, so the background tasks below get the helper as it is now,
        // independent of the field that onDestroy clears.
        final DBHelper dbHelperL = this.dbHelper;

        ((MyApplication)getApplication()).sendPageViewed("Main");

        // Offline, the screen shows only this hard-coded intro card with id 0, using the bundled
        // home drawable as its image. The online branch below replaces the adapter.
        ArrayList<Publication> list = new ArrayList<>();

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(llm);
        Publication publ = new Publication();
        publ.description = " BEEF meat & wine – Мясной, Мужской, Международный ресторан.\n" +
                "\n" +
                "Открыт в 2010 году, ресторан дважды удостоился премии «Лучший мясной ресторан Украины» (премия «Соль» 2014 и 2016)\n" +
                "\n" +
                "Архитектор ресторана — Альберто Фойо, профессор архитектуры Колумбийского университета (Нью-Йорк). Просторный, лаконичный, честный — так о дизайне BEEF отзываются его гости.\n" +
                "\n" +
                "Основной продукт ресторана — мясо.\n" +
                "\n" +
                "Американские мраморные стейки органической фермы Creekstone Farms в BEEF готовят на четырехметровом открытом гриле Parrilla и в дровяной печи.\n" +
                "\n" +
                "Ежедневно ресторан открывается в 9:00 и работает до последнего гостя.\n" +
                "\n" +
                "В меню:\n" +
                "\n" +
                "    завтраки с безлимитным кофе по будням с 9:00 до 12:00 и с 9:00 до 16:00 по выходным;\n" +
                "    бизнес-ланчи с хорошим выбором блюд с 12:00 до 16:00;\n" +
                "    ужины в камерной атмосфере и для больших компаний.\n" +
                "\n" +
                "Для особенного знакомства с рестораном выберите Chef’s table — ужин, который готовит для вас лично шеф-повар на кухне ресторана.\n" +
                "\n" +
                "Регулярно BEEF проводит мастер-классы: по стейкам, коктейлям и детские кулинарные мастер-классы.\n" +
                "\n" +
                "В теплое время года особенно здорово расположиться на террасе BEEF, наблюдать за жизнью центрального города.\n" +
                "\n" +
                "Для банкетов или переговоров BEEF может предложить отдельный зал до 50 человек на втором этаже ресторана, предоставить плазменную панель для презентаций.\n" +
                "\n" +
                "Детская комната работает в ресторане постоянно, а по выходным отдых маленьких гостей сопровождают аниматоры.\n";
        publ.title = "Что такое BEEF";
        publ.image = BitmapFactory.decodeResource(this.getResources(), R.drawable.home);
        publ.id = 0;
        list.add(publ);

        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        // Any scroll left over from a previous adapter is stopped before the new one is attached.
        rv.stopScroll();
        rv.stopNestedScroll();

        RVAdapter adapter = new RVAdapter(list, this, getApplication());
        rv.setAdapter(adapter);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbarMenu);
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.welcome));
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.BLACK);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        floatingButton = (FloatingActionButton) this.findViewById(R.id.fab);
        // The floating button's popup stores the chosen item's id and title in MyApplication
        // before starting CategoryEvents. onOptionsItemSelected repeats the same steps from the
        // toolbar.
        floatingButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(Main2Activity.this, floatingButton);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.popup_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                ((MyApplication) getApplication()).setMenuSelected(item.getItemId());
                                ((MyApplication) getApplication()).setMenuSelectedName(item.getTitle().toString());
                                Intent i = new Intent();
                                i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                                i.setClass(Main2Activity.this, CategoryEvents.class);
                                Bundle b = ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, R.anim.my_fade_out).toBundle();
                                startActivity(i, b);
                                return true;
                            }
                        });

                        popup.show();
                    }
                }
        );

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // This listener shows the info action only while the app bar is fully collapsed. isShow
        // makes hideOption run once, on leaving the collapsed state, not on every offset change.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read lazily on the first callback, when layout has finished,
                // and then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The app bar is fully collapsed when the offset equals minus the range, for
                // example range 300 and offset -300 gives 0.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                    showOption(R.id.action_info);
                } else if (isShow) {
                    isShow = false;
                    hideOption(R.id.action_info);
                }
            }
        });

        // Without a connection none of these tasks start, and the intro card stays the only item
        // in the list.
        if (checkConnection.isInternetIsConnected(getApplicationContext())) {
            TaskLunch taskLunch = new TaskLunch(getApplication(), getApplicationContext(), dbHelperL, this);
            taskLunch.execute();

            new TaskGetName(getApplication(), getApplicationContext()).execute();

            ((MyApplication) getApplication()).setGroupData(new ArrayList<>());
            ((MyApplication) getApplication()).setChildData(new ArrayList<>());
            // Publications are fetched only when the shared list is empty, so returning to this
            // screen reuses what was already loaded.
            if (((MyApplication) getApplication()).getListpubl().size() == 0) {
                Task2Main2 task2 = new Task2Main2(getApplication(), this, dbHelperL, this);
                task2.execute();
            }

            // The same RecyclerView is bound again with a new layout manager and an adapter over
            // MyApplication's list, replacing the intro card.
            LinearLayoutManager llm2 = new LinearLayoutManager(getApplicationContext());
            rv = (RecyclerView) findViewById(R.id.rv);
            rv.setLayoutManager(llm2);

            rv.setHasFixedSize(true);

            RVAdapter adapter2 = new RVAdapter(((MyApplication) getApplication()).getListpubl(), this, getApplication());
            rv.setAdapter(adapter2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MyApplication)getApplication()).sendPageViewed("Main");
        ((MyApplication) getApplication()).setCurrentActivity(this);
        if(checkConnection.isInternetIsConnected(getApplicationContext())) {
            // Unlike onCreate, this also handles a null list, and it passes the dbHelper field
            // rather than a local copy.
            if (((MyApplication) getApplication()).getListpubl() == null || ((MyApplication) getApplication()).getListpubl().size() == 0) {
                Task2Main2 task2 = new Task2Main2( getApplication(), this, dbHelper, this);
                task2.execute();
            }
        }
    }

    /**
     * The reservation page URL goes through MyApplication's setUrlToLoad rather than an intent
     * extra, then WebViewActivity is started.
     */
    public void onClickReserv(View v){
        ((MyApplication) getApplication()).setUrlToLoad("http://restaurant.example/#reservations");
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        i.setClass(this, WebViewActivity.class);
        startActivity(i);
    }

    /**
     * The menu is kept in the field so hideOption and showOption can reach it later. Both actions
     * start hidden, and the app bar listener reveals action_info once the bar collapses.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set, menu);
        this.menu = menu;
        hideOption(R.id.action_settings);
        hideOption(R.id.action_info);

        return true;
    }

    /**
     * Whichever toolbar item was chosen, the category popup opens, anchored to the view found for
     * action_info.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        View viewTest = Main2Activity.this.findViewById(R.id.action_info);
        PopupMenu popup = new PopupMenu(Main2Activity.this, viewTest);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                ((MyApplication) getApplication()).setMenuSelected(item.getItemId());
                ((MyApplication) getApplication()).setMenuSelectedName(item.getTitle().toString());
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                i.setClass(Main2Activity.this, CategoryEvents.class);
                Bundle b = ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, R.anim.my_fade_out).toBundle();
                startActivity(i, b);
                return true;
            }
        });

        popup.show();

        // After the popup is shown, the base class still gets the selection.
        return super.onOptionsItemSelected(item);
    }

    /**
     * This needs menu to be set and the id to exist in menu_set, because findItem's result is used
     * without a check.
     */
    private void hideOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(false);
    }

    private void showOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
    }

    /**
     * The layout for this screen. The ids looked up in onCreate (rv, fab, toolbar, toolbarMenu,
     * appBarLayout) are expected to exist in it.
     */
    int getContentViewId() {
        return R.layout.activity_main2;
    }

    /**
     * The navigation menu item id that belongs to this screen.
     */
    int getNavigationMenuItemId(){
        return R.id.action_main;
    }
}
