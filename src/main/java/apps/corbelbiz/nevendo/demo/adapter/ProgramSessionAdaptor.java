/*
 * Fills a ListView with program sessions. Each row shows an icon by session type, a 12-hour time
 * range, the name, and an optional category, venue and description. For sessions not marked as
 * previous, a star toggles the favourite through a POST request, and on success the reply handler
 * flips the model's code and refreshes the list. Tapping a type "10" session stores its name,
 * time, date and id through GlobalStuffs setters and, unless the adapter is for previous sessions,
 * opens ProgramScheduleActivity. The adapter and the reply handler share the caller's list by
 * reference.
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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.ProgramScheduleActivity;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramSessionAdaptor extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ProgramSession> items;
    /**
     * When true, the favourite star is hidden and row taps never open the schedule screen; only
     * the three-argument constructor can set it.
     */
    boolean isPrevious=false;
    GlobalStuffs globalStuffs = new GlobalStuffs();

    public ProgramSessionAdaptor(Activity activity, ArrayList<ProgramSession> rowItems) {
        this.activity = activity;
        this.items = rowItems;
        isPrevious=false;
    }
    public ProgramSessionAdaptor(Activity activity, ArrayList<ProgramSession> rowItems, boolean isPrevious) {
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
        // Declared final so the click listeners below can capture it; each bind installs new
        // listeners that hold this row's model.
        final ProgramSession dataModel = items.get(position);


        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_program_schedule_list, null);
        }

        final AppCompatTextView tvTime = convertView.findViewById(R.id.tvTime);
        final AppCompatTextView tvSessionName = convertView.findViewById(R.id.tvSessionName);
        final AppCompatTextView tvDescription = convertView.findViewById(R.id.tvDescription);
         AppCompatTextView tvVenue = convertView.findViewById(R.id.tvVenue);
        AppCompatImageView ivIcon = convertView.findViewById(R.id.ivIcon);
        AppCompatTextView tvCategory = convertView.findViewById(R.id.tvCategory);
        final AppCompatImageView ivFavorite = convertView.findViewById(R.id.ivFavorite);
        AppCompatImageView ivShare = convertView.findViewById(R.id.ivShare);
        Log.d("type","type"+dataModel.getType()+" "+dataModel.getFavorite());
        // Type "20" gets the tea icon and "30" the event icon; any other code, "10" included, gets
        // the speakers icon.
        if (dataModel.getType().contentEquals("20")){
            ivIcon.setImageResource(R.drawable.ic_tea_time);
        }else if (dataModel.getType().contentEquals("30")){
            ivIcon.setImageResource(R.drawable.ic_event_icon);
        }else {
            ivIcon.setImageResource(R.drawable.ic_speakers);
        }
        // Both ends go through time24to12hr and are joined with " to "; the same string is stored
        // as the session time when the row is tapped.
        final String time = globalStuffs.time24to12hr(dataModel.getStart_time())+" to "+globalStuffs.time24to12hr(dataModel.getEnd_time());
        tvTime.setText(time);
        tvSessionName.setText(dataModel.getName());
        // The literal string "null" is treated like a missing value, as are null and empty.
        // A recycled row may come from a session without a category or venue, so both branches
        // set the view.
        if(dataModel.getCategory()!=null && !dataModel.getCategory().contentEquals("null") &&!dataModel.getCategory().contentEquals("")){
            tvCategory.setText("Category: "+dataModel.getCategory());
            tvCategory.setVisibility(View.VISIBLE);
        }
        else {
tvCategory.setVisibility(View.GONE);
        }
        if(dataModel.getVenue()!=null&& !dataModel.getVenue().contentEquals("null")&& !dataModel.getVenue().contentEquals("")){
            tvVenue.setText("Venue: "+dataModel.getVenue());
        }
        else {
            tvVenue.setText("");
        }
        if (dataModel.getDescription()!=null&& !dataModel.getDescription().contentEquals("null")&& !dataModel.getDescription().contentEquals("")){
            tvDescription.setText(dataModel.getDescription());
            tvDescription.setVisibility(View.VISIBLE);
        }
        else {
            tvDescription.setVisibility(View.GONE);
        }

        // The star is set up only for current sessions, and any code other than "10" shows the
        // unselected star.
        if (!isPrevious){
            if (dataModel.getFavorite()!=null &&dataModel.getFavorite().contentEquals("10")){
                ivFavorite.setImageResource(R.drawable.ic_star_selected);
            }else{
                ivFavorite.setImageResource(R.drawable.ic_star_unselected);
            }
            ivFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // The position is captured by the listener and passed on, so toggleFavourite can
                // check that the same session still sits there when the reply arrives.
                toggleFavourite(dataModel,position);

                }
            });
        }
        else
            ivFavorite.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only type "10" sessions react to a row tap. The globals are set even for
                // previous sessions; only the screen launch is skipped.
                if (dataModel.getType().contentEquals("10")){
                globalStuffs.setSessionName(dataModel.getName());
                globalStuffs.setSessionTime(time);
                globalStuffs.setSessionDate(dataModel.getDate());
                globalStuffs.setMainSessionID(dataModel.getId());
                    if (!isPrevious) {
                        Intent i = new Intent(parent.getContext(), ProgramScheduleActivity.class);
                        parent.getContext().startActivity(i);
                    }
                }
            }
        });
        // Padding is 20 px on both sides, with 20 px above the first row, 20 px below the last
        // row, and 5 px elsewhere.
        if (position == 0) {
            convertView.setPadding(20, 20, 20, 5);
        }
        else if(position ==  items.size()-1){
            convertView.setPadding(20, 5, 20, 20);
        }
        else{
            convertView.setPadding(20, 5, 20, 5);
        }
        return convertView;
    }

    /**
     * Sends a favourite toggle for one session and changes the row only after the server reports
     * success; guests get a toast and no request is sent. The URL carries the stored token and the
     * session id as query parameters, and the POST has no body. Volley delivers the reply on the
     * main thread, so updating items and calling notifyDataSetChanged there stays in step with
     * getView.
     */
    public void toggleFavourite(final ProgramSession model, final int position){
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        final Boolean guest = sharedPreferences.getBoolean(GlobalStuffs.Prefguest, false);
        if (!guest) {
            final String url = GlobalStuffs.seminarFavourite + "&token=" + sharedPreferences.getString(GlobalStuffs.PrefToken,"")+"&id="+model.getId();
            JsonObjectRequest favouriteRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jobj) {
                    Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + jobj.toString());
                    try {
                        boolean status = jobj.getBoolean("status");
                        if (status) {
                            // The list may have changed (or been emptied by a new category) while
                            // the request was in flight, so the position is checked to still hold
                            // the same id before it is updated.
                            if (position < items.size() && items.get(position).getId().contentEquals(model.getId())){
                                // Like the star in getView, any code but "10" (null included)
                                // counts as not a favourite.
                                if ("10".equals(model.getFavorite())){
                                    model.setFavorite("20");
                                    Log.d("changed to","20");
                                }
                                else {
                                    model.setFavorite("10");
                                    Log.d("changed to","10");
                                }
                                // The model is the same object captured at bind time; after the id
                                // check, set puts it back in the same slot and
                                // notifyDataSetChanged redraws the star.
                                items.set(position,model);
                                notifyDataSetChanged();
                            }
                        } else {
                            // A false status whose msg equals Invalid_Token is passed to
                            // InvalidToken; any other failure message is dropped.
                            String msg = jobj.getString("msg");
                            if (msg.contentEquals(GlobalStuffs.Invalid_Token)) {
                                globalStuffs.InvalidToken(activity);
                            }
                        }
                    } catch (JSONException e) {
                        // A missing status or msg key ends here with only a log entry, leaving the
                        // favourite unchanged.
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network errors and timeouts are only logged; the star keeps its old state
                    // because the model changes only on success.
                    VolleyLog.d("cat", "urlEveDet Error: " + volleyError.getMessage());
                }
            });
            // 2000 ms timeout and no retry: a resent toggle would flip the favourite back on the
            // server.
            favouriteRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0f));
            // Hands the request to the app's shared Volley queue.
            AppController.getInstance().addToRequestQueue(favouriteRequest);
        } else {
            Toast.makeText(activity.getApplicationContext(), "Not available for guest users", Toast.LENGTH_SHORT).show();
        }
    }


}
