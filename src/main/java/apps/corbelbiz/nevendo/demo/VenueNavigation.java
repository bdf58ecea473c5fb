/*
 * Lists venue locations fetched with the saved token. onCreate checks connectivity, wires the back
 * and badge buttons, prepares a non-cancelable progress dialog and binds the adapter to the empty
 * list. getjson then posts the request and appends one VenueNavigationModal per entry. onResume
 * repeats the connectivity check each time the screen comes to the foreground, including right
 * after onCreate. When no network is reported, Error_activity is started while this screen stays
 * underneath.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.ViewNavigationAdapter;
import apps.corbelbiz.nevendo.demo.model.VenueNavigationModal;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueNavigation extends AppCompatActivity {
    RecyclerView recycler;
    ArrayList<VenueNavigationModal> list = new ArrayList<>();
    ViewNavigationAdapter adapter;
    GlobalStuffs globalStuffs;
    /**
     * Configured in onCreate and hidden once a response is read; getjson only sets its message
     * again.
     */
    ProgressDialog progressDialog;

    ImageView badge;
    SharedPreferences pref;
    Boolean guest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_navigation);

        ((TextView) findViewById(R.id.tvToolbarTitle)).setText("Venue Navigation");
        badge = findViewById(R.id.imageView7);

        findViewById(R.id.ivleftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        globalStuffs = new GlobalStuffs();
        // Without a network connection Error_activity is opened, but onCreate keeps going and
        // still sends the request below.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent intent = new Intent(this, Error_activity.class);
            startActivity(intent);
        }
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!guest) {
                    Intent intent = new Intent(VenueNavigation.this, UserBadge.class);
                    startActivity(intent);
                } else {
                    globalStuffs.GuestAlert(VenueNavigation.this);

                }

            }
        });
        // setCancelable(false) stops the back key from dismissing the dialog while it is up.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        recycler = findViewById(R.id.recycler);
        adapter = new ViewNavigationAdapter(this, list);
        recycler.setAdapter(adapter);
        getjson();
    }

    private void getjson() {
        final GlobalStuffs globalStuffs = new GlobalStuffs();
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        progressDialog.setMessage("Loading.....");
        // The token is read straight from preferences into the query. An empty saved token is
        // still appended as "&token=".
        String url = GlobalStuffs.venueNavigationURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("venueNavigationURL", "getjson: " + GlobalStuffs.venueNavigationURL);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if(jsonObject.getBoolean("status")){
                        JSONArray venueArray = jsonObject.getJSONArray("info");
                        for (int i=0; i<venueArray.length(); i++){
                            JSONObject object = venueArray.getJSONObject(i);
                            VenueNavigationModal modal =new VenueNavigationModal();
                            modal.setId(object.getString("id"));
                            modal.setName(object.getString("name"));
                            modal.setLatitude(object.getString("latitude"));
                            // Coordinates are stored as the strings the server sends, with no
                            // parsing or range check here.
                            modal.setLongitude(object.getString("longitude"));

                            list.add(modal);
                        }
                        adapter.notifyDataSetChanged();
                        // The dialog is hidden on both status branches, but not when a
                        // JSONException is thrown.
                        progressDialog.hide();
                    }else {
                        // Only the invalid-token message leads anywhere. Other failure messages
                        // just hide the dialog.
                        if (jsonObject.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                            GlobalStuffs.InvalidToken(VenueNavigation.this);
                        }
                        progressDialog.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are dropped without any message, so the list stays empty.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // One retry with backoff 1.0 gives at most two attempts, of 5 and then 10 seconds.
        int socketTimeout = 5000;//5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,1, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        // Queued through AppController together with the tag "api".
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "api");
    }
    @Override

    protected void onResume() {

        // globalStuffs was created in onCreate, which runs before onResume, so it is set by this
        // point.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent intent = new Intent(this, Error_activity.class);
            startActivity(intent);
        }
        super.onResume();
    }
}
