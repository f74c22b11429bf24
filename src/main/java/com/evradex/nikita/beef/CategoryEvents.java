/*
 * Lists either events or masters in a RecyclerView, depending on the menu entry the application
 * records as selected, under a toolbar titled with that entry's name. On creation the screen
 * registers itself with the application. When the device is online and no public list is loaded,
 * it starts Task2Main2 to fill that list. Page views are reported with the chosen category at
 * creation and again on each resume.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class CategoryEvents extends BaseActivity {
        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ((MyApplication)getApplication()).setActivityWeakReference(new WeakReference<Activity>(this));
            ((MyApplication) getApplication()).setCurrentActivity(this);
            if (checkConnection.isInternetIsConnected(getApplicationContext())) {
                // Fetches only when the list is null or empty, so a list that is already loaded is
                // reused.
                if (((MyApplication) getApplication()).getListpubl() == null|| ((MyApplication) getApplication()).getListpubl().size() == 0) {
                    DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
                    new Task2Main2(getApplication(), this, dbHelper, this).execute();
                }
            }
            RecyclerView rv = (RecyclerView) findViewById(R.id.rv_events);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMenu);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The up button runs the back handling, including its fade-out, and then
                    // finishes the screen.
                    CategoryEvents.this.onBackPressed();
                    finish();
                }
            });
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(((MyApplication) getApplication()).getMenuSelectedName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
            rv.setLayoutManager(llm);
            rv.setHasFixedSize(true);
            rv.stopScroll();
            rv.stopNestedScroll();

            RVAdapter adapter = null;
            // Any other selected id sets no adapter and keeps category empty, so the list stays
            // blank and the page view is sent with "".
            if (((MyApplication) getApplication()).getMenuSelected() == R.id.events) {
                adapter = new RVAdapter(((MyApplication) getApplication()).getListpublEvents(), this, getApplication());
                category = "events";
            } else if (((MyApplication) getApplication()).getMenuSelected() == R.id.master) {
                adapter = new RVAdapter(((MyApplication) getApplication()).getListpublMaster(), this, getApplication());
                category = "master";
            }
            if (adapter != null)
                rv.setAdapter(adapter);
            ((MyApplication) getApplication()).sendPageViewed("Category events", category);
    }
        /**
         * Set in onCreate and reused by onResume. As a field initialiser it already holds ""
         * before onCreate runs.
         */
        String category = "";
    @Override
    public void onResume(){
        super.onResume();
        ((MyApplication)getApplication()).sendPageViewed("Category events", category);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
            // Called after super so that the exit plays the fade-out with no entering animation.
            overridePendingTransition(0, R.anim.my_fade_out);
    }

    @Override
    int getContentViewId() {
        return R.layout.category_events;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.action_main;
    }
}
