/*
 * Binds menu rows, given as maps with title, desc, price, weight, url and image keys, to meal
 * cards with an order button. Row i takes indexes.get(i) as its button id and
 * multipleChoice.get(i) as its portion options. With more than one option a spinner is shown, and
 * picking an entry looks up mytable2 by title and weight, moving the button id and the price to
 * the matching row. The readable database is opened once in the constructor and shared by every
 * spinner listener.
 */
package com.evradex.nikita.beef;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RVAdapter2 extends RecyclerView.Adapter<RVAdapter2.PersonViewHolder>  {


    WeakReference<Context> mContext;
    WeakReference<DBHelper> dbHelperWeakReference;
    SQLiteDatabase db;
    private final LayoutInflater mInflater;
    private List<HashMap<String, Object>> mData;
    /**
     * Parallel to mData: entry i is the database id written onto row i's order button, and ids
     * derived from it go onto the image, title and spinner.
     */
    ArrayList<Integer> indexes;
    /**
     * Also parallel to mData: entry i holds row i's portion labels, and each label's third
     * space-separated word must be a weight.
     */
    ArrayList<ArrayList<String>> multipleChoice;
    /**
     * mData, indexes and multipleChoice must be the same length, because onBindViewHolder reads
     * all three by position.
     */
    public RVAdapter2(Context mContext, List<HashMap<String, Object>> mData, DBHelper dbHelperWeakReference, int idWorkspace, String[] files, int[] table, ArrayList<Integer> indexes, ArrayList<ArrayList<String>> multipleChoice) {
        this.mData = mData;
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.indexes=indexes;
        this.multipleChoice=multipleChoice;
        this.mContext = new WeakReference<>(mContext);
        this.dbHelperWeakReference = new WeakReference<>(dbHelperWeakReference);
        // The DBHelper is held only weakly, but the database opened here stays referenced by db
        // for the adapter's lifetime.
        db = this.dbHelperWeakReference.get().getReadableDatabase();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.meal_card, viewGroup, false);

        PersonViewHolder pvh = new PersonViewHolder(v);


        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder personViewHolder, int i) {


        personViewHolder.title.setText((String) mData.get(i).get("title"));

        personViewHolder.desc.setText((String) mData.get(i).get("desc"));

        // "0 UAH" is appended to the stored price text, e.g. "45.5" is shown as 45.50 UAH.
        personViewHolder.price.setText(((String) mData.get(i).get("price") + "0 UAH"));
        ArrayList<String> strings = multipleChoice.get(i);

        // The image id is the row id plus 4000, e.g. id 12 gives 4012; title and spinner ids below
        // use offsets of 3000 and 6000.
        personViewHolder.button.setId(indexes.get(i));
        personViewHolder.image.setId(indexes.get(i) + 4000);

        Glide.with(mContext.get()).load(mData.get(i).get("url"))
                .placeholder(R.drawable.hqdefault)
                .into(personViewHolder.image);


        // With more than one option the spinner replaces the fixed weight text; a single option
        // keeps the weight visible and hides the spinner.
        if (multipleChoice.get(i).size() > 1) {
            personViewHolder.spinner.setVisibility(View.VISIBLE);
            personViewHolder.weight.setVisibility(View.INVISIBLE);
            personViewHolder.desc2.setVisibility(View.VISIBLE);
            // The options list from multipleChoice is used by the adapter without being copied.
            ArrayAdapter<String> adapter = new ArrayAdapter(mContext.get(), android.R.layout.simple_spinner_item, strings);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            personViewHolder.spinner.setAdapter(adapter);

            personViewHolder.spinner.setSelection(0);
            personViewHolder.spinner.setId(indexes.get(i)+6000);

            personViewHolder.title.setId(indexes.get(i) + 3000);
            personViewHolder.button.setId(indexes.get(i));
            personViewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int j, long l) {

                    int id = ((Spinner) adapterView).getId();
                    String name = personViewHolder.title.getText().toString();
                    String weight = adapterView.getItemAtPosition(j).toString();
                    // The label's third space-separated word plus ".0" must equal the weight
                    // column text, e.g. the label "Portion of 250 g" gives "250.0".
                    String weight2 = weight.split(" ")[2]+".0";
                    // Every mytable2 row with this title is checked, and the last one whose weight
                    // matches sets the button id, the price and the spinner id (row id plus 6000).
                    Cursor c = db.rawQuery("select * from mytable2 where name = ?", new String[]{name});
                    c.moveToFirst();
                    String newprice;
                    String id2;
                    do {
                        if (c.getString(c.getColumnIndex("weight")).equals(weight2)) {
                            id2 = c.getString(c.getColumnIndex("id"));
                            newprice = c.getString(c.getColumnIndex("price"));
                            personViewHolder.button.setId(Integer.parseInt(id2));
                            personViewHolder.price.setText(newprice + "0 UAH");
                            adapterView.setId(Integer.parseInt(id2)+6000);
                        }
                    } while (c.moveToNext());
                    c.close();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } else {
            personViewHolder.weight.setVisibility(View.VISIBLE);
            personViewHolder.desc2.setVisibility(View.INVISIBLE);
            personViewHolder.spinner.setVisibility(View.INVISIBLE);
        }

        // The row's stored bitmap is set at once; the Glide request above runs asynchronously and
        // can replace it when it completes.
        personViewHolder.image.setImageBitmap((Bitmap) mData.get(i).get("image"));

        // The weight is shown up to its first dot, e.g. 250.0 becomes "250 g"; it is visible only
        // when the spinner is hidden.
        personViewHolder.weight.setText(mData.get(i).get("weight").toString().split("\\.")[0] + " g");




    }

    /**
     * Holds the meal_card views looked up once when the holder is created, so binding does not
     * search the layout again.
     */
    static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView title;
        TextView price;
        TextView weight;
        TextView desc;
        TextView desc2;
        Spinner spinner;
        Button button;
        ImageView image;

        PersonViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.cardTitle);
            price = v.findViewById(R.id.price);
            weight = v.findViewById(R.id.weight);
            desc = v.findViewById(R.id.desc);
            desc2 = v.findViewById(R.id.desc2);
            spinner = v.findViewById(R.id.spinner2);
            button = v.findViewById(R.id.button_ord);
            image = v.findViewById(R.id.cardImage);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
