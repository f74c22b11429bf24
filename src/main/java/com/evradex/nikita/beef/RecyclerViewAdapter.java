/*
 * Shows one lunch course's dishes as horizontal cards, each 200dp wide. It tracks one focused
 * position, starting at 0, which tapping a card changes and which getFocusedItem returns. A dish's
 * title gains the difference between its price and the course's cheapest price when that
 * difference is positive.
 */
package com.evradex.nikita.beef;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The dishes of one lunch course as horizontal cards. A tap focuses a dish; the first one is
 * focused at the start. A dish dearer than the course's cheapest shows the difference.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.DishViewHolder> {
    private final Context context;
    private final ArrayList<HashMap<String, Object>> dishes;
    /**
     * This is parsed once, so a cheapest price that is not numeric fails in the constructor.
     */
    private final double cheapestPrice;
    private int focused = 0;

    public RecyclerViewAdapter(Context context, Object unusedA, Object unusedB, Application app, Activity activity,
                               ArrayList<HashMap<String, Object>> dishes, String cheapestPrice, DBHelper dbHelper, float basePrice) {
        this.context = context;
        this.dishes = dishes;
        // Of the arguments, only the context, the dishes and the cheapest price are stored here.
        this.cheapestPrice = Double.parseDouble(cheapestPrice);
    }

    public HashMap<String, Object> getFocusedItem() {
        // With an empty dish list, get(0) throws IndexOutOfBoundsException.
        return dishes.get(focused);
    }

    @Override
    public int getItemCount() {
        return dishes.size();
    }

    @NonNull
    @Override
    public DishViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false);
        // 200 is in dp and is converted with the screen density, so a density of 2.0 gives 400
        // pixels.
        v.getLayoutParams().width = (int) (200 * parent.getResources().getDisplayMetrics().density);
        return new DishViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final DishViewHolder holder, int position) {
        HashMap<String, Object> dish = dishes.get(position);
        // For example, price "95" against a cheapest price of 80 gives 15.0, shown as " (+15.0
        // UAH)". A dish at the cheapest price gets no suffix.
        double extra = Double.parseDouble((String) dish.get("price")) - cheapestPrice;
        holder.title.setText(dish.get("name") + (extra > 0 ? " (+" + extra + " UAH)" : ""));
        Glide.with(context).load(dish.get("url")).placeholder(R.drawable.hqdefault).into(holder.image);
        // Only the focused card gets the accent colour, and the others are reset to white because
        // views are recycled.
        holder.cv.setCardBackgroundColor(position == focused ? 0xFFD4A017 : 0xFFFFFFFF);
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at click time, not the position captured
                // at bind.
                focused = holder.getAdapterPosition();
                // Every card is rebound, so the card focused before turns white again.
                notifyDataSetChanged();
            }
        });
    }

    static class DishViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView title;
        ImageView image;

        DishViewHolder(View v) {
            super(v);
            cv = v.findViewById(R.id.cardView);
            title = v.findViewById(R.id.cardTitle);
            image = v.findViewById(R.id.cardImage);
        }
    }
}
