/*
 * Binds a list of Publication items to card views and opens DetailsActivity for a tapped card with
 * a shared-element transition. onBindViewHolder stores each item's id on the card and that id plus
 * 3000 on its image; a click reads the card's id back into MyApplication.setIdnews before starting
 * DetailsActivity. runDetailsId does the same for an id chosen by the caller, without shared
 * elements. Context and Application are held weakly, and both click paths call get() on them.
 */
package com.evradex.nikita.beef;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.PersonViewHolder> {

    /**
     * The caller's list is kept, not copied, so changes to it must be reported to the adapter
     * before the RecyclerView sees them.
     */
    private List<Publication> persons;

    WeakReference<Context> context;

    WeakReference<Application> app;

    RVAdapter(List<Publication> persons, Context context, Application app) {

        this.persons = persons;
        this.app = new WeakReference<>(app);
        this.context = new WeakReference<>(context);
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card, viewGroup, false);
        final PersonViewHolder pvh = new PersonViewHolder(v);
        // The listener is set once per holder but reads the card's current id, which
        // onBindViewHolder rewrites for each item, so a recycled holder opens the item it now
        // shows.
        pvh.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (app != null && context != null) {
                    Context c = context.get();

                    ((MyApplication) app.get()).setIdnews(view.getId());
                    Intent i = new Intent();
                    // Passed as the "name" extra; it is the same picEvent plus item id name used
                    // for the image in the shared-element pair below.
                    i.putExtra("name", pvh.image.getTransitionName());
                    i.setClass(c, DetailsActivity.class);

                    final Pair<View, String> pair = Pair.create(pvh.image, pvh.image.getTransitionName());

                    final Pair<View, String> pair2 = Pair.create(((MyApplication) app.get()).getBnv(), "navigation");

                    final Pair<View, String> pair3 = Pair.create(((MyApplication) app.get()).getActivityWeakReference().get().findViewById(R.id.toolbarMenu), "toolbar");

                    // Only the image and MyApplication's getBnv view are shared, and the
                    // transition starts from MyApplication's current activity, not from the
                    // adapter's context.
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(((MyApplication) app.get()).getCurrentActivity(), pair, pair2);

                    c.startActivity(i, options.toBundle());
                }
            }
        });
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder personViewHolder, int i) {

        personViewHolder.title.setText(persons.get(i).title);
        // The image id is the item id plus 3000, e.g. item 7 gives an image id of 3007, while the
        // card below gets 7.
        personViewHolder.image.setId(persons.get(i).id + 3000);
        personViewHolder.image.setTransitionName("picEvent" + Integer.toString(persons.get(i).id));
        // A URL is loaded first if one is present.
        if (persons.get(i).getUrl() != null) {

            Glide.with(context.get()).asBitmap().placeholder(R.drawable.hqdefault).load(persons.get(i).getUrl()).into(personViewHolder.image);

        }

        // A nonzero idImage starts a second Glide load into the same view, and that request
        // replaces the URL request.
        if (persons.get(i).idImage != 0) {

            Glide.with(context.get()).asBitmap().placeholder(R.drawable.hqdefault).load(persons.get(i).idImage).into(personViewHolder.image);
        }
        // The click listener reads this id back as the item id.
        personViewHolder.cv.setId(persons.get(i).id);

    }

    static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView title;

        TextView desc;
        ImageView image;

        PersonViewHolder(View v) {
            super(v);
            cv = v.findViewById(R.id.cardView);
            title = v.findViewById(R.id.cardTitle);

            image = v.findViewById(R.id.cardImage);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Opens details for an id chosen by the caller: it sets the same MyApplication id as a card
     * tap but passes no "name" extra and no shared elements.
     */
    public void runDetailsId(int id) {
        Context c = context.get();
        ((MyApplication) app.get()).setIdnews(id);
        Intent i = new Intent();
        i.setClass(c, DetailsActivity.class);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(((MyApplication) app.get()).getCurrentActivity());
        c.startActivity(i, options.toBundle());

    }
}
