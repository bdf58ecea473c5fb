/*
 * Shows a RecyclerView list of logistics entries. Each row has an icon chosen by the entry's type
 * code and the entry's name. Tapping a row opens the entry's PDF address in another app. The
 * caller's list is kept by reference and read on every bind, so the row count and contents follow
 * whatever that list holds when RecyclerView asks.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.LogisticsModel;

import java.util.ArrayList;

public class LogisticsAdapter extends
        RecyclerView.Adapter<LogisticsAdapter.ViewHolder> {

    Activity activity;

    ArrayList<LogisticsModel> items;
    /**
     * Holds the type of the row bound most recently; each bind overwrites it, and only
     * onBindViewHolder reads it.
     */
    String type="";

    public LogisticsAdapter(Activity activity,ArrayList<LogisticsModel> items){
        this.activity=activity;
        this.items=items;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.logistics_recycler, parent, false);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LogisticsModel model=items.get(position);
        type=model.getType();
        // Codes "10", "20", "30" and "40" map to the plane, rail, bus and location icons. The
        // checks are separate ifs, but the codes are distinct, so at most one matches, and only a
        // matching code sets the name text.
        if (type.contentEquals("10")){
            holder.img_image.setImageResource(R.drawable.ic_plane);
            holder.tv_log.setText(model.getLog_name());
        }
        if (type.contentEquals("20")){
            holder.img_image.setImageResource(R.drawable.ic_rail);
            holder.tv_log.setText(model.getLog_name());
        }
        if (type.contentEquals("30")){
            holder.img_image.setImageResource(R.drawable.ic_bus);
            holder.tv_log.setText(model.getLog_name());
        }
        if (type.contentEquals("40")){
            holder.img_image.setImageResource(R.drawable.ic_location);
            holder.tv_log.setText(model.getLog_name());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or "null" PDF string makes the row do nothing on tap, so rows without a
                // document stay inert.
                if (!model.getPdf().contentEquals("") && !model.getPdf().contentEquals("null")){
                    // ACTION_VIEW with the parsed URI lets the system pick an app, such as a
                    // browser, to open the link.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getPdf()));
                    activity.startActivity(browserIntent);
                }
            }
        });
        // The first row gets 20 px of padding above it and the last row 20 px below it, with 5 px
        // elsewhere. With one item, position 0 takes the first branch, giving 20 px on top and 5
        // px below.
        if (position == 0) {
            holder.itemView.setPadding(0,20,0,5);
        }
        else if(position == items.size()-1){
            holder.itemView.setPadding(0,5,0,20);
        }
        else{
            holder.itemView.setPadding(0,5,0,5);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView img_image;
        TextView tv_log;

        public ViewHolder(View itemView) {
            super(itemView);
            img_image = itemView.findViewById(R.id.img_image);
            tv_log = itemView.findViewById(R.id.log_name);
        }
    }
}
