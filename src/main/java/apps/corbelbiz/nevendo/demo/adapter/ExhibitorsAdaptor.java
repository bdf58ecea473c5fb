/*
 * Lists Exhibitor entries with logo, name, shortened address and booth number, and appends a
 * loading row while more pages may come. Tapping a row stores the exhibitor's id, logo and picture
 * in static GlobalStuffs fields, then opens ExhibitorsDetailsActivity. setIsLastPage(true) removes
 * the loading row from the count.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.ExhibitorsDetailsActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.Exhibitor;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ExhibitorsAdaptor extends RecyclerView.Adapter<ExhibitorsAdaptor.ViewHolder> {

    private ArrayList<Exhibitor> items;
    private Activity activity;
    GlobalStuffs globalStuffs = new GlobalStuffs();


    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView name, place, boothno;
        AppCompatImageView thumbNail;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            place = view.findViewById(R.id.tvPlace);
            boothno = view.findViewById(R.id.tvBoothno);
            thumbNail = view.findViewById(R.id.ivDP);

        }
    }

    public ExhibitorsAdaptor(Activity activity, ArrayList<Exhibitor> items) {
        this.activity = activity;
        this.items = items;
    }

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * While false, position items.size() is an extra LOADING row, so 8 exhibitors give a count of
     * 9.
     */
    boolean isLastPage = false;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_exhibitors_list, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);        // here we are inflating loading
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The loading row is left unbound, so its holder fields are never read.
        if (getItemViewType(position) == ITEM) {

            final Exhibitor cs = items.get(position);
            Glide.with(activity).load(cs.getLogo()).into(holder.thumbNail);
            // Empty text and the literal string "null" both count as missing. They set the field
            // to empty, which also clears text left over from a recycled row.
            if (!cs.getName().contentEquals("") && !cs.getName().contentEquals("null"))
                holder.name.setText(cs.getName());
            else
                holder.name.setText("");
            // Addresses longer than 65 characters are cut. An 80-character address shows its first
            // 65 characters plus "...", while a 65-character address shows in full.
            if (!cs.getAddress().contentEquals("") && !cs.getAddress().contentEquals("null"))
                if (cs.getAddress().length() > 65)
                    holder.place.setText(cs.getAddress().substring(0, 65) + "...");
                 else
                    holder.place.setText(cs.getAddress());
            else
                holder.place.setText("");
            if (!cs.getBooth().contentEquals("") && !cs.getBooth().contentEquals("null"))
                holder.boothno.setText(cs.getBooth());
            else
                holder.boothno.setText("");

            // Id, logo and picture are stored before the activity starts, since the intent itself
            // carries nothing.
            holder.itemView.setOnClickListener(view -> {
                GlobalStuffs.setExhibitorID(cs.getId());
                GlobalStuffs.setExhibitorLogo(cs.getLogo());
                GlobalStuffs.setExhibitorPic(cs.getPic());
                Intent intent = new Intent(activity, ExhibitorsDetailsActivity.class);
                activity.startActivity(intent);

            });
        }
    }

    @Override
    public int getItemCount() {
        return isLastPage ? items.size() : items.size() + 1;
    }

    /**
     * Only changes the flag. The count and view types follow at the RecyclerView's next query.
     */
    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    @Override
    public int getItemViewType(int position) {

        return (position == items.size() && !isLastPage) ? LOADING : ITEM;
    }
}
