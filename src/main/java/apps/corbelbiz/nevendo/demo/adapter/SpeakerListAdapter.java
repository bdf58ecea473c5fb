/*
 * Backs a RecyclerView of delegates showing photo, name, optional designation and company, and
 * routes each tap by mode. Guests only see GuestAlert. With appoint or chat set, a tap checks for
 * self-selection and the delegate's block code, then returns the chosen delegate's fields to the
 * calling activity through setResult and finishes it. Otherwise the id goes to GlobalStuffs and
 * DelegateDetailsActivity opens unless isPrevious is set. The preferences and guest flag are read
 * once, in the constructor.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.DelegateDetailsActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.lib.CircleImageView;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SpeakerListAdapter extends RecyclerView.Adapter<SpeakerListAdapter.ViewHolder> {
    Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Delegate> items;
    SharedPreferences pref;
    /**
     * The guest flag is fixed at construction, so a change to the stored flag shows only in a new
     * adapter. appoint selects the appointment-pick path and chat the chat-pick path, and appoint
     * is checked first.
     */
    Boolean guest, appoint=false, chat=false;
    /**
     * Every ViewHolder constructor assigns it, so it holds the star of the holder created last.
     */
    ImageView star;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    boolean isPrevious=false;
    public SpeakerListAdapter(Activity activity, ArrayList<Delegate> rowItems) {
        this.activity = activity;
        this.items = rowItems;
        appoint = false;
        chat = false;
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        isPrevious=false;
    }
    /**
     * Unlike the other constructor, this one leaves appoint and chat at their field defaults of
     * false.
     */
    public SpeakerListAdapter(Activity activity, ArrayList<Delegate> rowItems, boolean isPrevious) {
        this.activity = activity;
        this.items = rowItems;
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        this.isPrevious=isPrevious;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_speaker_list, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Delegate dataModel = items.get(position);
        Log.d("thumb","thumb"+dataModel.getImage()+"<name>"+dataModel.getName());
        // A "noimage.jpg" address shows the bundled placeholder; any other address is loaded
        // through Glide.
        if(dataModel.getImage().endsWith("noimage.jpg")){
            holder.thumbNail.setImageDrawable(activity.getResources().getDrawable(R.drawable.pfnoimage));
        }
        else {
            Glide.with(activity)
                    .load(dataModel.getImage())
                    .into(holder.thumbNail);
        }
        holder.name.setText(dataModel.getName());
        if (dataModel.getDesignation()!=null &&!dataModel.getDesignation().contentEquals("")){
            holder.desg.setText(dataModel.getDesignation());
            holder.desg.setVisibility(View.VISIBLE);}
        else holder.desg.setVisibility(View.GONE);
        holder.company.setText(dataModel.getCompany());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(guest) {
                    globalStuffs.GuestAlert(activity);
                }
                else {
                    if (appoint) {
                        // The stored delegate id is compared with this row's id, and a match is
                        // refused with a toast.
                        if (pref.getString(GlobalStuffs.PrefDelegateID, "").equals(dataModel.getId())) {
                            Toast.makeText(activity, "Self Appointments are not Allowed", Toast.LENGTH_SHORT).show();
                        } else {
                            // Block code "10" allows the pick; any other code shows the blocked
                            // toast and keeps the screen open.
                            if (dataModel.getBlock_appointment().contentEquals("10")) {
                                // Result code 100 marks an appointment pick and carries the id,
                                // name, company, designation and image; the host activity is taken
                                // from the clicked view's context.
                                Intent intent = new Intent();
                                intent.putExtra("delegid", dataModel.getId());
                                intent.putExtra("badge", dataModel.getName());
                                intent.putExtra("comp", dataModel.getCompany());
                                intent.putExtra("design", dataModel.getDesignation());
                                intent.putExtra("img", dataModel.getImage());
                                ((Activity) view.getContext()).setResult(100, intent);
                                ((Activity) view.getContext()).finish();
                            } else {
                                Toast.makeText(activity, "Appointments are Blocked", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Appointment mode always returns here, so it never reaches the detail
                        // screen.
                        return;
                    }
                    else if (chat){
                    // A null or empty FCM id is treated as the delegate not being signed in, and
                    // the pick stops.
                    if (dataModel.getFcmid()==null || dataModel.getFcmid().equals("")){
                        Toast.makeText(activity, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (pref.getString(GlobalStuffs.PrefDelegateID, "").equals(dataModel.getId())){
                        Toast.makeText(activity, "Self Chat Not Available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else {
                        if (dataModel.getBlock_chat().contentEquals("10")) {
                            // Result code 200 marks a chat pick and carries the FCM id instead of
                            // the designation and image.
                            Intent intent = new Intent();
                            intent.putExtra("delegid", dataModel.getId());
                            intent.putExtra("badge", dataModel.getName());
                            intent.putExtra("comp", dataModel.getCompany());
                            intent.putExtra("fcmid", dataModel.getFcmid());
                            ((Activity) view.getContext()).setResult(200, intent);
                            ((Activity) view.getContext()).finish();
                            return;
                        } else {
                            // A blocked chat shows the toast and then falls through to open the
                            // delegate's details.
                            Toast.makeText(activity, "Chat Blocked", Toast.LENGTH_SHORT).show();
                        }
                    }
                        }
                    // Reached for plain taps and for blocked chat picks; the id is stored even for
                    // previous lists.
                    GlobalStuffs.setDelegateID(dataModel.getId());
                    if (!isPrevious) {
                        Intent i = new Intent(holder.itemView.getContext(), DelegateDetailsActivity.class);
                        holder.itemView.getContext().startActivity(i);
                    }
                }

            }
        });
        // Padding is 20 px left and 10 px right, with 20 px above the first row, 20 px below the
        // last row, and 5 px between. A one-item list takes the first branch.
        if (position == 0) {
            holder.itemView.setPadding(20, 20, 10, 5);
        }
        else if(position ==  items.size()-1){
            holder.itemView.setPadding(20, 5, 10, 20);
        }
        else{
            holder.itemView.setPadding(20, 5, 10, 5);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView name,desg,company;
        CircleImageView thumbNail;
        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            desg = itemView.findViewById(R.id.tvDesignation);
            company = itemView.findViewById(R.id.tvCompany);
            star = itemView.findViewById(R.id.ivFavorite);
            thumbNail = itemView.findViewById(R.id.ivDP);
        }

    }

}
