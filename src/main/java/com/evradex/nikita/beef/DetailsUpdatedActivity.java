/*
 * Shows one event in the details layout, taking it from MyApplication.getPublication(), so the
 * publication has to be set there before this screen starts. The toolbar shows its title and goes
 * back, the text and picture fill the body, and the link row is hidden. The publication is then
 * passed to sendEventVieved.
 */
package com.evradex.nikita.beef;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

/**
 * An event opened from a link: shows MyApplication.getPublication() as DetailsActivity shows a
 * card's event.
 */
public class DetailsUpdatedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Publication publication = ((MyApplication) getApplication()).getPublication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(publication.title);
        // The toolbar's up arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.TextNews)).setText(publication.description);
        // Glide loads the URL as a bitmap, and the placeholder shows until the image arrives.
        Glide.with(this).asBitmap().placeholder(R.drawable.hqdefault).load(publication.getUrl())
                .into((ImageView) findViewById(R.id.imageNews));
        // The link view is hidden for every event opened here.
        findViewById(R.id.Link).setVisibility(View.GONE);
        ((MyApplication) getApplication()).sendEventVieved(publication);
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_details;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.action_main;
    }
}
