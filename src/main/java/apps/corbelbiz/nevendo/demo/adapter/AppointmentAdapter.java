package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.AppointModel;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Rows of one half-hour slot of the appointment day: an appointment ("10") shows the other
 * delegate and the state of the request, a to-do note ("20") its text, a programme session ("30")
 * its name and venue. A tap hands the item to the listener, which opens the matching screen.
 * <p>
 * b2b_status of an appointment: "10" confirmed, "20" a request sent to this user that waits for
 * the user's answer (the view screen offers Confirm / Reject), "30" a request this user sent that
 * waits for the other delegate.
 */
public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.ViewHolder> {

    /** Called with the tapped item. */
    public interface OnItemClickListener {
        void onItemClick(AppointModel item);
    }

    private Activity activity;
    private ArrayList<AppointModel> items;
    private OnItemClickListener listener;
    GlobalStuffs globalStuffs = new GlobalStuffs();

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvType, tvTime, tvTitle, tvSub, tvStatus;
        AppCompatImageView ivDP;

        public ViewHolder(View view) {
            super(view);
            tvType = view.findViewById(R.id.tvType);
            tvTime = view.findViewById(R.id.tvTime);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSub = view.findViewById(R.id.tvSub);
            tvStatus = view.findViewById(R.id.tvStatus);
            ivDP = view.findViewById(R.id.ivDP);
        }
    }

    public AppointmentAdapter(FragmentActivity activity, ArrayList<AppointModel> items, OnItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_appointment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AppointModel model = items.get(position);
        // A null type becomes "", so it falls through to the Session branch, as does any type
        // other than "10" and "20".
        String type = model.type == null ? "" : model.type;

        holder.tvTime.setText(globalStuffs.time24to12hr(model.getFrom()) + " - " + globalStuffs.time24to12hr(model.getTo()));

        if (type.contentEquals("10")) {
            holder.tvType.setText("Appointment");
            // The other delegate: the badge name as the delegate list shows it, else the name.
            String delegate = text(model.getBadge()).contentEquals("") ? text(model.getName()) : text(model.getBadge());
            holder.tvTitle.setText(delegate);
            String sub = text(model.getCompany());
            if (!text(model.getLocation()).contentEquals("")) {
                // Example: company "C" and location "Hall 2" gives "C\nAt Hall 2"; with no company
                // it gives "At Hall 2".
                sub = sub.contentEquals("") ? "At " + text(model.getLocation()) : sub + "\nAt " + text(model.getLocation());
            }
            setOrHide(holder.tvSub, sub);
            // An unknown or empty b2b_status gives "", which hides the status line.
            setOrHide(holder.tvStatus, status(model.getB2b_status()));
            holder.ivDP.setVisibility(View.VISIBLE);
            String img = text(model.getImg_link());
            // An empty link, or one ending in noimage.jpg, shows the local pfnoimage drawable
            // instead of loading the link.
            if (img.contentEquals("") || img.endsWith("noimage.jpg")) {
                holder.ivDP.setImageResource(R.drawable.pfnoimage);
            } else {
                Glide.with(holder.itemView).load(img).into(holder.ivDP);
            }
        } else if (type.contentEquals("20")) {
            holder.tvType.setText("To Do");
            holder.tvTitle.setText(text(model.getNote()));
            // Every branch sets the visibility of tvSub, tvStatus and ivDP, because rows are
            // recycled between item types.
            holder.tvSub.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.GONE);
            holder.ivDP.setVisibility(View.GONE);
        } else {
            holder.tvType.setText("Session");
            holder.tvTitle.setText(text(model.getSeminar_name()));
            setOrHide(holder.tvSub, text(model.getSeminar_venue()));
            holder.tvStatus.setVisibility(View.GONE);
            holder.ivDP.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(view -> {
            // With no listener, a tap does nothing.
            if (listener != null) {
                listener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The label of an appointment's b2b_status. */
    private String status(String b2b_status) {
        String s = text(b2b_status);
        if (s.contentEquals("10")) {
            return "Confirmed";
        } else if (s.contentEquals("20")) {
            return "Awaiting your confirmation";
        } else if (s.contentEquals("30")) {
            return "Awaiting the delegate's confirmation";
        }
        return "";
    }

    /** The server sends missing values as "" or the text "null". */
    private static String text(String s) {
        return (s == null || s.contentEquals("null")) ? "" : s;
    }

    private static void setOrHide(TextView tv, String s) {
        if (s.contentEquals("")) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(s);
            tv.setVisibility(View.VISIBLE);
        }
    }
}
