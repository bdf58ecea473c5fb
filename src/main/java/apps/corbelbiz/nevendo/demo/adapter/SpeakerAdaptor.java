/*
 * Fills a ListView with speaker rows showing photo, name, optional designation and company. A tap
 * by a signed-in user stores the delegate id in GlobalStuffs and then starts
 * DelegateDetailsActivity. When the adapter was built with isPrevious true, only the id is stored
 * and no screen opens. Guests get GuestAlert instead.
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import apps.corbelbiz.nevendo.demo.DelegateDetailsActivity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SpeakerAdaptor extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Delegate> items;
    /**
     * Stays false with the two-argument constructor.
     */
    boolean isPrevious=false;
    GlobalStuffs globalStuffs = new GlobalStuffs();

    public SpeakerAdaptor(Activity activity, ArrayList<Delegate> rowItems) {
        this.activity = activity;
        this.items = rowItems;
    }
    public SpeakerAdaptor(Activity activity, ArrayList<Delegate> rowItems, boolean isPrevious) {
        this.activity = activity;
        this.items = rowItems;
        this.isPrevious=isPrevious;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Delegate dataModel = items.get(position);

        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_speakers_of_submission, null);
        }

        TextView tvName= convertView.findViewById(R.id.tvName);
        TextView tvDesignation= convertView.findViewById(R.id.tvDesignation);
        TextView tvCompany= convertView.findViewById(R.id.tvCompany);
        AppCompatImageView ivDP= convertView.findViewById(R.id.ivDP);
        Log.d("thumb","thumb"+dataModel.getImage()+"<name>"+dataModel.getName());
        // An image address ending in "noimage.jpg" gets the bundled placeholder instead of a Glide
        // load; getImage must be non-null here.
        if(dataModel.getImage().endsWith("noimage.jpg")){
            ivDP.setImageDrawable(activity.getResources().getDrawable(R.drawable.pfnoimage));
        }
        else {
            // Glide ties the load to the activity's lifecycle, so the load is dropped if the
            // activity is destroyed.
            Glide.with(activity).load(dataModel.getImage()).into(ivDP);
        }
        tvName.setText(dataModel.getName());
        // The designation is hidden when null or empty and shown otherwise, so a recycled row
        // never keeps a stale one. The literal string "null" is shown as text here.
        if (dataModel.getDesignation()!=null &&!dataModel.getDesignation().contentEquals("")){
            tvDesignation.setText(dataModel.getDesignation());
            tvDesignation.setVisibility(View.VISIBLE);}
        else
            tvDesignation.setVisibility(View.GONE);
        tvCompany.setText(dataModel.getCompany());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guest flag is read from preferences at tap time, so a sign-in after the list
                // was built takes effect without rebinding.
                SharedPreferences sharedPreferences = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
                Boolean guest = sharedPreferences.getBoolean(GlobalStuffs.Prefguest, false);
                    if (!guest) {
                    // The id is stored before the isPrevious check, so taps on a previous list
                    // still update it.
                    globalStuffs.setDelegateID(dataModel.getId());
                    if (!isPrevious) {
                        Intent i = new Intent(parent.getContext(), DelegateDetailsActivity.class);
                        parent.getContext().startActivity(i);
                    }
                }
                    else {
                        globalStuffs.GuestAlert(activity);
                    }
            }
        });

        return convertView;
    }
}
