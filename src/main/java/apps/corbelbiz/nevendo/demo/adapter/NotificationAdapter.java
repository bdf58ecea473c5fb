/*
 * Fills a ListView with notification rows in getView. It fetches the inflater once, reuses any
 * recycled view passed in, and sets a title and a "time, date" line from the model at that
 * position.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.NotificationModel;

import java.util.ArrayList;

/**
 * ListView adapter for notifications; status "20" rows are drawn in black, others in the
 * layout's colorPrimary.
 */
public class NotificationAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Fetched from the activity on the first getView call and kept for later calls.
     */
    private LayoutInflater inflater;
    SharedPreferences pref;
    GlobalStuffs globalStuffs = new GlobalStuffs();
    private ArrayList<NotificationModel> items;

    public NotificationAdapter(Activity activity, ArrayList<NotificationModel> rowItems) {
        this.activity = activity;
        this.items = rowItems;
    }

    @Override
    public int getCount() {
        // The count and rows are read from the caller's list directly, so after changing that list
        // the caller must call notifyDataSetChanged.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NotificationModel dataModel = items.get(position);
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            // Only a fresh row is inflated; a recycled convertView is reused, and the steps below
            // overwrite both its texts and colours.
            convertView = inflater.inflate(R.layout.row_notification, null);
        }
        pref = activity.getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        TextView notititle = convertView.findViewById(R.id.notititle);
        TextView notitime = convertView.findViewById(R.id.notitime);
        String status = dataModel.getStatus();
        // Both branches set the colour, so a recycled row takes the colour of its new status.
        if (status.equals("20")){
            notititle.setTextColor(activity.getResources().getColor(R.color.Black));
            notitime.setTextColor(activity.getResources().getColor(R.color.Black));
        } else {
            notititle.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            notitime.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        }
        notititle.setText(dataModel.getTitle());
        // Time and date are joined with a comma and a space; for example, time "T" and date "D"
        // give "T, D".
        notitime.setText(dataModel.getTime()+", "+dataModel.getDate());
        return convertView;
    }
}
