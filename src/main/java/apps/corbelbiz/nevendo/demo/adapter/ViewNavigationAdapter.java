/*
 * Lists venue places by name; a tap on a row calls openInMaps, which is static so other code can
 * open a place the same way. openInMaps parses the stored latitude and longitude texts and builds
 * a geo URI that pins that point, labelled with the place's name. It then starts a view intent. It
 * shows a toast instead when the coordinates are missing or unreadable, or when no app can take
 * the intent.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.VenueNavigationModal;

import java.util.ArrayList;

/**
 * The venue's places. A tap opens the place's latitude and longitude in a maps app.
 */
public class ViewNavigationAdapter extends RecyclerView.Adapter<ViewNavigationAdapter.ViewHolder> {

    Activity activity;
    ArrayList<VenueNavigationModal> list;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
        }
    }

    public ViewNavigationAdapter(Activity activity, ArrayList<VenueNavigationModal> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewNavigationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_venue_navigation, parent, false);
        return new ViewNavigationAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewNavigationAdapter.ViewHolder holder, int position) {
        final VenueNavigationModal model = list.get(position);
        holder.tvName.setText(model.getName());
        // The whole row is clickable, and the listener is replaced on every bind so a recycled row
        // opens the place it now shows.
        holder.itemView.setOnClickListener(v -> openInMaps(activity, model));
    }

    /**
     * Shows the place as a labelled pin: geo:lat,lng?q=lat,lng(name). GS.BoothDirectionToID
     * starts it for an exhibitor's booth too.
     */
    public static void openInMaps(Activity activity, VenueNavigationModal model) {
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(model.getLatitude().trim());
            longitude = Double.parseDouble(model.getLongitude().trim());
        } catch (NullPointerException | NumberFormatException e) {
            Toast.makeText(activity, "Location not available", Toast.LENGTH_SHORT).show();
            return;
        }
        // Worked case: latitude text "12.5 " and longitude "77.25" give the point "12.5,77.25";
        // with the name "Hall A" the URI becomes geo:12.5,77.25?q=12.5,77.25(Hall%20A).
        String point = latitude + "," + longitude;
        // The name is encoded so spaces and other reserved characters stay inside the query; a
        // null name drops the label and leaves a bare pin.
        String label = model.getName() == null ? "" : "(" + Uri.encode(model.getName()) + ")";
        Uri uri = Uri.parse("geo:" + point + "?q=" + point + label);
        Log.d("cat", "venue navigation " + uri);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No maps app found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
