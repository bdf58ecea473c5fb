/*
 * Lists Delegate entries with photo, name, designation and company, and picks what a tap does from
 * the mode set at construction. The modes are choosing an appointment partner, choosing a chat
 * partner, or opening the delegate's details. The two pick modes hand the chosen delegate back as
 * an activity result and finish the hosting activity. The guest flag and the logged-in delegate id
 * come from the app's shared preferences. A trailing loading row stays in the list until
 * setIsLastPage(true) marks the end of paged data.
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
import android.widget.LinearLayout;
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

public class DelegateAdaptor extends RecyclerView.Adapter<DelegateAdaptor.ViewHolder> {

    private ArrayList<Delegate> items = new ArrayList<>();
    private Activity activity;
    /**
     * When true, a tap acts as an appointment pick that returns result code 100 instead of opening
     * details.
     */
    Boolean appoint = false;
    /**
     * When true and appoint is false, a tap acts as a chat pick that returns result code 200. Rows
     * also get a background showing whether chat is possible.
     */
    Boolean chat = false;
    /**
     * Read once in each constructor. A guest's tap only shows the guest alert.
     */
    Boolean guest;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    /**
     * Set only by the third constructor. When true, a plain tap records the delegate id but does
     * not open the details screen.
     */
    boolean isPrevious;

    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView name, company, desg;
        CircleImageView thumbNail;
        LinearLayout llbg;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            desg = view.findViewById(R.id.tvDesignation);
            company = view.findViewById(R.id.tvCompany);
            thumbNail = view.findViewById(R.id.ivDP);
            llbg = view.findViewById(R.id.llbg);

        }
    }

    SharedPreferences pref;

    public DelegateAdaptor(Activity activity, ArrayList<Delegate> items, Boolean appoint, Boolean chat) {

        this.activity = activity;
        this.items = items;
        this.appoint = appoint;
        this.chat = chat;
        // The logged-in delegate id under PrefDelegateID is also read from these preferences, at
        // bind and click time, to spot the user's own row.
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

    }

    public DelegateAdaptor(Activity activity, ArrayList<Delegate> items) {
        this.activity = activity;
        this.items = items;
        appoint = false;
        chat = false;
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

    }
    public DelegateAdaptor(Activity activity, ArrayList<Delegate> items, boolean isPrevious) {
        this.activity = activity;
        this.items = items;
        appoint = false;
        chat = false;
        this.isPrevious=isPrevious;
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

    }

    private static final int ITEM = 0;
    private static final int LOADING = 1;
    /**
     * While false, getItemCount reports one extra row at position items.size(), which
     * getItemViewType marks as LOADING.
     */
    boolean isLastPage = false;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_delegate, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);        // here we are inflating loading
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Only real rows are bound, so the loading row keeps its inflated layout and its holder
        // fields are never read.
        if (getItemViewType(position) == ITEM) {
            final Delegate delegate = items.get(position);

            Log.d("thumb", "thumb" + delegate.getImage()+"<name>"+delegate.getName());
            // An image URL ending in noimage.jpg gets the local placeholder drawable instead of a
            // Glide load.
            if (delegate.getImage().endsWith("noimage.jpg"))
                holder.thumbNail.setImageDrawable(activity.getResources().getDrawable(R.drawable.pfnoimage));
            else
                Glide.with(activity).load(delegate.getImage()).into(holder.thumbNail);
            holder.name.setText(delegate.getName());
            holder.desg.setText(delegate.getDesignation() + ",");
            holder.company.setText(delegate.getCompany());

            // In chat mode a row is white only when the delegate has a non-empty fcm id and is not
            // the logged-in delegate. Every other row is light grey, matching the cases a tap
            // rejects.
            if (chat) {
                if (delegate.getFcmid() != null && !delegate.getFcmid().equals("")) {
                    if (!pref.getString(GlobalStuffs.PrefDelegateID, "").equals(delegate.getId()))
                        holder.llbg.setBackgroundResource(R.color.white);
                    else
                        holder.llbg.setBackgroundResource(R.color.lightGrey);
                } else
                    holder.llbg.setBackgroundResource(R.color.lightGrey);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order: guest, then appointment mode, then chat mode. Each mode
                    // branch returns, so only plain mode reaches the details step below.
                    if (guest) {
                        globalStuffs.GuestAlert(activity);
                        return;
                    }
                    if (appoint) {

                        if (pref.getString(GlobalStuffs.PrefDelegateID, "").equals(delegate.getId())) {
                            Toast.makeText(activity, "Self Appointments are not Allowed", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only a block_appointment value of "10" lets the pick through. The extras
                        // carry id, name, company, designation and image to whatever started the
                        // host activity for a result.
                        if (delegate.getBlock_appointment().contentEquals("10")) {
                            Intent intent = new Intent();
                            intent.putExtra("delegid", delegate.getId());
                            intent.putExtra("badge", delegate.getName());
                            intent.putExtra("comp", delegate.getCompany());
                            intent.putExtra("design", delegate.getDesignation());
                            intent.putExtra("img", delegate.getImage());
                            ((Activity) view.getContext()).setResult(100, intent);
                            ((Activity) view.getContext()).finish();
                        } else {
                            Toast.makeText(activity, "Appointments are Blocked", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    } else if (chat) {
                        // A chat pick needs a non-empty fcm id, a delegate other than oneself and
                        // a block_chat value of "10". Failing any of these shows a toast and
                        // leaves the screen open.
                        if (delegate.getFcmid() == null || delegate.getFcmid().equals("")) {
                            Toast.makeText(activity, "Currently Not Logged in", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (pref.getString(GlobalStuffs.PrefDelegateID, "").equals(delegate.getId())) {
                            Toast.makeText(activity, "Self Chat Not Available", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (delegate.getBlock_chat().contentEquals("10")) {
                            Intent intent = new Intent();
                            intent.putExtra("delegid", delegate.getId());
                            intent.putExtra("badge", delegate.getName());
                            intent.putExtra("comp", delegate.getCompany());
                            intent.putExtra("fcmid", delegate.getFcmid());
                            ((Activity) view.getContext()).setResult(200, intent);
                            ((Activity) view.getContext()).finish();
                            return;
                        } else {
                            Toast.makeText(activity, "Chat Blocked", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The intent carries no extras, so the chosen id travels only through
                    // GlobalStuffs. The id is stored even when isPrevious skips the navigation.
                    globalStuffs.setDelegateID(delegate.getId());

if(!isPrevious) {
    Intent intent = new Intent(activity, DelegateDetailsActivity.class);
    activity.startActivity(intent);
}
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 delegates with more pages to load give 11 rows, the last being the
        // loading row. After setIsLastPage(true) the count is 10.
        return isLastPage ? items.size() : items.size() + 1;
    }

    /**
     * Only changes the flag. The count and view types change the next time the RecyclerView
     * queries them.
     */
    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == items.size() && !isLastPage) ? LOADING : ITEM;
    }
}
