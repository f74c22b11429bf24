/*
 * Shared base for screens that have a bottom navigation bar. Each subclass supplies its layout and
 * the menu item to highlight, and onCreate builds the bar from them. The bar's menu depends on
 * whether the application object reports the menu as enabled. The view is then handed to the
 * application, and a count badge for ordered items is drawn on the fourth item. Item taps are
 * handled here for every subclass: after a short delay the target screen opens with a fade and the
 * current one finishes.
 */
package com.evradex.nikita.beef;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public abstract class BaseActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Layout passed to setContentView. It must contain a view with id bottom_navigation, because
     * onCreate casts and uses that view with no null check.
     */
    abstract int getContentViewId();
    /**
     * Id of the menu item to mark as checked. A value that matches no item leaves no item
     * explicitly checked.
     */
    abstract int getNavigationMenuItemId();
    protected BottomNavigationView navigationView;
    @Override
    public void onDestroy() {
        super.onDestroy();
        navigationView = null;
    }
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        System.out.println("@@@");
        // The content must be set before the bar lookup below, or findViewById would find no bar.
        setContentView(getContentViewId());
        navigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // The menu is inflated before the selection and badge code runs, because both walk the
        // items this inflation creates.
        if (!((MyApplication) getApplication()).isMenuEnabled()) {
            navigationView.inflateMenu(R.menu.bottom_navigation_wo);
        } else
            navigationView.inflateMenu(R.menu.bottom_navigation);

        updateNavigationBarState();

        ((MyApplication) getApplication()).setBnv(navigationView);
        navigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // Sends item taps to onNavigationItemSelected below.
        navigationView.setOnNavigationItemSelectedListener(this);

        // Badge with the number of ordered items on the fourth navigation item
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
        // Index 3 is the fourth item. The cast assumes the inflated menu has at least four items.
        BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(3);
        // A badge is drawn only when the application's ordered array has at least one entry.
        if (((MyApplication) getApplication()).getOrdered().length()>0) {
            // A child at index 2 is treated as a badge added before. It is removed and a new one
            // is inflated, so the count always comes from current data.
            if (itemView.getChildAt(2) == null) {
                View badge = LayoutInflater.from(getApplicationContext()).inflate(R.layout.badge_layout, bottomNavigationMenuView, false);
                itemView.addView(badge);
                TextView hasBadge = badge.findViewById(R.id.notifications_badge);
                // Counts below 10 show as digits, so 3 shows "3" and 12 shows "9+".
                if (((MyApplication) getApplication()).getOrdered().length()<10)
                    hasBadge.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));
                else hasBadge.setText("9+");
            } else {
                itemView.removeViewAt(2);
                View badge = LayoutInflater.from(getApplicationContext()).inflate(R.layout.badge_layout, bottomNavigationMenuView, false);
                TextView removeBadge = badge.findViewById(R.id.notifications_badge);
                itemView.addView(badge);
                if (((MyApplication) getApplication()).getOrdered().length()<10)
                    removeBadge.setText(Integer.toString(((MyApplication) getApplication()).getOrdered().length()));
                else removeBadge.setText("9+");
            }
        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        // Navigation waits 150 ms. Returning true at once lets the tapped item show as selected in
        // the meantime.
        navigationView.postDelayed(() -> {
            Intent i;
            // The target fades in while this screen uses the custom fade-out.
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in,R.anim.my_fade_out);
            Bundle bundle = options.toBundle();
            switch (item.getItemId()) {
                case R.id.action_main:
                    i = new Intent();
                    i.setClass(getApplicationContext(), Main2Activity.class);
                    // CLEAR_TOP closes the activities above an existing instance of the target,
                    // and finish() also removes this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i,bundle);
                    finish();
                    break;
                case R.id.action_history:
                    i = new Intent();
                    i.setClass(getApplicationContext(), BucketActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i,bundle);
                    finish();
                    break;
                case R.id.action_nfc:
                    // The NFC target opens only when the application reports the QR step as done.
                    // The current screen finishes in either case.
                    if (((MyApplication) getApplication()).isQRDone()) {
                            i = new Intent();
                            i.setClass(getApplicationContext(), NoNfcActivity.class);
                            ((MyApplication) getApplication()).setFromBucket(false);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i,bundle);
                    }
                    finish();
                    break;
                case R.id.action_menu:
                        i = new Intent();
                        i.setClass(getApplicationContext(), PersonalActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i,bundle);
                    finish();
                    break;
                case R.id.action_personalinfo:
                        i = new Intent();
                        i.setClass(getApplicationContext(), PersonalInfo.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i,bundle);
                    finish();
                    break;
            }
            finish();
        }, 150);


        return true;
    }

    private void updateNavigationBarState(){
        int actionId = getNavigationMenuItemId();
        selectBottomNavigationBarItem(actionId);
    }

    /**
     * Scans the menu items in order, checks the first one whose id equals itemId, and stops there.
     * BillActivity passes 0, which matches no item id, so nothing is checked.
     */
    void selectBottomNavigationBarItem(int itemId) {
        Menu menu = navigationView.getMenu();
        navigationView.setItemIconTintList(null); // <-- устанавливаем списку цветов (за выбранный/не выбранный пункт отвечают разные цвета) значение null, чтобы отображались оригинальные цветные иконки.
        for (int i = 0, size = menu.size(); i < size; i++) {
            MenuItem item = menu.getItem(i);
            System.out.println(item.getItemId());
            boolean shouldBeChecked = item.getItemId() == itemId;
            if (shouldBeChecked) {
                item.setChecked(true);
                break;
            }
        }
    }
}
