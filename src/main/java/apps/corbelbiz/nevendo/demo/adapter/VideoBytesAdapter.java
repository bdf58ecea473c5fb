/*
 * Lists Multi Media items, each row showing a title and a nested RecyclerView of delegates.
 * Tapping the title hands the item's video link to whatever app handles an ACTION_VIEW intent, or
 * shows a toast when the link is empty or the literal text null. The delegates grid gets a fresh
 * GridViewAdapter on every bind.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.VideoBytesModel;

import java.util.ArrayList;

/**
 * One row per Multi Media item: its title, which opens its video, and its delegates in a grid
 * through GridViewAdapter.
 */
public class VideoBytesAdapter extends RecyclerView.Adapter<VideoBytesAdapter.ViewHolder> {

    ArrayList<VideoBytesModel> arrayList;
    Activity activity;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        RecyclerView recycler;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            recycler = view.findViewById(R.id.recycler_delegates);
        }
    }

    public VideoBytesAdapter(ArrayList<VideoBytesModel> arrayList, Activity activity) {
        this.arrayList = arrayList;
        this.activity = activity;
    }

    @Override
    public VideoBytesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_videobytes_layout, parent, false);
        return new VideoBytesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoBytesAdapter.ViewHolder holder, int position) {
        final VideoBytesModel model = arrayList.get(position);
        holder.tvTitle.setText(model.getTitle());
        // The listener is set again on each bind, so a recycled row opens the video of the item it
        // now shows.
        holder.tvTitle.setOnClickListener(v -> {
            // as ExhibitorsDetailsActivity opens an exhibitor's video
            if (model.getVideo().contentEquals("") || model.getVideo().contentEquals("null")) {
                Toast.makeText(activity, "Video not available", Toast.LENGTH_SHORT).show();
            } else {
                // The link is parsed as stored, and the system picks the app that opens it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getVideo())));
            }
        });
        // A new GridViewAdapter replaces the one a recycled row held, so the grid always lists
        // this item's delegates.
        holder.recycler.setAdapter(new GridViewAdapter(activity, model.getDelegates()));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
