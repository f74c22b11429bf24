package com.evradex.nikita.beef;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.rhexgomez.typer.roboto.TyperRoboto;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The type Details activity.
 */
public class DetailsActivity extends BaseActivity {

    /**
     * The Tmp.
     */
    Publication tmp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1. Postpone the enter transition until the views below are set up
        supportPostponeEnterTransition();

        // 2. Configure the Collapsing Toolbar to match our shiny new style
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbarCollapse);
        collapsingToolbarLayout.setExpandedTitleColor(Color.BLACK);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.BLACK);
        collapsingToolbarLayout.setCollapsedTitleTypeface(TyperRoboto.ROBOTO_REGULAR());
        collapsingToolbarLayout.setExpandedTitleTypeface(TyperRoboto.ROBOTO_REGULAR());

        // 3. Connect our Activity Entrance to the designs Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((MyApplication) getApplication()).sendPageViewed("Event");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        // 4. Turn on the HomeAsUp feature of the ActionBar to provide a UP button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 5. Update the content of our Collapsion Toolbar to match the content that was
        // bound to this activity in anticipation for it becoming visible
        final ImageView imageView = (ImageView) findViewById(R.id.imageNews);
        imageView.setTransitionName(getIntent().getStringExtra("name"));
        ((MyApplication) this.getApplication()).setDetailsActivityWeakReference(new WeakReference<>(this));
        int idnews = ((MyApplication) getApplication()).getIdnews();
        ArrayList<Publication> listp = new ArrayList<>();
        listp.addAll(((MyApplication) getApplication()).getListpubl());
        listp.addAll(((MyApplication) getApplication()).getListpublEvents());
        for (int i = 0; i < listp.size(); i++) {
            tmp = listp.get(i);
            if (tmp.id == idnews) {
                TextView textView = (TextView) findViewById(R.id.TextNews);
                if (tmp.getUrl() != null) {
                    Glide.with(this)
                            .asBitmap()
                            .placeholder(R.drawable.hqdefault)
                            .load(tmp.getUrl())
                            .into(imageView);
                }
                if (tmp.idImage != 0) {
                    Glide.with(this)
                            .asBitmap()
                            .placeholder(R.drawable.hqdefault)
                            .load(tmp.idImage)
                            .into(imageView);
                }
                imageView.setId(tmp.id + 3000);
                textView.setText(tmp.description);

                getSupportActionBar().setTitle(tmp.title);
                tmp.url = "https://concert.ua/ru/venue/sample-venue";
                Button lik = (Button) findViewById(R.id.Link);
                lik.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MyApplication) getApplication()).setUrlToLoad("https://concert.ua/ru/venue/sample-venue");
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        intent.setClass(DetailsActivity.this, WebViewActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            }


        }

        // 6. We can now declare our contents for the Activity Entrance to be ready.
        // Note this does not mean the image has loaded it just means the imageview is now in
        // a place the final animation can be setup from

        supportStartPostponedEnterTransition();
        ((MyApplication) getApplication()).sendEventVieved(tmp);
        System.out.println("finished and started activity");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.my_fade_out);


    }

    @Override
    int getContentViewId() {
        return R.layout.activity_details;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.action_main;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MyApplication) getApplication()).sendPageViewed("Event");
        ((MyApplication) getApplication()).sendEventVieved(tmp);

    }

}
