/*
 * Shows a list of speakers fetched from the server when the screen is created. onCreate reads the
 * guest flag, sets up the toolbar and the scan button, and hands the empty speakerList to the
 * adapter. It then calls getJSON, whose response appends one Delegate per entry and refreshes the
 * adapter. Guests get an alert instead of the badge screen or the scanner. The network check runs
 * in onCreate and again in onResume.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.SpeakerListAdapter;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakersListActivity extends AppCompatActivity {
    private SpeakerListAdapter adapter;
    private RecyclerView recyclerView;
    ProgressDialog progressDialog;
    SharedPreferences pref;
    /**
     * The same list is given to the adapter in onCreate. getJSON only appends to it, and it is
     * called once per activity instance.
     */
    ArrayList<Delegate> speakerList=new ArrayList<>();
    GlobalStuffs globalStuffs;
    /**
     * Read in onCreate from preferences and false when unset. It decides whether the badge and
     * scan buttons open their screens or show the guest alert.
     */
    Boolean guest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_speakers_list);
        globalStuffs = new GlobalStuffs();
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(this, Error_activity.class);
            startActivity(i);
        }
        pref = this.getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);

        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

        AppCompatTextView title=findViewById(R.id.tvToolbarTitle);
        // The toolbar title comes from the shared menu model when one is set, and otherwise falls
        // back to Speakers.
        if (GlobalStuffs.menusModel==null){
            title.setText("Speakers");
        }else {
            title.setText(GlobalStuffs.menusModel.getMenusName());
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        findViewById(R.id.ivleftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.imageView7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests see an alert instead of the badge screen, and the scan button below
                // follows the same rule.
                if (!guest) {
                    Intent intent = new Intent(SpeakersListActivity.this, UserBadge.class);
                    startActivity(intent);
                } else {
                    globalStuffs.GuestAlert(SpeakersListActivity.this);
                }
            }
        });

        findViewById(R.id.btScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guest) {
                    GlobalStuffs.CaptureActivity(SpeakersListActivity.this);
                } else {
                    globalStuffs.GuestAlert(SpeakersListActivity.this);
                }
            }
        });

        // The adapter starts with the empty list, and getJSON fills it later.
        adapter = new SpeakerListAdapter(this,speakerList);

        recyclerView = findViewById(R.id.lvList);
        recyclerView.setAdapter(adapter);

getJSON();
// Banner ads are requested under the speakers_list key.
GlobalStuffs.setBannerAds("speakers_list",this);

    }


    public void getJSON() {
        progressDialog.setMessage("Loading...");
        // The token is sent in the URL of a POST with no body.
        String url = GlobalStuffs.speaker_listURL  + "&token=" + pref.getString(GlobalStuffs.PrefToken,"");
        progressDialog.show();
        JsonObjectRequest jObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("cat", "urlprDet" + GlobalStuffs.speaker_listURL + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                        try {
                            boolean status = response.getBoolean("status");
                            if (status) {
                                // The badge field becomes the displayed name. If any field is
                                // missing, getString throws and ends the loop. Entries parsed
                                // before it stay in the list, but the adapter is not refreshed.
                                JSONArray array = response.getJSONArray("info");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    Delegate data=new Delegate();
                                    data.setId(obj.getString("delegate_id"));
                                    data.setName(obj.getString("badge"));
                                    data.setDesignation(obj.getString("designation"));
                                    data.setCompany(obj.getString("company"));
                                    data.setImage(obj.getString("img_link"));
                                    speakerList.add(data);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                // If the refusal message equals the invalid-token text, control
                                // passes to InvalidToken. Any other refusal is silent.
                                String msg=response.getString("msg");
                                if (msg.contentEquals(GlobalStuffs.Invalid_Token)){
                                    GlobalStuffs.InvalidToken(SpeakersListActivity.this);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }
                        // Placed after the try block, so the dialog also closes after a parse
                        // error.
                        progressDialog.hide();
                        progressDialog.dismiss();
                    }
                }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
            progressDialog.dismiss();
        });
        jObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10,1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jObjReq);
    }
    /**
     * onResume also runs right after onCreate, so the network check repeats when the screen first
     * appears and on each return to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(this, Error_activity.class);
            startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window is not left attached after the activity is
        // destroyed.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
