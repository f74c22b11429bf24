/*
 * Shows one day's history as an expandable list built by ExpandableListAdapter2 from the
 * application's history, titled with the visit time. The view is reported through the
 * application's page-view and history-by-day calls.
 */
package com.evradex.nikita.beef;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

public class ChecksActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).sendPageViewed("History by day");
        ExpandableListView elvMain = (ExpandableListView) findViewById(R.id.elvhistory);
        ExpandableListAdapter2 adapter = new ExpandableListAdapter2(this, ((MyApplication) getApplication()).getHistory());
        elvMain.setAdapter(adapter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMenu);
        // The title, visit_at plus getTime2, is set on the toolbar and again on the action bar
        // after setSupportActionBar.
        toolbar.setTitle(getResources().getString(R.string.visit_at)+ " " + ((MyApplication) getApplication()).getTime2());
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.visit_at)+ " " + ((MyApplication) getApplication()).getTime2());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MyApplication) getApplication()).sendHistoryByDayViewed(((MyApplication) getApplication()).getTime2());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up button runs the back handling, so it gets the same fade-out exit as the
                // system back action.
                ChecksActivity.this.onBackPressed();
            }});
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.my_fade_out);
    }
    @Override
    int getContentViewId() {
        return R.layout.activity_checks;
    }

    @Override
    int getNavigationMenuItemId() {
        // Keeps the personal-info item checked in the bottom bar while this screen is shown.
        return R.id.action_personalinfo;
    }
}
