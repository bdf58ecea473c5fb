/*
 * Binds a list of MenusModel drawer entries to rows that show a title and, for six known menu ids,
 * a count taken from a string array. Tapping a row hands the entry to GlobalStuffs.OnMenuClick
 * together with the guest flag and the stored token. getSurveyStatus runs a Volley request against
 * the survey status endpoint while a progress dialog is shown. If the status is true, it opens
 * ActivityWeb on the feedback page; otherwise it toasts the server message. Shared preferences
 * supply the guest flag once, at construction, and the token on each use.
 */
package apps.corbelbiz.nevendo.demo.drawer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.ActivityWeb;
import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.MenusModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterDrawer extends RecyclerView.Adapter<AdapterDrawer.ViewHolder> {

    /**
     * Request code passed with the storage permission request, so the activity's permission result
     * callback can match it.
     */
    int CHAT_STORAGE_PERMISSION_CODE = 105;


    /**
     * Starts empty, so onBindViewHolder writes no counts until setValues supplies an array.
     */
    String[] values={};
    ArrayList<MenusModel> list=new ArrayList<>();
    Boolean checkyear;
    private Activity activity;
    private LayoutInflater inflater;

    private ProgressDialog pDialog;
    SharedPreferences pref;
    GlobalStuffs globalStuffs;
    Boolean guest;

    public AdapterDrawer(Activity activity, ArrayList<MenusModel> list) {
        this.activity = activity;
        this.list = list;
        globalStuffs=new GlobalStuffs();
        // Preferences are opened once and kept, so later reads such as the token in the click
        // handler see current values.
        pref = activity.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
        pDialog = new ProgressDialog(activity);
        // The guest flag is read only here, so a change made after the adapter is built is not
        // seen until a new adapter is created.
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
    }
 /**
  * The array is only stored; rows already on screen show the new counts only after they are bound
  * again.
  */
 public void setValues(String[] values){
        this.values=values;
 }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public AdapterDrawer.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = inflater.inflate(R.layout.item_drawer, parent, false);
        return new AdapterDrawer.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterDrawer.ViewHolder holder, int position) {
        final MenusModel dataModel=list.get(position);
        holder.title.setText(dataModel.getMenusName());
       // With an empty array, the value text is left untouched; otherwise each listed id reads a
       // fixed slot, for example saved_notes reads values[1] and appointments reads values[5].
       if(values.length>0){
           switch (dataModel.getMenusNameId()){
               case "notifications":
                   holder.value.setText(values[0]);
                   break;
               case "saved_notes":
                   holder.value.setText(values[1]);
                   break;
               case "my_contacts_favourited":
                   holder.value.setText(values[2]);
                   break;
               case "my_contacts_scanned":
                   holder.value.setText(values[3]);
                   break;
               case "my_scanned_exhibitors":
                   holder.value.setText(values[4]);
                   break;
               case "appointments":
                   holder.value.setText(values[5]);
                   break;
               // Ids outside the six known ones get an empty value.
               default:
                   holder.value.setText("");
                   break;
           }
       }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The token is read at click time and falls back to an empty string when none
                    // is saved.
                    globalStuffs.OnMenuClick(activity, dataModel, guest, pref.getString(GlobalStuffs.PrefToken,""));
                }

        });

    }

    private void OpenchatWindow() {

            requestStoragePermission();

    }

    /**
     * Asks for READ_EXTERNAL_STORAGE with code 105; the answer arrives in the hosting activity,
     * not in this adapter.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

        }
        ActivityCompat.requestPermissions(this.activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                CHAT_STORAGE_PERMISSION_CODE);

    }



    public void getSurveyStatus() {

        pDialog.setMessage("Loading...");

        // The token is appended as a query parameter, so survey_statusURL must already contain a
        // query string for the leading ampersand to fit.
        String url = GlobalStuffs.survey_statusURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        pDialog.show();

        // A null body makes this a GET request that expects a JSON object in reply.
        JsonObjectRequest req = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // the token is left out of the logged URL
                Log.d("cat", "urlprDet" + GlobalStuffs.survey_statusURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                try {

                    // A true status leads to the feedback page; any other value shows the server's
                    // msg field.
                    if (response.getBoolean("status")) {

                        pDialog.hide();

                        GlobalStuffs.setWebViewTitle("Event Feedback");

                        // The page title and URL go through GlobalStuffs statics rather than
                        // Intent extras, and they are set before the activity starts.
                        GlobalStuffs.setWebViewUrl(GlobalStuffs.feedbackurl + pref.getString(GlobalStuffs.PrefToken, ""));

                        Intent i = new Intent(activity.getApplicationContext(), ActivityWeb.class);
                        // NEW_TASK is required because the activity is started from the
                        // application context, not from an Activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.getApplicationContext().startActivity(i);
                    } else {

                        pDialog.hide();

                        // A space is appended so the toast text is never exactly the raw msg
                        // value.
                        Toast.makeText(activity, response.getString("msg") + " ", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The dialog is also hidden when the reply lacks status or msg, so a malformed
                    // response does not leave it showing.
                    pDialog.hide();
                    Log.d("pat", "erorr" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                // Network failures and timeouts end here, and hiding the dialog releases the
                // screen.
                pDialog.hide();
            }
        });
        // A 2000 ms timeout with the default single retry (4000 ms), so the dialog waits about
        // 6 seconds at most before the error listener fires.
        int socketTimeout = 2000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        req.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }


    /**
     * The holder is an inner class, so each instance keeps a reference to this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        TextView title,value;
        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.drawerListText);
            value = v.findViewById(R.id.drawerListValue);

        }


    }

}
