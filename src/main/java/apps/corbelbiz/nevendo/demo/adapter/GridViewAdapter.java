/*
 * Shows delegates as a grid of name-only cells, one per list element. Tapping a cell opens
 * DelegateDetailsActivity for that delegate. If the user is a guest, the guest alert shows
 * instead.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.DelegateDetailsActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import java.util.ArrayList;

public class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.ViewHolder> {


    ArrayList<Delegate> arrayList = new ArrayList<>();
    Activity activity;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        public ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.tvName);
        }
    }


    public GridViewAdapter(Activity activity, ArrayList<Delegate> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
    }

    @Override
    public GridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_videobytes_layout_sub, parent, false);
        return new GridViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridViewAdapter.ViewHolder holder, int position) {

        final Delegate model = arrayList.get(position);

        Log.d("arrasize", "onBindViewHolder: "+arrayList.size());
        Log.d("model.getname", "onBindViewHolder: "+model.getName());
        // Names under 12 characters show whole. Names of 12 or more are cut to their first 12
        // characters followed by "...", so a 15-character name shows 12 characters plus the
        // ellipsis.
        if(model.getName().length() < 12)
            holder.tvName.setText(model.getName());
        else
            holder.tvName.setText(model.getName().substring(0,12)+"...");


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guest flag is read from shared preferences on every tap, so a change takes
                // effect without rebuilding the adapter.
                boolean guest = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE).getBoolean(GlobalStuffs.Prefguest, false);
                if (!guest) {
                    // The id is stored through GlobalStuffs because the intent carries no extras.
                    globalStuffs.setDelegateID(model.getId());
                    Intent intent = new Intent(activity, DelegateDetailsActivity.class);
                    activity.startActivity(intent);
                } else
                    globalStuffs.GuestAlert(activity);

            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
