/*
 * Shows an exhibitor's items of type file, delegate, product or link as rows, each with a
 * Glide-loaded image. The row layout is picked from the type of the first element, so every row in
 * one list shares that layout. Binding and taps then go by each element's own type. A tap opens
 * the file URL, opens a delegate's details, or shows the guest alert.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.DelegateDetailsActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.ExhibitorModelData;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ExhibitorProductAdapter extends RecyclerView.Adapter<ExhibitorProductAdapter.ViewHolder> {


    Activity activity;
    ArrayList<ExhibitorModelData> list;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    SharedPreferences pref;
    /**
     * Read once from preferences at construction, so later preference changes are not seen by this
     * adapter.
     */
    Boolean guest;

    public class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView title, subtitle;
        AppCompatImageView img;

        public ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }
    }


    public ExhibitorProductAdapter(Activity activity, ArrayList<ExhibitorModelData> list) {
        this.activity = activity;
        this.list = list;
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

    }


    @Override
    public ExhibitorProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Rows are only created while the list has items, so element 0 exists here. An
        // unrecognised type falls back to the file layout.
        if (list.get(0).getType().contentEquals("file")) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_exhibitor_file, parent, false);
            return new ExhibitorProductAdapter.ViewHolder(view);

        } else if (list.get(0).getType().contentEquals("delegate")) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_exhibitor_delegate, parent, false);
            return new ExhibitorProductAdapter.ViewHolder(view);

        } else if (list.get(0).getType().contentEquals("product")) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_exhibitor_product, parent, false);
            return new ExhibitorProductAdapter.ViewHolder(view);

        }
        else  if (list.get(0).getType().contentEquals("link")) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_exhibitor_link, parent, false);
            return new ExhibitorProductAdapter.ViewHolder(view);

        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_exhibitor_file, parent, false);
        return new ExhibitorProductAdapter.ViewHolder(view);

    }


    @Override
    public void onBindViewHolder(final ExhibitorProductAdapter.ViewHolder holder, int position) {

        final ExhibitorModelData model = list.get(position);
        // The image is loaded for every type. File rows leave their title and subtitle as
        // inflated, since none of the branches below matches them.
        Glide.with(activity).load(model.getImg()).into(holder.img);

        // Delegate rows set title and subtitle, and product rows set only the title. In a list
        // whose first element is a link, a row with a null or empty title shows its file URL
        // instead.
        if (model.getType().contentEquals("delegate")) {
            holder.title.setText(model.getTitle());
            holder.subtitle.setText(model.getSubtitle());
        } else if (model.getType().contentEquals("product")) {
            holder.title.setText(model.getTitle());
        } else  if(list.get(0).getType().contentEquals("link")) {
            holder.title.setText(model.getTitle() == null||model.getTitle().contentEquals("") ? model.getFile():model.getTitle());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A file or link row opens it, a delegate row the profile (a guest gets the guest
                // alert); product rows do nothing.
                if (model.getType().contentEquals("file") || model.getType().contentEquals("link")) {
                    globalStuffs.OpenUrl(activity, model.getFile());
                } else if (model.getType().contentEquals("delegate") && guest) {
                    globalStuffs.GuestAlert(activity);
                } else if (model.getType().contentEquals("delegate")) {
                    // The delegate id goes through GlobalStuffs because the intent carries no
                    // extras.
                    globalStuffs.setDelegateID(model.getId());
                    Intent intent = new Intent(activity, DelegateDetailsActivity.class);
                    activity.startActivity(intent);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
